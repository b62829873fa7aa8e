/*
 * Holds one subcategory read by Gson and passed as a Parcelable. It shares StoreModel's id, name,
 * count and thumb keys but has no colour or selection state.
 */
package com.dravitec.supplyapply.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SubCatModel (
        @Expose
        @SerializedName("category_id")
        val category_id :String,
        @Expose
        @SerializedName("name")
        val name :String,
        @Expose
        @SerializedName("count")
        val count:String,

        @Expose
        @SerializedName("thumb")
        val thumb:String
):Parcelable
