/*
 * One shared Volley error handler for wishlist calls that toasts the error's string form; a null
 * error toasts the text null.
 */
package com.dravitec.supplyapply.ui.product

import com.android.volley.Response
import com.android.volley.VolleyError
import com.dravitec.supplyapply.stuff.RootUtil

object WishListErrorListener: Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        RootUtil.ABHIToast(error.toString())
    }
}
