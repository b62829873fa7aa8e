/*
 * Carries a publishable key and client secret pair read by Gson from a JSON response.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SecretModel(
    @Expose @SerializedName("publishableKey")
    val publishableKey: String,
    @Expose @SerializedName("clientSecret")
    val clientSecret: String
)
