/*
 * Volley string request for a product that sends the fragment's finalcatid as the product_id form
 * parameter.
 */
package com.dravitec.supplyapply.ui.product

import android.view.View

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class ProductParamsRequest(private val fragment:ProductFragment,private val root:View,method:Int, url:String,
                                     listener: Response.Listener<String>?,
                                     errorListener: Response.ErrorListener?) :
    StringRequest(method,url, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        // Read when Volley builds the body, so finalcatid must be non-null by then or this throws
        // a NullPointerException.
        return mapOf("product_id" to fragment.finalcatid!!)
    }
}
