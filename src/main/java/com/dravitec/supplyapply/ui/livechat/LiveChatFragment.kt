/*
 * Shows a live chat page in a WebView after asking the backend, through a Volley POST, for the
 * chat address linked to the stored user id. onViewCreated sets up the WebView and its clients,
 * then calls ChatApi. Its response either loads the returned URL or hides the WebView and puts the
 * server's message in the text view, written into the view model's LiveData and observed back onto
 * the screen. showProgress fades the loading view in or out. It is called from the request
 * callbacks and from the page events, so the spinner covers both the request and the page load.
 */
package com.dravitec.supplyapply.ui.livechat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref

import org.json.JSONException
import org.json.JSONObject

class LiveChatFragment : Fragment() {

    companion object {
        fun newInstance() = LiveChatFragment()
    }

    private lateinit var viewModel: LiveChatViewModel

    private lateinit var chatview: WebView
    /**
     * Assigned in onViewCreated before ChatApi runs; the request callbacks dereference it with !!.
     */
    private var txt_livechat: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.live_chat_fragment, container, false)
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        // The view model must exist before ChatApi, because every response path writes to
        // viewModel._text.
        viewModel = ViewModelProvider(this).get(LiveChatViewModel::class.java)
        chatview = root.findViewById(R.id.livechat_webview)
        txt_livechat = root.findViewById(R.id.txt_livechat)
        viewModel.text.observe(viewLifecycleOwner, Observer {
            txt_livechat!!.setText(it)
        })
        // Lets the chat page run scripts, use DOM storage, file access and geolocation, and open
        // windows from script; zoom controls stay hidden.
        chatview.getSettings().setJavaScriptEnabled(true)
        chatview.getSettings().setLoadWithOverviewMode(true)
        chatview.getSettings().setDomStorageEnabled(true)
        chatview.getSettings().setAllowFileAccess(true)
        chatview.getSettings().setGeolocationEnabled(true)
        chatview.getSettings().setBuiltInZoomControls(false)
        chatview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)

        // On API 21 and later, HTTP content inside an HTTPS page is blocked and the view uses a
        // hardware layer; older versions draw in a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            chatview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            chatview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        } else {

            chatview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }


        // Passing true also drops disk-cached files, so each visit fetches the chat page again;
        // onDestroyView clears it once more.
        chatview.clearCache(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Web content debugging is turned on only when the app's flags include
            // FLAG_DEBUGGABLE; otherwise the and-mask gives 0 and debugging is off.
            WebView.setWebContentsDebuggingEnabled(0 != (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE));
        }

        chatview.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Every page start, including navigation inside the chat, shows the loading view
                // again.
                showProgress(true, root)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)

                // Only fades the loading view out while it is still VISIBLE, so a finish event
                // after it is already hidden does not restart the animation.
                if (root.findViewById<View>(R.id.livechatloading).visibility == (View.VISIBLE)) {
                    showProgress(false, root)
                }

            }


            // Hides the loading view on in-page navigation; returning the base result lets the
            // WebView load the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

                if (root.findViewById<View>(R.id.livechatloading).visibility == (View.VISIBLE)) {
                    showProgress(false, root)
                }
                return super.shouldOverrideUrlLoading(view, request)


            }


        }
        chatview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress is only logged and does not drive the loading view.
                Log.v("chat", "Chat Progress: $newProgress")

            }
        }

        // Any exception from ChatApi, or from casting the host activity to DynamicToolbar, is
        // printed and swallowed, so the screen stays up.
        try {
            ChatApi(root)
            (activity as DynamicToolbar).updateStatusBarColor("", true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun ChatApi(view: View) {

        showProgress(true, view);
        // Without a stored user id, no request is sent: a toast is shown, the spinner is hidden
        // and the method returns.
        if (SupplyApplyPref.GETUSERID() != null) {


            // Config.custid is shared state; getParams reads it later, when Volley builds the
            // request body.
            Config.custid = SupplyApplyPref.GETUSERID()
        } else {


            RootUtil.ABHIToast("Something wrong---- customer id not found")
            showProgress(false, view)
            return
        }

        // Expects a JSON body with a boolean "success" and a "message", plus "livechat_api" (the
        // page URL) when success is true.
        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST,
            "${Config.END_POINTS}account/livechat", Response.Listener
            { response ->

                try {
                    Log.d("chat api", "Chat api response: $response")
                    val json = JSONObject(response)
                    // A missing or non-boolean "success" throws JSONException and falls into the
                    // error branch below.
                    val success = json.getBoolean("success")


                    if (success) {


                        // For example, {"success":true,...} shows the WebView, loads the URL and
                        // hides the text view; the message still goes into the LiveData.
                        chatview.visibility = View.VISIBLE
                        chatview.loadUrl(json.getString("livechat_api"))


                        txt_livechat!!.visibility = View.GONE
                        viewModel._text.value = json.getString("message")

                    } else {
                        // On a false "success", the message appears both as a toast and in the
                        // visible text view.
                        chatview.visibility = View.GONE
                        RootUtil.ABHIToast(json.getString("message"))
                        txt_livechat!!.visibility = View.VISIBLE
                        viewModel._text.value = json.getString("message")

                    }
                    showProgress(false, view);
                } catch (e: JsonParseException) {

                    chatview.visibility = View.GONE
                    txt_livechat!!.visibility = View.VISIBLE
                    viewModel._text.value = e.localizedMessage
                    showProgress(false, view);


                } catch (e: JSONException) {
                    chatview.visibility = View.GONE
                    txt_livechat!!.visibility = View.VISIBLE
                    viewModel._text.value = e.localizedMessage
                    showProgress(false, view);

                }
            }, Response.ErrorListener { error ->

                chatview.visibility = View.GONE
                // Volley failures, such as no connection, a timeout or an error status, hide the
                // WebView and show the error's message.
                txt_livechat!!.visibility = View.VISIBLE
                viewModel._text.value = error.message
                showProgress(false, view);


            }) {
            // Sent as form parameters; the !! relies on the user-id check that ran before the
            // request was queued.
            override fun getParams(): Map<String, String> {

                val map: MutableMap<String, String> = HashMap()
                map["customer_id"] = Config.custid!!

                return map
            }
        }



        // Runs on the app's shared request queue; Volley delivers these callbacks on the main
        // thread, so the views can be changed directly.
        SupplyApply.instance.addToRequestQueue(stringRequest)
    }


    /**
     * On API 21 and later, alpha animates to 1 or 0 over 200 ms and visibility is set when the
     * animation ends; older versions switch visibility at once.
     */
    private fun showProgress(show: Boolean, view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById<View>(R.id.livechatloading)
                .animate()
                .setDuration(200)
                .alpha((if (show) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.findViewById<View>(R.id.livechatloading)
                            .visibility = (if (show) View.VISIBLE else View.GONE)
                    }
                })
        } else {
            view.findViewById<View>(R.id.livechatloading)
                .visibility = (if (show) View.VISIBLE else View.GONE)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the WebView cache again when the view is torn down.
        chatview.clearCache(true)
    }


}
