/*
 * Models the cart response: Gson fills a success flag and message, the cart's product and totals
 * lists, an overall total string and the server's time_taken.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CartModel(
    @Expose
    @SerializedName("success")
    val success: Boolean,
    @Expose
    @SerializedName("message")
    val message: String,
    @Expose
    @SerializedName("products")
    val products: List<ProductList>,
    @Expose
    @SerializedName("totals")
    val totals: List<TotalCart>,
    @Expose
    @SerializedName("total")
    val total: String,
    @Expose
    @SerializedName("time_taken")
    val timeTaken: Double
)
