/*
 * Carries a quantity and price pair, both kept as strings from JSON. It implements Parcelable so
 * it can travel inside a parcel, including inside another parcelable model.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Discount(@Expose
                    @SerializedName("quantity")
                    val quantity: String,
                    @Expose
                    @SerializedName("price")
                    val price: String) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Discount> {
        override fun createFromParcel(parcel: Parcel): Discount {
            return Discount(parcel)
        }

        override fun newArray(size: Int): Array<Discount?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads quantity and then price, the same order writeToParcel writes them. Swapping either
     * order would swap the two fields, and the !! throws if a null string is read back.
     */
    private constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(quantity)
        parcel.writeString(price)
    }
}
