/*
 * One product attribute read by Gson, with attribute_id mapped to attributeId; Parcelize generates
 * the Parcelable code for passing it in bundles.
 */
package com.dravitec.supplyapply.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Attribute(
    @Expose
    @SerializedName("attribute_id")
    val attributeId: String,
    @Expose
    @SerializedName("name")
    val name: String,
    @Expose
    @SerializedName("text")
    val text: String
) : Parcelable
