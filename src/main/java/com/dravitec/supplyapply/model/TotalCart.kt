/*
 * Has the same title and text shape as Total, kept as a separate Gson target type without
 * Parcelable support.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TotalCart (
    @SerializedName("title")
    @Expose
    val title: String,

    @SerializedName("text")
    @Expose
    val text: String
)
