/*
 * One payment option as Gson reads it from JSON, with a code, title, terms and a sort order kept
 * as a string.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PaymentMethods(

    @Expose
    @SerializedName("code")
    val code: String,
    @Expose
    @SerializedName("title")
    val title: String,
    @Expose
    @SerializedName("terms")
    val terms: String,
    @Expose
    @SerializedName("sort_order")
    val sortOrder: String
)
