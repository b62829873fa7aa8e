/*
 * Holds the top-level JSON reply that Gson parses: a success flag, a message, the list of products
 * and a timing value.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DODModel (
    @Expose
    @SerializedName("success")
    val success: Boolean,

    @Expose
    @SerializedName("message")
    val message: String,

    @Expose
    @SerializedName("products")
    val products: List<DODProduct>,

    @Expose
    @SerializedName("time_taken")
    val timeTaken: Double
)
