/*
 * Gson reply of the licence upload: success flag, message and the licence's URL.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.SerializedName

data class LicenseModel(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String,
    @SerializedName("license_url")
    val licenseUrl: String
)
