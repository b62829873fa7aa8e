/*
 * Maps one category entry of the filter data from JSON, keeping the id, name, count and thumb all
 * as strings.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FilterCat(@Expose
                     @SerializedName("category_id")
                     val categoryId: String,
                     @Expose
                     @SerializedName("name")
                     val name: String,
                     @Expose
                     @SerializedName("count")
                     val count: String,
                     @Expose
                     @SerializedName("thumb")
                     val thumb: String) {
    /**
     * Declared outside the constructor, so it is left out of the data class equals, hashCode, copy
     * and toString. It starts as false.
     */
    var isCatSelected: Boolean = false
    var cattext: String? = null
        private set
}
