/*
 * Shows deal products in a two-column grid, with a horizontal row of category filters above it,
 * both filled from JSON endpoints through a Volley queue that exists only while the view does.
 * After the view is built, a main-thread handler starts the deals load at 500 ms and the category
 * load at 1200 ms. Pull-to-refresh and filter taps call the same deals loader again. DealsData
 * writes any message to the view model's text LiveData, which an observer copies into a TextView,
 * and it switches between that message and the grid. Both loaders cache replies for 24 hours,
 * treating them as stale after 3 minutes, whatever cache headers the server sends.
 */
package com.dravitec.supplyapply.ui.deals

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.AuthFailureError
import com.android.volley.Cache
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.DODProduct
import com.dravitec.supplyapply.model.StoreModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DealsFragment : Fragment() {
    //declare view model
    private lateinit var viewModel: DealsViewModel

    /**
     * Created in onViewCreated and stopped in onDestroyView. While it is null, the ?. calls add
     * and cancel nothing.
     */
    private var requestQueue: RequestQueue? = null
    // Runs the delayed loads below; what it still holds is dropped with the view.
    private val handler = Handler(Looper.getMainLooper())

    /**
     * TAG is also the Volley tag on every deals request, which DealsData cancels before adding a
     * new one.
     */
    companion object{
        // declare strings
        const val TAG = "Deals"
        fun newInstance() = DealsFragment()
    }

    //arrayList for category filter
    private lateinit var mFilterAdapter: DodFilterAdaptor
    /**
     * Filled by loadFilterCategories: the server's categories, with a local "All" entry placed
     * first.
     */
    private lateinit var mFilterList: MutableList<StoreModel>

    //adapter and list for deal products
    private lateinit var mAdapter: DODProductAdaptor
    /**
     * Null until the first deals reply parses. Each parsed reply replaces it with a new list, and
     * a filter tap clears an existing one before reloading.
     */
    private var dealProductList :  MutableList<DODProduct>? = null

    //Context for this File
     var dealcontext: Context? = null

    // inflate the fragment layout
override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // assign view to fragment
         val rootView: View = inflater.inflate(R.layout.fragment_deal, container, false)

        return rootView
}

    /**
     * Keeps the host as dealcontext when it is Home, and otherwise falls back to the fragment's
     * context; the layout managers built in onViewCreated take this value.
     */
    override fun onAttach(activitycontext: Context) {
        super.onAttach(activitycontext)
        if (activitycontext is Home) {
            dealcontext=  activitycontext//add context to the actual context holding activity
        }else{
            dealcontext =context?: null
        }

    }

    //on view created
override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)

        //Set view Model for this fragment
         viewModel = ViewModelProvider(this).get(DealsViewModel::class.java)

        val textView: TextView = root.findViewById(R.id.text_dod)
        // Observing with viewLifecycleOwner ties updates to this view, so they stop when
        // onDestroyView runs and a new view registers its own observer.
        viewModel.text.observe(viewLifecycleOwner, Observer {
            textView.text = it
        })

    //set deal refresh view
    root.findViewById<SwipeRefreshLayout>(R.id.dodrefreshcontainer).apply {
        //enable swipe view to refresh screen
        isEnabled = true
        // Starts spinning at once, so the indicator shows until the first deals reply. Both the
        // success and the error listener in DealsData set it back to false.
        isRefreshing = true
        //set refresh color
        setColorSchemeColors(*resources.getIntArray(R.array.swipe_colors))
    }

    val recyclerDeal = root.findViewById<RecyclerView>(R.id.recyclerdeal)
    // Two items per row.
    recyclerDeal.layoutManager =
        GridLayoutManager(dealcontext, 2)
    recyclerDeal.itemAnimator = DefaultItemAnimator()
    recyclerDeal.setHasFixedSize(true)
    mAdapter = DODProductAdaptor()
    recyclerDeal.adapter = mAdapter

    //Volley request queue
    requestQueue = Volley.newRequestQueue(context)
    requestQueue?.start()

    //Call deals Api with delay
    try {
        // The handler runs on the main thread, so the callback can touch views. The 500 ms delay
        // runs the deals call after this method returns.
        handler.postDelayed({
            // An empty category asks for deals of every category.
            DealsData(root,"")
        }, 500)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    root.findViewById<SwipeRefreshLayout>(R.id.dodrefreshcontainer)
        .setOnRefreshListener {
            try {
                // A pull always reloads the deals of every category, whatever filter was tapped
                // last.
                DealsData(root,"")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    //For Fiter block/category
    val filterRecycler = root.findViewById<RecyclerView>(R.id.dodFilterRecycler)
    // Horizontal, not reversed, so the "All" entry added at index 0 sits at the left end.
    filterRecycler.layoutManager = LinearLayoutManager(dealcontext,LinearLayoutManager.HORIZONTAL,false)
    filterRecycler.itemAnimator = DefaultItemAnimator()
    filterRecycler.setHasFixedSize(true)
    mFilterAdapter = DodFilterAdaptor()
    filterRecycler.adapter = mFilterAdapter

    //Call Category Api with delay
    try {
        // Posted with 1200 ms, 700 ms later than the first deals load.
        handler.postDelayed({
            loadFilterCategories(root)
        }, 1200)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    //FilterAdaptor Click
    mFilterAdapter.onItemClick = { category ->
        root.findViewById<SwipeRefreshLayout>(R.id.dodrefreshcontainer).apply {
            // Shown at once. The load itself runs 500 ms later, and DealsData's listeners clear
            // the spinner.
            isRefreshing = true
        }
        handler.postDelayed({
           // Both branches load the same way, except that a list from an earlier load is emptied
           // first. The name "All" maps to an empty category, so every deal loads. Any other name
           // sends its categoryId: a category with id "12" builds a URL ending in category_id=12.
           if(dealProductList == null){
                try {
                    if(category.name == "All"){
                        DealsData(root,"")
                    }else{
                        DealsData(root,category.categoryId)
                    }
                } catch (e: Exception){
                    e.printStackTrace()
                }

            }else{
                try {
                    dealProductList?.clear()
                    if(category.name == "All"){
                        DealsData(root,"")
                    }else{
                        DealsData(root,category.categoryId)
                    }
                } catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }, 500)
    }

    // Update status bar through the host activity
    (activity as DynamicToolbar).updateStatusBarColor("",false)
}

/***********************************************************************************************************
 * GET DEAL PRODUCTS FOR A CATEGORY (empty category loads all)
 ***********************************************************************************************************/
private fun DealsData(view:View,category:String) {
    // The category is appended as is. With "" the URL ends in "category_id=", which the deals
    // loads here use to ask for every category.
    val catUrl: String = Config.END_POINTS +"home/dealproduct&category_id="+category// ENDPOINT

    val jsonRequest = object : JsonObjectRequest(
        Method.GET,
        catUrl,
        null,
        Response.Listener { response ->
            Log.d("CategoryProduct","Dod product : "+category+" "+response.toString())
            // The flag is read as a string and compared with "true". Any other value shows the
            // server's "message" instead of products.
            if(response.getString("success")== "true"){
                try {
                    val dodProductlist : JSONArray = response.getJSONArray("products")
                    val gson = GsonBuilder()
                        .serializeNulls()
                        .create()
                    dealProductList = gson.fromJson(dodProductlist.toString(),Array<DODProduct>::class.java).toMutableList()
                    // A reply that parses to an empty array takes the else branch and shows the
                    // server's message in place of the grid.
                    if(dealProductList?.isNotEmpty() == true){
                        // A fresh copy is handed to the adapter, so a later dealProductList.clear()
                        // does not empty the list the adapter is showing.
                        mAdapter.submitList(dealProductList?.toMutableList() ?: throw NullPointerException())
                        mAdapter.notifyDataSetChanged()
                        view.findViewById<RecyclerView>(R.id.recyclerdeal).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.text_dod).visibility = View.GONE
                    }
                    else{
                        // Setting the LiveData updates the text_dod view through the observer
                        // registered in onViewCreated.
                        viewModel._text.value = response.getString("message")
                        view.findViewById<TextView>(R.id.text_dod).visibility = View.VISIBLE
                        view.findViewById<RecyclerView>(R.id.recyclerdeal).visibility = View.GONE
                    }

                }catch (e:JsonParseException){
                    // Gson failures on the products array show the exception's message, and the
                    // grid is hidden.
                    viewModel._text.value = e.localizedMessage
                    view.findViewById<TextView>(R.id.text_dod).visibility = View.VISIBLE
                    view.findViewById<RecyclerView>(R.id.recyclerdeal).visibility = View.GONE

                }
                catch (e:JSONException){
                    // Covers a missing or non-array "products" key.
                    viewModel._text.value = e.localizedMessage
                    view.findViewById<TextView>(R.id.text_dod).visibility = View.VISIBLE
                    view.findViewById<RecyclerView>(R.id.recyclerdeal).visibility = View.GONE
                }


            }else{
                viewModel._text.value = response.getString("message")
                view.findViewById<TextView>(R.id.text_dod).visibility = View.VISIBLE
                view.findViewById<RecyclerView>(R.id.recyclerdeal).visibility = View.GONE
            }

            //dismiss refresh image
            view.findViewById<SwipeRefreshLayout>(R.id.dodrefreshcontainer).isRefreshing = false

        },
        Response.ErrorListener { error ->
            //dismiss refresh image
            view.findViewById<SwipeRefreshLayout>(R.id.dodrefreshcontainer).isRefreshing = false

            // Each Volley error type maps to a fixed message. Types outside the five listed get
            // the generic text, so a message is always shown.
            val errMessage: String = (
                    when (error) {
                        is NetworkError -> "Cannot connect to Internet...Please check your connection!"
                        is ServerError -> "The server could not be found. Please try again after some time!!"
                        is AuthFailureError -> "Cannot connect to Auth provider...Please check your connection!"
                        is ParseError -> "Parsing error! Please try again after some time!!."
                        is TimeoutError -> "Connection TimeOut! Please check your internet connection."
                        else -> "Something is not right! please try after some time."
                    })
            viewModel._text.value = errMessage
            view.findViewById<TextView>(R.id.text_dod).visibility = View.VISIBLE
            view.findViewById<RecyclerView>(R.id.recyclerdeal).visibility = View.GONE

        }) {
        // These three overrides only call super. The request's own handling is in
        // parseNetworkResponse.
        override fun deliverResponse(response: JSONObject) {
            super.deliverResponse(response)
        }

        override fun deliverError(error: VolleyError) {
            super.deliverError(error)
        }

        override fun parseNetworkError(volleyError: VolleyError): VolleyError {
            return super.parseNetworkError(volleyError)
        }

        override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
            try {
                // parseCacheHeaders returns null when the headers forbid caching. A blank entry is
                // made then, so the reply is cached anyway.
                var cacheEntry = HttpHeaderParser.parseCacheHeaders(response)
                if (cacheEntry == null) {
                    cacheEntry = com.android.volley.Cache.Entry()
                }
                // With now = T, softTtl = T + 180000 and ttl = T + 86400000. In Volley, a repeat
                // request within 3 minutes is served from cache alone. Up to 24 hours it is served
                // from cache and then refreshed from the network, and after that it goes to the
                // network.
                val cacheHitButRefreshed = (3 * 60 * 1000 // in 3 minutes cache will be hit, but also refreshed on background
                        ).toLong()
                val cacheExpired = (24 * 60 * 60 * 1000 // in 24 hours this cache entry expires completely
                        ).toLong()
                val now = System.currentTimeMillis()
                val softExpire = now + cacheHitButRefreshed
                val ttl = now + cacheExpired
                // The body is stored, so the cached copy is parsed again through this method on a
                // cache hit.
                cacheEntry.data = response.data
                cacheEntry.softTtl = softExpire
                cacheEntry.ttl = ttl
                var headerValue: String?
                headerValue = response.headers["Date"]
                if (headerValue != null) {
                    cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue)
                }
                headerValue = response.headers["Last-Modified"]
                if (headerValue != null) {
                    cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue)
                }
                cacheEntry.responseHeaders = response.headers
                // The charset comes from the Content-Type header, or UTF-8 if there is none. Null
                // data becomes an empty string, which JSONObject rejects, so the catch below
                // returns a ParseError.
                val jsonString = String(
                    response.data?: ByteArray(0),
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"))
                    )
                return Response.success(JSONObject(jsonString), cacheEntry)
            } catch (e: UnsupportedEncodingException) {
                return Response.error(ParseError(e))
            } catch (e: JSONException) {
                return Response.error(ParseError(e))
            }

        }
    }
    // 9000 ms timeout and one retry. With the default multiplier of 1.0, the retry's timeout grows
    // to 9000 + 9000 × 1 = 18000 ms.
    jsonRequest.retryPolicy = DefaultRetryPolicy(
        9000, 1,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
    )
    // The tag lets a newer deals load cancel this one, so an older reply never shows last.
    jsonRequest.setTag(TAG)
    // The cancel comes before add, so the new request is not cancelled with the old ones.
    requestQueue?.cancelAll(TAG)
    requestQueue?.add(jsonRequest)
}

/***********************************************************************************************************
 * CATEGORY FILTER API IMPLEMENTATION FUNCTION
 ***********************************************************************************************************/
private fun loadFilterCategories(view:View):Unit {
    val categoryUrl: String = Config.END_POINTS + "category/categories"  // ENDPOINT
    val jsonRequest = object : JsonObjectRequest(
        Method.GET,
        categoryUrl,
        null,
        Response.Listener { response ->
            try {
                // Reset first, then replaced by the parsed list below.
                mFilterList  = mutableListOf()
                // The categories are read from the "category" array of the reply. A missing key
                // throws JSONException, which the catch below only prints.
                val catlist: JSONArray = response.getJSONArray("category")
                val gson = GsonBuilder()
                    .serializeNulls()
                    .create()
                mFilterList = gson.fromJson(catlist.toString(), Array<StoreModel>::class.java).toMutableList()
                if (mFilterList.size > 0) {
                    // Added only when the server sent at least one category, so the "All" entry
                    // never shows alone. The click handler matches it by the name "All", not by
                    // the id "001", so that id is never sent.
                    mFilterList.add(0,StoreModel("001", "All", "", "", ""))
                    mFilterAdapter.submitList(mFilterList)
                    mFilterAdapter.notifyDataSetChanged()
                    // Call GravitySnapHelper
                    val snapHelper = GravitySnapHelper(Gravity.START)
                    // Snaps the filter row so that the first visible item lines up with the start
                    // edge after a scroll.
                    snapHelper.attachToRecyclerView(view.findViewById<RecyclerView>(R.id.dodFilterRecycler))

                } else {
                    // An empty category array shows a toast and leaves the filter row without
                    // items.
                    RootUtil.ABHIToast("Filter category not found!")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        },
        Response.ErrorListener { error ->
            val errMessage: String? = (
                    when (error) {
                        is NetworkError -> "Cannot connect to Internet...Please check your connection!"
                        is ServerError -> "The server could not be found. Please try again after some time!!"
                        is AuthFailureError -> "Cannot connect to Internet...Please check your connection!"
                        is ParseError -> "Parsing error! Please try again after some time!!"
                        is TimeoutError -> "Connection TimeOut! Please check your internet connection."
                        else -> null
                    })
            // errMessage is null for error types outside the five listed.
            RootUtil.ABHIToast(errMessage)
        }
    ) {
        // Uses the same caching as the deals request: the entry is stale after 3 minutes and
        // expires after 24 hours, and the body is decoded with the header charset or UTF-8.
        override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
            try {
                var cacheEntry = HttpHeaderParser.parseCacheHeaders(response)
                if (cacheEntry == null) {
                    cacheEntry = Cache.Entry()
                }
                val cacheHitButRefreshed = (3 * 60 * 1000 // in 3 minutes cache will be hit, but also refreshed on background
                        ).toLong()
                val cacheExpired = (24 * 60 * 60 * 1000 // in 24 hours this cache entry expires completely
                        ).toLong()
                val now = System.currentTimeMillis()
                val softExpire = now + cacheHitButRefreshed
                val ttl = now + cacheExpired
                cacheEntry.data = response.data
                cacheEntry.softTtl = softExpire
                cacheEntry.ttl = ttl
                var headerValue: String?
                headerValue = response.headers["Date"]
                if (headerValue != null) {
                    cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue)
                }
                headerValue = response.headers["Last-Modified"]
                if (headerValue != null) {
                    cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue)
                }
                cacheEntry.responseHeaders = response.headers
                val jsonString = String(
                    response.data?: ByteArray(0),
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"))
                )
                return Response.success(JSONObject(jsonString), cacheEntry)
            } catch (e: UnsupportedEncodingException) {
                return Response.error(ParseError(e))
            } catch (e: JSONException) {
                return Response.error(ParseError(e))
            }

        }
    }
    // The same timeout and single retry as the deals request.
    jsonRequest.retryPolicy = DefaultRetryPolicy(
        9000, 1,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
    )
    // This tag differs from TAG, so a new deals load does not cancel this request.
    jsonRequest.setTag("DealCat")
    requestQueue?.add(jsonRequest)
}

//on destroy Fragment view
override fun onDestroyView() {
    super.onDestroyView()
    // The queue is made with each view, so all its requests are cancelled and its threads stopped
    // with it, as are the delayed loads and the rows' deal timers.
    handler.removeCallbacksAndMessages(null)
    requestQueue?.cancelAll(RequestQueue.RequestFilter { true })
    requestQueue?.stop()
    // requireView still returns the view here, because onDestroyView runs before the view is
    // released.
    requireView().findViewById<RecyclerView>(R.id.recyclerdeal).adapter = null
}

override fun onDetach() {
    super.onDetach()
    // Cleared so the fragment holds no reference to the activity after it detaches.
    dealcontext = null
}
}
