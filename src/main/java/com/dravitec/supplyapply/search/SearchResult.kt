/*
 * Shows paged product search results in a two-column grid, fetching each page as JSON through
 * Volley from a URL built out of the fragment's arguments. onCreateView builds the base URL, sets
 * up the list, and posts the request for page 1. A scroll listener then asks getData for later
 * pages, using the shared fields requestCount, previousTotal and loading. Each successful response
 * is appended to searchProductList, and the whole list is resubmitted to the adapter. showProgress
 * chooses between the full-screen loader and the paging bar by page number. The request queue is
 * created with each view and torn down in onDestroyView.
 */
package com.dravitec.supplyapply.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.TransitionInflater

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.ParseError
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
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.ToolbarTitleListener
import com.dravitec.supplyapply.model.SProduct
import com.dravitec.supplyapply.model.SearchResultModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.ABHIRecyclerScroll
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.dravitec.supplyapply.ui.dialog.SortDialogFragment

import org.json.JSONException
import java.net.URLEncoder

class SearchResult : Fragment(),SortDialogFragment.ItemClickListener {

    /**
     * Latest parsed response, replaced by every successful page; the filter button reads its
     * success and filterAvailable flags.
     */
    private var searchList: SearchResultModel? = null
    /**
     * Page number of the next request. getData increments it after each enqueue, and refresh
     * resets it to 1.
     */
    private var requestCount = 1
    /**
     * Item count recorded when the last page arrived; the scroll listener compares the current
     * count against it to tell that a page has landed.
     */
    var previousTotal = 0
    /**
     * True while a page request is outstanding, which stops the scroll listener from issuing more
     * requests.
     */
    var loading = true
    /**
     * How many items before the end of the list the next page is requested; see the worked example
     * in the scroll listener.
     */
    val visibleThreshold = 5
    var lastVisibleItem: Int = 0
    var visibleItemCount: Int = 0
    var totalItemCount: Int = 0

    /**
     * Set by whichever argument block runs last; used as the toolbar title and passed on to the
     * filter and sort screens.
     */
    private lateinit var query: String
    /**
     * Base search URL without the page parameter; SearchData appends page=N to it for each
     * request.
     */
    private lateinit var finalUrl: String
    private var requestQueue: RequestQueue? = null

    private lateinit var viewModel: SearchResultViewModel
    private lateinit var mAdapter: SearchResultAdaptor
    /**
     * Accumulates products across all pages; responses append to it and never replace it.
     */
    private var searchProductList: MutableList<SProduct>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(android.R.transition.move)
        // Needed for onPrepareOptionsMenu to be called on this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.search_result_fragment, container, false)
        // The ViewModel is scoped to this fragment; its text LiveData drives the message TextView,
        // and SearchData writes through _text.
        viewModel = ViewModelProvider(this).get(SearchResultViewModel::class.java)
        viewModel.text.observe(viewLifecycleOwner, Observer {
            root.findViewById<TextView>(R.id.text_searchresult).text = it
        })

        // The three argument sets are checked in order, and each one present overwrites query and
        // finalUrl. A sort_id bundle therefore wins over filterid, which in turn wins over
        // searchquery.
        arguments?.run {
            if (getString("searchquery") != null){
                query = getString("searchquery","")
                finalUrl = "${Config.END_POINTS}search&search=${URLEncoder.encode(query, "UTF-8")}"
            }
            if (getString("filterid") != null){
                query = getString("filterid","")
                val optionsArray = getStringArrayList("filter_color")
                // The list is flattened to comma-separated text, e.g. ["12","15"] becomes "[12,
                // 15]" and then "12,15". If the list is absent, the null chain's toString yields
                // the text null.
                val finalOptionValue = optionsArray?.toArray()?.contentToString().toString().replace("[", "").replace("]", "").replace(" ", "")
                val catArray = getStringArrayList("filter_cat")
                val finalCatId = catArray?.toArray()?.contentToString().toString().replace("[", "").replace("]", "").replace(" ", "")
                // Only the query and the brand are URL-encoded; the option, price and category
                // values are inserted as they are.
                finalUrl = "${Config.END_POINTS}search&search=${URLEncoder.encode(query, "UTF-8")}&option=$finalOptionValue&brand=${URLEncoder.encode(getString("filter_brand").toString(), "UTF-8")}&minprice=${getString("filter_min")}&maxprice=${getString("filter_max")}&filter_category_id=$finalCatId"
            }
            if (getString("sort_id") != null){
                query = getString("sort_name","")
                // For sorting, the search term comes from sort_id, while sort_name is used only as
                // the title.
                finalUrl = "${Config.END_POINTS}search&search=${URLEncoder.encode(getString("sort_id",""), "UTF-8")}&sortby=${getString("sort_value","")}"
            }
            (activity as ToolbarTitleListener).updateTitle(query)
            Log.d("searchresult","Search base url: $finalUrl")
        }

        searchProductList = ArrayList()
        // A new queue is made for every view, and onDestroyView cancels and stops it.
        requestQueue = Volley.newRequestQueue(requireContext())
        requestQueue?.start()

        root.findViewById<SwipeRefreshLayout>(R.id.swipesearchresult)
            .setColorSchemeColors(*resources.getIntArray(R.array.swipe_colors))

        root.findViewById<RecyclerView>(R.id.recyclersearchresult).apply {
            layoutManager = GridLayoutManager(context, 2)
            itemAnimator = DefaultItemAnimator()
            mAdapter = SearchResultAdaptor()
            adapter = mAdapter
        }

        root.findViewById<SwipeRefreshLayout>(R.id.swipesearchresult).setOnRefreshListener {
            // Refresh refetches only while no products are loaded; otherwise it just stops the
            // spinner. Before requesting page 1, it resets the paging state exactly as the initial
            // load does.
            if (searchProductList!!.isEmpty()){
                try {
                    if (searchProductList!!.isNotEmpty()) searchProductList!!.clear()
                    loading = true
                    previousTotal = 0
                    requestCount = 1
                    getData(root)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }else root.findViewById<SwipeRefreshLayout>(R.id.swipesearchresult).isRefreshing = false
        }

        try {
            loading = true
            previousTotal = 0
            requestCount = 1
            // The first page is requested on the main thread 100 ms later, not synchronously
            // inside onCreateView.
            Handler(Looper.getMainLooper()).postDelayed({
                getData(root)
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        root.findViewById<RecyclerView>(R.id.recyclersearchresult).addOnScrollListener(object : ABHIRecyclerScroll() {
            override fun show() {}
            override fun hide() {}
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                visibleItemCount = recyclerView.childCount
                totalItemCount = recyclerView.layoutManager!!.itemCount
                lastVisibleItem = (recyclerView.layoutManager as GridLayoutManager).findLastCompletelyVisibleItemPosition()

                // A growth in item count beyond previousTotal means the pending page has arrived.
                // That clears loading and records the new total.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false
                        previousTotal = totalItemCount
                    }
                }

                // request the next page once the end of the list comes within the threshold
                if (!loading && totalItemCount - visibleItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // Example: with 20 items, 6 attached children and item 12 as the last fully
                    // visible one, 20 - 6 = 14 <= 12 + 5 = 17, so the next page is requested.
                    try {
                        getData(root)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Loading stays true until the item count grows again. A page that adds no
                    // products therefore ends further paging.
                    loading = true
                    RootUtil.ABHIToast("Hang on!  Loading more...")
                }
            }
        })

        root.findViewById<MaterialButton>(R.id.searchfilterclick).setOnClickListener {
            // searchList is only set by a successful response, so a tap before the first reply
            // does nothing.
            if (searchList?.success == true){
                if (!searchList!!.filterAvailable) RootUtil.ABHIToast("filter option found empty or null....")
                else it.findNavController().navigate(R.id.action_nav_result_to_nav_product_filter, bundleOf("finalcatid" to query,"filtercall" to "search"))
            }
        }

        root.findViewById<MaterialButton>(R.id.searchsortclick).setOnClickListener {
            // Unlike the filter button, sorting navigates whether or not a response has arrived.
            it.findNavController().navigate(R.id.action_nav_result_to_nav_sheet, bundleOf("finalcatid" to query,"filtercall" to "search"))
        }

        return root
    }

    private fun getData(view: View) {
        // The retry policy gives a 9000 ms timeout, one retry and a backoff multiplier of 1.
        // requestCount is bumped after the add, so the next call asks for the following page.
        requestQueue!!.add(SearchData(view,requestCount).setRetryPolicy(DefaultRetryPolicy(9000,1,1f)))
        requestCount++
    }

    private fun SearchData(view: View, page: Int): JsonObjectRequest {
        // The progress indicator is shown when the request is built, before it is queued.
        showProgress(page,true,view)
        return object : JsonObjectRequest(Method.GET, "$finalUrl&page=$page", null, Response.Listener {
            try {
                Log.d("search","search response: $page $it")
                // JSONObject.getString turns a boolean true into the text "true", so both a
                // boolean and a string flag pass this check.
                if (it.getString("success") == "true"){
                    val gson = GsonBuilder().serializeNulls().setLenient().setPrettyPrinting().create()
                    searchList = gson.fromJson(it.toString(), SearchResultModel::class.java)
                    if (searchList!!.success){
                        // The filter card follows the most recent page's filterAvailable flag.
                        if (searchList!!.filterAvailable) view.findViewById<ConstraintLayout>(R.id.searchfiltercard).visibility = View.VISIBLE
                        else view.findViewById<ConstraintLayout>(R.id.searchfiltercard).visibility = View.GONE
                    }
                    val productList = it.getJSONArray("products")!!
                    // The new page is appended, and the full accumulated list is resubmitted.
                    // notifyDataSetChanged then redraws every item.
                    searchProductList!!.addAll(gson.fromJson(productList.toString(), Array<SProduct>::class.java).toList())
                    mAdapter.submitSearch(searchProductList!!)
                    GravitySnapHelper(Gravity.TOP).attachToRecyclerView(view.findViewById<RecyclerView>(R.id.recyclersearchresult))
                    mAdapter.notifyDataSetChanged()
                    viewModel._text.value = it.getString("message")
                    view.findViewById<TextView>(R.id.text_searchresult).visibility = View.GONE
                } else{
                    // A failure message is shown only for the first page; for later pages the
                    // loaded list stays as it is and no message appears.
                    if (page == 1) {
                        viewModel._text.value = "${it.getString("message")}\ud83d\ude13"
                        view.findViewById<TextView>(R.id.text_searchresult).visibility = View.VISIBLE
                    }
                }
                view.findViewById<SwipeRefreshLayout>(R.id.swipesearchresult).isRefreshing = false
                showProgress(page,false,view)
            }catch (e: JsonParseException){
                showProgress(page,false,view)
                viewModel._text.value = e.localizedMessage
                view.findViewById<TextView>(R.id.text_searchresult).visibility = View.VISIBLE
                view.findViewById<SwipeRefreshLayout>(R.id.swipesearchresult).isRefreshing = false
            }catch (e: JSONException){
                showProgress(page,false,view)
                viewModel._text.value = e.localizedMessage
                view.findViewById<TextView>(R.id.text_searchresult).visibility = View.VISIBLE
                view.findViewById<SwipeRefreshLayout>(R.id.swipesearchresult).isRefreshing = false
            }
        }, Response.ErrorListener {
            // The message is chosen by the VolleyError subclass, and AuthFailureError shares the
            // network text. Any other error type gets the final message.
            val message: String = if (it is NetworkError) "Cannot connect to Internet...Please check your connection!"
            else if (it is ServerError) "The server could not be found. Please try again after some time!!"
            else if (it is AuthFailureError) "Cannot connect to Internet...Please check your connection!"
            else if (it is TimeoutError) "Connection TimeOut! Please check your internet connection."
            else if (it is ParseError) "Parsing error! Please try again after some time!!."
            else "All Available result displayed SuccessFully."

            viewModel._text.value = message
            showProgress(page,false,view)
            view.findViewById<SwipeRefreshLayout>(R.id.swipesearchresult).isRefreshing = false
        }){
            override fun getHeaders(): Map<String, String> {
                // Every request carries a single cookie_id header read from the stored
                // preferences.
                return mapOf<String, String>("cookie_id" to SupplyApplyPref.GETJSONCOOKIEE())
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The queue is made with each view, so its requests are cancelled and its threads stopped with it.
        requestQueue?.cancelAll(RequestQueue.RequestFilter { true })
        requestQueue?.stop()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hides the search and scan actions while results are shown; the safe calls skip items
        // missing from the menu.
        menu.findItem(R.id.nav_search)?.isVisible = false
        menu.findItem(R.id.nav_scan)?.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Page 1 drives the full-screen loader, any other page the paging bar.
     * Visibility is set at once and again when the 200 ms fade ends.
     */
    private fun showProgress(page: Int,show: Boolean, view: View){
        if (page == 1) {
            view.findViewById<View>(R.id.searchresultloading).animate()
                .setDuration(200)
                .alpha((if (show) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    // setListener replaces any earlier listener on this view's animator, so the
                    // latest show or hide decides the final visibility.
                    override fun onAnimationEnd(animation: Animator) {
                        view.findViewById<View>(R.id.searchresultloading).visibility = if (show) View.VISIBLE else View.GONE
                    }
                })
            view.findViewById<View>(R.id.searchresultloading).visibility = if (show) View.VISIBLE else View.GONE
        }else{
            view.findViewById<ProgressBar>(R.id.pagesearchresult).animate()
                .setDuration(200)
                .alpha((if (show) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.findViewById<ProgressBar>(R.id.pagesearchresult).visibility = if (show) View.VISIBLE else View.GONE
                    }
                })
            view.findViewById<ProgressBar>(R.id.pagesearchresult).visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    companion object {
        /**
         * Returns a fragment with no arguments bundle.
         */
        fun newInstance() = SearchResult()
    }

    /**
     * Callback from the sort dialog. It only toasts the chosen value; nothing is refetched here.
     */
    override fun onItemClicked(value: String) {
        RootUtil.ABHIToast("called : $value")
    }
}
