/*
 * Shows the signed-in customer's order history in a list, fetched by a POST to the server and
 * fetched again on swipe-to-refresh. onViewCreated sets up the view model, the message label, the
 * spinner and the list adapter, then calls loadOrders, and the swipe listener calls loadOrders
 * again. loadOrders reads the response with JSONObject, converts it with Gson into
 * OrderHistoryModel and passes the orders to the adapter. Each outcome message goes through the
 * view model's text LiveData, and the observer copies it into order_msg. Config.custid is shared
 * state: it is written before the request is queued and read back in getParams.
 */
package com.dravitec.supplyapply.ui.orders

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.HistoryOrder
import com.dravitec.supplyapply.model.OrderHistoryModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import kotlinx.android.synthetic.main.orders_fragment.view.*
import org.json.JSONException
import org.json.JSONObject

class OrdersFragment : Fragment() {
    private lateinit var viewModel: OrdersViewModel
    private lateinit var mOrderData: OrderHistoryModel
    /**
     * Created in onViewCreated before the first request, so the response handler's safe calls find
     * it set.
     */
    private var mAdapter: OrderHistoryAdaptor? = null
    /**
     * Holds the status text; it is hidden after a successful fetch and shown after every failure.
     */
    private lateinit var order_msg: TextView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.orders_fragment, container, false)
    }

    companion object {
        fun newInstance() = OrdersFragment()

    }

    /**
     * The spinner is turned on before the first fetch so the screen shows loading at once; every
     * path through loadOrders turns it off again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProvider(this) scopes the view model to the fragment, so the last message
        // outlives a recreated view.
        viewModel = ViewModelProvider(this).get(OrdersViewModel::class.java)
        order_msg = view.findViewById(R.id.txt_ordersproduct)
        viewModel.text.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(s: String?) {
                // Every message, errors included, gets the emoji appended, and a null value prints
                // as "null".
                order_msg.text = "${s} 😓"
            }
        })
        view.ordershistory_swipe.setEnabled(true)
        view.ordershistory_swipe.setRefreshing(true)
        view.ordershistory_swipe.setColorSchemeColors(*resources.getIntArray(R.array.swipe_colors))
        val rv: RecyclerView = view.findViewById(R.id.ordershistoryrecycler)
        rv.layoutManager = LinearLayoutManager(rv.context, RecyclerView.VERTICAL, false)
        rv.setHasFixedSize(true);
        mAdapter = OrderHistoryAdaptor()
        rv.adapter = mAdapter
        // Only exceptions thrown while the request is being built and queued land here; parse
        // errors happen later, inside the response listener.
        try {
            loadOrders(view)
        } catch (e: Exception) {
            e.printStackTrace()

        }
        view.findViewById<SwipeRefreshLayout>(R.id.ordershistory_swipe)
            .setOnRefreshListener(object :
                SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    try {
                        loadOrders(view)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    private fun loadOrders(view: View) {
        // A null user id is treated as a guest, and no request is sent.
        if ((SupplyApplyPref.GETUSERID()) != null) {
            // getParams reads Config.custid when the request goes out, and its !! depends on this
            // assignment.
            Config.custid = SupplyApplyPref.GETUSERID()
            val stringRequest: StringRequest = object : StringRequest(
                Request.Method.POST, Config.END_POINTS + "order/orders",
                Response.Listener { response ->
                    Log.d("order history", "order history response: $response")
                    try {
                        val jsonObj = JSONObject(response)
                        // A body without "success" throws JSONException, which the first catch
                        // below handles.
                        if (jsonObj.getBoolean("success")) {
                            val gson: Gson =
                                GsonBuilder().serializeNulls().create()
                            mOrderData =
                                gson.fromJson(jsonObj.toString(), OrderHistoryModel::class.java)
                            if (mOrderData.success) {
                                // Replaces the adapter's whole list with the parsed orders, and
                                // notifyDataSetChanged redraws every row.
                                mAdapter?.SetOrderList(mOrderData.orders as MutableList<HistoryOrder>)
                                mAdapter?.notifyDataSetChanged()
                            }
                            // On success the label is hidden, so the server message set next is
                            // stored but not shown.
                            order_msg.visibility = View.GONE
                            viewModel._text.value = jsonObj.getString("message")
                        } else {
                            // On failure the server message is shown twice, as a toast and in the
                            // label.
                            RootUtil.ABHIToast(jsonObj.getString("message"))
                            order_msg.visibility = View.VISIBLE
                            viewModel._text.value = jsonObj.getString("message")
                        }
                        // Both success branches reach this line; each catch below stops the
                        // spinner itself.
                        view.ordershistory_swipe.setRefreshing(false)
                    } catch (err: JSONException) {
                        viewModel._text.value = err.localizedMessage
                        view.ordershistory_swipe.setRefreshing(false)
                        order_msg.visibility = View.VISIBLE
                    } catch (err: JsonParseException) {
                        viewModel._text.value = err.localizedMessage
                        view.ordershistory_swipe.setRefreshing(false)
                        order_msg.visibility = View.VISIBLE
                    }
                },
                Response.ErrorListener { error ->
                    view.ordershistory_swipe.setRefreshing(false)
                    // A failure such as a timeout may carry no message; its kind is shown then.
                    viewModel._text.value = error.message ?: error.toString()
                    RootUtil.ABHIToast(error.message ?: error.toString())
                    order_msg.visibility = View.VISIBLE
                }
            ) {
                // Volley sends these params as the form-encoded body of the POST.
                override fun getParams(): Map<String, String> {
                    return mapOf("customer_id" to Config.custid!!)

                }
            }
            // Volley delivers both listeners on the main thread, so they can change views
            // directly.
            SupplyApply.getInstance().addToRequestQueue(stringRequest)
        } else {
            // The spinner was turned on by onViewCreated or by the swipe gesture, so it is stopped
            // here.
            view.ordershistory_swipe.setRefreshing(false)
            RootUtil.ABHIToast("Sorry, you cannot continue as a Guest User. Please SignUp/SignIn with an App")
        }
    }
}
