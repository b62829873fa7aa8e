package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The countries of address/getCountries. */
data class CountryModel(
    @Expose @SerializedName("success") val success: Boolean?,
    @Expose @SerializedName("countries") val countries: List<Country>?
)
