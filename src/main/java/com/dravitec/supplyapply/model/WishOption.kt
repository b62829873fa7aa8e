/*
 * Gson model for one product option: each property reads the JSON key named in its
 * @SerializedName, scalars such as required stay Strings, and the choices arrive as a
 * WishProductOptionValue list.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class WishOption(
    @Expose
    @SerializedName("product_option_id") val productOptionId: String,
    @Expose
    @SerializedName("product_option_value") val productOptionValue: List<WishProductOptionValue>,
    @Expose
    @SerializedName("option_id") val optionId: String,
    @Expose
    @SerializedName("name") val name: String,
    @Expose
    @SerializedName("type") val type: String,
    @Expose
    @SerializedName("value") val value: String,
    @Expose
    @SerializedName("required") val required: String
)
