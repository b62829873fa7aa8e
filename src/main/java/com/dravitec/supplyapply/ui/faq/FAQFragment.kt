/*
 * Fetches the FAQ text with one GET through the app's shared Volley queue each time the view is
 * created, and shows it through FaqViewModel's LiveData. The fragment observes `text` with the
 * view lifecycle owner, and every outcome is written to `_text`: the HTML description turned into
 * plain text, the server's message, a parse exception message or a network error text. The request
 * overrides `parseNetworkResponse` to build its own cache entry, whose soft and hard lifetimes are
 * fixed and replace whatever the response headers give. While this screen is shown, the options
 * menu hides its search and scan items.
 */
package com.dravitec.supplyapply.ui.faq

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.android.volley.AuthFailureError
import com.android.volley.Cache
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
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
import com.dravitec.supplyapply.model.FaqsModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

import kotlinx.android.synthetic.main.faq_fragment.view.*

import org.json.JSONException
import org.json.JSONObject

class FAQFragment : Fragment() {

    /**
     * Scoped to this fragment by ViewModelProvider(this); the request callbacks write results into
     * it and the view reads them back through the observer.
     */
    private lateinit var viewModel: FaqViewModel
    /**
     * Assigned only inside the success listener, so reading it before a response arrives throws an
     * UninitializedPropertyAccessException.
     */
    private lateinit var faqsmodel: FaqsModel

    companion object {
        fun newInstance() = FAQFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment is not asked to take part in the menu, and
        // onPrepareOptionsMenu below would not run for it.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.faq_fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(FaqViewModel::class.java)
        // Tied to viewLifecycleOwner so the observer goes away with the view; the ViewModel's
        // starting "Faqs" text shows until the response lands.
        viewModel.text.observe(viewLifecycleOwner, Observer {
            view.faqsdata.text = it
        })
        try {
            // GET with a null body; the URL is Config.END_POINTS with "information/faq" appended.
            val faqsreq = object: JsonObjectRequest(Request.Method.GET, Config.END_POINTS+"information/faq", null, Response.Listener {
                Log.d("FAQ","Faqs response:"+it)
                    try {
                        val gson = GsonBuilder().serializeNulls().create()
                        faqsmodel =gson.fromJson(it.toString(), FaqsModel::class.java)
                        // The success flag picks the branch: true shows the description with its
                        // HTML markup converted to text, false shows the server's message instead.
                        if(faqsmodel.success){
                            viewModel._text.value = (RootUtil.fromHtml(faqsmodel.description)).toString()
                        }else{
                            viewModel._text.value = faqsmodel.message
                        }
                    } catch (e: JsonParseException) {
                        // A body Gson cannot map to FaqsModel puts the exception's message on
                        // screen in place of the FAQ text.
                        viewModel._text.value = e.localizedMessage
                    } catch (e: JSONException) {
                        viewModel._text.value = e.localizedMessage
                    }
            }, Response.ErrorListener {  err ->
                var errorMessage: String? = null
                // Only these five error types get a message; any other VolleyError leaves
                // errorMessage null, and null is what gets posted to the text.
                when (err) {
                    is NetworkError -> {
                        errorMessage = "Cannot connect to Internet...Please check your connection!"
                    }
                    is ServerError -> {
                        errorMessage = "The server could not be found. Please try again after some time!!"
                    }
                    is AuthFailureError -> {
                        errorMessage = "Cannot connect to Internet...Please check your connection!"
                    }
                    is ParseError -> {
                        errorMessage = "Parsing error! Please try again after some time!!"
                    }
                    is TimeoutError -> {
                        errorMessage = "Connection TimeOut! Please check your internet connection."
                    }
                }
                viewModel._text.value = errorMessage
            })
            {
                // Replaces the default parsing so the response is cached for a fixed time whatever
                // its headers say; any failure becomes a ParseError for the error listener.
                override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {
                    try {
                        val cacheEntry: Cache.Entry? = HttpHeaderParser.parseCacheHeaders(response)
                        // Serve from cache for 3 minutes before refreshing, drop the entry after 24 hours
                        val cacheHitButRefreshed = (3 * 60 * 1000).toLong()
                        // Both products are computed as Int and then widened: 3*60*1000 = 180,000
                        // and 24*60*60*1000 = 86,400,000, both below the Int maximum.
                        val cacheExpired = (24 * 60 * 60 * 1000).toLong()
                        val now = System.currentTimeMillis()
                        val softExpire = now + cacheHitButRefreshed
                        val ttl = now + cacheExpired
                        // parseCacheHeaders gives null when the headers forbid caching, so a fresh
                        // entry is used and caching still happens.
                        val entry: Cache.Entry = cacheEntry
                                ?:Cache.Entry()
                        // A null response would throw here, and neither catch below covers a
                        // NullPointerException.
                        entry.data = response!!.data
                        entry.softTtl = softExpire
                        entry.ttl = ttl
                        var headerValue: String? = response.headers.get("Date")
                        if (headerValue != null) {
                            // The server date and Last-Modified are kept in the entry, so later
                            // revalidation of the cached copy has them.
                            entry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue)
                        }
                        headerValue = response.headers.get("Last-Modified")
                        if (headerValue != null) {
                            entry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue)
                        }
                        entry.responseHeaders = response.headers
                        // The charset comes from the Content-Type header, defaulting to UTF-8.
                        // Null data yields an empty string, which JSONObject rejects, so it ends
                        // as a ParseError.
                        val jsonString = String(response.data
                                ?:ByteArray(0), Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
                        // Returning the entry with the parsed body is what makes the queue store
                        // it under the lifetimes set above.
                        return Response.success(JSONObject(jsonString), entry)
                    } catch (e: UnsupportedEncodingException) {
                        return Response.error(ParseError(e))
                    } catch (je: JSONException) {
                        return Response.error(ParseError(je))
                    }
                }
            }
            // 9000 ms initial timeout, with Volley's default retry count and backoff multiplier.
            faqsreq.retryPolicy = DefaultRetryPolicy(9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            // Groups the request under this tag, which a cancelAll("FAQFragment") on the queue
            // would match.
            faqsreq.tag = "FAQFragment"
            SupplyApply.getInstance().addToRequestQueue(faqsreq)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The safe calls leave the menu untouched when an item is absent.
        menu.findItem(R.id.nav_search)?.isVisible = false
        menu.findItem(R.id.nav_scan)?.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }
}
