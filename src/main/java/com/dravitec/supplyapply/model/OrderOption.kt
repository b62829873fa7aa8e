/*
 * Pairs an option name with its chosen value, which Gson binds to the JSON keys "name" and
 * "value".
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OrderOption(

    @field:Expose
    @field:SerializedName("name")
    val name: String,

    @field:Expose
    @field:SerializedName("value")
    val value: String
)
