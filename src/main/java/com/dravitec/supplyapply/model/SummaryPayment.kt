/*
 * Payment instructions from the summary JSON: whether to use a webview, plus redirect and action
 * strings, stored in a Parcel as an int flag and two strings in a fixed order. SummaryData writes
 * this record inline within its own parcel, so it must be read back from the same position where
 * it was written.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SummaryPayment (
        @Expose @SerializedName("webview") val webview: Boolean,
        @Expose @SerializedName("redirect") val redirect: String,
        @Expose @SerializedName("action") val action: String
) : Parcelable {
        constructor(parcel: Parcel) : this(
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // The boolean is stored as 1 or 0, and the constructor maps any nonzero value back
                // to true.
                parcel.writeInt(if (webview) 1 else 0)
                parcel.writeString(redirect)
                parcel.writeString(action)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<SummaryPayment> {
                override fun createFromParcel(parcel: Parcel): SummaryPayment {
                        return SummaryPayment(parcel)
                }

                override fun newArray(size: Int): Array<SummaryPayment?> {
                        return arrayOfNulls(size)
                }
        }
}
