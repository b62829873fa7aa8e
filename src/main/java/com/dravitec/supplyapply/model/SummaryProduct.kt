/*
 * Holds one product entry of a cart-style JSON response. Gson fills each property from the
 * snake_case key named in its @SerializedName annotation, and @Expose keeps every field for Gson
 * builders that only read exposed fields.
 */
package com.dravitec.supplyapply.model

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class SummaryProduct (
    @SerializedName("cart_id")
    @Expose
    val cartId: String,

    @SerializedName("product_id")
    @Expose
    val productId: String,

    @SerializedName("name")
    @Expose
    val name: String,

    @SerializedName("model")
    @Expose
    val model: String,

    @SerializedName("option")
    @Expose
    val option: List<SummaryOption>,

    @SerializedName("recurring")
    @Expose
    val recurring: String,

    @SerializedName("quantity")
    @Expose
    val quantity: String,

    @SerializedName("subtract")
    @Expose
    val subtract: String,

    @SerializedName("price")
    @Expose
    val price: String,

    @SerializedName("total")
    @Expose
    val total: String,

    @SerializedName("href")
    @Expose
    val href: String
): Parcelable
