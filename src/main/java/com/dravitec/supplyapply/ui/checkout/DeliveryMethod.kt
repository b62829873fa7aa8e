/*
 * Shows the customer's billing and shipping addresses during checkout and controls the move on to
 * the shipping step. When the view is built, it copies the stored user id into Config.custid and
 * posts it to checkout/getpaymentaddress through the app's Volley queue. A successful reply is
 * parsed with Gson into deliveryList; that fills both address cards and sets Config.delicode,
 * which the continue button checks before navigating. Messages pass through DeliveryViewModel's
 * LiveData into delerror, and showProgress swaps the loading view and the content around the
 * request.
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
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.DeliveryModel
import com.dravitec.supplyapply.model.PaymentAddress
import com.dravitec.supplyapply.model.ShippingAddress
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import org.json.JSONException
import org.json.JSONObject

class DeliveryMethod : Fragment() {

    /**
     * Created in onCreateView; the response handlers write its _text, and the observer copies each
     * value into delerror.
     */
    private lateinit var deliveryViewModel: DeliveryViewModel
    lateinit var delerror : TextView
    /**
     * Holds the parsed reply; the two card click handlers read the first entry of each address
     * list from it.
     */
    private var deliveryList: DeliveryModel? = null
    /**
     * Each card handler assigns its id just before reading it, so the lateinit is never read
     * unassigned; the response loops also overwrite these ids.
     */
    private lateinit var addr_id: String
    private lateinit var addr_bill_id: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the fragment is not asked to prepare the menu and the two items below
        // would stay visible.
        setHasOptionsMenu(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The ?. skips any item that the current menu does not contain.
        menu.findItem(R.id.nav_search)?.isVisible = false
        menu.findItem(R.id.nav_scan)?.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val root = inflater.inflate(R.layout.fragment_delivery, container, false)
        deliveryViewModel = ViewModelProvider(this).get(DeliveryViewModel::class.java)
         delerror = root.findViewById(R.id.text_delivery_error)
        // Tying the observer to viewLifecycleOwner drops it when the view is destroyed, even if
        // the fragment itself lives on.
        deliveryViewModel.text.observe(viewLifecycleOwner, Observer {
            delerror.text = it
        })

        // Tints the addressTab button inside the included header, both its background and its
        // icon.
        root.findViewById<View>(R.id.delivery_header).findViewById<MaterialButton>(R.id.addressTab).setBackgroundTintList(
            ContextCompat.getColorStateList(
                requireContext(), R.color.colorPrimaryspDarksp))
        root.findViewById<View>(R.id.delivery_header).findViewById<MaterialButton>(R.id.addressTab).setIconTint(ContextCompat.getColorStateList(requireContext(),
            R.color.windowBackgroundSp))
        root.findViewById<MaterialButton>(R.id.delivery_continue).setOnClickListener {
            // Config.delicode is a shared global; in this file it is filled only from a reply that
            // lists at least one billing address, so without one the button shows a toast and does
            // not navigate.
            if (!Config.delicode.isNullOrEmpty()){
                it.findNavController().navigate(R.id.action_nav_delivery_to_nav_shipping)
            }else{
                RootUtil.ABHIToast("select delivery address! to continue")
            }
        }

        root.findViewById<MaterialCardView>(R.id.billing_add_card).setOnClickListener {
            // deliveryList stays null until the request succeeds, so a tap before then opens the
            // address screen with an empty addr_id, as does a reply with no paymentAddress.
            if (deliveryList != null && !deliveryList?.paymentAddress.isNullOrEmpty()){
                addr_bill_id = deliveryList?.paymentAddress!!.get(0).addressId
            }else{
                addr_bill_id  = ""
            }
            val data = bundleOf("deli_type" to "Billing","addr_id" to addr_bill_id)
            it.findNavController().navigate(R.id.action_nav_checkout_to_nav_order_address,data)
        }

        root.findViewById<MaterialCardView>(R.id.shipping_add_card).setOnClickListener {
            // Mirrors the billing handler: passes the first shipping address id, or an empty id
            // when none is known yet.
            if (deliveryList != null && !deliveryList!!.shippingAddress.isNullOrEmpty()){
                addr_id = deliveryList!!.shippingAddress!!.get(0).addressId
            }else{
                addr_id  = ""
            }
            val data = bundleOf("deli_type" to "Shipping","addr_id" to addr_id)
            it.findNavController().navigate(R.id.action_nav_checkout_to_nav_order_address,data)
        }

        // Billing address doubles as shipping address when checked
        root.findViewById<CheckBox>(R.id.checkBoxbilling).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                // The response handler sets this box too, so a failed reply (checked) hides the
                // shipping card, and a successful one (unchecked) shows it.
                root.findViewById<TextView>(R.id.text_infoship).visibility = View.GONE
                root.findViewById<MaterialCardView>(R.id.shipping_add_card).visibility = View.GONE
            }else{
                root.findViewById<TextView>(R.id.text_infoship).visibility = View.VISIBLE
                root.findViewById<MaterialCardView>(R.id.shipping_add_card).visibility = View.VISIBLE
            }
        }




        try{
            // The content stays hidden until one of the response, parse-error or network-error
            // paths calls showProgress(false).
            showProgress(true,root)
            // If no user id is stored, Config.custid keeps whatever value it already had, and
            // getParams later dereferences it with !!.
            if (SupplyApplyPref.GETUSERID() != null){
                Config.custid =  SupplyApplyPref.GETUSERID()
            }else{
                RootUtil.ABHIToast("Something wrong---- customer id not found")
            }

            // Volley runs both listeners on the main thread, which is why they can touch views
            // directly.
            val delrequest: StringRequest = object : StringRequest(Method.POST, Config.END_POINTS + "checkout/getpaymentaddress", Response.Listener { response: String? ->
                try{
                    Log.d("delivery", "delivery method: ${Config.custid} ${response}")
                    val objD = JSONObject(response!!)
                    // A missing success or message key throws JSONException, which the catch below
                    // reports in delerror.
                    if (objD.getBoolean("success")){
                        // serializeNulls only changes output. For fromJson, missing fields still
                        // come back as null, so a missing paymentAddress or shippingAddress list
                        // counts as empty below.
                        val gson: Gson = GsonBuilder().serializeNulls().create()
                        deliveryList = gson.fromJson(response, DeliveryModel::class.java)
                        // Unchecking here makes the checkbox listener show the shipping card on
                        // every successful load.
                        root.findViewById<CheckBox>(R.id.checkBoxbilling).isChecked = false
                        if (deliveryList != null){
                            if (!deliveryList!!.paymentAddress.isNullOrEmpty()){
                                root.findViewById<TextView>(R.id.billing_add_error).visibility = View.GONE
                                root.findViewById<TextView>(R.id.billing_add_detail).visibility = View.VISIBLE
                                var billingText =  StringBuilder()
                                // Each pass overwrites delicode and addr_bill_id, so with
                                // addresses A then B both end up holding B's id, while a card tap
                                // sends A's id (index 0). The text joins all entries; one entry
                                // reads name, blank line, email, blank line, phone, blank line,
                                // address, because append("\n") plus appendln() ends each field
                                // with two line breaks.
                                for (item: PaymentAddress in deliveryList!!.paymentAddress!!){
                                    Config.delicode = item.addressId
                                    addr_bill_id  = item.addressId
                                    billingText.append(item.firstname).append("\n").appendln()
                                    billingText.append(item.emailId).append("\n").appendln()
                                    billingText.append(item.phone).append("\n").appendln()
                                    billingText.append(RootUtil.fromHtml(item.address))
                                }
                                root.findViewById<TextView>(R.id.billing_add_detail).text = billingText.toString()
                            }else{
                                root.findViewById<TextView>(R.id.billing_add_detail).visibility = View.GONE
                                root.findViewById<TextView>(R.id.billing_add_error).visibility = View.VISIBLE
                            }
                            // When the shipping list is empty, only the detail is hidden;
                            // shipping_add_error keeps whatever visibility the layout gave it.
                            if (!deliveryList!!.shippingAddress.isNullOrEmpty()){
                                root.findViewById<AppCompatTextView>(R.id.shipping_add_error).visibility = View.GONE
                                root.findViewById<TextView>(R.id.shipping_add_detail).visibility = View.VISIBLE
                                var shippingText =  StringBuilder()
                                for (item: ShippingAddress in deliveryList!!.shippingAddress!!){
                                    addr_id  = item.addressId
                                    shippingText.append(item.firstname).append("\n").appendln()
                                    shippingText.append(item.emailId).append("\n").appendln()
                                    shippingText.append(item.phone).append("\n").appendln()
                                    shippingText.append(RootUtil.fromHtml(item.address))
                                }
                                root.findViewById<TextView>(R.id.shipping_add_detail).text = shippingText.toString()
                            }else{
                                root.findViewById<TextView>(R.id.shipping_add_detail).visibility = View.GONE
                            }
                        }
                        // The message still reaches the view model, but delerror is hidden, so it
                        // is not shown on success.
                        deliveryViewModel._text.value = objD.getString("message")
                        delerror.visibility = View.GONE
                    }else{
                        // A reply with success false checks the box, which hides the shipping hint
                        // and card through the listener above.
                        root.findViewById<CheckBox>(R.id.checkBoxbilling).isChecked = true
                        deliveryViewModel._text.value = objD.getString("message")
                        delerror.visibility = View.VISIBLE
                    }
                    showProgress(false,root)
                }catch (ex: JsonParseException){
                    deliveryViewModel._text.value = ex.localizedMessage
                    delerror.visibility = View.VISIBLE
                    showProgress(false,root)
                    ex.printStackTrace()
                }catch (ex: JSONException){
                    deliveryViewModel._text.value = ex.localizedMessage
                    delerror.visibility = View.VISIBLE
                    showProgress(false,root)
                }
            },Response.ErrorListener { error: VolleyError? ->
                deliveryViewModel._text.value = error!!.message
                delerror.visibility = View.VISIBLE
                showProgress(false,root)
            }
            ) {
                // Volley calls this when it builds the form body, so customer_id is read from
                // Config.custid at send time, not when the request object is created.
                override fun getParams(): Map<String, String> {
                    return mapOf("customer_id" to Config.custid!!)
                }
            }
            // Sets a 6000 ms initial timeout with Volley's default retry count and backoff
            // multiplier.
            delrequest.retryPolicy = DefaultRetryPolicy(6000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES ,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

            // The request is sent asynchronously; onCreateView returns before the listeners run.
            SupplyApply.getInstance().addToRequestQueue(delrequest, "Delivery")



        }catch (e:Exception){
            e.printStackTrace()
        }





        (activity as DynamicToolbar).updateStatusBarColor("", false)
        (activity as DynamicToolbar).hideBottomNavigationView(true)
        return root
    }


    /**
     * On API 21 and later, each view's visibility is set at once, its alpha is faded over 200 ms,
     * and visibility is set again when the fade ends. A view being hidden is already GONE, so only
     * the view being shown visibly fades. For show = true, deliverycontainer goes GONE and fades
     * to alpha 0, while deliveryloading becomes VISIBLE and fades to alpha 1. Older versions only
     * switch visibility.
     */
    private fun showProgress(show: Boolean, view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById<ConstraintLayout>(R.id.deliverycontainer).visibility = if (show) View.GONE else View.VISIBLE
            view.findViewById<ConstraintLayout>(R.id.deliverycontainer)!!.animate().setDuration(200).alpha((if (show) 0 else 1).toFloat()).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.findViewById<ConstraintLayout>(R.id.deliverycontainer)!!.visibility = if (show) View.GONE else View.VISIBLE
                }
            })
            view.findViewById<View>(R.id.deliveryloading)!!.visibility = if (show) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.deliveryloading)!!.animate().setDuration(200).alpha((if (show) 1 else 0).toFloat()).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.findViewById<View>(R.id.deliveryloading)!!.visibility = if (show) View.VISIBLE else View.GONE
                }
            })
        } else {
            view.findViewById<View>(R.id.deliveryloading)!!.visibility = if (show) View.VISIBLE else View.GONE
            view.findViewById<ConstraintLayout>(R.id.deliverycontainer)!!.visibility = if (show) View.GONE else View.VISIBLE
        }
    }
}
