/*
 * Shows one product's detail screen for the signed-in user, or for a guest who is sent to a popup.
 * onCreateView does all the wiring: it sets shared-element transitions, puts the category
 * arguments into the toolbar, posts a detail request behind a touch-blocking progress overlay, and
 * attaches click handlers to the inflated root. The fields product, optid and optvalueid are not
 * assigned in this file, yet the cart and wishlist handlers read them. Detail-request errors reach
 * the screen through the view model's _text LiveData. Quantity and the by-case/by-piece label live
 * only in this fragment's fields.
 */
package com.dravitec.supplyapply.ui.product

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.transition.ChangeBounds
import androidx.transition.TransitionInflater
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.ToolbarTitleListener
import com.dravitec.supplyapply.model.ProductDescModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import org.json.JSONException
import org.json.JSONObject

class  ProductFragment : Fragment() {
    companion object {
        const val TAG = "FinalProduct"

        /**
         * A fragment made here has no arguments, so onCreateView skips the title and status-bar
         * branch and finalcatid stays null.
         */
        fun newInstance() = ProductFragment()
    }

    /**
     * Created in onCreateView with ViewModelProvider(this), so it is scoped to this fragment; its
     * _text carries the detail request's error message to the screen.
     */
    lateinit var viewModel: ProductViewModel

    var finalcatid: String? = null
    private var finalcatname: String? = null
    private var byview = true
    /**
     * Null until assigned from outside this file; the add-to-cart and wishlist handlers test it
     * before reading productId.
     */
    var product: ProductDescModel? = null

    /**
     * When product.optionsAvailable is true, both optid and optvalueid must be non-empty before
     * the cart handler will post.
     */
    var optid: String? = null
    var optvalueid: String? = null
    var optionTypeAdaptor: OptionTypeAdaptor? = null
    var optionsColorAdaptor: OptionsColorAdaptor? = null

    lateinit var viewAdapter: SimilarAdapter

    /**
     * Starts at 1; the decrease handler never takes it below 1, the increase handler has no upper
     * bound, and addToCart receives it as a string.
     */
    private var pdescqty = 1
    /**
     * One map is shared by every addToCart call: the same three keys are overwritten each time,
     * and getParams hands Volley this map itself.
     */
    var addcartparams = HashMap<String, String>()
    var attachedContext: Context? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext  = context
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This move transition is replaced in onCreateView, which assigns a 750 ms ChangeBounds as
        // the enter transition each time the view is built.
        sharedElementEnterTransition =
            TransitionInflater.from(context).inflateTransition(android.R.transition.move)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Entry and return both use ChangeBounds for 750 ms, so shared elements animate their
        // bounds in both directions.
        ChangeBounds() .apply {
            duration = 750
            sharedElementEnterTransition = this
        }

        ChangeBounds() .apply {
            duration = 750
            sharedElementReturnTransition = this
        }

        val root = inflater.inflate(R.layout.product_fragment, container, false)

        viewModel = ViewModelProvider(this).get(ProductViewModel::class.java)

        // Observed with the view's lifecycle, so updates stop once the view is destroyed; in this
        // file only the error listener writes _text.
        viewModel._text.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String?) {
                val pderror = root.findViewById(R.id.txt_pderror) as TextView
                pderror.text = it
            }

        })

        var bundle = this.arguments
        // Without arguments, the toolbar title and status-bar colour are left untouched.
        if (this.arguments != null) {
            finalcatid = bundle!!.getString("finalcatid", "")
            (activity as ToolbarTitleListener).updateTitle(
                bundle!!.getString("finalcatname", "")
            )


            // A non-empty Config.mColorBar becomes the status-bar colour, an empty one is passed
            // on as "", and true is passed in both cases.
            if (Config.mColorBar!!.length > 0) {
                (activity as DynamicToolbar).updateStatusBarColor(Config.mColorBar!!, true)
            } else {
                (activity as DynamicToolbar).updateStatusBarColor("", true)
            }
        }

        try {
            // The overlay goes up before the request is queued, so touches stay blocked for the
            // whole time the request is in flight.
            showProgress(true, root)
            val productDetailRequest = ProductParamsRequest(
                this, root, Request.Method.POST,
                Config.END_POINTS + "product/productdev",
                ProductResponseListener(this, root), object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        showProgress(false, root)
                        // If error.message is null, Kotlin's toString on it yields the text
                        // "null", and that is what the error view shows.
                        viewModel._text.setValue(error.message.toString())
                        val pderror = root.findViewById(R.id.txt_pderror) as TextView
                        pderror.setVisibility(View.VISIBLE)
                    }

                })
            // Under Volley's DefaultRetryPolicy the first attempt times out after 9000 ms; the one
            // retry adds 9000 × 1.0, so it waits 18000 ms.
            productDetailRequest.retryPolicy =
                DefaultRetryPolicy(9000, 1, 1.0f)
            // Tagged with this screen so onDestroyView drops it, and its listeners never run on a
            // screen that has left.
            productDetailRequest.tag = this
            SupplyApply.getInstance().requestQueue.add(productDetailRequest)


        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Both section-title listeners are built around root, so they act on views of this
        // inflated layout.
        root.findViewById<TextView>(R.id.pdesc_detailTitle).setOnClickListener(UseListToggleListener(root))
        root.findViewById<TextView>(R.id.pdesc_specTitle).setOnClickListener(SpecificationToggleListener(root))


        root.findViewById<TextView>(R.id.pdesc_decrease).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Quantity floors at 1: from 3 a tap gives 2, from 1 it stays 1, and the label is
                // rewritten in either case.
                if (pdescqty > 1 && pdescqty != 0) {
                    pdescqty -= 1
                }
                val ed = root.findViewById<TextView>(R.id.pdesc_qtyupdate)
                ed.text = "" + pdescqty
            }


        })
        root.findViewById<TextView>(R.id.pdesc_increase).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // There is no upper limit, so each tap adds one, for example 5 becomes 6.
                pdescqty += 1
                val ed = root.findViewById<TextView>(R.id.pdesc_qtyupdate)
                ed.text = "" + pdescqty
            }

        })

        root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // byview only drives this label and icon: true means the by-case text is showing,
                // so a tap switches to by-piece with ic_by_piece and back again. addToCart sends
                // nothing derived from it.
                if (byview) {
                    root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc).text = ""
                    root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc).text =
                        getString(R.string.by_piece)
                    byview = false
                    root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc)
                        .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_by_piece, 0, 0)
                } else {
                    root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc).text = ""
                    root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc).text =
                        getString(R.string.by_case_set)
                    byview = true
                    root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc)
                        .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_by_case, 0, 0)
                }
            }


        })


         root.findViewById<MaterialButton>(R.id.pdesc_addtocart).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    // A null user id counts as a guest: the Home popup is shown and nothing is
                    // sent. Any exception thrown in this handler is caught below and shown as a
                    // toast.
                    if (SupplyApplyPref.GETUSERID() == null) {
                        (activity as Home).GuestPopUp()
                        return
                    }

                    if(product != null){

                        // For products with options, both ids must be non-empty; for example,
                        // optid "12" with an empty optvalueid falls through to the toast and
                        // nothing is posted.
                        if(product!!.optionsAvailable){

                            if(!optid.isNullOrEmpty()){
                                if(!optvalueid.isNullOrEmpty()){
                                    addToCart(product!!.productId, pdescqty.toString(),optid!!,optvalueid!!)
                                    return
                                }
                            }
                            RootUtil.ABHIToast("Please select product options to add into cart.")
                            return

                        }
                    }

                    // Reached for products without options, and also when product is null; in that
                    // case the !! throws and the catch below toasts the exception message.
                    addToCart(product!!.productId, pdescqty.toString(),"","")

                } catch (e: Exception) {
                    e.printStackTrace()
                    RootUtil.ABHIToast(e.message.toString())
                }
            }


        })

        root.findViewById<AppCompatImageView>(R.id.pdesc_wishlist).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    // Wishlist adds are only attempted once the product detail has loaded into
                    // product.
                    if(product != null){
                        wishListAdd(product!!.productId, root)
                    }else{
                        RootUtil.ABHIToast("Something wrong.. product id null..");
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


        })


        return root
    }

    override fun onDestroyView() {
        // The dropped request's listeners would have lifted the touch block, so it is lifted here.
        SupplyApply.instance.cancelPendingRequests(this)
        (activity as DynamicToolbar).blockTouch(false)
        super.onDestroyView()
    }

    /**
     * While show is true, touches are blocked on the activity, so every path that calls this with
     * true must later call it with false. Both the success and error listeners do this, and
     * onDestroyView when the screen leaves first.
     */
    fun showProgress(show: Boolean, view: View) {
        (activity as DynamicToolbar).blockTouch(show)

        // Below Lollipop the two views only swap visibility, with no fade.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            // The container's visibility is set before its 200 ms alpha animation and set again in
            // onAnimationEnd; its alpha goes to 0 while loading and back to 1 afterwards.
            view.findViewById<ConstraintLayout>(R.id.productdetailcontainer)
                .setVisibility(if (show) View.GONE else View.VISIBLE)
            view.findViewById<ConstraintLayout>(R.id.productdetailcontainer).animate()
                .setDuration(200).alpha((if (show) 0 else 1).toFloat()).setListener(
                    object :
                        AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            view.findViewById<ConstraintLayout>(R.id.productdetailcontainer)
                                .setVisibility(if (show) View.GONE else View.VISIBLE)
                        }
                    })

            // The loading view mirrors the container: it reaches alpha 1 and VISIBLE while show is
            // true, and alpha 0 and GONE after.
            view.findViewById<View>(R.id.productdetailloading)
                .setVisibility(if (show) View.VISIBLE else View.GONE)
            view.findViewById<View>(R.id.productdetailloading).animate()
                .setDuration(200).alpha((if (show) 1 else 0).toFloat()).setListener(
                    object :
                        AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            view.findViewById<View>(R.id.productdetailloading)
                                .setVisibility(if (show) View.VISIBLE else View.GONE)
                        }
                    })
        } else {
            view.findViewById<View>(R.id.productdetailloading)
                .setVisibility(if (show) View.VISIBLE else View.GONE)
            view.findViewById<ConstraintLayout>(R.id.productdetailcontainer)
                .setVisibility(if (show) View.GONE else View.VISIBLE)
        }


    }


    fun wishListAdd(proid: String, view: View) {
        // The guest check is repeated here, so a call without a user id shows the Home popup
        // instead of posting.
        if (SupplyApplyPref.GETUSERID() != null) {
            val customer_id = SupplyApplyPref.GETUSERID()
            // The response listener is built with the view, while WishListErrorListener is passed
            // as an object with no per-call state.
            val wishListAdd = WishListRequest(
                proid, customer_id, view, Request.Method.POST,
                Config.END_POINTS + "wishlist/add",
                WishListResponseListener(view), WishListErrorListener
            )
            // Same timeouts as the detail request: 9000 ms for the first attempt and 18000 ms for
            // the single retry.
            wishListAdd.retryPolicy =
                DefaultRetryPolicy(9000, 1, 1.0f)

            SupplyApply.getInstance().addToRequestQueue(wishListAdd)
        } else {
            (activity as Home).GuestPopUp()
        }
    }

    // Option picks are recorded for the cart by OptionValueSelector; this only logs the pick.
    fun getData(json: String) {
        Log.d(TAG, "option picked: $json")
    }

    private fun addToCart(productId: String,quantity : String,optionId: String , optionValueId: String) {
        // Guests get the Home popup here too, so no cart request is ever built without a customer
        // id.
        if (SupplyApplyPref.GETUSERID() != null) {

            val customerId = SupplyApplyPref.GETUSERID()
            // These puts replace the values left from any earlier call, so the map always holds
            // the latest customer, product and quantity.
            addcartparams.put("customer_id", customerId)
            addcartparams.put("product_id", productId)
            addcartparams.put("quantity", quantity)


            val reqAddCart: StringRequest =
                object : StringRequest(
                    Method.POST, Config.END_POINTS + "cart/add",
                    Response.Listener { response: String? ->

                        try {
                            Log.d(TAG, "detail cart: $response")
                            val json = JSONObject(response)

                            // JSONObject.getString returns "true" both for a boolean true and for
                            // the string "true", so either form counts as success; any other value
                            // shows the server's message instead.
                            if (json.getString("success")
                                    .equals("true")
                            ) {

                                RootUtil.ABHIToast(json.getString("message"))

                                // CartCounter runs in its own try, so if the host cast or the call
                                // fails, the exception is printed and the success toast already
                                // shown still stands.
                                try {
                                    (activity as Home).CartCounter()
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                RootUtil.ABHIToast(json.getString("message"))
                            }
                        } catch (e: JSONException) {
                            RootUtil.ABHIToast(e.localizedMessage)
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener { error: VolleyError ->
                        RootUtil.ABHIToast(error.toString())
                    }) {
                    // Returns the shared field map rather than a copy, so Volley form-encodes
                    // whatever the map holds when it builds the body.
                    override fun getParams(): Map<String, String>? {
                        return addcartparams
                    }

                    // Replaces the request headers with a single cookie_id entry taken from
                    // GETJSONCOOKIEE.
                    override fun getHeaders(): Map<String, String> {
                        return mapOf("cookie_id" to SupplyApplyPref.GETJSONCOOKIEE())
                    }
                }
            reqAddCart.retryPolicy =
                DefaultRetryPolicy(9000, 1, 1.0f)
            SupplyApply.getInstance()
                .addToRequestQueue(reqAddCart)
        } else {
            (activity as Home).GuestPopUp()
        }

    }
}
