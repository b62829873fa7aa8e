/*
 * Shows the subcategories of the category whose id arrives in the fragment arguments: it fetches
 * them as JSON with Volley and lists them through SubCatAdaptor in a RecyclerView. onCreateView
 * builds the view and starts a load with the swipe spinner already showing. It also registers
 * handlers for row clicks and pull-to-refresh. On success the parsed items go to the adapter and
 * the status text is hidden. Every failure path writes a message into SubCatViewModel's LiveData,
 * which the observer copies into that text view. The request caches its reply with fixed soft and
 * hard lifetimes set in its own parseNetworkResponse.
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
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.ToolbarTitleListener
import com.dravitec.supplyapply.model.SubCatModel
import com.dravitec.supplyapply.networking.Config

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SubCatFragment : Fragment() {
    private lateinit var mAdapter: SubCatAdaptor
    /**
     * Stays null until the first HTTP reply reaches the success listener; after that it holds the
     * list from the latest reply.
     */
    private var subCatSubList: List<SubCatModel>? = null
    private lateinit var viewModel: SubCatViewModel
      /**
       * Sent as category_id in the request URL and set only from the "subcatid" argument, so
       * loadSubSubCategories needs the arguments read first or the lateinit read throws.
       */
      private lateinit var catsubid:String
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.subcat_fragment, container, false)
        viewModel =
            ViewModelProvider(this).get(SubCatViewModel::class.java)
        // Every status or error message posted to the view model lands in txt_subcat; whether that
        // view is visible is decided by the load callbacks.
        viewModel.text.observe(viewLifecycleOwner, Observer {
            root.findViewById<AppCompatTextView>(R.id.txt_subcat).text = it
        })
        val bundle = arguments
        if (bundle != null) {
            catsubid =bundle.getString("subcatid", "")
            (activity as ToolbarTitleListener).updateTitle(bundle.getString("subcatname", ""))
        }

        root.findViewById<SwipeRefreshLayout>(R.id.subcatrefreshcontainer).apply {
            // The spinner starts on because the first load begins below; the response and error
            // callbacks turn it off.
            isRefreshing = true
            isEnabled = true
            setColorSchemeColors(*resources.getIntArray(R.array.swipe_colors))
        }

        var  recyclerView = root.findViewById<RecyclerView>(R.id.subcatsubrecycler)
        recyclerView.apply {
             layoutManager = LinearLayoutManager(context)
            itemAnimator
            setHasFixedSize(true)
            mAdapter = SubCatAdaptor()
            adapter = mAdapter
        }
        // Any exception while building or queueing the request, such as reading catsubid when no
        // arguments were given, is only printed here.
        try {
            loadSubSubCategories(root)
        } catch (e:Exception) {
            e.printStackTrace()
        }

      root.findViewById<RecyclerView>(R.id.subcatsubrecycler).addOnItemClickListener(object :
          SubCatAdaptor.OnItemClickListener {
          override fun onItemClicked(position: Int, view: View) {

              // Picking a sub category resets the product filters
              val data = mAdapter.getItem(position)
              bundleOf("subcatsubid" to data.category_id, "subcatsubname" to data.name)

              Config.sortId = -1
              Config.selBrand = ""

              if (Config.selMinPrice != null) {
                  Config.selMinPrice = null
              }
              if (Config.selMaxprice != null) {
                  Config.selMaxprice = null
              }
              Config.selColor = ArrayList<String>()
              if (Config.selColor!!.size > 0) {
                  Config.selColor!!.clear()
              }
          }
      })

        root.findViewById<SwipeRefreshLayout>(R.id.subcatrefreshcontainer).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                try {
                    // A refresh fetches again only when nothing has loaded yet or the last reply
                    // gave no items; once a list is showing, pulling just stops the spinner.
                    if (subCatSubList.isNullOrEmpty()) {
                        loadSubSubCategories(root)
                    }
                    else {
                        root.findViewById<SwipeRefreshLayout>(R.id.subcatrefreshcontainer).isRefreshing = false
                    }
                }
                catch (ex:Exception) {
                    ex.printStackTrace()
                }
            }
        })
        return root
    }

    companion object {
        fun newInstance(): SubCatFragment = SubCatFragment()
    }
    /**
     * Gives each row a click listener when it is attached and removes it on detach, so recycled
     * rows hold no listener while off screen.
     */
    fun RecyclerView.addOnItemClickListener(onClickListener: SubCatAdaptor.OnItemClickListener) {
        this.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                view.setOnClickListener(null)
            }

            override fun onChildViewAttachedToWindow(view: View) {
                view.setOnClickListener {
                    val holder = getChildViewHolder(view)
                    onClickListener.onItemClicked(holder.adapterPosition, view)
                }
            }
        })
    }
    fun createList(): List<SubCatModel> {

        val list = ArrayList<SubCatModel>()
        list.add(SubCatModel("1","Liquid",  "",""))
        list.add(SubCatModel("2","Powder",  "",""))
        return list
    }

    private fun loadSubSubCategories(root: View) {
        // The endpoint base gets "category&category_id=" plus the id appended, so an id of 12 ends
        // the URL with category&category_id=12.
        val url: String = Config.END_POINTS+"category&category_id="+catsubid
        val jsonObjectReq: JsonObjectRequest = object : JsonObjectRequest(Method.GET, url, null,
            Response.Listener {
                try {
                    Log.d("subcat","Cat sub sub :"+catsubid+it)
                    // The list is reset before parsing, so any branch below that fails leaves it
                    // empty and the next pull-to-refresh loads again.
                    subCatSubList =ArrayList<SubCatModel>()
                    // getString coerces a JSON boolean to text, so both true and "true" count as
                    // success; a missing key throws JSONException, which the outer catch handles.
                    if (it.getString("success") == "true") {
                        // Extract the category array and parse it into the model list
                        try {
                            val objdata: JSONArray = it.getJSONArray("category")
                            // Gson instance that keeps null fields
                            val gson = GsonBuilder()
                                .serializeNulls()
                                .create()
                            subCatSubList = gson.fromJson(objdata.toString(), Array<SubCatModel>::class.java).asList()

                            // The status text is hidden only after a successful parse; every
                            // failure branch shows it again with its message.
                            root.findViewById<AppCompatTextView>(R.id.txt_subcat).visibility=View.GONE
                            mAdapter.SetLowerList(subCatSubList as MutableList<SubCatModel>)
                            mAdapter.notifyDataSetChanged()
                        }  catch (je: JsonParseException) {
                            viewModel._text.value=je.message + "\uD83D\uDE13"
                            root.findViewById<AppCompatTextView>(R.id.txt_subcat).visibility=View.VISIBLE
                        }

                    } else {
                        viewModel._text.value=it.getString("message") + "\uD83D\uDE13"
                        root.findViewById<AppCompatTextView>(R.id.txt_subcat).visibility=View.VISIBLE
                    }
                    root.findViewById<SwipeRefreshLayout>(R.id.subcatrefreshcontainer).isRefreshing = false
                } catch (e: java.lang.Exception) {
                    root.findViewById<SwipeRefreshLayout>(R.id.subcatrefreshcontainer).isRefreshing = false
                    viewModel._text.value=e.message + "\uD83D\uDE13"
                    root.findViewById<AppCompatTextView>(R.id.txt_subcat).visibility=View.VISIBLE
                }
            },
            Response.ErrorListener { error ->

                root.findViewById<SwipeRefreshLayout>(R.id.subcatrefreshcontainer).isRefreshing = false
                // The Volley error subclass is mapped to a message for the user; network and auth
                // failures share the same wording.
                var message: String? = null
                if (error is NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!"
                } else if (error is ServerError) {
                    message = "The server could not be found. Please try again after some time!!"
                } else if (error is AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!"
                } else if (error is ParseError) {
                    message = "Parsing error! Please try again after some time!!"
                } else if (error is TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection."
                }
                viewModel._text.value=message + "\uD83D\uDE13"
                root.findViewById<AppCompatTextView>(R.id.txt_subcat).visibility=View.VISIBLE
            }
        ) {
            // The body is cached with fixed lifetimes instead of the server's cache headers;
            // header parsing still supplies the base entry, or an empty one when it returns null.
            override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {
                try {
                    var cacheEntry =
                        HttpHeaderParser.parseCacheHeaders(response)
                    if (cacheEntry == null) {
                        cacheEntry = Cache.Entry()
                    }
                    // 3 * 60 * 1000 = 180000 ms and 24 * 60 * 60 * 1000 = 86400000 ms; both fit in
                    // Int before toLong.
                    val cacheHitButRefreshed = (3 * 60 * 1000 // in 3 minutes cache will be hit, but also refreshed on background
                            ).toLong()
                    val cacheExpired = (24 * 60 * 60 * 1000 // in 24 hours this cache entry expires completely
                            ).toLong()
                    val now = System.currentTimeMillis()
                    // Until softTtl, Volley serves the cached copy with no request; until ttl, it
                    // serves it and refreshes in the background; after that it fetches fresh. With
                    // now at 0 these limits are 180000 and 86400000.
                    val softExpire = now + cacheHitButRefreshed
                    val ttl = now + cacheExpired
                    cacheEntry.data = response!!.data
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
                    // The charset comes from the Content-Type header, with UTF-8 as the fallback;
                    // a null body becomes an empty string, which JSONObject rejects with
                    // JSONException.
                    val jsonString = String(
                        response.data ?: ByteArray(0),
                        Charset.forName(
                            HttpHeaderParser.parseCharset(
                                response.headers,
                                "UTF-8"
                            )
                        )
                    )
                    // Passing cacheEntry makes Volley store the body under the lifetimes set
                    // above.
                    return Response.success(JSONObject(jsonString), cacheEntry)
                } catch (e: UnsupportedEncodingException) {
                    // Both caught parse failures become a ParseError, which the error listener
                    // reports as a parsing error.
                    return Response.error(ParseError(e))
                } catch (e: JSONException) {
                    return Response.error(ParseError(e))
                }
            }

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
        // The first timeout is 9000 ms with one retry; with backoff multiplier 1.0 the retry waits
        // 9000 + 9000 * 1.0 = 18000 ms.
        jsonObjectReq.retryPolicy = DefaultRetryPolicy(9000, 1, 1.0f)
        // With this tag, RequestQueue.cancelAll can cancel the screen's queued requests together.
        jsonObjectReq.tag = "SubCatFragment"
        // Adding request to request queue
        SupplyApply.getInstance().addToRequestQueue(jsonObjectReq)
    }
}
