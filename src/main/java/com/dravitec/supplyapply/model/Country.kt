/*
 * Gson model of one country's name and id, as CountryModel lists them.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Country(
    @Expose @SerializedName("name") val name: String,
    @Expose @SerializedName("country_id") val countryId: String
)
