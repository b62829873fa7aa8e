/*
 * Describes one address read by Gson from an object with address_id, name and address keys, and
 * nested in AccountInfo.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Address(
    @Expose @SerializedName("address_id") val addressId: String,
    @Expose @SerializedName("name") val name: String,
    @Expose @SerializedName("address") val address: String
)
