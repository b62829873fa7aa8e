/*
 * Holds a saved shipping address read by Gson and lets it pass between Android components as a
 * Parcelable. writeToParcel writes the seven strings in constructor order, and CREATOR reads them
 * back in that same order, so adding or moving a field means changing both lists together.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ShippingAddress(
    @Expose @SerializedName("address_id")
    val addressId: String,
    @Expose @SerializedName("firstname")
    val firstname: String,
    @Expose @SerializedName("email_id")
    val emailId: String,
    @Expose @SerializedName("phone")
    val phone: String,
    @Expose @SerializedName("address")
    val address: String,
    @Expose @SerializedName("zone_id")
    val zoneId: String,
    @Expose @SerializedName("country_id")
    val countryId: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(addressId)
        parcel.writeString(firstname)
        parcel.writeString(emailId)
        parcel.writeString(phone)
        parcel.writeString(address)
        parcel.writeString(zoneId)
        parcel.writeString(countryId)
    }

    /**
     * Zero because only strings are written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShippingAddress> {
        override fun createFromParcel(parcel: Parcel): ShippingAddress {
            // Each !! throws if a read returns null; data written by writeToParcel above always
            // holds seven non-null strings.
            return ShippingAddress(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ShippingAddress?> {
            return arrayOfNulls(size)
        }
    }
}
