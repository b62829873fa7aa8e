/*
 * Lets an option value travel in Intents and Bundles as four strings in field order, of which only
 * the last, hexCode, may be null.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One value of a product option; hexCode is set only for colour values.
 */
data class ProductOptionValuedesc(
    @Expose
    @SerializedName("product_option_value_id")
    val productOptionValueId: String,
    @Expose
    @SerializedName("name")
    val name: String,
    @Expose
    @SerializedName("price")
    val price: String,
    @Expose
    @SerializedName("hex_code")
    val hexCode: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ProductOptionValuedesc> {
        override fun createFromParcel(parcel: Parcel): ProductOptionValuedesc {
            // The first three reads use !! because those fields are non-null; hexCode is read as
            // nullable, so a value with no colour keeps its null.
            return ProductOptionValuedesc(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString())
        }

        override fun newArray(size: Int): Array<ProductOptionValuedesc?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productOptionValueId)
        parcel.writeString(name)
        parcel.writeString(price)
        // writeString accepts null, so a missing hexCode is written here and read back as null by
        // createFromParcel.
        parcel.writeString(hexCode)
    }
}
