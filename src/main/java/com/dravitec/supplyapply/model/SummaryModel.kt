/*
 * Top-level response wrapper holding a success flag, the summary data, a message and the time
 * taken, mapped from JSON by Gson and carried through a Parcel.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SummaryModel(
        @Expose @SerializedName("success") val success: Boolean,
        @Expose @SerializedName("data") val data: SummaryData,
        @Expose @SerializedName("message") val message: String,
        @Expose @SerializedName("time_taken") val timeTaken: Double
) : Parcelable {
    /**
     * The read order mirrors writeToParcel: the flag, the nested data record, the message, then
     * the double.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            SummaryData.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            parcel.readDouble()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag is written as the int 1 or 0, and any nonzero int reads back as true.
        parcel.writeInt(if (success) 1 else 0)
        data.writeToParcel(parcel, 0)
        parcel.writeString(message)
        parcel.writeDouble(timeTaken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SummaryModel> {
        override fun createFromParcel(parcel: Parcel): SummaryModel {
            return SummaryModel(parcel)
        }

        override fun newArray(size: Int): Array<SummaryModel?> {
            return arrayOfNulls(size)
        }
    }
}
