/*
 * Holds one product record that Gson fills from the JSON keys product_id, name, image, model and
 * price, all kept as strings; toString yields only the name.
 */
package com.dravitec.supplyapply.search

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AutoSearchModel(
    @Expose
    @SerializedName("product_id")
    val productId: String,

    @Expose
    @SerializedName("name")
    val name: String,

    @Expose
    @SerializedName("image")
    val image: String,

    @Expose
    @SerializedName("model")
    val model: String,

    @Expose
    @SerializedName("price")
    val price: String) {

    override fun toString(): String {
        return name
    }
}
