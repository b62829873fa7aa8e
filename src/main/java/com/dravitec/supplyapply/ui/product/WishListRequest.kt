/*
 * Volley string request that sends a product id and customer id as form parameters and adds a
 * stored cookie value as a cookie_id header.
 */
package com.dravitec.supplyapply.ui.product

import android.view.View

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dravitec.supplyapply.stuff.SupplyApplyPref

class WishListRequest(private val proid:String,private val cust_id:String,private val view:View,method:Int, url:String,
                                     listener: Response.Listener<String>?,
                                     errorListener: Response.ErrorListener?) :
    StringRequest(method,url, listener, errorListener) {

    /**
     * Builds a new header map each time Volley asks, so the cookie is read then rather than when
     * the request is created.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val headers = mutableMapOf<String, String>()
        headers["cookie_id"] = SupplyApplyPref.GETJSONCOOKIEE()
        return headers
    }

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        return mapOf("product_id" to proid,"customer_id" to cust_id)
    }
}
