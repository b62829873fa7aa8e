/*
 * Maps an order summary from JSON through Gson and also passes it between Android components as a
 * Parcel. The summary holds product and total lists, the grand total and its currency, a nested
 * payment block and a payment method string. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, so a change to one must be made in the other.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SummaryData(        @Expose @SerializedName("products") val products: List<SummaryProduct>,
                               @Expose @SerializedName("totals") val totals: List<SummaryTotal>,
                               @Expose @SerializedName("complete_total") val completetotal: String,
                               @Expose @SerializedName("complete_total_currency") val completetotalcurrency: String,
                               @Expose @SerializedName("payment") val payment: SummaryPayment,
                               @Expose @SerializedName("payment_method") val paymentMethod: String) : Parcelable {
    /**
     * Each list is rebuilt by reading its count, then calling the element class's static CREATOR,
     * found by reflection, that many times; a list of 2 products reads as the int 2 followed by
     * two product records.
     */
    constructor(parcel: Parcel) : this(
            List(parcel.readInt()) { (SummaryProduct::class.java.getField("CREATOR").get(null) as Parcelable.Creator<*>).createFromParcel(parcel) as SummaryProduct },
            List(parcel.readInt()) { (SummaryTotal::class.java.getField("CREATOR").get(null) as Parcelable.Creator<*>).createFromParcel(parcel) as SummaryTotal },
            parcel.readString(),
            parcel.readString(),
            SummaryPayment.CREATOR.createFromParcel(parcel),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The size goes first so the reader knows how many element records follow before the
        // totals list starts.
        parcel.writeInt(products.size)
        products.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(totals.size)
        totals.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeString(completetotal)
        parcel.writeString(completetotalcurrency)
        payment.writeToParcel(parcel, 0)
        parcel.writeString(paymentMethod)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SummaryData> {
        override fun createFromParcel(parcel: Parcel): SummaryData = SummaryData(parcel)

        override fun newArray(size: Int): Array<SummaryData?> = arrayOfNulls(size)
    }
}
