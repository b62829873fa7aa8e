/*
 * Runs the last step of checkout. It posts the customer id and chosen payment code to the server,
 * shows the products and totals that come back, lets the user apply a coupon, and then places the
 * order. All Volley requests go through one queue made with the view, and their listeners update
 * the layout, the view model's text and the shared Config codes. Cash on delivery posts to the
 * action URL taken from the summary. The Stripe path opens the payment method picker, gets an
 * intent secret over Retrofit, confirms it with the SDK and reports the result to the server; each
 * navigation away also clears Config.delicode, shipcode and paycode.
 */
package com.dravitec.supplyapply.ui.checkout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.SecretModel
import com.dravitec.supplyapply.model.SummaryModel
import com.dravitec.supplyapply.model.SummaryProduct
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.networking.RetrofitClient
import com.dravitec.supplyapply.stripe.SPEphemeralKeyProvider
import com.dravitec.supplyapply.stripe.Settings
import com.dravitec.supplyapply.stuff.ABHIWeb
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.stripe.android.ApiResultCallback
import com.stripe.android.CustomerSession
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.StripeIntent
import com.stripe.android.view.PaymentMethodsActivityStarter

import java.util.Objects

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback

/**
 * A simple [Fragment] subclass.
 */
class OrderSummary : Fragment() {

    /**
     * Gives no arguments to the fragment, so everything it shows is loaded from Config,
     * preferences and the network once the view exists.
     */
    companion object {
        fun newInstance() = OrderSummary()
    }

    /**
     * Created in onViewCreated. The summary, coupon, order and Stripe confirm requests all use it,
     * and onDestroyView cancels only the summary and coupon tags.
     */
    var requestQueue: RequestQueue? = null
    /**
     * Built in onViewCreated and filled from the summary response by SetSummaryList; it stays
     * empty when the server returns no products.
     */
    var mSummaryAdapter: SummaryAdapter? = null
    /**
     * Set by each successful summary response. The checkout button handler and onActivityResult
     * read it later with !!, so those paths expect a summary to have loaded first.
     */
    var mSummaryModel: SummaryModel? = null
    /**
     * Assigned in onViewCreated after the LiveData observer is registered; the observer writes
     * every view model message into this view.
     */
    lateinit var summaryerror: TextView
    /**
     * Keeps the root view so that onActivityResult and the Stripe and dialog callbacks, which get
     * no view argument, can reach the layout and the NavController.
     */
    lateinit var osview: View
    /**
     * Created on first use because requireContext needs the fragment to be attached; its
     * stripeAccountId feeds both the key provider and the customer session.
     */
    private val settings: Settings by lazy {
        Settings(requireContext())
    }
    /**
     * Built lazily with the same account id. onDestroyView touches it to call destroy, which
     * creates it at that point if no Stripe summary ever used it.
     */
    private val ephemeralKeyProvider: SPEphemeralKeyProvider by lazy {
        SPEphemeralKeyProvider(
            requireContext(), settings.stripeAccountId
        )

    }
    /**
     * Filled only when the intent request succeeds, and then passed straight to confirmPayment.
     */
    private lateinit var paymentIntentClientSecret: String
    lateinit var viewModel: OrderSummaryViewModel
    /**
     * Null until the backend returns a publishable key. The second block of onActivityResult
     * checks it to decide whether to hand results to the Stripe SDK.
     */
    private var stripe: Stripe? = null
    /**
     * The amount sent when the Stripe intent is created. It holds data.completetotal from the
     * summary, or stays empty if the summary had no totals, which triggers the fallback in
     * onActivityResult.
     */
    var paymentCartCompleteTotal: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the fragment gets no menu callbacks, and onPrepareOptionsMenu below
        // would never hide the search and scan items.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.order_summary, container, false)
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        osview = root
        // Scoped to this fragment, so the message text survives a view rebuild while the fragment
        // lives.
        viewModel = ViewModelProvider(this).get(OrderSummaryViewModel::class.java)
        // LiveData only delivers once the view lifecycle is started, so summaryerror below is
        // assigned before this callback first runs.
        viewModel.text.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(s: String?) {
                summaryerror.text = s
            }
        })
        (activity as DynamicToolbar).updateStatusBarColor("", false)
        (activity as DynamicToolbar).hideBottomNavigationView(true)
        summaryerror = root.findViewById(R.id.txt_summary_error)
        //Summary Header
        val sheader = root.findViewById<View>(R.id.summary_header)
        val summaryTab = sheader.findViewById<MaterialButton>(
            R.id.summaryTab
        )
        summaryTab.backgroundTintList = ContextCompat.getColorStateList(
            requireContext(), R.color.colorPrimaryspDarksp
        )
        summaryTab.iconTint = ContextCompat.getColorStateList(
            requireContext(), R.color.windowBackgroundSp
        )
        /* Summary Product list */
        val recycler = root.findViewById<RecyclerView>(R.id.summaryrecyclerview)
        // Products are listed one under another; the adapter is attached empty and filled when the
        // summary response arrives.
        recycler.setLayoutManager(LinearLayoutManager(recycler.context, RecyclerView.VERTICAL, false))
        mSummaryAdapter = SummaryAdapter() //Init Summary Adapter
        recycler.adapter = mSummaryAdapter
        // One queue per view. The tags set on the summary and coupon requests let onDestroyView
        // cancel those two requests.
        requestQueue = Volley.newRequestQueue(context)
        if (requestQueue != null) {
            requestQueue!!.start()
        }
        //Coupon Code Indicator
        val couponField = root.findViewById<TextInputEditText>(R.id.summary_couponcode)
        // Reacts only to the search action from the keyboard. Returning true consumes it, and
        // returning false for any other action leaves it to the default handling.
        couponField.setOnEditorActionListener { _, action, _ ->
            if (action == EditorInfo.IME_ACTION_SEARCH) {
                val textbox = root.findViewById<TextInputEditText>(R.id.summary_couponcode)
                // Trims every character at or below a space, so input made only of spaces or
                // control characters counts as empty and shows the field error without a request.
                val couponCode: String = textbox.text.toString().trim { it <= ' ' }
                if (TextUtils.isEmpty(couponCode)) {
                    root.findViewById<TextInputEditText>(R.id.summary_couponcode).error =
                        "Can't be empty!"
                    root.findViewById<TextInputEditText>(R.id.summary_couponcode)
                        .requestFocus()
                } else {
                    root.findViewById<TextInputEditText>(R.id.summary_couponcode).error =
                        null
                    // The coupon is sent right away. On success that call reloads the whole
                    // summary, so the totals shown include the discount.
                    CouponApplyCheck(root, couponCode)
                    RootUtil.hideKeyboard(
                        root.findViewById<TextInputEditText>(R.id.summary_couponcode)
                    )
                }
                return@setOnEditorActionListener true
            }
            false
        }
        // Loads the summary as soon as the view exists. The checkout button gets its click handler
        // only from a successful response.
        AbhiCartSummaryList(root)
    }

    /**
     * Posts the customer id and coupon to checkout/coupon_check. Either way it hides the progress
     * and shows the server message, and only on success does it reload the summary.
     */
    private fun CouponApplyCheck(root: View, couponCode: String) {
        showProgress(true, root)
        val couponCheckUrl: String = Config.END_POINTS + "checkout/coupon_check"
        val Stringreq: StringRequest = object : StringRequest(
            Method.POST, couponCheckUrl,
            Response.Listener { response ->
                try {
                    val jObj = JSONObject(response)
                    // A reply that is not JSON or lacks success/message lands in the JSONException
                    // branch. That branch shows the exception text instead of a server message.
                    if (jObj.getBoolean("success")) {
                        showProgress(false, root)
                        RootUtil.ABHIToast(jObj.getString("message"))
                        AbhiCartSummaryList(root)
                    } else {
                        showProgress(false, root)
                        RootUtil.ABHIToast(jObj.getString("message"))
                    }
                } catch (e: JSONException) {
                    showProgress(false, root)
                    RootUtil.ABHIToast(e.toString())
                }
            },
            Response.ErrorListener { error ->
                showProgress(false, root)
                RootUtil.ABHIToast(error.message.toString())
            }) {
            // customer_id comes from Config.custid, which AbhiCartSummaryList fills from
            // preferences when a payment code is set. It must be non-null by the time Volley
            // builds the body.
            override fun getParams(): Map<String, String>? {
                val params: MutableMap<String, String> = HashMap()
                params["customer_id"] = Config.custid!!
                params["coupon"] = couponCode
                return params
            }
        }
        // 3000 * 3 = 9000 ms for the first attempt. DefaultRetryPolicy then retries the default
        // number of times, raising the timeout by the default backoff multiplier each time.
        val socketTimeout = 3000 * 3 // 9 seconds
        val policy:
                RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        Stringreq.retryPolicy = policy
        // The tag lets onDestroyView cancel this request; its listener touches the view and the
        // activity.
        Stringreq.tag = "Order Coupon"
        requestQueue?.add(Stringreq)
    }


    /**
     * Posts the customer id and chosen payment code to checkout/submitpaymentmethod. It fills the
     * product list and totals, wires the checkout button for the returned payment method, and
     * switches the layout between the summary and the error text.
     */
    private fun AbhiCartSummaryList(root: View) {
        // Any exception while building or queueing the request, such as a null Config.paycode, is
        // only printed here. Exceptions inside the response listener are handled there instead.
        try {
            showProgress(true, root)
            // Config.custid is refreshed from preferences only when a payment code is set. A
            // missing stored user id stops here with a toast before any request is sent.
            if (Config.paycode!!.length > 0) {
                if (SupplyApplyPref.GETUSERID() == null) {
                    RootUtil.ABHIToast("Something wrong---- customer id not found")
                    showProgress(false, root)
                    return
                }
                Config.custid = SupplyApplyPref.GETUSERID()
            }
            val CartSummaryUrl: String = Config.END_POINTS + "checkout/submitpaymentmethod"
            val Stringreq: StringRequest = object : StringRequest(
                Method.POST, CartSummaryUrl,
                Response.Listener { response ->
                    try {
                        Log.d("shipping", "submit payment method: $response")
                        val jObj = JSONObject(response)
                        if (jObj.getBoolean("success")) {
                            Log.d("shipping", "submit payment method: $jObj")
                            //complete cart summary object
                            val gson = GsonBuilder().serializeNulls().create()
                            // The whole response object is mapped again into SummaryModel, so the
                            // checks below use the typed fields while the message still comes from
                            // jObj.
                            mSummaryModel = gson.fromJson(jObj.toString(), SummaryModel::class.java)
                            if (mSummaryModel!!.success) {
                                //summary list
                                if (mSummaryModel!!.data.products.isNotEmpty()) {
                                    if (mSummaryAdapter != null) {
                                        // The adapter takes a MutableList, so the parsed product
                                        // list is cast to one before the adapter is told its data
                                        // changed.
                                        mSummaryAdapter!!.SetSummaryList(mSummaryModel!!.data.products as MutableList<SummaryProduct>)
                                    }
                                    mSummaryAdapter?.notifyDataSetChanged()
                                }
                                //cart total
                                if (mSummaryModel!!.data.totals.isNotEmpty()) {
                                    // Titles and amounts are built side by side into two
                                    // TextViews, so line i of one matches line i of the other.
                                    val sutitle = StringBuilder()
                                    val sutotal = StringBuilder()
                                    for (i in mSummaryModel!!.data.totals) {
                                        sutitle.append(i.title).append("\n")
                                        // Each entry is followed by "\n" plus a line separator,
                                        // giving a blank line between rows. For totals
                                        // Sub-Total/10.00 and Total/12.00 the titles read
                                        // "Sub-Total\n\nTotal\n\n", and the amounts line up the
                                        // same way.
                                        sutitle.appendln()
                                        sutotal.append(i.text).append("\n")
                                        sutotal.appendln()
                                    }
                                    root.findViewById<TextView>(R.id.summarysubtotal).text =
                                        sutitle
                                    root.findViewById<TextView>(R.id.summarysubtotalamount).text =
                                        sutotal
                                    root.findViewById<TextView>(R.id.summarycarttotaldata).text =
                                        mSummaryModel!!.data.completetotalcurrency
                                    // The raw total is stored for the Stripe intent request; the
                                    // currency-formatted version is only displayed.
                                    paymentCartCompleteTotal = mSummaryModel!!.data.completetotal
                                }
                                //payment setup for any online payment

                                if (mSummaryModel!!.data.paymentMethod == "stripepro") {
                                    // The Stripe customer session is set up as soon as the summary
                                    // names this method, before the user taps checkout and opens
                                    // the payment method picker.
                                    setupCustomerSession(settings.stripeAccountId)
                                }

                                // A new listener replaces the old one on each summary load, such
                                // as after a coupon, so a tap always reads the latest
                                // mSummaryModel.
                                root.findViewById<MaterialButton>(R.id.summary_checkout)
                                    .setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            if (mSummaryModel!!.success) {
                                                // Disabled on tap. The only code that enables it
                                                // again is the null-payment-method path in
                                                // onActivityResult.
                                                root.findViewById<MaterialButton>(R.id.summary_checkout)
                                                    .isEnabled = false
                                                if (mSummaryModel!!.data.paymentMethod == "stripepro") {
                                                    // Opens the Stripe payment method screen. Its result
                                                    // comes back through onActivityResult with
                                                    // PaymentMethodsActivityStarter.REQUEST_CODE.
                                                    PaymentMethodsActivityStarter(this@OrderSummary)
                                                        .startForResult()
                                                } else if (mSummaryModel!!.data.paymentMethod == "pp_standard") {
                                                    RootUtil.ABHIToast(
                                                        mSummaryModel!!.data.paymentMethod + " - please choose different method"
                                                    )
                                                } else if (mSummaryModel!!.data.paymentMethod == "cod") {
                                                    var couponCode =
                                                        root.findViewById<TextInputEditText>(R.id.summary_couponcode).text.toString()
                                                    val payURL =
                                                        mSummaryModel!!.data.payment.action
                                                    // When the payment block asks for a web view, the
                                                    // action URL opens in a custom tab and no order
                                                    // request is made here.
                                                    if (mSummaryModel!!.data.payment.webview) {
                                                        ABHIWeb(requireContext()).redirectUsingCustomTab(
                                                            payURL
                                                        )
                                                    } else {
                                                        if (TextUtils.isEmpty(couponCode)) couponCode = ""
                                                        // An empty action URL makes no request; the toast
                                                        // shows the URL as it came.
                                                        if (payURL.length > 0) {
                                                            placeOrder(root, payURL, couponCode)
                                                        } else {
                                                            RootUtil.ABHIToast(
                                                                "Something! wrong with placing order $payURL"
                                                            )
                                                        }
                                                    }
                                                }
                                            } else {
                                                RootUtil.ABHIToast(mSummaryModel!!.message)
                                            }
                                        }
                                    })
                            }
                            // Posting the server message updates summaryerror through the
                            // observer, but the success branch hides that view and shows the
                            // coupon field, totals and checkout button.
                            viewModel._text.setValue(jObj.getString("message"))
                            summaryerror.setVisibility(View.GONE)
                            root.findViewById<TextInputLayout>(R.id.summaryInputLayout)
                                .setVisibility(View.VISIBLE)
                            root.findViewById<TextView>(R.id.summarytotal).setVisibility(View.VISIBLE)
                            root.findViewById<MaterialButton>(R.id.summary_checkout)
                                .setVisibility(View.VISIBLE)
                        } else {
                            // On success false the layout flips the other way. Only the error text
                            // shows, and the message also appears as a toast.
                            viewModel._text.setValue(jObj.getString("message"))
                            summaryerror.setVisibility(View.VISIBLE)
                            root.findViewById<TextInputLayout>(R.id.summaryInputLayout)
                                .setVisibility(View.GONE)
                            root.findViewById<TextView>(R.id.summarytotal).setVisibility(View.GONE)
                            root.findViewById<MaterialButton>(R.id.summary_checkout)
                                .setVisibility(View.GONE)
                            RootUtil.ABHIToast(jObj.getString("message"))
                        }
                        showProgress(false, root)
                    } catch (e: JsonParseException) {
                        viewModel._text.setValue(e.localizedMessage)
                        summaryerror.setVisibility(View.VISIBLE)
                        root.findViewById<TextInputLayout>(R.id.summaryInputLayout)
                            .setVisibility(View.GONE)
                        root.findViewById<TextView>(R.id.summarytotal).setVisibility(View.GONE)
                        root.findViewById<MaterialButton>(R.id.summary_checkout)
                            .setVisibility(View.GONE)
                        showProgress(false, root)
                    } catch (e: JSONException) {
                        viewModel._text.setValue(e.localizedMessage)
                        summaryerror.setVisibility(View.VISIBLE)
                        root.findViewById<TextInputLayout>(R.id.summaryInputLayout)
                            .setVisibility(View.GONE)
                        root.findViewById<TextView>(R.id.summarytotal).setVisibility(View.GONE)
                        root.findViewById<MaterialButton>(R.id.summary_checkout)
                            .setVisibility(View.GONE)
                        showProgress(false, root)
                    }
                },
                Response.ErrorListener { error ->
                    viewModel._text.setValue(error.message)
                    summaryerror.setVisibility(View.VISIBLE)
                    root.findViewById<TextInputLayout>(R.id.summaryInputLayout)
                        .setVisibility(View.GONE)
                    root.findViewById<TextView>(R.id.summarytotal).setVisibility(View.GONE)
                    root.findViewById<MaterialButton>(R.id.summary_checkout)
                        .setVisibility(View.GONE)
                    showProgress(false, root)
                }) {
                // Both values are read with !! when Volley builds the body. By then Config.custid
                // has been set above whenever a payment code exists.
                override fun getParams(): Map<String, String>? {
                    val params: MutableMap<String, String> = HashMap()
                    params["customer_id"] = Config.custid!!
                    params["payment_method"] = Config.paycode!!
                    return params
                }
            }
            val socketTimeout = 3000 * 3 // 9 seconds
            val policy:
                    RetryPolicy = DefaultRetryPolicy(
                socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            Stringreq.retryPolicy = policy
            // This tag and "Order Coupon" are the two that onDestroyView cancels; requests without
            // a tag are not affected.
            Stringreq.tag = "Order Shipping"
            requestQueue?.add(Stringreq)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Each item is looked up and hidden only if the activity's menu has it, so a menu without
        // these ids passes through unchanged.
        val nav_search = menu.findItem(R.id.nav_search)
        if (nav_search != null) nav_search.setVisible(false)
        val nav_scan = menu.findItem(R.id.nav_scan)
        if (nav_scan != null) nav_scan.setVisible(false)
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Posts the customer id and coupon to the action URL from the summary. On success it goes to
     * the success screen; on a false success it goes back to the cart.
     */
    fun placeOrder(view: View, actionUrl: String, coupon: String) {
        showProgress(true, view)
        val Stringreq: StringRequest = object : StringRequest(
            Method.POST, actionUrl,
            Response.Listener { response ->
                Log.d("summary", "summary action: $coupon $response")
                try {
                    showProgress(false, view)
                    val jObj = JSONObject(response)
                    if (jObj.getBoolean("success")) {
                        RootUtil.ABHIToast(jObj.getString("message"))
                        // Navigation is posted 500 ms later so the toast is on screen before the
                        // fragment leaves. The view passed in is used to find the NavController.
                        Handler().postDelayed(
                            object : Runnable {
                                override fun run() {
                                    val navController: NavController = view.findNavController()
                                    navController.navigate(
                                        R.id.action_nav_order_summary_to_nav_order_success
                                    )
                                }
                            }, 500
                        )
                        // The shared checkout codes are cleared at once, before the delayed
                        // navigation runs, so the next checkout starts without them.
                        Config.delicode = ""
                        Config.shipcode = ""
                        Config.paycode = ""
                    } else {
                        // A rejected order writes the server message to summaryerror and, after
                        // the same 500 ms delay, returns to the cart with the codes cleared.
                        viewModel._text.setValue(jObj.getString("message"))
                        summaryerror.setVisibility(View.VISIBLE)
                        Handler().postDelayed(
                            object : Runnable {
                                override fun run() {
                                    val navController: NavController = view.findNavController()
                                    navController.navigate(
                                        R.id.action_nav_order_summary_to_nav_order_cart
                                    )
                                }
                            }, 500
                        )
                        Config.delicode = ""
                        Config.shipcode = ""
                        Config.paycode = ""
                    }
                } catch (e: JSONException) {
                    // A malformed reply stays on this screen with the exception text shown. Config
                    // codes are kept, and no navigation happens.
                    viewModel._text.setValue(e.localizedMessage)
                    summaryerror.setVisibility(View.VISIBLE)
                    showProgress(false, view)
                }
            },
            Response.ErrorListener { error ->
                viewModel._text.setValue(error.message)
                summaryerror.setVisibility(View.VISIBLE)
                showProgress(false, view)
            }) {
            // This request sends coupon_code, while the coupon check sends coupon. Here an empty
            // string is sent when the field is blank.
            override fun getParams(): Map<String, String>? {
                val params: MutableMap<String, String> = HashMap()
                params["customer_id"] = Config.custid!!
                params["coupon_code"] = coupon
                return params
            }
        }
        requestQueue?.add(Stringreq)
    }

    /**
     * Blocks touches on the activity while loading and swaps the summary container with the
     * loading view.
     */
    internal fun showProgress(show: Boolean, view: View) {
        (activity as DynamicToolbar).blockTouch(show)
        // Both views fade over 200 ms.
        val shortAnimTime = 200
        // On Lollipop and later, visibility is set at once and the alpha fades toward 0 or 1. Each
        // end listener sets the same visibility again once the fade finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById<ConstraintLayout>(R.id.summarycontainer).visibility =
                if (show) View.GONE else View.VISIBLE
            view.findViewById<ConstraintLayout>(R.id.summarycontainer).animate()
                .setDuration(shortAnimTime.toLong()).alpha(if (show) 0f else 1f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.findViewById<ConstraintLayout>(R.id.summarycontainer).visibility =
                            if (show) View.GONE else View.VISIBLE
                    }
                })
            view.findViewById<View>(R.id.summaryloading).visibility =
                if (show) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.summaryloading).animate()
                .setDuration(shortAnimTime.toLong()).alpha(if (show) 1f else 0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.findViewById<View>(R.id.summaryloading).visibility =
                            if (show) View.VISIBLE else View.GONE
                    }
                })
        } else {
            view.findViewById<View>(R.id.summaryloading).visibility =
                if (show) View.VISIBLE else View.GONE
            view.findViewById<ConstraintLayout>(R.id.summarycontainer).visibility =
                if (show) View.GONE else View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from another activity puts back the status bar and hidden bottom navigation.
        // Any failure here, such as a host that is not DynamicToolbar, is only printed.
        try {
            (activity as DynamicToolbar).updateStatusBarColor("", false)
            (activity as DynamicToolbar).hideBottomNavigationView(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // First block: the payment method picker returned. It asks the backend for a payment
        // intent, then confirms it with the Stripe SDK.
        if (requestCode == PaymentMethodsActivityStarter.REQUEST_CODE && data != null) {
            showProgress(true, osview)
            val result = PaymentMethodsActivityStarter.Result.fromIntent(data)
            val paymentMethod: com.stripe.android.model.PaymentMethod? = result?.paymentMethod
            // With no method chosen, the progress is hidden and the checkout button is enabled
            // again so the user can retry.
            if (paymentMethod == null) {
                showProgress(false, osview)
                osview.findViewById<MaterialButton>(R.id.summary_checkout).isEnabled =
                    true
                RootUtil.ABHIToast(
                    "failed payment processing : - $paymentMethod"
                )
                return
            }
            RootUtil.ABHIToast(
                "Please do not press back button while processing.."
            )
            val retrofitClient: RetrofitClient = RetrofitClient.getInstance()
            val api = retrofitClient.api
            // All three values are sent as multipart form text parts; createPartFromString
            // requires each of them to be non-null.
            val pId = createPartFromString(
                paymentMethod.id!!
            )
            val uId = createPartFromString(SupplyApplyPref.GETUSERID())
            // Fallback when the stored total is empty; paymentCartCompleteTotal is normally set
            // from data.completetotal when the summary list loads, unless it has no totals.
            if (TextUtils.isEmpty(paymentCartCompleteTotal)) {
                paymentCartCompleteTotal = mSummaryModel!!.data.completetotal
            }
            val total = createPartFromString(paymentCartCompleteTotal)
            // Retrofit runs this call off the main thread and delivers onResponse and onFailure on
            // the main thread on Android, so the callbacks can touch the views.
            api.createStripeIntent(uId, total, pId).enqueue(object : Callback<SecretModel> {
                override fun onResponse(
                    call: Call<SecretModel>,
                    response: retrofit2.Response<SecretModel>
                ) {
                    if (response.isSuccessful) {
                        val model = response.body()
                        // A successful response is expected to carry a body with a client secret
                        // and publishable key. The Stripe instance is built from the key the
                        // backend returns.
                        paymentIntentClientSecret = model!!.clientSecret
                        stripe = Stripe(
                            requireContext(),
                            Objects.requireNonNull(model.publishableKey)
                        )
                        confirmPayment(
                            paymentIntentClientSecret,
                            paymentMethod.id!!
                        )
                    } else {
                        showProgress(false, osview)
                        // Any non-2xx reply shows the error body in the dialog, and confirming the
                        // dialog sends the user back to the cart.
                        showSuccessDialog(
                            "payment method intent error : " + response.errorBody()?.string()
                        )
                    }
                }

                // Network or conversion failures show the message twice: once as a toast and once
                // in the dialog that leads back to the cart.
                override fun onFailure(call: Call<SecretModel>, t: Throwable) {
                    showProgress(false, osview)
                    RootUtil.ABHIToast(
                        "payment method key error : " + t.localizedMessage
                    )
                    showSuccessDialog(
                        "payment method key error : " + t.localizedMessage
                    )
                }
            })
        }
        // Second block: once a Stripe instance exists, results are handed to the SDK so it can
        // deliver the outcome of confirmPayment.
        if (stripe != null && data != null) {
            showProgress(true, osview)
            stripe!!.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
                override fun onSuccess(result: PaymentIntentResult) {
                    val intent: PaymentIntent = result.intent
                    // Only a succeeded intent is reported to the server. Any other status shows
                    // lastPaymentError's message in the dialog.
                    if (intent.status === StripeIntent.Status.Succeeded) {
                        val id = intent.id
                        // The intent's id, live-mode flag and status are converted to strings here
                        // and sent as form fields to checkout/stripeconfirm.
                        val isLiveMode = intent.isLiveMode.toString()
                        val status = intent.status.toString()
                        val mStringreq: StringRequest = object : StringRequest(
                            Method.POST, Config.END_POINTS + "checkout/stripeconfirm",
                            Response.Listener { response ->
                                showProgress(false, osview)
                                try {
                                    val jObj = JSONObject(response)
                                    if (jObj.getBoolean("success")) {
                                        // When the server accepts the confirmation, the app waits
                                        // 500 ms, goes to the success screen and clears the codes,
                                        // as in placeOrder.
                                        Handler().postDelayed(
                                            object : Runnable {
                                                override fun run() {
                                                    val navController: NavController =
                                                        osview.findNavController()
                                                    navController.navigate(
                                                        R.id.action_nav_order_summary_to_nav_order_success
                                                    )
                                                }
                                            }, 500
                                        )
                                        Config.delicode = ""
                                        Config.shipcode = ""
                                        Config.paycode = ""
                                    } else {
                                        // A rejected confirmation is shown as a toast and in the
                                        // dialog. Any exception while reading the reply also ends
                                        // in the dialog, which returns to the cart.
                                        RootUtil.ABHIToast(jObj.getString("message"))
                                        showSuccessDialog(
                                            "order confirm status : " + jObj.getString("message")
                                        )
                                    }
                                } catch (e: Exception) {
                                    showSuccessDialog(
                                        "order confirm status: " + e.localizedMessage
                                    )
                                }
                            },
                            Response.ErrorListener { error ->
                                showProgress(false, osview)
                                showSuccessDialog(
                                    "order confirm status: " + error.localizedMessage
                                )
                            }) {
                            override fun getParams(): Map<String, String> {
                                val params: MutableMap<String, String> = HashMap()
                                params["id"] = id!!
                                params["isLiveMode"] = isLiveMode
                                params["status"] = status
                                return params
                            }
                        }
                        // Not tagged, so onDestroyView does not cancel it, and its listener uses
                        // osview and the dialog.
                        this@OrderSummary.requestQueue!!.add(mStringreq)
                    } else {
                        showProgress(false, osview)
                        showSuccessDialog(
                            "stripe payment failed: " + intent.lastPaymentError?.message
                        )
                    }
                }

                // SDK errors while reading the result go to the same dialog and lead back to the
                // cart.
                override fun onError(e: Exception) {
                    showProgress(false, osview)
                    showSuccessDialog(
                        "stripe payment failed error $e "
                    )
                }
            })
        }
    }

    /**
     * Wraps a value as a text body with the multipart form media type. A null value throws through
     * the !! before any request is made.
     */
    private fun createPartFromString(descriptionString: String?): RequestBody {
        return descriptionString!!.toRequestBody(MultipartBody.FORM)
    }

    /**
     * Starts the Stripe confirmation for this client secret and payment method. The SDK reports
     * the outcome through onActivityResult, which the stripe check handles.
     */
    private fun confirmPayment(clientSecret: String, payMethodId: String) {
        stripe!!.confirmPayment(
            this, ConfirmPaymentIntentParams.createWithPaymentMethodId(payMethodId, clientSecret)
        )
        // The progress is hidden as soon as confirmation starts. onActivityResult shows it again
        // when the result comes back.
        showProgress(false, osview)

    }

    /**
     * Shows a message dialog; confirming it returns to the cart and clears the checkout codes.
     *
     * @param message the message to show
     */

    internal fun showSuccessDialog(message: String? = null) {
        // The dialog cannot be cancelled, so OK is the only way out and always leads to the cart
        // 300 ms later, with the checkout codes cleared at the moment of the tap.
        val alertDialog = MaterialAlertDialogBuilder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok,
                DialogInterface.OnClickListener { di, _ ->
                    di.dismiss()
                    Handler().postDelayed(
                        object : Runnable {
                            override fun run() {
                                val navController: NavController = osview.findNavController()
                                navController.navigate(
                                    R.id.action_nav_order_summary_to_nav_order_cart
                                )
                            }
                        }, 300
                    )
                    Config.delicode = ""
                    Config.shipcode = ""
                    Config.paycode = ""
                })
            .setCancelable(false)
            .create()
        alertDialog.show()
    }

    /**
     * Starts the Stripe customer session with the lazily built ephemeral key provider and account
     * id; the picker opened from the checkout button uses this session.
     */
    internal fun setupCustomerSession(stripeAccountId: String) {
        CustomerSession.initCustomerSession(
            requireContext(), ephemeralKeyProvider, stripeAccountId
        )
    }

    override fun onDestroyView() {
        // Touching the lazy property here builds the provider if it was never used, then destroys
        // it.
        ephemeralKeyProvider.destroy()
        // The summary and coupon replies use this view and the activity, so they go with the view,
        // and the touch block they would lift is lifted here; the order, intent and confirm
        // requests are left to finish.
        requestQueue?.cancelAll("Order Shipping")
        requestQueue?.cancelAll("Order Coupon")
        (activity as DynamicToolbar).blockTouch(false)

        super.onDestroyView()
    }

}
