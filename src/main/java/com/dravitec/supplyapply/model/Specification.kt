/*
 * Describes one attribute group parsed by Gson, pairing its id and name with a nested Attribute
 * list.
 */
package com.dravitec.supplyapply.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize also writes the nested list, so Attribute must itself be Parcelable.
 */
@Parcelize
data class Specification(
        @Expose
        @SerializedName("attribute_group_id")
        val attributeGroupId: String,
        @Expose
        @SerializedName("name")
        val name: String,
        @Expose
        @SerializedName("attribute")
        val attribute: List<Attribute>

):Parcelable
