/*
 * Holds one product entry that Gson fills from JSON, with its option list, two boolean flags and
 * price fields kept as the JSON delivers them. Unlike the Summary models, it is not Parcelable.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * modelNo reads the key "model_no." with its trailing dot, which must match the JSON exactly for
 * Gson to fill it. Price, special and minimum stay strings, so numeric use needs parsing.
 */
data class WishListModel (
    @SerializedName("product_id")
    @Expose
    val productId: String,

    @SerializedName("thumb")
    @Expose
    val thumb: String,

    @SerializedName("name")
    @Expose
    val name: String,

    @SerializedName("model")
    @Expose
    val model: String,

    @SerializedName("model_no.")
    @Expose
    val modelNo: String,

    @SerializedName("options")
    @Expose
    val options: List<WishOption>,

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
    val minimum: String,

    @SerializedName("stock_status")
    @Expose
    val stockStatus: String
)
