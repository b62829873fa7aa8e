/*
 * Parses a wishlist reply as JSON, sets the wishlist icon to the added or plain drawable according
 * to the success field, and toasts the reply's message in both cases.
 */
package com.dravitec.supplyapply.ui.product

import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.android.volley.Response
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.stuff.RootUtil

import org.json.JSONObject

class WishListResponseListener(private val view: View):Response.Listener<String>{
    override fun onResponse(response: String?) {
    // A reply that is not a JSON object, or one that lacks success or message, makes this throw
    // JSONException.
    val jsonobj = JSONObject(response)
        // The comparison is exact, so any value other than the text true, such as True, falls to
        // the plain icon.
        if (jsonobj.getString("success").equals("true")){
            view.findViewById<AppCompatImageView>(R.id.pdesc_wishlist).setBackgroundResource(R.drawable.ic_added_wishlist)
            RootUtil.ABHIToast(jsonobj.getString("message"))
        }
        else{
            view.findViewById<AppCompatImageView>(R.id.pdesc_wishlist).setBackgroundResource(R.drawable.ic_wishlist)
            RootUtil.ABHIToast(jsonobj.getString("message"))
        }

    }
}
