/*
 * Maps the filter response: a success flag, a message, the time taken, and a list of FilterDatum
 * option sets.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FilterModel(@Expose
                       @SerializedName("success")
                       val success: Boolean,
                       @Expose
                       @SerializedName("message")
                       val message: String,
                       @Expose
                       @SerializedName("filter_data")
                       val filterData: List<FilterDatum>,
                       @Expose
                       @SerializedName("category_filter")
                       val categoryFilter: Boolean,
                       @Expose
                       @SerializedName("time_taken")
                       val timeTaken: Double)
