/*
 * Shows the result of a checkout. Once the view exists, it posts the stored customer id to the
 * checkout/success endpoint. The reply sets a status text, an order image and whether the
 * track-order link is shown. The listeners write the text into OrderSuccessViewModel._text, and an
 * observer registered beforehand copies it into order_Abhi. The request carries the "OrderSuccess"
 * tag so that onDestroyView can cancel it. Tapping the track link navigates to the order screen.
 */
package com.dravitec.supplyapply.ui.checkout

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.request.RequestOptions
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply.Companion.instance
import com.dravitec.supplyapply.model.OrderSuccessModel
import com.dravitec.supplyapply.networking.Config.Companion.END_POINTS
import com.dravitec.supplyapply.networking.Config.Companion.custid
import com.dravitec.supplyapply.stuff.GlideApp
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import org.json.JSONException
import org.json.JSONObject

class OrderSuccess : Fragment() {
    /**
     * Scoped to this fragment through ViewModelProvider(this), so the status text survives
     * configuration changes.
     */
    private lateinit var viewModel: OrderSuccessViewModel

    companion object {
        fun newInstance() = OrderSuccess()
    }

    /**
     * Bound in onViewCreated; it is only valid while the fragment's view exists.
     */
    lateinit var order_Abhi: TextView
    /**
     * Assigned only when the server reports success, so it stays uninitialised after failures.
     */
    private lateinit var mData: OrderSuccessModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onPrepareOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The safe call skips any menu that lacks these items.
        menu.findItem(R.id.nav_search)?.isVisible = false
        menu.findItem(R.id.nav_scan)?.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.order_success_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        order_Abhi = view.findViewById(R.id.ordersuccess_status)

        viewModel = ViewModelProvider(this).get(OrderSuccessViewModel::class.java)

        // Tied to viewLifecycleOwner so updates stop once the view is destroyed; the first value
        // shown is the initial "Order status".
        viewModel.text.observe(viewLifecycleOwner, Observer {
            order_Abhi.text = it
        })

        try {
            if (SupplyApplyPref.GETUSERID() == null) {
                RootUtil.ABHIToast(
                    "Something wrong---- customer id not found"
                )
                // Returning here also skips the track link's click listener further down.
                return
            }
            // Written to the shared Config field, which getParams reads later when Volley builds
            // the request body.
            custid = SupplyApplyPref.GETUSERID()
            val mStringRequest: StringRequest =
                object : StringRequest(Request.Method.POST, END_POINTS + "checkout/success", Response.Listener { response ->
                    Log.d("success", "Order success: $response")
                    try {
                        val jsonResponse = JSONObject(response)
                        // A missing "success" key makes getBoolean throw JSONException, which the
                        // second catch handles.
                        if (jsonResponse.getBoolean("success")) {
                            val gson = GsonBuilder().serializeNulls().create()
                            // The whole body is parsed again into the model; malformed content
                            // raises JsonParseException.
                            mData = gson.fromJson(jsonResponse.toString(), OrderSuccessModel::class.java)
                            if (mData.success) {
                                GlideApp.with(requireContext()).load(R.drawable.ic_order_place_final)
                                    .placeholder(R.drawable.ic_order_place_first).error(R.drawable.ic_sp_placeholder)
                                    .centerCrop()
                                    .apply(
                                        RequestOptions.fitCenterTransform()
                                    ).into(view.findViewById<AppCompatImageView>(R.id.ordersuccess_image))
                                // fromHtml turns the server's HTML message into plain text for the
                                // TextView.
                                viewModel._text.value = RootUtil.fromHtml(mData.message).toString()
                                view.findViewById<TextView>(R.id.order_track).visibility = View.VISIBLE
                                (view.context as Home).CartCounter()
                            }
                        } else {
                            // On a reported failure, the track link is hidden and the server
                            // message goes to both the status text and a toast.
                            view.findViewById<TextView>(R.id.order_track).visibility = View.GONE
                            viewModel._text.value = RootUtil.fromHtml(jsonResponse.getString("message")).toString()
                            RootUtil.ABHIToast(jsonResponse.getString("message"))
                        }
                    } catch (ex: JsonParseException) {
                        view.findViewById<TextView>(R.id.order_track).visibility = View.GONE
                        viewModel._text.value = ex.localizedMessage
                    } catch (ex: JSONException) {
                        view.findViewById<TextView>(R.id.order_track).visibility = View.GONE
                        viewModel._text.value = ex.localizedMessage
                    }
                }, Response.ErrorListener { error ->
                    view.findViewById<TextView>(R.id.order_track).visibility = View.GONE
                    // Network or HTTP failures show Volley's error message in place of the status.
                    viewModel._text.value = error.message
                }) {
                    override fun getParams(): Map<String, String> {
                        val params: MutableMap<String, String> = HashMap()

                        // The !! throws if the shared field was cleared between the check above
                        // and the moment the body is built.
                        params["customer_id"] = custid!!

                        return params
                    }
                }
            // Tagged so onDestroyView can cancel it: its listeners use this view and context.
            instance.addToRequestQueue(mStringRequest, "OrderSuccess")
        } catch (e: Exception) {
            // Errors while building or queueing the request are only printed, and the click
            // listener is still set.
            e.printStackTrace()
        }

        view.findViewById<TextView>(R.id.order_track).setOnClickListener {
            it.findNavController()
                .navigate(R.id.action_nav_order_success_to_nav_order)
        }
    }

    override fun onDestroyView() {
        // Cancelling before super stops queued callbacks from touching a destroyed view or a
        // detached context.
        instance.cancelPendingRequests("OrderSuccess")
        super.onDestroyView()
    }
}
