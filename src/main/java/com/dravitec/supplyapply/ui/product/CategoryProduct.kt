/*
 * Shows a paged, vertical list of products for one category and lets the user open filter and sort
 * screens for it. onCreateView builds one request URL from the fragment arguments, sets up the
 * list and asks for page 1. A scroll listener then asks for each further page as the user nears
 * the end. getData, catProductRequest and that listener share requestCount, loading, previousTotal
 * and catProductList: each response appends its products to catProductList and hands the list to
 * the adapter, while an error rolls requestCount back so the same page is asked for again. The
 * Volley queue is made with the view and cancelled and stopped in onDestroyView.
 */
package com.dravitec.supplyapply.ui.product

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.google.android.material.button.MaterialButton
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.ToolbarTitleListener
import com.dravitec.supplyapply.adaptor.CatProductAdaptor
import com.dravitec.supplyapply.model.CatProductModel
import com.dravitec.supplyapply.model.Product
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.ABHIRecyclerScroll
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.dravitec.supplyapply.ui.dialog.SortDialogFragment

import java.net.URLEncoder
import java.util.Arrays

import org.json.JSONException
import org.json.JSONObject

//CATEGORY PRODUCT (FILTER, RANGE BAR, SORT BY, PAGE)
class CategoryProduct : Fragment(), SortDialogFragment.ItemClickListener {
    /**
     * Category id put into the request URL and passed on to the filter and sort screens; it is set
     * by whichever argument block ran last.
     */
    private lateinit var subcatsubid: String
    private lateinit var viewModel: CategoryProductViewModel
    var visibleItemCount = 0
    var lastVisibleItem: Int = 0
    var totalItemCount = 0
    /**
     * Item count recorded when the last page was seen to arrive. The scroll listener clears
     * loading only once the count grows past it, and a fresh start resets it to 0.
     */
    var previousTotal: Int = 0
    /**
     * Most recent parsed response. The filter button reads its success and filterAvailable flags,
     * so it stays null until the first page has been answered.
     */
    private var catProductModel: CatProductModel? = null
    /**
     * Page number the next getData call will request. It starts at 1, rises by one per request and
     * is set back to a failed page by the error listener.
     */
    private var requestCount = 1
    /**
     * Base request URL without the page parameter; catProductRequest appends &page=N to it.
     */
    private lateinit var final_url: String
    private lateinit var subcatname: String

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * True while a page request is in flight. It blocks further requests from the scroll listener
     * until the item count grows or an error clears it.
     */
    var loading = true
    /**
     * How many rows from the end the last fully visible row may be before the next page is
     * requested.
     */
    val visibleThreshold: Int = 5
    private lateinit var mAdapter: CatProductAdaptor
    /**
     * All products received so far, in page order; the same list object is passed to the adapter
     * after each page.
     */
    private var catProductList: MutableList<Product>? = null

    private var requestQueue: RequestQueue? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.cat_product, container, false)

        viewModel =
            ViewModelProvider(this).get(CategoryProductViewModel::class.java)
        // Any message that a response or an error stores in the view model's text is shown in
        // txt_catproduct; the observer is tied to the view's lifecycle.
        viewModel._text.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(s: String) {
                val textView: TextView = root.findViewById(R.id.txt_catproduct)
                textView.text = s
            }
        })

        //GET CATEGORY ID FROM SUB-CAT, FILTER, SORTBY FOR PRODUCTS CALL
        arguments?.let {
            //*** FROM SUB-CATEGORY ***//
            if (it.getString("subcatid") != null) {
                // The three argument blocks run in the order subcategory, filter, sort, so if more
                // than one key is present the later block's id, name and URL win.
                this.subcatsubid = it.getString("subcatid", "")
                this.subcatname = it.getString("subcatname", "")
                final_url = Config.END_POINTS + "category&category_id=" + subcatsubid
            }

            //*** FROM FILTER ***//
            if (it.getString("filterid") != null) {
                this.subcatsubid = it.getString("filterid", "")
                this.subcatname = it.getString("filtername", "")

                // Colour ids are joined into a comma list. For example, a list of 12 and 15 prints
                // as [12, 15] through Arrays.toString, and stripping the brackets and spaces
                // leaves 12,15.
                val strings = it.getStringArrayList("filter_color")
                val toList = Arrays.toString(strings?.toArray())
                val fs = toList.replace("[", "").replace("]", "")
                val final_filter_color = fs.replace(" ", "")

                // The brand is URL-encoded as UTF-8, while the colour list and the min and max
                // prices go into the query as they are.
                final_url =
                    Config.END_POINTS + "category&category_id=" + subcatsubid + "&option=" + final_filter_color + "&brand=" + URLEncoder.encode(it.getString(
                        "filter_brand"
                    ).toString(), "UTF-8") + "&minprice=" + it.getString("filter_min") + "&maxprice=" + it.getString("filter_max")
            }

            //*** FROM SORT-BY ***//
            if (it.getString("sort_id") != null) {
                this.subcatname = it.getString("sort_name", "")
                this.subcatsubid = it.getString("sort_id", "")
                final_url = Config.END_POINTS + "category&category_id=" + subcatsubid + "&sortby=" + it.getString("sort_value","")
            }

            (activity as ToolbarTitleListener).updateTitle(this.subcatname) //update Toolbar title
            Log.d(TAG, "cat final url: $final_url")
        }
        //SETUP SWIPE LISTENER
        root.findViewById<SwipeRefreshLayout>(R.id.catproduct_swipe).isEnabled = true
        // Pull-to-refresh is enabled but not spinning at first; progress for the first load comes
        // from showProgress instead.
        root.findViewById<SwipeRefreshLayout>(R.id.catproduct_swipe).isRefreshing = false
        root.findViewById<SwipeRefreshLayout>(R.id.catproduct_swipe)
            .setColorSchemeColors(*resources.getIntArray(R.array.swipe_colors))

        // The list, queue and adapter are made anew with each view, so coming back to this screen
        // starts paging from an empty list.
        catProductList = ArrayList()
        requestQueue = Volley.newRequestQueue(context)
        mAdapter = CatProductAdaptor()

        val recyclerView: RecyclerView = root.findViewById(R.id.catproductrecycler)
        val mLayoutManager = LinearLayoutManager(recyclerView.context)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = mLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()

        recyclerView.adapter = mAdapter

        root.findViewById<SwipeRefreshLayout>(R.id.catproduct_swipe).setOnRefreshListener {
            // A refresh restarts paging from page 1 only when no products are held yet, for
            // example after the first page failed. With products on screen it just stops the
            // spinner.
            if (catProductList?.isEmpty()!!) {
                try {
                    if (catProductList!!.isNotEmpty()) {
                        root.findViewById<SwipeRefreshLayout>(R.id.catproduct_swipe).isRefreshing =
                            false
                    } else {
                        loading = true
                        previousTotal = 0
                        requestCount = 1
                        getData(root)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else root.findViewById<SwipeRefreshLayout>(R.id.catproduct_swipe).isRefreshing =
                false
        }
        try {
            // Initial load: reset the paging state and request page 1, which also shows the
            // full-screen loader.
            loading = true
            previousTotal = 0
            requestCount = 1
            getData(root)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        root.findViewById<RecyclerView>(R.id.catproductrecycler).addOnScrollListener(
            object : ABHIRecyclerScroll() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    visibleItemCount = recyclerView.childCount
                    totalItemCount = recyclerView.layoutManager!!.itemCount
                    lastVisibleItem =
                        (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()

                    // A page counts as arrived once the item count exceeds the count recorded for
                    // the previous page; only then are more requests allowed.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false
                            previousTotal = totalItemCount
                        }
                    }
                    // Worked example: page 1 gives 10 items, so previousTotal becomes 10. With 4
                    // rows attached and the last fully visible row at position 2, 10 - 4 = 6 is
                    // not above 2 + 5 = 7, so page 2 is requested and loading is set true again.
                    if (!loading && totalItemCount - visibleItemCount <= lastVisibleItem + visibleThreshold) {
                        try {
                            getData(root)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                        loading = true
                        RootUtil.ABHIToast("Hang on!  Loading more...")
                    }
                }

                override fun show() {

                }

                override fun hide() {
                }
            }
        )
        root.findViewById<MaterialButton>(R.id.catfilterclick).setOnClickListener {
            // Navigation to the filter screen happens only when the last response reported
            // success. If filterAvailable is false a toast is shown instead, and if success is
            // false nothing happens.
            if (catProductModel!!.success) {
                if (catProductModel!!.filterAvailable) {
                    it.findNavController().navigate(
                        R.id.action_nav_catproduct_to_nav_product_filter,
                        bundleOf(
                            "finalcatid" to subcatsubid,
                            "finalcatname" to subcatname,
                            "filtercall" to "category"
                        )
                    )
                } else {
                    RootUtil.ABHIToast("filter option found empty or null....")
                }
            }
        }

        // The sort screen gets the same category id and name and the caller type category, with no
        // check of the last response.
        root.findViewById<MaterialButton>(R.id.catsortclick).setOnClickListener {
            it.findNavController().navigate(
                R.id.action_nav_catproduct_to_nav_sheet,
                bundleOf(
                    "finalcatid" to subcatsubid,
                    "finalcatname" to subcatname,
                    "filtercall" to "category"
                )
            )
        }
        return root
    }

    // QUEUE THE REQUEST FOR THE NEXT PAGE
    private fun getData(v: View) {
        // The request is built with the current page number before requestCount is raised, so each
        // request keeps its own page. The retry policy gives a 9000 ms timeout, one retry and a
        // backoff multiplier of 1.
        requestQueue!!.add(catProductRequest(v, requestCount).setRetryPolicy(
            DefaultRetryPolicy(
                9000,
                1,
                1f
            )
        ))
        requestCount += 1
    }

    // CATEGORY PRODUCT FUNC (CATEGORY ID)
    private fun catProductRequest(view: View, requestCount: Int): JsonObjectRequest {
        // The loader for this page is shown when the request is built, not when it is sent. The
        // success, JSON-error and network-error paths below hide it again.
        showProgress(requestCount, true, view)
        val req = object : JsonObjectRequest(
            Request.Method.GET,
            final_url + "&page=$requestCount", null,
            Response.Listener<JSONObject> { response ->
                Log.d(TAG, "Category product :" + requestCount + " " + response)
                try {
                    // The success field is compared as text, so only the string true takes this
                    // branch; any other value goes to the message branch below.
                    if (response.getString("success") == "true") {
                        val catProductArray = response.getJSONArray("products")
                        val gson =
                            GsonBuilder().serializeNulls().setLenient().setPrettyPrinting()
                                .create()
                        // The whole response is parsed into CatProductModel for its flags. The
                        // products array is then parsed a second time into Product objects, which
                        // are appended to the existing list.
                        catProductModel = gson.fromJson(
                            response.toString(),
                            object : TypeToken<CatProductModel>() {}.type
                        )
                        if (catProductModel!!.success) {
                            catProductList!!.addAll(
                                gson.fromJson(
                                    catProductArray.toString(),
                                    Array<Product>::class.java
                                ).toList()
                            )
                        }

                        // The same growing list is handed over after every page, and
                        // notifyDataSetChanged then has the adapter rebind its rows.
                        mAdapter.submitList(catProductList!!)
                        mAdapter.notifyDataSetChanged()

                        // Each successful page attaches a snap helper that snaps rows to the top
                        // edge of the list.
                        val startSnapHelper = GravitySnapHelper(Gravity.TOP)
                        startSnapHelper.attachToRecyclerView(view.findViewById(R.id.catproductrecycler))

                        // The filter card follows the flag in the latest response, so a later page
                        // can show or hide it.
                        if (catProductModel!!.filterAvailable) {
                            view.findViewById<ConstraintLayout>(R.id.catfiltercard).visibility =
                                View.VISIBLE
                        } else
                            view.findViewById<ConstraintLayout>(R.id.catfiltercard).visibility =
                                View.GONE
                        view.findViewById<SwipeRefreshLayout>(R.id.catproduct_swipe).isRefreshing =
                            false

                        // The message is stored in the view model but the text view is hidden,
                        // since products are on screen.
                        viewModel._text.value = response.getString("message")
                        view.findViewById<TextView>(R.id.txt_catproduct).visibility = View.GONE

                    } else {
                        view.findViewById<SwipeRefreshLayout>(R.id.catproduct_swipe).isRefreshing =
                            false
                        // A failure reply shows its message, with a fixed suffix character, only
                        // when it answers page 1. For later pages the list stays as it is and only
                        // the spinner stops.
                        if (requestCount == 1) {
                            viewModel._text.value =
                                response.getString("message") + "\uD83D\uDE13"
                            view.findViewById<TextView>(R.id.txt_catproduct).visibility =
                                View.VISIBLE
                        }
                    }
                    showProgress(requestCount, false, view)
                } catch (e: JsonParseException) {
                    // A Gson or org.json parse failure hides the loader and shows the exception's
                    // localized message in place of the list message.
                    showProgress(requestCount, false, view)
                    view.findViewById<SwipeRefreshLayout>(R.id.catproduct_swipe).isRefreshing =
                        false
                    viewModel._text.value = e.localizedMessage
                    view.findViewById<TextView>(R.id.txt_catproduct).visibility = View.VISIBLE
                } catch (e: JSONException) {
                    showProgress(requestCount, false, view)
                    view.findViewById<SwipeRefreshLayout>(R.id.catproduct_swipe).isRefreshing =
                        false
                    viewModel._text.value = e.localizedMessage
                    view.findViewById<TextView>(R.id.txt_catproduct).visibility = View.VISIBLE
                }
            },
            Response.ErrorListener { volleyError ->
                view.findViewById<SwipeRefreshLayout>(R.id.catproduct_swipe).isRefreshing = false
                // Each Volley error type maps to a fixed message. NetworkError and
                // AuthFailureError share one, and any other error type gets the last message.
                val message: String?
                message = when (volleyError) {
                    is NetworkError -> {
                        "Cannot connect to Internet...Please check your connection!"
                    }
                    is ServerError -> {
                        "The server could not be found. Please try again after some time!!"
                    }
                    is AuthFailureError -> {
                        "Cannot connect to Internet...Please check your connection!"
                    }
                    is ParseError -> {
                        "Parsing error! Please try again after some time!!."
                    }
                    is TimeoutError -> {
                        "Connection TimeOut! Please check your internet connection."
                    }
                    else -> {
                       "All Available category product displayed SuccessFully."
                    }
                }
                viewModel._text.value = message + "\uD83D\uDE13"
                view.findViewById<TextView>(R.id.txt_catproduct).visibility = View.VISIBLE
                showProgress(requestCount, false, view)
                // The failed page is asked for again on the next scroll.
                this@CategoryProduct.requestCount = requestCount
                // Clearing loading lets the very next scroll event request the same page again,
                // since previousTotal still matches the current item count.
                loading = false
            }
        ) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                // Each request carries a cookie_id header read from SupplyApplyPref when Volley
                // asks for its headers.
                val headers = HashMap<String, String>()
                headers["cookie_id"] = SupplyApplyPref.GETJSONCOOKIEE()
                return headers
            }
        }
        return req
    }

    /**
     * page is the page number; 1 selects the full loader, any other value the page progress bar.
     */
    private fun showProgress(page: Int, show: Boolean, view: View) {
        // Visibility is set at once and again at the end of the 200 ms alpha fade, so the view is
        // already shown or gone while the fade runs.
        if (page == 1) {
            view.findViewById<View>(R.id.catproductloading).animate()
                .setDuration(200)
                .alpha((if (show) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.findViewById<View>(R.id.catproductloading).visibility =
                            if (show) View.VISIBLE else View.GONE
                    }
                })
            view.findViewById<View>(R.id.catproductloading).visibility =
                if (show) View.VISIBLE else View.GONE
        } else {
            view.findViewById<ProgressBar>(R.id.pageprogress_catproduct).animate()
                .setDuration(200)
                .alpha((if (show) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.findViewById<ProgressBar>(R.id.pageprogress_catproduct).visibility =
                            if (show) View.VISIBLE else View.GONE
                    }
                })
            view.findViewById<ProgressBar>(R.id.pageprogress_catproduct).visibility =
                if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * Runs when the fragment's view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The queue is made with each view, so its requests are cancelled and its threads stopped with it.
        requestQueue?.cancelAll(RequestQueue.RequestFilter { true })
        requestQueue?.stop()
    }

    /**
     * Callback from SortDialogFragment; it only shows the chosen value in a toast.
     */
    override fun onItemClicked(value: String) {
        RootUtil.ABHIToast("called : $value")
    }

    companion object {
        const val TAG = "CategoryProduct"

        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance(): CategoryProduct {
            return CategoryProduct()
        }
    }
}
