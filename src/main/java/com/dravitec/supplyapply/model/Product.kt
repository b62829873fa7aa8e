/*
 * Holds one product record that Gson reads from JSON, binding each field to a snake_case key
 * through @SerializedName; price, special and minimum stay raw strings.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The modelNo key ends with a period, so the JSON must spell it exactly "model_no." for that field
 * to be filled.
 */
data class Product(
    @SerializedName("product_id")
    @Expose
    val productId: String,
    @SerializedName("thumb")
    @Expose
    val thumb: String,
    @SerializedName("orig_image")
    @Expose
    val origImage: String,
    @SerializedName("name")
    @Expose
    val name: String,
    @SerializedName("stock_status")
    @Expose
    val stockStatus: String,
    @SerializedName("model_no.")
    @Expose
    val modelNo: String,
    @SerializedName("options")
    @Expose
    val options: List<Option>,
    @SerializedName("options_available")
    @Expose
    val optionsAvailable: Boolean,
    @SerializedName("wishlist")
    @Expose
    val wishlist: Boolean,

    @SerializedName("price")
    @Expose
    val price: String,
    @SerializedName("special")
    @Expose
    val special: String,
    @SerializedName("minimum")
    @Expose
    val minimum: String
) {
}
