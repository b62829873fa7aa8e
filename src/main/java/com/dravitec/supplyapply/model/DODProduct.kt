/*
 * Describes one product in the reply's product list, with its options and their values nested
 * beneath it. Price, minimum, special and count_down all arrive as text, so any arithmetic on them
 * needs parsing first.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DODProduct(
    @Expose
    @SerializedName("product_id")
    val productId: String,

    @Expose
    @SerializedName("thumb")
    val thumb: String,

    @Expose
    @SerializedName("name")
    val name: String,

    @Expose
    @SerializedName("stock_status")
    val stockStatus: String,

    @Expose
    @SerializedName("model_no.")
    val modelNo: String,

    @Expose
    @SerializedName("options")
    val options: List<DODOption>,

    @Expose
    @SerializedName("options_available")
    val optionsAvailable: Boolean,

    @Expose
    @SerializedName("wishlist")
    val wishlist: Boolean,

    @Expose
    @SerializedName("price")
    val price: String,

    @Expose
    @SerializedName("minimum")
    val minimum: String,

    @Expose
    @SerializedName("special")
    val special: String,

    @Expose
    @SerializedName("count_down")
    val countDown: String
)
