package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One cart line of cart/index: quantity is a whole number as text; price and total are formatted money.
 */
data class ProductList(
    @Expose @SerializedName("cart_id") val cartId: String,
    @Expose @SerializedName("product_id") val productId: String,
    @Expose @SerializedName("name") val name: String,
    @Expose @SerializedName("model") val model: String,
    @Expose @SerializedName("thumb") val thumb: String,
    @Expose @SerializedName("option") val option: List<OptionCart>,
    @Expose @SerializedName("quantity") val quantity: String,
    @Expose @SerializedName("price") val price: String,
    @Expose @SerializedName("total") val total: String
)
