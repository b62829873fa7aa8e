/*
 * Lets product images travel in Intents and Bundles; the parcel carries thumb first, then popup,
 * as two strings.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One product image: thumb for the gallery, popup for the full view.
 */
data class ImageList(
    @Expose
    @SerializedName("thumb")
    val thumb: String,
    @Expose
    @SerializedName("popup")
    val popup: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ImageList> {
        override fun createFromParcel(parcel: Parcel): ImageList {
            // Reads in the same order writeToParcel writes; the !! throws if a string comes back
            // null, which the non-null fields never write.
            return ImageList(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ImageList?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(thumb)
        parcel.writeString(popup)
    }
}
