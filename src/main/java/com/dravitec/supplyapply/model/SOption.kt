/*
 * Describes one product option as parsed by Gson, with its selectable values nested as a list of
 * SProductOptionValue.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson fills productOptionValue from the nested product_option_value array, and required stays the
 * raw JSON string.
 */
data class SOption(
    @Expose
    @SerializedName("product_option_id")
    val productOptionId: String,
    @Expose
    @SerializedName("product_option_value")
    val productOptionValue: List<SProductOptionValue>,
    @Expose
    @SerializedName("option_id")
    val optionId: String,
    @Expose
    @SerializedName("name")
    val name: String,
    @Expose
    @SerializedName("type")
    val type: String,
    @Expose
    @SerializedName("value")
    val value: String,
    @Expose
    @SerializedName("required")
    val required: String
)
