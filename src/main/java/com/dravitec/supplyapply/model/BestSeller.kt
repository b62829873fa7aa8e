/*
 * Carries one best-selling product read by Gson, with snake_case keys mapped to camelCase fields,
 * and is parcelable so it can pass between Android components.
 */
package com.dravitec.supplyapply.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * price and minimum are kept as text, while special and tax must arrive as JSON booleans.
 */
@Parcelize
data class BestSeller(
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
    @SerializedName("price")
    val price: String,
    @Expose
    @SerializedName("special")
    val special: Boolean,
    @Expose
    @SerializedName("tax")
    val tax: Boolean,
    @Expose
    @SerializedName("minimum")
    val minimum: String,
    @Expose
    @SerializedName("rating")
    val rating: Int
) : Parcelable
