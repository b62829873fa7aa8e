/*
 * Carries a price range and a currency title read by Gson, and is Parcelable so Android can pass
 * it between components. The bounds stay strings exactly as received.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PriceOption (
        @Expose
        @SerializedName("minprice")
        val minprice: String,
         @Expose
        @SerializedName("maxprice")
        val maxprice: String, @Expose
        @SerializedName("currency_title")
        val currencyTitle: String
) : Parcelable {
        /**
         * Reads the three strings in the order writeToParcel writes them: minprice, maxprice,
         * currencyTitle. A null string throws at the !! assertion.
         */
        private constructor(source: Parcel) : this(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                writeString(minprice)
                writeString(maxprice)
                writeString(currencyTitle)
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<PriceOption> = object : Parcelable.Creator<PriceOption> {
                        override fun createFromParcel(source: Parcel): PriceOption = PriceOption(source)
                        override fun newArray(size: Int): Array<PriceOption?> = arrayOfNulls(size)
                }
        }
}
