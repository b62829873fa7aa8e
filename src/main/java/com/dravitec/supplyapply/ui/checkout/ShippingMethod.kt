/*
 * Lets the user pick a shipping method during checkout and send that choice to the server. When
 * the view is created, and only if Config.delicode is set, ShipData posts the customer id to
 * checkout/getshippingmethods. It turns every option in every returned quote into a
 * ShipMethodModel for the two-column grid adapter. Tapping an item stores its code in
 * Config.shipcode, which Continue requires before SubmitShipData posts it and moves on to the
 * payment method screen. State is shared through Config fields and the ViewModel text bound to the
 * error TextView, and requests tagged "Shipping method" are cancelled in onDestroyView.
 */
package com.dravitec.supplyapply.ui.checkout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.ShipMethodModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import org.json.JSONException
import org.json.JSONObject

class ShippingMethod : Fragment() {
    private lateinit var shippingViewModel: ShippingViewModel

    lateinit var shiperror: TextView
    private var mAdapter: ShipMethodAdapter? = null
    private var addressId: String? = null
    /**
     * Overwritten for each parsed option, so after a load it holds only the last one the adapter
     * received.
     */
    private var shipmodel: ShipMethodModel? = null

    companion object {
        fun newInstance() = ShippingMethod()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the fragment's onPrepareOptionsMenu is not called for the host's options
        // menu.
        setHasOptionsMenu(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Safe calls leave the menu alone if the host menu lacks these items; search and scan stay
        // hidden only while this screen is shown.
        menu.findItem(R.id.nav_search)?.isVisible = false
        menu.findItem(R.id.nav_scan)?.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

   override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        shippingViewModel = ViewModelProvider(this).get(ShippingViewModel::class.java)
        val view = inflater.inflate(R.layout.fragment_shipping, container, false)

        shiperror= view.findViewById(R.id.txt_shipping_error)

        // Bound to viewLifecycleOwner so the observer goes away with the view; every write to
        // _text in ShipData lands in shiperror through here.
        shippingViewModel.text.observe(viewLifecycleOwner, Observer {
            shiperror.text = it
        })

        (activity as DynamicToolbar).updateStatusBarColor("", false)
        (activity as DynamicToolbar).hideBottomNavigationView(true)

        val shippingHeader = view.findViewById<View>(R.id.shipping_header)
        val shippingTab = shippingHeader.findViewById<MaterialButton>(R.id.shippingTab)
        // Tints the shipping step of the checkout header so it reads as the current step.
        shippingTab.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorPrimaryspDarksp)

        shippingTab.iconTint = ContextCompat.getColorStateList(requireContext(), R.color.windowBackgroundSp)

        // addressId stays null unless the "addr_id" argument is present and non-empty.
        if(arguments!=null){
            var id=arguments!!.getString("addr_id")
            if(!id.isNullOrEmpty()){
                addressId = arguments!!.getString("addr_id", "")
            }
        }
        val shipRecyclerView = view.findViewById<RecyclerView>(R.id.shippingrecycler)
        with(shipRecyclerView) {
            layoutManager = GridLayoutManager(context, 2)
            itemAnimator = DefaultItemAnimator()
            setHasFixedSize(true)
            mAdapter = ShipMethodAdapter()
            adapter = mAdapter
        }

        val continueButton= view.findViewById<MaterialButton>(R.id.shipping_continue)
        continueButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // In this file Config.shipcode is set only by the item click handler below, so
                // Continue only toasts until an option is tapped.
                if (Config.shipcode.isNullOrEmpty()){
                    RootUtil.ABHIToast("Select Shipping method! to continue.")
                } else {
                    try {
                        // Catches failures while building or queueing the request; failures of the
                        // request itself come back through its listeners.
                        SubmitShipData(view)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
        })
        try {
            // A null or empty delivery code gets the toast instead of the request.
            if (!Config.delicode.isNullOrEmpty()) {
                ShipData(view)
            }else {
                RootUtil.ABHIToast("Delivery detail not found")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Records the tapped option's code as the selection Continue will submit, then redraws
        // every cell.
        mAdapter?.onItemClick = { shipModel ->
            Config.shipcode = shipModel.code
            mAdapter?.notifyDataSetChanged()

        }
        return view
    }

    /**
     * With show true, the list container is hidden and the spinner shown; false does the reverse.
     * Visibility is set at once and again in onAnimationEnd, so each view ends in the right state
     * after the 200 ms alpha animation. Before Lollipop only visibility is swapped.
     */
    fun showProgress(show: Boolean, v: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.findViewById<View>(R.id.shippingcontainer).visibility = if (show) View.GONE else View.VISIBLE
            v.findViewById<View>(R.id.shippingcontainer).animate().setDuration(200).alpha(
                (if (show) 0 else 1).toFloat()
            ).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    v.findViewById<View>(R.id.shippingcontainer).visibility =
                        if (show) View.GONE else View.VISIBLE
                }
            })
            v.findViewById<View>(R.id.shippingloading).visibility = if (show) View.VISIBLE else View.GONE
            v.findViewById<View>(R.id.shippingloading).animate().setDuration(200).alpha(
                    (if (show) 1 else 0).toFloat()
            ).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    v.findViewById<View>(R.id.shippingloading).visibility = if (show) View.VISIBLE else View.GONE
                }
            })
        } else {
            v.findViewById<View>(R.id.shippingloading).visibility = if (show) View.VISIBLE else View.GONE
            v.findViewById<View>(R.id.shippingcontainer).visibility = if (show) View.GONE else View.VISIBLE
        }
    }

    fun ShipData(view :View) {
        // The user id is copied into Config.custid, which the getParams of both requests read.
        if (SupplyApplyPref.GETUSERID() != null) {

            Config.custid = SupplyApplyPref.GETUSERID()
            // Each listener path below, whether success, empty list, failure flag, parse error or
            // network error, calls showProgress(false).
            showProgress(true, view)
            val shippingCostReq: StringRequest =
                object : StringRequest(Method.POST,Config.END_POINTS
                    + "checkout/getshippingmethods",
                        Response.Listener { response ->
                            Log.d("Shipping", "Shipping list: " + Config.custid + " "+ response)
                            try {
                                val obj = JSONObject(response)
                                // Expected reply: a "success" flag, a "message" string and a
                                // "shipping_methods" array whose items each hold a "quote" object
                                // of option objects keyed by name. One method whose quote has two
                                // keys sends two models to the adapter.
                                if (obj.getBoolean("success")) {

                                    val array = obj.getJSONArray("shipping_methods")
                                    if (array.length() > 0) {
                                        val l = array.length()

                                        for (i in 0 until l) {
                                            val jsonObject = array.getJSONObject(i)

                                            val quote = jsonObject.getJSONObject("quote")

                                            val iterator = quote.keys()

                                            while (iterator.hasNext()) {

                                                val key = iterator.next()

                                                val shippingOption = quote.getJSONObject(key)

                                                val gson = GsonBuilder().serializeNulls().create()
                                                shipmodel = gson.fromJson(shippingOption.toString(), ShipMethodModel::class.java)
                                                if (shipmodel != null){
                                                    mAdapter?.SetShipList(shipmodel!!)
                                                    mAdapter?.notifyDataSetChanged()
                                                }
                                            }
                                        }

                                        // The message is still written on success, but the error
                                        // view is hidden so it is not seen.
                                        shippingViewModel._text.value = obj.getString("message")
                                        shiperror.visibility = View.GONE

                                    } else {
                                        // An empty shipping_methods array counts as a failure and
                                        // its message is shown.
                                        shippingViewModel._text.value = obj.getString("message")
                                        shiperror.visibility = View.VISIBLE
                                    }


                                } else {
                                    shippingViewModel._text.value = obj.getString("message")
                                    shiperror.visibility = View.VISIBLE
                                }
                                showProgress(false, view)

                            } catch (e: JsonParseException) {
                                // Gson raises JsonParseException for an option it cannot map.
                                // org.json raises JSONException for a reply that is not JSON or
                                // lacks a read key. Both show the message and stop the spinner.
                                shippingViewModel._text.value = e.localizedMessage
                                shiperror.visibility = View.VISIBLE
                                showProgress(false, view)
                                e.printStackTrace()
                            }  catch (e: JSONException) {
                                shippingViewModel._text.value = e.localizedMessage
                                shiperror.visibility = View.VISIBLE
                                showProgress(false, view)
                                e.printStackTrace()
                            }
                        },
                        Response.ErrorListener { error ->
                            shippingViewModel._text.value = error.message
                            shiperror.visibility = View.VISIBLE
                            showProgress(false, view)
                            RootUtil.ABHIToast(error.message)
                        }) {
                    override fun getParams(): Map<String, String> {
                        val params = HashMap<String, String>()
                        // Volley sends these params as a form-encoded POST body.
                        params["customer_id"] = Config.custid!!

                        return params
                    }
                }
            // A 9000 ms first timeout, with Volley's default retry count and backoff multiplier.
            shippingCostReq.setRetryPolicy(DefaultRetryPolicy(9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
            // This tag is the same string onDestroyView cancels.
            shippingCostReq.tag = "Shipping method"
            SupplyApply.getInstance().addToRequestQueue(shippingCostReq)
        } else {
            RootUtil.ABHIToast("Something wrong---- customer id not found")
        }
    }

    fun SubmitShipData(view: View) {

        showProgress(true, view)
        val s_request: StringRequest =
            object : StringRequest(Method.POST, Config.END_POINTS + "checkout/submitshippingmethod",
                    Response.Listener { response ->
                        try {

                            Log.d("shipping", " submit shipping: " + response)
                            // The spinner is stopped before parsing, so it ends on every reply,
                            // including a refusal.
                            showProgress(false, view)
                            val obj = JSONObject(response)
                            if (obj.getBoolean("success")) {
                                // Short delay before moving on to the payment method screen
                                Handler().postDelayed({
                                    view.findNavController().navigate(R.id.action_nav_shipping_to_nav_paymethod)
                                }, 100)

                            } else {
                                // A refusal from the server shows its message and leaves the user
                                // on this screen to retry.
                                RootUtil.ABHIToast(obj.getString("message"))
                            }
                        } catch (e: JSONException) {
                            showProgress(false, view)
                            RootUtil.ABHIToast(e.localizedMessage)
                        }
                    },
                    Response.ErrorListener { error ->
                        showProgress(false, view)
                        RootUtil.ABHIToast(error.message)
                    }) {
                override fun getParams(): Map<String, String> {

                    val params = HashMap<String, String>()
                    params["customer_id"] = Config.custid!!
                    // Reached only after Continue checked that shipcode is non-empty.
                    params["shipping_method"] = Config.shipcode!!

                    return params
                }
            }
        s_request.setRetryPolicy(DefaultRetryPolicy(9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        s_request.tag = "Shipping method"
        // Tagged so onDestroyView can cancel it: its reply navigates from this view.
        SupplyApply.getInstance().addToRequestQueue(s_request, "Shipping method")
    }

    override fun onDestroyView() {
        // Uses the same "Shipping method" tag as both requests and runs before super tears the
        // view down.
        SupplyApply.instance.cancelPendingRequests("Shipping method")
        super.onDestroyView()
    }

}
