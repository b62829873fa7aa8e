/*
 * Holds one recently viewed product read by Gson from the JSON keys in @SerializedName, and makes
 * it Parcelable. writeToParcel flattens the eight fields in a fixed order, and CREATOR rebuilds an
 * instance through the Parcel constructor, which reads them back in that order.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RecentViewed(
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
    val special: String,
    @Expose
    @SerializedName("tax")
    val tax: String,
    @Expose
    @SerializedName("minimum")
    val minimum: String,
    @Expose
    @SerializedName("rating")
    val rating: Int
):Parcelable {
    /**
     * Reads seven strings and then one int, matching what writeToParcel writes; each !! throws if
     * readString returns null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    /**
     * Changing the order of these writes without changing the constructor would put values into
     * the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productId)
        parcel.writeString(thumb)
        parcel.writeString(name)
        parcel.writeString(price)
        parcel.writeString(special)
        parcel.writeString(tax)
        parcel.writeString(minimum)
        parcel.writeInt(rating)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR object to rebuild instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<RecentViewed> {
        override fun createFromParcel(parcel: Parcel): RecentViewed {
            return RecentViewed(parcel)
        }

        override fun newArray(size: Int): Array<RecentViewed?> {
            return arrayOfNulls(size)
        }
    }

}
