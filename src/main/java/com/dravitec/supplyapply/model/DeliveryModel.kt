/*
 * Holds a server response with a success flag, shipping and payment address lists, a message and a
 * time taken. Gson fills it from JSON, and it implements Parcelable so it can be passed between
 * Android components. writeToParcel and createFromParcel must handle the fields in the same order:
 * the flag, each list as a count followed by its elements, then the message and the time.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeliveryModel(@Expose
                         @SerializedName("success")
                         val success: Boolean,
                         @Expose
                         @SerializedName("shipping_address")
                         val shippingAddress: List<ShippingAddress>,
                         @Expose
                         @SerializedName("payment_address")
                         val paymentAddress: List<PaymentAddress>,
                         @Expose
                         @SerializedName("message")
                         val message: String,
                         @Expose
                         @SerializedName("time_taken")
                         val timeTaken: Double) : Parcelable {
    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them. If the
     * two orders differ, every later value is misread.
     */
    companion object CREATOR : Parcelable.Creator<DeliveryModel> {
        override fun createFromParcel(parcel: Parcel): DeliveryModel {
            // The flag travels as an int, so 1 reads back as true and 0 as false.
            val success = parcel.readInt() != 0
            val shippingAddress = mutableListOf<ShippingAddress>()
            // The count written first sets how many elements are read. With a count of 2, two
            // ShippingAddress entries are read before the payment count.
            repeat(parcel.readInt()) {
                shippingAddress.add(ShippingAddress.createFromParcel(parcel))
            }
            val paymentAddress = mutableListOf<PaymentAddress>()
            repeat(parcel.readInt()) {
                paymentAddress.add(PaymentAddress.CREATOR.createFromParcel(parcel))
            }
            // The !! throws if a null string is read back. writeToParcel writes the non-null
            // message property here.
            val message = parcel.readString()!!
            val timeTaken = parcel.readDouble()
            return DeliveryModel(success, shippingAddress, paymentAddress, message, timeTaken)
        }

        override fun newArray(size: Int): Array<DeliveryModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (success) 1 else 0)
        // Each list is written as its size and then its elements, so the reader knows where one
        // list ends. An empty list writes only 0.
        parcel.writeInt(shippingAddress.size)
        shippingAddress.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(paymentAddress.size)
        paymentAddress.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(message)
        parcel.writeDouble(timeTaken)
    }
}
