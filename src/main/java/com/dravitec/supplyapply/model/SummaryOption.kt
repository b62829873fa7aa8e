/*
 * Pair of name and value strings, read from JSON by Gson and stored in a Parcel as two strings.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SummaryOption(
        @Expose @SerializedName("name") val name: String,
        @Expose @SerializedName("value") val value: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * The name must be written before the value because the constructor reads the two strings by
     * position, with no keys.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SummaryOption> {
        override fun createFromParcel(parcel: Parcel): SummaryOption {
            return SummaryOption(parcel)
        }

        /**
         * newArray only allocates null slots for the platform to fill.
         */
        override fun newArray(size: Int): Array<SummaryOption?> {
            return arrayOfNulls(size)
        }
    }
}
