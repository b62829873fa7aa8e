/*
 * Holds one page of product search results as Gson reads them from JSON, with each property taken
 * from the key in its SerializedName.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * totalProduct and currentPage are Strings while totalPage and limit are Ints, so page arithmetic
 * needs a conversion first.
 */
data class SearchResultModel(
    @Expose @SerializedName("success")
    val success: Boolean,
    @Expose @SerializedName("message")
    val message: String,
    @Expose @SerializedName("products")
    val products: List<SProduct>,
    @Expose @SerializedName("filter_available")
    val filterAvailable: Boolean,
    @Expose @SerializedName("total_product")
    val totalProduct: String,
    @Expose @SerializedName("total_page")
    val totalPage: Int,
    @Expose @SerializedName("current_page")
    val currentPage: String,
    @Expose @SerializedName("limit")
    val limit: Int,
    @Expose @SerializedName("time_taken")
    val timeTaken: Double
)
