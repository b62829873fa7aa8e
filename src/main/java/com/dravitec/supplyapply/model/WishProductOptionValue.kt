/*
 * Gson model for one selectable choice inside a WishOption's product_option_value list, with every
 * field, price included, kept as the raw JSON String.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class WishProductOptionValue(
    @Expose
    @SerializedName("product_option_value_id") val productOptionValueId: String,
    @Expose
    @SerializedName("option_value_id") val optionValueId: String,
    @Expose
    @SerializedName("name") val name: String,
    @Expose
    @SerializedName("price") val price: String
)
