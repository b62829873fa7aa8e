/*
 * Holds the account details Gson reads from the account_info object of an Accountmodel response,
 * with each field bound to its JSON key and the address read as a nested object.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AccountInfo(
    @Expose @SerializedName("name") val name: String,
    @Expose @SerializedName("address") val address: Address,
    @Expose @SerializedName("email") val email: String,
    @Expose @SerializedName("phone") val phone: String,
    @Expose @SerializedName("password") val password: String,
    @Expose @SerializedName("license") val license: String
)
