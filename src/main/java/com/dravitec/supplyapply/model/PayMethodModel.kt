/*
 * Gson maps a JSON reply carrying a success flag, a message, the time taken and a list of payment
 * methods into one object.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PayMethodModel(
    @Expose
    @SerializedName("success")
    val success: Boolean,
    @Expose
    @SerializedName("payment_methods")
    val paymentMethods: List<PaymentMethods>,
    @Expose
    @SerializedName("message")
    val message: String,
    @Expose
    @SerializedName("time_taken")
    val timeTaken: Double
)
