/*
 * Shows the subcategories of one category, named by the "catid" and "catname" arguments, and lets
 * the user step down through the category tree. onCreateView reads the arguments, sets the toolbar
 * title and colour, links the error text to the view model's LiveData, builds the list and calls
 * loadSubCategories, which sends a cached Volley GET. If the reply carries products, the product
 * screen opens; otherwise the rows go to the adapter. Every outcome stops the refresh spinner, and
 * each failure writes its message to the view model text. Tapping a row opens this same screen for
 * that row's category, and pull-to-refresh fetches again only while no list has loaded.
 */
package com.dravitec.supplyapply.ui.category

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.AuthFailureError
import com.android.volley.Cache
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.ToolbarTitleListener
import com.dravitec.supplyapply.model.CategoryListModel
import com.dravitec.supplyapply.networking.Config
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject

class CategoryList : Fragment() {

    companion object {
        fun newInstance() = CategoryList()
    }
    private lateinit var mAdaptor: CategoryListAdaptor
    private lateinit var viewModel: CategoryListViewModel
    /**
     * Set only from the arguments in onCreateView. It must be set before loadSubCategories runs,
     * because the request URL is built from it.
     */
    private lateinit var catid:String
    /**
     * Stays null until a reply fills the adapter with at least one row. The refresh listener reads
     * it to decide whether to fetch again.
     */
    private var subCatList: MutableList<CategoryListModel>? = null
    private lateinit var catname: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.category_list_fragment, container, false)

        viewModel = ViewModelProvider(this).get(CategoryListViewModel::class.java)

        arguments?.let {
            // A missing "catid" key gives an empty string, so the URL then ends in "category_id="
            // with no value.
            catid = it.getString("catid","").toString()
            catname = it.getString("catname","")
            (activity as (ToolbarTitleListener)).updateTitle(catname)
            // The status bar is recoloured only when the shared bar colour is non-empty. Otherwise
            // the activity's current colour stays.
            if (Config.mColorBar!!.isNotEmpty()) {
                (activity as (DynamicToolbar)).updateStatusBarColor(Config.mColorBar!!, true)
            }
        }


        // Each value put into _text by loadSubCategories ends up here. Its visibility is set
        // separately, at the place where the text is written.
        viewModel.text.observe(viewLifecycleOwner, Observer {
            val textView: AppCompatTextView = root.findViewById(R.id.subcaterror)
            textView.text = it
        })

        root.findViewById<SwipeRefreshLayout>(R.id.categoryrefreshcontainer).apply {
            // The spinner starts on because loading begins at once in this method. Each branch of
            // the response and error listeners turns it off again.
            isRefreshing = true
            isEnabled = true
            setColorSchemeColors(*resources.getIntArray(R.array.swipe_colors))
        }

        with(root.findViewById<RecyclerView>(R.id.subcatrecycler)) {
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            itemAnimator =  DefaultItemAnimator()
            setHasFixedSize(true)
            mAdaptor = CategoryListAdaptor()
            this.adapter = mAdaptor
        }


        //Loading Cat List
        try {
            // This only builds and queues the request, and its reply arrives later in the
            // listeners. The catch therefore covers only errors raised while building or queuing
            // it.
            loadSubCategories(root)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Each tap opens this same destination with the tapped row's id and name. The new instance
        // loads that category in turn, so the user steps down a level per tap until a category
        // returns products.
        root.findViewById<RecyclerView>(R.id.subcatrecycler).addOnItemClickListener(object : CategoryListAdaptor.OnItemClickListener {
            override fun onItemClicked(position: Int, view: View) {
                val responseModel = mAdaptor.getItem(position)
                val bundle = bundleOf("catid" to responseModel.category_id, "catname" to responseModel.name)
                findNavController().navigate(
                    R.id.action_nav_categorylist_self,
                    bundle
                )
            }
        })

        root.findViewById<SwipeRefreshLayout>(R.id.categoryrefreshcontainer).setOnRefreshListener{
            try {
                // Once a non-empty list has loaded, a swipe just stops the spinner and does not
                // fetch again. For example, after a "Category list found empty" reply subCatList
                // is still null, so a swipe sends the request again.
                if (subCatList.isNullOrEmpty()) {
                    loadSubCategories(root)
                }
                else {
                    root.findViewById<SwipeRefreshLayout>(R.id.categoryrefreshcontainer).isRefreshing = false
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return root
    }

    private fun loadSubCategories(view: View) {
        // For example, catid "12" gives END_POINTS followed by "category&category_id=12".
        val mapURL = Config.END_POINTS + "category&category_id=" + catid
        val responseListener = Response.Listener<JSONObject> { response ->
            try {
                Log.d("subcat","Cat response :$catid $response")
                val success: String = response.getString("success")
                // The flag is compared as the text "true". Any other value takes the branch that
                // shows the server's "message".
                if (success == "true") {
                    // Products win over subcategories. When "products" is present and non-null,
                    // the "category" array is never read. If that products array is empty, nothing
                    // is navigated or shown, and only the spinner stops.
                    if (response.has("products") && !response.isNull("products")) {
                        val prodRes = response.getJSONArray("products")
                        if (prodRes.length() > 0) {
                            val bundle = bundleOf(
                                "subcatid" to catid,
                                "subcatname" to catname
                            )
                            // The product screen receives this category's own id and name under
                            // the "subcatid" and "subcatname" keys.
                            findNavController().navigate(
                                R.id.action_nav_categorylist_to_nav_catproduct,
                                bundle
                            )
                            //Clear all filter
                            Config.sortId = -1
                            // These are shared filter fields in Config: sortId, brand, price
                            // bounds and colour list. Opening a category with products resets them
                            // all to empty values.
                            Config.selBrand = ""
                            if (Config.selMinPrice!==null) {
                                Config.selMinPrice = null
                            }
                            if (Config.selMaxprice!==null) {
                                Config.selMaxprice = null
                            }
                            Config.selColor = ArrayList()
                            if (Config.selColor!!.size > 0) {
                                Config.selColor!!.clear()
                            }
                        }
                    } else {
                        // getJSONArray throws when "category" is missing. That JSONException lands
                        // in the generic catch below, and its message is shown.
                        val subRes = response.getJSONArray("category")
                        if (subRes.length() > 0) {
                            // Gson maps each element of the JSON array to one CategoryListModel.
                            val gson = GsonBuilder().serializeNulls().create()
                            val categories: Array<CategoryListModel> =
                                gson.fromJson(
                                    subRes.toString(),
                                    Array<CategoryListModel>::class.java
                                )
                            subCatList = categories.toMutableList()

                            // The whole list is handed over, and then every row is redrawn. The
                            // error text is hidden once rows exist.
                            mAdaptor.SetSubList(subCatList as MutableList<CategoryListModel>)
                            mAdaptor.notifyDataSetChanged()
                            view.findViewById<AppCompatTextView>(R.id.subcaterror).visibility = View.GONE
                        }
                        else {
                            viewModel._text.value = "Category list found empty \uD83D\uDE13"
                            view.findViewById<AppCompatTextView>(R.id.subcaterror).visibility = View.VISIBLE
                        }
                    }
                } else {
                    viewModel._text.value = response.getString("message") + "\uD83D\uDE13"
                    view.findViewById<AppCompatTextView>(R.id.subcaterror).visibility = View.VISIBLE
                }
                view.findViewById<SwipeRefreshLayout>(R.id.categoryrefreshcontainer).isRefreshing = false
            } catch (e: JsonParseException) {
                view.findViewById<SwipeRefreshLayout>(R.id.categoryrefreshcontainer).isRefreshing = false
                viewModel._text.value = e.message + "\uD83D\uDE13"
                view.findViewById<AppCompatTextView>(R.id.subcaterror).visibility = View.VISIBLE
            } catch (e: Exception) {
                view.findViewById<SwipeRefreshLayout>(R.id.categoryrefreshcontainer).isRefreshing = false
                viewModel._text.value = e.message + "\uD83D\uDE13"
                view.findViewById<AppCompatTextView>(R.id.subcaterror).visibility = View.VISIBLE
                e.printStackTrace()
            }
        }
        // AuthFailureError reuses the network message. Any other error type gives null, and string
        // interpolation then shows "null" before the suffix.
        val errorListener = Response.ErrorListener { error ->
            val errorMsg: String? = when (error) {
                is NetworkError -> "Cannot connect to Internet...Please check your connection!"
                is ServerError -> "The server could not be found. Please try again after some time!!"
                is AuthFailureError -> "Cannot connect to Internet...Please check your connection!"
                is ParseError -> "Parsing error! Please try again after some time!!"
                is TimeoutError -> "Connection TimeOut! Please check your internet connection."
                else -> null
            }
            viewModel._text.value = "$errorMsg\uD83D\uDE13"
            view.findViewById<AppCompatTextView>(R.id.subcaterror).visibility = View.VISIBLE
            view.findViewById<SwipeRefreshLayout>(R.id.categoryrefreshcontainer).isRefreshing = false
        }
        val request = object : JsonObjectRequest(
            Method.GET, mapURL, null,
            responseListener, errorListener
        ) {
            // Overridden so that every reply is cached, whatever the server's cache headers say.
            override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {
                try {
                    // Both values are milliseconds added to the current time. With now = T,
                    // softTtl is T + 180000 (3 minutes) and ttl is T + 86400000 (24 hours). Volley
                    // then answers from cache alone before softTtl, and from cache plus a refresh
                    // until ttl.
                    val cacheTime: Long = 86400000
                    val cacheHit: Long = 180000
                    var cacheEntry =
                        HttpHeaderParser.parseCacheHeaders(response)
                    // parseCacheHeaders returns null when the headers forbid caching. A fresh
                    // entry is made so the reply is still stored.
                    if (cacheEntry == null) {
                        cacheEntry = Cache.Entry()
                    }
                    val now = System.currentTimeMillis()
                    val softExpire = now + cacheHit
                    val ttl = now + cacheTime
                    cacheEntry.data = response!!.data
                    cacheEntry.softTtl = softExpire
                    cacheEntry.ttl = ttl
                    // The Date and Last-Modified values are kept when present. Volley uses
                    // Last-Modified to make the next request conditional.
                    var headerValue: String? = response.headers["Date"]
                    if (headerValue != null) {
                        cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue)
                    }
                    headerValue = response.headers["Last-Modified"]
                    if (headerValue != null) {
                        cacheEntry.lastModified =
                            HttpHeaderParser.parseDateAsEpoch(headerValue)
                    }
                    cacheEntry.responseHeaders = response.headers
                    val data = response.data
                        ?: ByteArray(0)
                    // The charset comes from the Content-Type header, or UTF-8 when none is given.
                    val jsonString = String(
                        data,
                        Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"))
                    )
                    // Passing the entry makes Volley store it under this request's cache key
                    // before the reply is delivered to responseListener.
                    return Response.success(
                        JSONObject(jsonString),
                        cacheEntry
                    )
                } catch (e: UnsupportedEncodingException) {
                    // Both decoding errors become ParseError, which errorListener shows as the
                    // parsing message.
                    return Response.error(ParseError(e))
                } catch (je: JSONException) {
                    return Response.error(ParseError(je))
                }
            }

            // These three overrides only call the base class, so delivery still reaches
            // responseListener and errorListener unchanged.
            override fun deliverResponse(response: JSONObject) {
                super.deliverResponse(response)
            }

            override fun deliverError(error: VolleyError) {
                super.deliverError(error)
            }

            override fun parseNetworkError(volleyError: VolleyError): VolleyError {
                return super.parseNetworkError(volleyError)
            }
        }
        // 9000 ms is the first timeout. Volley's default retry count and backoff multiplier apply
        // to later tries.
        request.retryPolicy = DefaultRetryPolicy(
            9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Adding request to request queue, tagged with this screen so onDestroyView drops it
        request.tag = this
        // The queue is held by the application singleton, so it outlives this fragment. That is
        // why onDestroyView cancels by tag.
        SupplyApply.instance.requestQueue.add(request)
    }

    override fun onDestroyView() {
        // A reply after the screen has gone would navigate from a detached fragment; onCreateView
        // asks again when the screen comes back.
        SupplyApply.instance.cancelPendingRequests(this)
        super.onDestroyView()
    }

    /**
     * Row views get a click listener when attached and lose it when detached. As a result only
     * rows on screen hold a listener, and recycled views never keep an old one.
     */
    fun RecyclerView.addOnItemClickListener(onClickListener: CategoryListAdaptor.OnItemClickListener) {
        this.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                view.setOnClickListener(null)
            }

            override fun onChildViewAttachedToWindow(view: View) {
                view.apply {
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val holder = getChildViewHolder(view)
                            // adapterPosition is NO_POSITION (-1) while the adapter is
                            // updating; such a tap is ignored.
                            if (holder.adapterPosition != RecyclerView.NO_POSITION) onClickListener.onItemClicked(holder.adapterPosition, view)
                        }
                    })
                }
            }
        })
    }

}
