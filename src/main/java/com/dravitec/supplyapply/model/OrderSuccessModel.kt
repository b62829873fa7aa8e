/*
 * Holds the server's reply to a placed order, with a success flag, a message, tracking text and
 * link, and the elapsed time. Gson reads it from JSON, and it can pass between Android components
 * as a Parcel. The writer and CREATOR must keep the same five fields in the same order.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OrderSuccessModel(

    @field:Expose
    @field:SerializedName("success")
    val success: Boolean,

    @field:Expose
    @field:SerializedName("message")
    val message: String,

    @field:Expose
    @field:SerializedName("track_text")
    val trackText: String,

    @field:Expose
    @field:SerializedName("tracking_link")
    val trackingLink: String,

    @field:Expose
    @field:SerializedName("time_taken")
    val timeTaken: Double
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel : Parcel, flags : Int) {
        // A Parcel has no plain boolean write here, so the flag is stored as an int: 1 for true
        // and 0 for false.
        parcel.writeInt(if(success) 1 else 0)
        parcel.writeString(message)
        parcel.writeString(trackText)
        parcel.writeString(trackingLink)
        parcel.writeDouble(timeTaken)
    }

    companion object CREATOR : Parcelable.Creator<OrderSuccessModel> {
        override fun createFromParcel(parcel : Parcel): OrderSuccessModel {

            // Any non-zero int reads as true, so 1 gives true and 0 gives false.
            val success = parcel.readInt() != 0
            val message = parcel.readString()
            val trackText = parcel.readString()
            val trackLink = parcel.readString()
            val timeTaken = parcel.readDouble()

            // Each !! throws if that string came back null.
            return OrderSuccessModel(success,message!!,trackText!!,trackLink!!,timeTaken)
        }

        override fun newArray(size : Int): Array<OrderSuccessModel?> {
            return arrayOfNulls(size)
        }
    }
}
