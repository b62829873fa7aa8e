/*
 * Models one page of a category product listing read by Gson: the products plus paging counts and
 * a filter_available flag.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only totalPage is an Int; totalProduct, currentPage and limit are strings, so parse them before
 * comparing pages.
 */
data class CatProductModel(
    @Expose
    @SerializedName("success")
    val success: Boolean,
    @Expose
    @SerializedName("message")
    val message: String,
    @Expose
    @SerializedName("products")
    val products: List<Product>,
    @Expose
    @SerializedName("filter_available")
    val filterAvailable: Boolean,
    @Expose
    @SerializedName("total_product")
    val totalProduct: String,
    @Expose
    @SerializedName("total_page")
    val totalPage: Int,
    @Expose
    @SerializedName("current_page")
    val currentPage: String,
    @Expose
    @SerializedName("limit")
    val limit: String,
    @Expose
    @SerializedName("time_taken")
    val timeTaken: Double
)
