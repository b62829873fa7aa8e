/*
 * After the view is created, posts the stored customer id to wishlist/list. A successful reply
 * fills the adapter with the parsed WishListModel rows and hides txt_wishlist; otherwise
 * txt_wishlist shows the server's message, the JSON parse error or the network error. A guest gets
 * a toast and no request is sent.
 */
package com.dravitec.supplyapply.ui.wishlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.WishListModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import org.json.JSONException
import org.json.JSONObject

/**
 * The signed-in customer's wishlist; a tap on a product opens it.
 */
class WishlistFragment : Fragment() {
    /**
     * Created with the fragment, not the view, so a recreated view shows the last list until the
     * new reply arrives.
     */
    private val mAdapter = WishlistAdaptor()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.wishlist_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv: RecyclerView = view.findViewById(R.id.wishlistrecycler)
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = mAdapter
        val wish_msg: TextView = view.findViewById(R.id.txt_wishlist)
        // A null user id means a guest; the list stays empty.
        if (SupplyApplyPref.GETUSERID() == null) {
            RootUtil.ABHIToast("Sorry, you cannot continue as a Guest User. Please SignUp/SignIn with an App")
            return
        }
        // Read again after the null check; the Kotlin String type checks at runtime that it is
        // non-null.
        val customerId: String = SupplyApplyPref.GETUSERID()
        val wishRequest: StringRequest = object : StringRequest(
            Method.POST, Config.END_POINTS + "wishlist/list",
            Response.Listener { response ->
                try {
                    val jsonObj = JSONObject(response)
                    // getBoolean also accepts the string "true" or "false"; any other value throws
                    // JSONException, which the catch below shows.
                    if (jsonObj.getBoolean("success")) {
                        mAdapter.submitList(Gson().fromJson(jsonObj.getJSONArray("wishlist").toString(), Array<WishListModel>::class.java).toList())
                        wish_msg.visibility = View.GONE
                    } else {
                        wish_msg.text = jsonObj.getString("message")
                        wish_msg.visibility = View.VISIBLE
                    }
                } catch (err: JSONException) {
                    wish_msg.text = err.localizedMessage
                    wish_msg.visibility = View.VISIBLE
                }
            },
            Response.ErrorListener { error ->
                wish_msg.text = error.message
                // Shows Volley's error message, which can be null for some failures.
                wish_msg.visibility = View.VISIBLE
            }
        ) {
            // getParams gives the form body of the POST, so customer_id is sent url-encoded.
            override fun getParams(): Map<String, String> {
                return mapOf("customer_id" to customerId)
            }
        }
        // Volley delivers replies on the main thread, so the listeners above update views
        // directly.
        SupplyApply.getInstance().addToRequestQueue(wishRequest)
    }
}
