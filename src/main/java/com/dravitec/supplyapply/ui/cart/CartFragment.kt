/*
 * Shows the signed-in customer's cart. onViewCreated sets up an empty list and its adapter.
 * loadCart then sends a GET request with a cookie header, parses a successful reply with Gson into
 * cartList, and fills the list and the two totals columns. Every failure path puts a message into
 * the view model's text, which the observer writes into txt_cart; the same paths hide the checkout
 * button. showProgress brackets the request, blocking touches through the host activity and
 * swapping the content for a loading view. The request is kept so that onDestroyView can cancel
 * it.
 */
package com.dravitec.supplyapply.ui.cart

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.button.MaterialButton
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.CartModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.SupplyApplyPref

import org.json.JSONException

class CartFragment : Fragment() {

    /**
     * Last cart parsed from a successful reply; it stays null until the first one arrives.
     */
    private var cartList: CartModel? = null
    private lateinit var mAdapter: CheckOutAdapter
    private lateinit var cartviewmodel: CartViewModel
    /**
     * Most recently queued cart request, kept only so that onDestroyView can cancel it.
     */
    private var cartRequest: JsonObjectRequest? = null

    companion object {
        fun newInstance() = CartFragment()
        /**
         * Used both as the log tag and as the tag under which the request is queued.
         */
        const val TAG = "Cart"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_cart, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to the fragment, but the observer below is tied to
        // viewLifecycleOwner, so it stops writing into txt_cart once this view is destroyed.
        cartviewmodel = ViewModelProvider(this).get(CartViewModel::class.java)

        cartviewmodel.text.observe(viewLifecycleOwner, Observer {
            view.findViewById<TextView>(R.id.txt_cart).text = it
        })
        val recyclerView = view.findViewById<RecyclerView>(R.id.cartrecyclerview)
        val layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.setHasFixedSize(true)

        // The adapter starts empty and receives items only in the success branch of loadCart.
        mAdapter = CheckOutAdapter()
        recyclerView.adapter = mAdapter
        // Only the synchronous building and queuing of the request is guarded here; reply and
        // error handling run later in the Volley listeners, outside this try.
        try {
            loadCart(view)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // The button is shown only after a reply whose success field is "true", so checkout is
        // reachable only from a loaded cart.
        view.findViewById<MaterialButton>(R.id.cart_checkout).setOnClickListener {

            it.findNavController().navigate(R.id.action_nav_cart_to_nav_checkout)
        }

        (activity as DynamicToolbar).updateStatusBarColor("", true)
        (activity as DynamicToolbar).hideBottomNavigationView(false)


    }


    /**
     * Shows progress first; every branch below (success, server message, parse failure, network
     * error, guest) hides it again and sets txt_cart and the checkout button to opposite
     * visibilities.
     */
    private fun loadCart(view: View) {
        showProgress(true, view)
        // A null user id means a guest, so no request is sent and the else branch shows the
        // sign-in message.
        val customer_id = SupplyApplyPref.GETUSERID()
        if (customer_id != null) {
            val cartlistrequest = object : JsonObjectRequest(
                Method.GET, Config.END_POINTS + "cart/index&customer_id=" + customer_id, null,
                Response.Listener { response ->
                    Log.d(TAG, "Cart product : $customer_id $response")
                    try {
                        // The flag is compared as a string, so any value other than "true" takes
                        // the else branch with the server's message. A missing key throws
                        // JSONException, which is caught below.
                        if (response.getString("success").equals("true")) {
                            val gson = GsonBuilder().serializeNulls().create()
                            cartList =
                                gson.fromJson(response.toString(), CartModel::class.java)
                            view.findViewById<TextView>(R.id.txt_cart).visibility = View.GONE
                            view.findViewById<MaterialButton>(R.id.cart_checkout).visibility =
                                View.VISIBLE

                            // With an empty product list, the adapter is not updated and keeps
                            // whatever it held before, but the totals below are still filled.
                            if (!cartList!!.products.isEmpty()) {
                                mAdapter.setCartList(cartList!!.products.toMutableList())
                                mAdapter.notifyDataSetChanged()
                                ViewCompat.setNestedScrollingEnabled(
                                    view.findViewById<RecyclerView>(
                                        R.id.cartrecyclerview
                                    ), true
                                )
                            }
                            cartList?.let {
                                // Destructuring follows the SubtotalAmounts field order: the
                                // titles first, then the amounts.
                                val (subtotalDescription, subtotalValue)
                                        = getSubtotalAmounts(it)

                                view.findViewById<TextView>(R.id.subtotal).text =
                                    subtotalDescription
                                view.findViewById<TextView>(R.id.subtotalamount).text = subtotalValue
                            }
                        } else {
                            cartviewmodel._text.value = response.getString("message")
                            view.findViewById<TextView>(R.id.txt_cart).visibility = View.VISIBLE
                            view.findViewById<MaterialButton>(R.id.cart_checkout).visibility =
                                View.GONE
                        }
                        showProgress(false, view)
                    } catch (ex: JsonParseException) {
                        showProgress(false, view)
                        cartviewmodel._text.value = ex.localizedMessage
                        view.findViewById<TextView>(R.id.txt_cart).visibility = View.VISIBLE
                        view.findViewById<MaterialButton>(R.id.cart_checkout).visibility =
                            View.GONE
                    } catch (ex: JSONException) {
                        showProgress(false, view)
                        cartviewmodel._text.value = ex.localizedMessage
                        view.findViewById<TextView>(R.id.txt_cart).visibility = View.VISIBLE
                        view.findViewById<MaterialButton>(R.id.cart_checkout).visibility =
                            View.GONE
                    }


                },
                Response.ErrorListener { error ->
                    showProgress(false, view)
                    // The message is chosen by the Volley error's class, checked in order; any
                    // class not listed falls to the generic message.
                    val errorMessage = when (error) {
                        is NetworkError -> "Cannot connect to Internet...Please check your connection!"
                        is ServerError -> "The server could not be found. Please try again after some time!!"
                        is AuthFailureError -> "Cannot connect to Auth provider...Please check your connection!"
                        is TimeoutError -> "Connection TimeOut! Please check your internet connection."
                        is ParseError -> "Parsing error! Please try again after some time!!."

                        else -> "Something is not right! please try after some time."
                    }
                    cartviewmodel._text.value = errorMessage
                    view.findViewById<TextView>(R.id.txt_cart).visibility = View.VISIBLE
                    view.findViewById<MaterialButton>(R.id.cart_checkout).visibility = View.GONE

                }) {
                // Replaces Volley's default headers with this single entry, read from preferences
                // each time the headers are requested.
                override fun getHeaders(): MutableMap<String, String> {
                    return hashMapOf(
                        "cookie_id" to SupplyApplyPref.GETJSONCOOKIEE()
                    )

                }
            }
            // The first attempt waits 9 seconds, and Volley retries with the default count and
            // backoff before the ErrorListener receives a TimeoutError.
            cartlistrequest.retryPolicy = DefaultRetryPolicy(
                9000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            // Queued under TAG, so requests for this screen can be found by that tag; kept so
            // onDestroyView can cancel it, as a cart reloading itself is another instance.
            cartRequest = cartlistrequest
            // Queued on the app-wide queue held by the SupplyApply singleton.
            SupplyApply.getInstance().addToRequestQueue(cartlistrequest, TAG)
        } else {
            showProgress(false, view)

            cartviewmodel._text.value =
                "Sorry, you cannot continue as a Guest User. Please SignUp/SignIn with an App."
            view.findViewById<TextView>(R.id.txt_cart).visibility = View.VISIBLE
            view.findViewById<MaterialButton>(R.id.cart_checkout).visibility = View.GONE
        }

    }

    override fun onDestroyView() {
        // The cart request's listeners use this view and the activity, so it goes with the view.
        cartRequest?.cancel()
        super.onDestroyView()
    }

    /**
     * When show is true, it hides checkoutcontainer and shows checkoutloading; when false, it does
     * the reverse. Both views fade over 200 ms, and touches on the activity are blocked while show
     * is true.
     */
    private fun showProgress(show: Boolean, view: View) {
        (activity as DynamicToolbar).blockTouch(show)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Visibility is set before the fade starts. Hiding therefore takes effect at once,
            // since a GONE view is not drawn, and only the fade-in is seen.
            view.findViewById<ConstraintLayout>(R.id.checkoutcontainer).visibility =
                if (show) View.GONE else View.VISIBLE
            view.findViewById<ConstraintLayout>(R.id.checkoutcontainer).animate()
                .setDuration(200)
                .alpha((if (show) 0 else 1).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    // This reapplies the same visibility when the fade ends, so the final state
                    // matches show even if the listener fires after a later call.
                    override fun onAnimationEnd(animation: Animator) {
                        view.findViewById<ConstraintLayout>(R.id.checkoutcontainer).visibility =
                            if (show) View.GONE else View.VISIBLE
                    }
                })

            view.findViewById<View>(R.id.checkoutloading).visibility =
                if (show) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.checkoutloading).animate()
                .setDuration(200)
                .alpha((if (show) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.findViewById<View>(R.id.checkoutloading).visibility =
                            if (show) View.VISIBLE else View.GONE
                    }
                })
        } else {
            // Older platforms skip the animation and only toggle visibility.
            view.findViewById<View>(R.id.checkoutloading).visibility =
                if (show) View.VISIBLE else View.GONE
            view.findViewById<ConstraintLayout>(R.id.checkoutcontainer).visibility =
                if (show) View.GONE else View.VISIBLE
        }
    }


    // Joins the cart totals into a column of titles and a column of amounts
    private fun getSubtotalAmounts(cartModel: CartModel): SubtotalAmounts {
        var subtotalDescription = ""
        var subtotalValue = ""
        // Each entry adds two line breaks to both columns, so titles and amounts stay level. For
        // example, totals ("Sub-Total", "$10") and ("Total", "$12") give "Sub-Total\n\nTotal\n\n"
        // and "$10\n\n$12\n\n". Empty totals give two empty strings.
        cartModel.totals.forEach {
            subtotalDescription += (it.title + "\n\n")
            subtotalValue += (it.text + "\n\n")
        }
        return SubtotalAmounts(
            subtotalDescription,
            subtotalValue
        )
    }

    /**
     * Internal so it stays within this module, where loadCart destructures it into the subtotal
     * and subtotalamount texts.
     */
    internal data class SubtotalAmounts(
        val subtotalDescription: String,
        val subtotalValue: String
    )


}
