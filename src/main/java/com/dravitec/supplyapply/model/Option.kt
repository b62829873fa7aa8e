/*
 * Gson model of a product option, with its product_option_id and display name.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Option(
    @Expose
    @SerializedName("product_option_id")
    val productOptionId: String,
    @Expose
    @SerializedName("name")
    val name: String
)
