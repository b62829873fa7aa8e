/*
 * Holds one choice within an SOption as Gson parses it, with its price kept as the raw JSON
 * string.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SProductOptionValue(
    @Expose
    @SerializedName("product_option_value_id")
    val productOptionValueId: String,
    @Expose
    @SerializedName("option_value_id")
    val optionValueId: String,
    @Expose
    @SerializedName("name")
    val name: String,
    @Expose
    @SerializedName("price")
    val price: String
)
