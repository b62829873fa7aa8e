/*
 * Sets up app-wide networking and state when the process starts, and sends two POST requests
 * through it. onCreate records the instance, turns on vector-drawable compat, initialises
 * preferences and installs a cookie manager that accepts all cookies. A single Volley queue is
 * built on first use, and an image loader with a small in-memory bitmap cache shares that queue.
 * Requests go through addToRequestQueue, which tags them so cancelPendingRequests can drop them by
 * tag. The queue reads mInstance, so it must not be touched before onCreate has run.
 */
package com.dravitec.supplyapply

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.util.LruCache

import androidx.appcompat.app.AppCompatDelegate

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

import org.json.JSONException
import org.json.JSONObject

class SupplyApply : Application() {
    val TAG = SupplyApply::class.java.simpleName

    companion object{
        /**
         * Being lateinit, reading this before onCreate assigns it throws
         * UninitializedPropertyAccessException.
         */
        @Volatile lateinit var mInstance  : SupplyApply
        @Volatile private var INSTANCE : SupplyApply?=null

        fun getAppContext() : Context{
            return mInstance.applicationContext
        }

        /**
         * Java callers see this as instanceOf(), which avoids a clash with the getInstance()
         * getter generated for the instance property.
         */
        @JvmName("instanceOf") fun getInstance(): SupplyApply = instance

        val instance : SupplyApply
            get() {
                // Double-checked locking: the first read takes no lock, and the second read
                // happens under the companion object's lock.
                return INSTANCE ?: synchronized(this){
                    INSTANCE ?: SupplyApply().also { INSTANCE = it }
                }
            }
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this
        INSTANCE = this
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        SupplyApplyPref.InitSupplyApplyPref(getApplicationContext())
        // Installs a process-wide cookie store for java.net connections, and ACCEPT_ALL keeps
        // cookies from any domain.
        CookieHandler.setDefault(CookieManager(null,CookiePolicy.ACCEPT_ALL))
    }

    /**
     * lazy builds the queue once, on first access, and uses synchronized initialisation by
     * default.
     */
    val requestQueue : RequestQueue by lazy {
        Volley.newRequestQueue(getAppContext())
    }

    val imageLoader : ImageLoader by lazy {
        ImageLoader(requestQueue,object : ImageLoader.ImageCache{
            // sizeOf is not overridden, so the limit counts entries: at most 20 bitmaps are kept,
            // and the least recently used one is evicted first.
            private val cache = LruCache<String,Bitmap>(20)
            // Returns null on a cache miss so the loader fetches the image
            override fun getBitmap(url: String): Bitmap? {
                return cache[url]
            }

            override fun putBitmap(url: String, bitmap: Bitmap) {
                cache.put(url,bitmap)
            }
        })
    }

    fun <T>addToRequestQueue(req : Request<T>,tag : String){
        // An empty tag falls back to the class name, so addToRequestQueue(req, "") tags req with
        // "SupplyApply".
        req.tag = if (TextUtils.isEmpty(tag))TAG else tag
        requestQueue.add(req)
    }

    fun <T>addToRequestQueue(req : Request<T>){
        req.tag = TAG
        requestQueue.add(req)
    }

    /**
     * Cancels every queued or in-flight request carrying this tag, and the cancelled requests get
     * no response callback.
     */
    fun cancelPendingRequests(tag : Any){
        requestQueue.cancelAll(tag)
    }

    fun searchAutocomplete(query : String,listener: Response.Listener<String>,errorListener: Response.ErrorListener){
        val strReq : StringRequest = object : StringRequest(Request.Method.POST,
                Config.END_POINTS+"search/autocomplete",listener,errorListener){
            // Volley sends these params as a form-encoded POST body.
            override fun getParams(): MutableMap<String, String> {
                val params:MutableMap<String,String> = HashMap()
                params["filter_name"] = query
                return params
            }
        }
        instance.addToRequestQueue(strReq)
    }

    fun SIGNOUTSupplyApply() {
        // Without a stored token no request is sent, and the user only sees a toast.
        if (SupplyApplyPref.GETFCMTOKEN() != null) {
            val fcmToken = SupplyApplyPref.GETFCMTOKEN()
            val stringRequest: StringRequest = object : StringRequest(
                Request.Method.POST, Config.END_POINTS + "customer/logout",
                Response.Listener { response ->
                    try {
                        Log.d(TAG, "logout response: $response")

                        val objresponse = JSONObject(response)
                        // Android's getString turns a JSON boolean into text, so both true and
                        // "true" match, while a missing key throws the JSONException caught below.
                        val success = objresponse.getString("success")

                        if (success == "true") {
                            // Preferences are cleared only on a success reply, and a parse failure
                            // or network error leaves them intact.
                            SupplyApplyPref.SHAREDPREF_Clear()
                        }
                    } catch (e: JSONException) {
                        Log.d(TAG, "logout exception:")
                    }
                }, Response.ErrorListener { error -> Log.d(TAG, error.message.toString()) }) {
                override fun getParams(): MutableMap<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    params["fcm_token"] = fcmToken!!
                    return params
                }
            }
            // Each attempt starts with a 9000 ms timeout; with the default multiplier of 1 a retry
            // waits 18000 ms.
            stringRequest.retryPolicy = DefaultRetryPolicy(
                9000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            // addToRequestQueue sets this same tag again, so cancelPendingRequests("Setting")
            // drops this request.
            stringRequest.tag = "Setting"

            instance.addToRequestQueue(stringRequest, "Setting")

        } else {
            RootUtil.ABHIToast("Device token found null! Please try again..")
        }
    }

}
