/*
 * Holds a payment address that Gson reads from snake_case JSON keys, and lets Android pass it
 * between components as a Parcelable. writeToParcel writes the seven strings in declaration order
 * and the private Parcel constructor reads them back in that same order, so both lists must change
 * together.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PaymentAddress(
    @Expose
    @SerializedName("address_id")
    val addressId: String,
    @Expose
    @SerializedName("firstname")
    val firstname: String,
    @Expose
    @SerializedName("email_id")
    val emailId: String,
    @Expose
    @SerializedName("phone")
    val phone: String,
    @Expose
    @SerializedName("address")
    val address: String,
    @Expose
    @SerializedName("zone_id")
    val zoneId: String,
    @Expose
    @SerializedName("country_id")
    val countryId: String
) : Parcelable {
    /**
     * Each readString result is asserted non-null with !!, so a null string in the parcel throws
     * NullPointerException.
     */
    private constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(addressId)
        writeString(firstname)
        writeString(emailId)
        writeString(phone)
        writeString(address)
        writeString(zoneId)
        writeString(countryId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentAddress> = object : Parcelable.Creator<PaymentAddress> {
            override fun createFromParcel(source: Parcel): PaymentAddress = PaymentAddress(source)
            override fun newArray(size: Int): Array<PaymentAddress?> = arrayOfNulls(size)
        }
    }
}
