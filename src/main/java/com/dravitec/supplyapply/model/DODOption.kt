/*
 * Describes one option of a product in the parsed reply. Each option carries its own list of
 * selectable values, and its flag and value fields are kept as raw strings.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The required flag is a String, so callers must compare its text rather than test a Boolean.
 */
data class DODOption(
    @Expose
    @SerializedName("product_option_id")
    val productOptionId: String,

    @Expose
    @SerializedName("product_option_value")
    val productOptionValue: List<DODProductOptionValue>,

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
