/*
 * Holds a title and text pair read from JSON; unlike SummaryTotal it is not Parcelable.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Total (
    @SerializedName("title")
    @Expose
    val title: String,

    @SerializedName("text")
    @Expose
    val text: String
)
