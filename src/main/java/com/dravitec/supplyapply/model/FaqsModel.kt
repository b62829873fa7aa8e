/*
 * Maps a JSON response holding a success flag, a message, a description text and the time taken.
 * Gson matches each field by its serialized name, not by the Kotlin property name.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FaqsModel(@Expose
                     @SerializedName("success")
                     val success: Boolean,
                     @Expose
                     @SerializedName("message")
                     val message: String,
                     @Expose
                     @SerializedName("description")
                     val description: String,
                     @Expose
                     @SerializedName("time_taken")
                     val timeTaken: Double)
