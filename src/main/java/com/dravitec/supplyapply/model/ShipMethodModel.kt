/*
 * Describes one shipping method as Gson reads it from JSON.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ShipMethodModel(
    @Expose @SerializedName(value = "code")
    val code: String,
    @Expose @SerializedName(value = "title")
    val title: String,
    @Expose @SerializedName(value = "cost")
    val cost: String,
    @Expose @SerializedName(value = "tax_class_id")
    val taxClassId: String,
    @Expose @SerializedName(value = "text")
    val text: String
)
