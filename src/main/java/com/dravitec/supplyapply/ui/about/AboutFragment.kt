/*
 * Shows the store's about-us screen: onCreateView sends a Volley GET to Config.END_POINTS plus
 * "information/aboutus", and on success fills the contact text views and replaces the default lat
 * and long. onViewCreated starts the MapView, and onMapReady puts a marker at the current lat and
 * long. The network response and the map callback can finish in either order, so the response
 * listener redraws the map when mMap already exists. The aboutusModel fields, lat and long are
 * shared by the response listener, the map callbacks and the social-icon clicks. Each social icon
 * opens its link in a custom tab.
 */
package com.dravitec.supplyapply.ui.about

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.android.volley.AuthFailureError
import com.android.volley.Cache
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.AboutUsModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.ABHIWeb
import com.dravitec.supplyapply.stuff.RootUtil

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

import org.json.JSONException
import org.json.JSONObject

class AboutFragment : Fragment(), View.OnClickListener, OnMapReadyCallback {
    /**
     * Default map coordinates, used until a successful response overwrites them; onMapReady and
     * the Street View click read these fields directly.
     */
    private var lat = 28.6990
    private var long = 77.1387
    /**
     * Assigned only when the raw success flag is true and Gson parsing succeeds, so onClick checks
     * isInitialized before reading it.
     */
    private lateinit var aboutusModel: AboutUsModel

    private lateinit var mapView: MapView
    /**
     * Set in onMapReady; the response listener checks isInitialized before redrawing, because the
     * map may not be ready when the data arrives.
     */
    private lateinit var mMap: GoogleMap
    private lateinit var viewModel: AboutViewModel

    companion object {
        /**
         * Takes no arguments, so every instance starts from the same default coordinates.
         */
        fun newInstance() = AboutFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onPrepareOptionsMenu is called for this fragment, which hides the search and
        // scan items.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val aboutus_view = inflater.inflate(R.layout.about_fragment, container, false)
        // Scoped to this fragment; its _text receives the server message or an error text on each
        // outcome of the request.
        viewModel = ViewModelProvider(this).get(AboutViewModel::class.java)

        try {
            // The content is hidden and the loading view shown before the request is queued; every
            // listener path below calls showProgress(false) to reverse this.
            showProgress(true, aboutus_view)
            // region VOLLEY JSON OBJECT REQUEST
            val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(
                    Method.GET, Config.END_POINTS + "information/aboutus", null,
                    Response.Listener<JSONObject> { response ->
                        try {
                            Log.d("abhikr", "About us :$response")
                            // The raw JSON success flag picks the branch; when it is false, only
                            // the message is set and txt_aboutus is made visible, and the text
                            // fields and coordinates stay as they were.
                            if (response.getBoolean("success")) {
                                val gson = GsonBuilder().serializeNulls().create();
                                // Gson maps the whole response body onto AboutUsModel;
                                // serializeNulls affects only serialization, not this parse.
                                aboutusModel = gson.fromJson(response.toString(), AboutUsModel::class.java)
                                // The parsed model's own success flag gates only the HTML
                                // description; the contact fields below are filled either way.
                                if (aboutusModel.success) {

                                    aboutus_view.findViewById<TextView>(R.id.aboutusdesc).setText(RootUtil.fromHtml(aboutusModel.description))
                                }
                                aboutus_view.findViewById<TextView>(R.id.teldata).setText(aboutusModel.storeTelephone)
                                aboutus_view.findViewById<TextView>(R.id.addressdata).setText(aboutusModel.storeAddress)
                                aboutus_view.findViewById<TextView>(R.id.aboutusemaildata).setText(aboutusModel.storeEmail)
                                // An empty or null mobile number is written as an empty string.
                                if (!TextUtils.isEmpty(aboutusModel.storeMobile)) {
                                    aboutus_view.findViewById<TextView>(R.id.aboutusphonedata).setText(aboutusModel.storeMobile)
                                } else {
                                    aboutus_view.findViewById<TextView>(R.id.aboutusphonedata).setText("")
                                }
                                aboutus_view.findViewById<TextView>(R.id.aboutusfaxdata).setText(aboutusModel.storeFax)

                                // On success the message is stored but txt_aboutus is hidden, so
                                // that view shows text only on the failure paths.
                                viewModel._text.setValue(response.getString("message"))
                                aboutus_view.findViewById<TextView>(R.id.txt_aboutus).visibility = View.GONE
                                // These values replace the defaults set above. onMapReady reads
                                // lat and long when it runs, so a map that became ready before
                                // this response is set up again on the fetched point. The Street
                                // View click reads them at click time and so gets the fetched point.
                                lat = aboutusModel.storeLat.toDouble()
                                long = aboutusModel.storeLong.toDouble()
                                // clear() removes the marker drawn at the old point before
                                // onMapReady adds one at the new point; isAdded skips the redraw
                                // once the fragment has left its activity.
                                if (this::mMap.isInitialized && isAdded) { mMap.clear(); onMapReady(mMap) }
                            } else {
                                viewModel._text.setValue(response.getString("message"))
                                aboutus_view.findViewById<TextView>(R.id.txt_aboutus).visibility = View.VISIBLE
                            }
                        } catch (e: JsonParseException) {
                            // Both parse exception types show the exception message in the same
                            // view used for a server-side failure.
                            viewModel._text.setValue(e.localizedMessage)
                            aboutus_view.findViewById<TextView>(R.id.txt_aboutus).visibility = View.VISIBLE
                        } catch (e: JSONException) {
                            viewModel._text.setValue(e.localizedMessage)
                            aboutus_view.findViewById<TextView>(R.id.txt_aboutus).visibility = View.VISIBLE
                        }
                        // Runs after the success branch, the failure branch and either caught
                        // parse exception.
                        showProgress(false, aboutus_view)
                    }, Response.ErrorListener { error ->

                var errorMesg: String? = null
                // Error types not listed here, such as a plain VolleyError, leave errorMesg null,
                // and null is then posted to _text; AuthFailureError reuses the network text.
                when (error) {
                    is NetworkError -> {
                        errorMesg = "Cannot connect to Internet...Please check your connection!"
                    }
                    is ServerError -> {
                        errorMesg = "The server could not be found. Please try again after some time!!"
                    }
                    is AuthFailureError -> {
                        errorMesg = "Cannot connect to Internet...Please check your connection!"
                    }
                    is ParseError -> {
                        errorMesg = "Parsing error! Please try again after some time!!"
                    }
                    is TimeoutError -> {
                        errorMesg = "Connection TimeOut! Please check your internet connection."
                    }
                }
                viewModel._text.setValue(errorMesg)
                aboutus_view.findViewById<TextView>(R.id.txt_aboutus).visibility = View.VISIBLE
                showProgress(false, aboutus_view)
            }) {
                // Overrides parsing so the response is cached for fixed times rather than only by
                // server headers. For example, a response parsed at now = 1,000,000 ms gets
                // softTtl 1,180,000 and ttl 87,400,000, so Volley serves it from cache alone for
                // three minutes, then serves it and refreshes in the background until 24 hours,
                // then fetches it again.
                override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {
                    try {
                        var cacheEntry = HttpHeaderParser.parseCacheHeaders(response)
                        // parseCacheHeaders returns null when the headers forbid caching, such as
                        // no-cache; a new entry is created so the response is cached anyway.
                        if (cacheEntry == null) {
                            cacheEntry = Cache.Entry()
                        }
                        val cacheHitButRefreshed: Long = 3 * 60 * 1000 // in 3 minutes cache will be hit, but also refreshed on background
                        val cacheExpired: Long = 24 * 60 * 60 * 1000 // in 24 hours this cache entry expires completely
                        val now = System.currentTimeMillis()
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
                        // The charset comes from the Content-Type header, defaulting to UTF-8; a
                        // null body becomes an empty string, which JSONObject rejects with a
                        // JSONException that is returned as a ParseError.
                        val jsonString = String(response.data
                                ?: ByteArray(0), Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
                        return Response.success(JSONObject(jsonString), cacheEntry)
                    } catch (e: UnsupportedEncodingException) {
                        return Response.error(ParseError(e))
                    } catch (e: JSONException) {
                        return Response.error(ParseError(e))
                    }
                }
            }
            // Adding request to request queue
            jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                    9000,
                    1,
                    1.0f
            )
            // The policy above sets a 9000 ms first timeout and one retry; with multiplier 1.0,
            // Volley adds 9000 × 1.0, so the retry waits 18000 ms, about 27 seconds in all before
            // the error listener runs. The tag lets the queue cancel requests by this name.
            jsonObjectRequest.tag = "CatFragment"
            // The request goes to the queue reached through SupplyApply.getInstance(); the
            // listeners run later on the main thread, after this view has been returned.
            SupplyApply.getInstance().addToRequestQueue(jsonObjectRequest)
            // // END - VOLLEY JSON OBJECT REQUEST
        } catch (e: Exception) {
            e.localizedMessage
        }


        // All five icons share this fragment's onClick, which tells them apart by view id.
        aboutus_view.findViewById<ImageView>(R.id.abfacebook).setOnClickListener(this)
        aboutus_view.findViewById<ImageView>(R.id.abinstagram).setOnClickListener(this)
        aboutus_view.findViewById<ImageView>(R.id.abwhatsapp).setOnClickListener(this)
        aboutus_view.findViewById<ImageView>(R.id.abmessanger).setOnClickListener(this)
        aboutus_view.findViewById<ImageView>(R.id.abchat).setOnClickListener(this)

        return aboutus_view
    }

    /**
     * On Lollipop and above, show = true sets the container to GONE and fades its alpha to 0,
     * while the loading view becomes VISIBLE and fades to 1 over 200 ms; show = false does the
     * reverse. Older versions only toggle visibility.
     */
    private fun showProgress(show: Boolean, aboutusview: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The container's visibility is set here, and its onAnimationEnd listener applies the
            // same state once the fade ends.
            aboutusview.findViewById<ConstraintLayout>(R.id.aboutuscontainer).visibility = if (show) View.GONE else View.VISIBLE
            aboutusview.findViewById<ConstraintLayout>(R.id.aboutuscontainer).animate().setDuration(
                    200L
            ).alpha(
                    (if (show) 0 else 1).toFloat()
            ).setListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(
                                animation: Animator
                        ) {
                            aboutusview.findViewById<ConstraintLayout>(R.id.aboutuscontainer).visibility = if (show) View.GONE else View.VISIBLE
                        }
                    })
            aboutusview.findViewById<View>(R.id.aboutusloading).visibility = if (show) View.VISIBLE else View.GONE
            aboutusview.findViewById<View>(R.id.aboutusloading).animate().setDuration(
                    200L
            ).alpha(
                    (if (show) 1 else 0).toFloat()
            ).setListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(
                                animation: Animator
                        ) {
                            aboutusview.findViewById<View>(R.id.aboutusloading).visibility = if (show) View.VISIBLE else View.GONE
                        }
                    })
        } else {
            aboutusview.findViewById<View>(R.id.aboutusloading).visibility = if (show) View.VISIBLE else View.GONE
            aboutusview.findViewById<ConstraintLayout>(R.id.aboutuscontainer).visibility = if (show) View.GONE else View.VISIBLE
        }
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The MapView must get onCreate before getMapAsync, and it restores its own state from the
        // bundle; onMapReady then runs once the map is available, which may be before or after the
        // network response.
        mapView = view.findViewById(R.id.mapview)
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(this)

    }

    override fun onClick(view: View?) {
        // Store details are not loaded yet (request pending or failed)
        if (!this::aboutusModel.isInitialized) return
        val id = view?.id

        when (id) {
            R.id.abfacebook -> {
                // success is passed so a link opens only when the parsed model reported success.
                openSocialLink(aboutusModel.success, aboutusModel.facebookUrl)
            }
            R.id.abwhatsapp -> {
                openSocialLink(aboutusModel.success, aboutusModel.whatsapp)
            }
            R.id.abinstagram -> {
                openSocialLink(aboutusModel.success, aboutusModel.instagramUrl)
            }
            R.id.abmessanger -> {
                openSocialLink(aboutusModel.success, aboutusModel.messenger)
            }
            // The chat icon opens the same messenger value as the messenger icon.
            R.id.abchat -> {
                openSocialLink(aboutusModel.success, aboutusModel.messenger)
            }
        }
    }

    fun openSocialLink(success: Boolean, url: String) {

        try {

            if (success && URLUtil.isValidUrl(url)) {
                val helper = ABHIWeb(requireContext())
                helper.redirectUsingCustomTab(url)       // OPENING URL IN CUSTOM TAB
            } else {
                RootUtil.ABHIToast("Social url found empty or not valid! $url")
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // Runs once after getMapAsync and may run again from the response listener with the same
        // map after clear(), so it only adds the marker, moves the camera and sets the click
        // listener.
        mMap = googleMap!!
        try {
            MapsInitializer.initialize(activity)
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        }
        val storeLocation = LatLng(lat, long)
        val icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)
        // A green default marker, titled with the app name, is placed at the current lat and long.
        mMap.addMarker(
                MarkerOptions()
                        .position(storeLocation)
                        .title(getString(R.string.app_name))
                        .icon(icon)
        )
        // Zoom level 10 shows the wider area around the store; animateCamera moves there smoothly
        // instead of jumping.
        val update = CameraUpdateFactory.newLatLngZoom(storeLocation, 10f)
        mMap.animateCamera(update)

        // The tapped point is ignored, and Street View opens at the stored coordinates; setPackage
        // limits the intent to the Google Maps app.
        mMap.setOnMapClickListener { point ->
            // Opens Street View at the store location in Google Maps
            val gmmIntentUri = Uri.parse("google.streetview:cbll=$lat,$long")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            startActivity(mapIntent)
        }
    }

    override fun onResume() {
        // Forwarded so the MapView resumes drawing along with the fragment.
        mapView.onResume()
        super.onResume()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Either item may be absent from the host menu, so the safe calls skip any that findItem
        // returns as null.
        val searchItem = menu.findItem(R.id.nav_search)
        searchItem?.isVisible = false
        val scanItem = menu.findItem(R.id.nav_scan)
        scanItem?.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the MapView's resources when the fragment itself is destroyed.
        mapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Passes the low-memory signal on so the MapView can free cached map data.
        mapView.onLowMemory()
    }


}
