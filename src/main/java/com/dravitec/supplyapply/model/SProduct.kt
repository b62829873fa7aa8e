/*
 * Carries one product as parsed by Gson, with its options as SOption entries that each hold their
 * own value list, plus flags for option availability and wishlist state.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The JSON key for modelNo is "model_no." with a trailing dot, so the incoming field name must
 * match it exactly.
 */
data class SProduct(
    @Expose
    @SerializedName("product_id")
    val productId: String,
    @Expose
    @SerializedName("thumb")
    val thumb: String,
    @Expose
    @SerializedName("orig_image")
    val origImage: String,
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
    val options: List<SOption>,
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
    @SerializedName("special")
    val special: String,
    @Expose
    @SerializedName("minimum")
    val minimum: String
)
