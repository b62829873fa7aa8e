package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

//Api Response Data Model Class
data class Accountmodel(//Api Response Data Model Class
    @Expose @SerializedName("success") val success: Boolean,
    @Expose @SerializedName("account_info") val accountInfo: AccountInfo,
    @Expose @SerializedName("preferences") val preferences: Preferences,
    @Expose @SerializedName("message") val message: String,
    @Expose @SerializedName("time_taken") val timeTaken: Double
)
