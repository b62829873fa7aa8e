/*
 * Carries one store category from JSON plus UI selection state, and is not Parcelable.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StoreModel(

        @Expose
        @SerializedName("category_id")
        val categoryId: String,

        @Expose
        @SerializedName("name")
        val name:String,

        @Expose
        @SerializedName("count")
        val count: String,

        @Expose
        @SerializedName("thumb")
        val thumb: String,

        @Expose
        @SerializedName("background_color")
        val backgroundColor: String)
{
    /**
     * Declared outside the constructor, so data-class equals, hashCode and copy ignore it, and
     * copy resets it to false.
     */
    var isSelected : Boolean = false
    /**
     * Starts null and can be assigned only inside this class.
     */
    var seltext : String? =null
        private set
}
