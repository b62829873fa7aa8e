/*
 * Gson model of one category, with its id and name read as strings.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CategoryListModel(
        @Expose
        @SerializedName("category_id")
        val category_id: String,
        @Expose
        @SerializedName("name")
        val name: String
)
