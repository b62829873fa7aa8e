/*
 * Holds one option value that Gson reads from JSON: its id, display name, sort order, a color flag
 * and a hex code, all kept as strings.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PacketSizeOption(

    @field:Expose
    @field:SerializedName("option_value_id")
    val optionValueId: String,

    @field:Expose
    @field:SerializedName("name")
    val name: String,

    @field:Expose
    @field:SerializedName("sort_order")
    val sortOrder: String,

    @field:Expose
    @field:SerializedName("is_color")
    val isColor: String,

    @field:Expose
    @field:SerializedName("hex_code")
    val hexCode: String
)
