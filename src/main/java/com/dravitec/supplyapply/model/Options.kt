/*
 * Describes one product option that Gson reads from JSON, together with its list of option values,
 * and lets it travel between Android components as a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order: the product option id, a
 * count followed by that many value entries, and then six strings from optionId through isColor. A
 * Parcel stores no field names, so a change on one side needs the same change on the other, or
 * every later read shifts.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Options(

    @field:Expose
    @field:SerializedName("product_option_id")
    val productOptionId: String,

    @field:Expose
    @field:SerializedName("product_option_value")
    val productOptionValue: List<ProductOptionValuedesc>,

    @field:Expose
    @field:SerializedName("option_id")
    val optionId: String,

    @field:Expose
    @field:SerializedName("name")
    val name: String,

    @field:Expose
    @field:SerializedName("type")
    val type: String,

    @field:Expose
    @field:SerializedName("value")
    val value: String,

    @field:Expose
    @field:SerializedName("required")
    val required: String,

    @field:Expose
    @field:SerializedName("is_color")
    val isColor: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productOptionId)
        // The count goes first so the reader knows how many nested entries come before optionId.
        parcel.writeInt(productOptionValue.size)
        for (item in productOptionValue) {
            // Each entry must be read back by ProductOptionValuedesc.createFromParcel exactly as
            // it was written here, or the strings that follow are misread.
            item.writeToParcel(parcel, 0)
        }
        parcel.writeString(optionId)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(value)
        parcel.writeString(required)
        parcel.writeString(isColor)
    }


    companion object CREATOR : Parcelable.Creator<Options> {
        override fun createFromParcel(parcel: Parcel): Options {

            val optionValues = mutableListOf<ProductOptionValuedesc>()

            // The !! turns a missing string into a NullPointerException instead of a null in a
            // non-null field.
            val productOptionId = parcel.readString()!!

            val valueCount = parcel.readInt()

            if (valueCount != 0) {
                // For a valueCount of 3, the range 1..3 runs three times, and each call reads one
                // nested entry from the current parcel position.
                for (i in 1..valueCount) {
                    optionValues.add(ProductOptionValuedesc.createFromParcel(parcel))
                }
            }

            val optionId = parcel.readString()!!
            val name = parcel.readString()!!
            val type = parcel.readString()!!
            val value = parcel.readString()!!
            val required = parcel.readString()!!
           val isColor = parcel.readString()!!


            // The arguments follow constructor order, not read order, so optionValues goes second
            // even though it was read after productOptionId.
            return Options(productOptionId,optionValues,optionId,name,type,value,required,isColor)
        }

        override fun newArray(size: Int): Array<Options?> {
            return arrayOfNulls(size)
        }
    }
}
