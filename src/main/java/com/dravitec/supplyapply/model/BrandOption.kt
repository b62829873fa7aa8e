/*
 * Wraps a single brand name read by Gson from a name key, parcelable for bundles.
 */
package com.dravitec.supplyapply.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BrandOption(
    @Expose
    @SerializedName("name")
    val name: String
) : Parcelable
