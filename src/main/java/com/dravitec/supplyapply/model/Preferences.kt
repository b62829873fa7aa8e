/*
 * Two boolean user settings, notification and newsletter, that Gson maps from the matching JSON
 * keys.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Preferences(
        @Expose
        @SerializedName("notification")
        val notification: Boolean,
        @Expose
        @SerializedName("newsletter")
        val newsletter: Boolean)
