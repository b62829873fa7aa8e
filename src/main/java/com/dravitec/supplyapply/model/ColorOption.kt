/*
 * Gson model of one colour choice, plus a selection flag the UI sets.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ColorOption(

    @field:Expose
    @field:SerializedName("option_value_id")
    val optionValueId: String,

    @field:Expose
    @field:SerializedName("hex_code")
    val hexCode: String
) {
    /**
     * Declared in the body, not the constructor, so data-class equals, hashCode and copy ignore it
     * and it starts false.
     */
    var isSelected: Boolean = false
}
