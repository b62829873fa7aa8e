/*
 * Runs the checkout screen where the customer picks a payment method. On view creation it styles
 * the toolbar and header tab and attaches a PayMethodAdapter to a two-column grid. If Config holds
 * a customer id and ship code, it posts a request for that customer's payment methods. The
 * response fills the adapter and puts the server message into the view model, whose LiveData
 * drives the error text. Tapping an item stores its code in Config.paycode, Continue moves on to
 * the order summary only once a code is stored, and showProgress swaps the content for a loader
 * while the request runs.
 */
package com.dravitec.supplyapply.ui.checkout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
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
import com.dravitec.supplyapply.model.PayMethodModel
import com.dravitec.supplyapply.model.PaymentMethods
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil

import org.json.JSONException
import org.json.JSONObject

class PaymentMethod : Fragment() {


    /**
     * Parsed response, assigned only when the top-level "success" flag is true; stays null before
     * the first successful reply.
     */
    private var paymodel: PayMethodModel? = null
    /**
     * Assigned in onViewCreated before PayMethodData can run, because the response listener sets
     * its visibility.
     */
    lateinit var payerror: TextView
    private lateinit var viewModel: PaymentMethodViewModel
    /**
     * Nullable and used through safe calls, so the click handler and response listener do nothing
     * if it is unset.
     */
    private var mAdapter: PayMethodAdapter? = null

    companion object {
        fun newInstance() = PaymentMethod()
    }

    /**
     * Without setHasOptionsMenu(true), onPrepareOptionsMenu below would not be called for this
     * fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Hides the search and scan items on this screen; safe calls cover a menu that lacks either
     * item.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val nav_search = menu.findItem(R.id.nav_search)
        nav_search?.isVisible = false
        val nav_scan = menu.findItem(R.id.nav_scan)
        nav_scan?.isVisible = false //hide it
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.payment_method_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        payerror = view.findViewById(R.id.txt_payment_error)

        // Scoped to this fragment, and observed with viewLifecycleOwner so updates stop when the
        // view is destroyed; messages written by the request listener appear in payerror through
        // this observer.
        viewModel = ViewModelProvider(this).get(PaymentMethodViewModel::class.java)
        viewModel.text.observe(viewLifecycleOwner, Observer {
            payerror.text = it
        })


        /** Setting header color */
        // Casts without a check, so the host activity must implement DynamicToolbar or this
        // throws.
        (activity as DynamicToolbar).updateStatusBarColor("", false)
        (activity as DynamicToolbar).hideBottomNavigationView(true)

        /** Initialize the header tab */
        var headtab = view.findViewById<View>(R.id.payment_header)
        // Recolours the payment tab's background and icon in the shared header layout.
        headtab.findViewById<MaterialButton>(R.id.paymentTab)
            .setBackgroundTintList(
                ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.colorPrimaryspDarksp
                ))
        headtab.findViewById<MaterialButton>(R.id.paymentTab)
            .setIconTint(
                ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.windowBackgroundSp
                ))

        val recyclerView = view.findViewById<RecyclerView>(R.id.pay_method_recycler)
        recyclerView.apply {
            // Two items per row.
            layoutManager = GridLayoutManager(context, 2)
            itemAnimator = DefaultItemAnimator()
            setHasFixedSize(true)
        }

        // Attached before the request starts, so SetPayList in the response listener updates a
        // list that is already on screen.
        mAdapter = PayMethodAdapter()
        recyclerView.adapter = mAdapter

        // A null or empty Config.custid or Config.shipcode gets the toast instead of the list.
        try {
            if (!Config.custid.isNullOrEmpty()
                && !Config.shipcode.isNullOrEmpty()) {
                PayMethodData(view)
            } else {
                RootUtil.ABHIToast("Shipping detail errr!")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        view.findViewById<MaterialButton>(R.id.paymethod_continue).setOnClickListener {
            // Blocks navigation with a toast while no method code is stored; the item click
            // handler below is what sets it.
            if (Config.paycode == null || Config.paycode!!.isEmpty()) {
                RootUtil.ABHIToast("Select payment method! to continue.")
            } else {
                it.findNavController().navigate(R.id.action_nav_paymethod_to_nav_order_summary)
            }
        }

        // Receives the tapped item, stores its code where the Continue button reads it, and then
        // redraws every row.
        mAdapter?.onItemClick = {
            Config.paycode = it.code
            mAdapter?.notifyDataSetChanged()
        }
    }


    /**
     * Shows the loader, then POSTs customer_id to Config.END_POINTS + "checkout/getpaymentmethods"
     * through the app-wide request queue. Each outcome (parsed success, server failure, parse
     * error, network error) ends by hiding the loader.
     */
    fun PayMethodData(view: View) {

        showProgress(true, view)
        val stringRequest = object : StringRequest(Method.POST, Config.END_POINTS +
                "checkout/getpaymentmethods", Response.Listener { response ->
            Log.d("paymethod", "Pay method list: $response")
            try {
                val payment_method_output = JSONObject(response)
                // success=false shows the server message in payerror and as a toast. success=true
                // parses the whole JSON into PayMethodModel and hides payerror.
                if (payment_method_output.getBoolean("success")) {
                    val gson = GsonBuilder().serializeNulls().create()
                    paymodel = gson.fromJson(
                        payment_method_output.toString(),
                        PayMethodModel::class.java
                    )
                    // The model's own success field is checked again before the list is handed
                    // over; if it is false, the adapter keeps its current list.
                    if (paymodel != null && paymodel!!.success) {
                        mAdapter?.SetPayList(paymodel!!.paymentMethods as MutableList<PaymentMethods>)
                        mAdapter?.notifyDataSetChanged()
                    }
                    // The message is still stored on success, but payerror is hidden right after,
                    // so it is not shown.
                    viewModel._text.value = payment_method_output.getString("message")
                    payerror.visibility = View.GONE
                } else {
                    viewModel._text.value = payment_method_output.getString("message")
                    payerror.visibility = View.VISIBLE
                    RootUtil.ABHIToast(payment_method_output.getString("message"))
                }
                showProgress(false, view)
            } catch (exception: JsonParseException) {
                viewModel._text.value = exception.localizedMessage
                payerror.visibility = View.VISIBLE
                showProgress(false, view)
                exception.printStackTrace()
            } catch (e: JSONException) {
                viewModel._text.value = e.localizedMessage
                payerror.visibility = View.VISIBLE
                showProgress(false, view)
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            showProgress(false, view)
            RootUtil.ABHIToast(error.message)
        }) {
            // Sent as form parameters. The !! depends on the non-empty custid check made in
            // onViewCreated before this method is called.
            override fun getParams(): Map<String, String> = mapOf("customer_id" to Config.custid!!)
        }

        // 9000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.retryPolicy =
            DefaultRetryPolicy(
                // =time to time up in volley request
                9000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )

        // The tag identifies this request in the queue, for example for cancelAll(tag).
        stringRequest.tag = "Payement method"
        SupplyApply.getInstance().addToRequestQueue(stringRequest)
    }

    /**
     * show=true hides paymentcontainer and shows paymentloading; show=false does the reverse. On
     * API 21 and up, visibility is set at once, alpha is animated over 200 ms (show=true:
     * container to 0, loader to 1), and each end listener applies the same visibility again. Older
     * versions only switch visibility.
     */
    private fun showProgress(show: Boolean, view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById<ConstraintLayout>(R.id.paymentcontainer)
                .visibility = if (show) View.GONE else View.VISIBLE
            view.findViewById<ConstraintLayout>(R.id.paymentcontainer)
                .animate().setDuration(200)
                .alpha((if (show) 0 else 1).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.findViewById<ConstraintLayout>(R.id.paymentcontainer)
                            .visibility = if (show) View.GONE else View.VISIBLE
                    }
                })
            view.findViewById<View>(R.id.paymentloading)
                .visibility = if (show) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.paymentloading).animate()
                .setDuration(200).alpha((if (show) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.findViewById<View>(R.id.paymentloading)
                            .visibility = if (show) View.VISIBLE else View.GONE
                    }
                })
        } else {
            view.findViewById<View>(R.id.paymentloading)
                .visibility = if (show) View.VISIBLE else View.GONE
            view.findViewById<ConstraintLayout>(R.id.paymentcontainer)
                .visibility = if (show) View.GONE else View.VISIBLE
        }
    }

}
