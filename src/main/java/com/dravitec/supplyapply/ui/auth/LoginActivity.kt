/*
 * Shows a login form, checks the email and password fields as the user types, and on the login
 * button or the keyboard Done action posts the credentials with a stored FCM token to the
 * customer/login endpoint through the app's shared Volley queue. The response's success flag and
 * its license_upload and license_verify booleans decide whether the session is saved to
 * SupplyApplyPref and the user goes to Home, to UploadLicense, or only sees a toast. showProgress
 * swaps the form for a loading view when a sign-in starts, and swaps back when a response or error
 * arrives or when no FCM token is stored.
 */
package com.dravitec.supplyapply.ui.auth

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the click listener for the sign-up, login, reset-password and close views, which
 * onCreate wires to it.
 */
class LoginActivity : AppCompatActivity(), View.OnClickListener {

    override fun onClick(v: View?) {
        // A null view or an unlisted id matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.goresetpass -> {
                val intent = Intent(this, ForgotPass::class.java)
                val options = ActivityOptions.makeSceneTransitionAnimation(this)
                this.startActivity(intent, options.toBundle())
            }
            R.id.login -> {
                try {
                    // Only the first empty field gets an error per tap; the error stays until that
                    // field's text watcher clears it on the next edit.
                    when {
                        TextUtils.isEmpty(username.text!!.toString()) -> inputusername.error = "Can't be empty"
                        TextUtils.isEmpty(password.text!!.toString()) -> inputuserpass.error = "Can't be empty"
                        else -> SPMobileSignIn(username.text!!.toString(), password.text!!.toString())
                    }
                } catch (e:Exception) {
                    // A null text reaching the !! calls throws here and is only printed, so no
                    // request is sent.
                    e.printStackTrace()
                }
            }
            R.id.gosignup -> {
                val intent = Intent(this, SignUp::class.java)
                val options = ActivityOptions.makeSceneTransitionAnimation(this)
                this.startActivity(intent, options.toBundle())
            }

            R.id.closelogin -> supportFinishAfterTransition()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        gosignup.setOnClickListener(this)
        login.setOnClickListener(this)
        goresetpass.setOnClickListener(this)

        // This watcher only sets or clears the error hint and never touches the login button, so a
        // malformed email can still be submitted.
        username.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                when {
                    TextUtils.isEmpty(s.toString()) -> inputusername.error = null
                    // Text is checked against Config.emailPattern on every edit; an empty field
                    // clears the error rather than showing one.
                    s.toString().matches(Config.emailPattern.toRegex()) -> inputusername.error = null
                    else -> inputusername.error = "enter full email address with @"
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })

        password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The button is disabled for 1 to 7 characters and enabled for 0 or 8+; for
                // example "abc" has length 3, shows "min length is 8" and disables login, while an
                // empty field re-enables it so the empty check in onClick can report it.
                when {
                    TextUtils.isEmpty(s.toString()) -> {
                        inputuserpass.error = null
                        login.isEnabled = true
                    }
                    s.toString().length < 8 -> {
                        inputuserpass.error = "min length is 8"
                        login.isEnabled = false
                    }
                    else -> {
                        inputuserpass.error = null
                        login.isEnabled = true
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        password.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Runs the same empty-field check and sign-in as the login button when the
                // keyboard's Done action fires.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        when {
                            TextUtils.isEmpty(username.text!!.toString()) -> inputusername.error = "Can't be empty"
                            TextUtils.isEmpty(password.text!!.toString()) -> inputuserpass.error = "Can't be empty"
                            else -> SPMobileSignIn(username.text!!.toString(), password.text!!.toString())
                        }
                    } catch (e:Exception) {
                        e.printStackTrace()
                    }
                }
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // Done handling still happens.
                return false
            }
        })

        closelogin.setOnClickListener(this)
    }

    /**
     * Starts one asynchronous sign-in; it returns right after queuing the request, and the
     * listeners below run when the server answers or Volley gives up.
     */
    private fun SPMobileSignIn(useremail: String, userpass: String) {
        showProgress(true)
        var fcmToken: String? = null
        // Without a stored FCM token no request is made: the progress view is hidden again and the
        // user is asked to retry.
        if (SupplyApplyPref.GETFCMTOKEN() != null) {
            fcmToken = SupplyApplyPref.GETFCMTOKEN()
        } else {
            showProgress(false)
            RootUtil.ABHIToast("Please try again")
            return
        }
        // The anonymous StringRequest sends its body as form fields taken from getParams below.
        val mPostRequest = object : StringRequest(Request.Method.POST, Config.END_POINTS + "customer/login",
                Response.Listener { response ->
                    Log.d("Login", "Login response received")
                    try {
                        // The progress view is hidden before parsing, so the form comes back even
                        // if the JSON is malformed.
                        showProgress(false)
                        val resobj = JSONObject(response)
                        // The flag is read with getString, so a JSON boolean true also compares
                        // equal to the string "true".
                        val ressuccess = resobj.getString("success")
                        if (ressuccess == "true") {
                            val jresponse = resobj.getJSONObject("data")
                            // app_token is read before the customer check; if it is missing,
                            // getString throws and the catch below shows the exception message.
                            val app_token = jresponse.getString("app_token")
                            if (jresponse.has("customer") && !jresponse.isNull("customer")) {
                                val jcustomer = jresponse.getJSONObject("customer")

                                // The session values are stored whenever a customer object is
                                // present, before the license checks, so they are kept even when
                                // the user is sent to upload a license.
                                SupplyApplyPref.PUTAPPTOKEN(app_token)
                                SupplyApplyPref.PUTUSERID(jcustomer.getString("customer_id"))
                                SupplyApplyPref.PUTUSERNAME(jcustomer.getString("first_name"))
                                SupplyApplyPref.PUTUSEREMAIL(useremail)
                                SupplyApplyPref.PUTUSERPHONE(jcustomer.getString("telephone"))
                                SupplyApplyPref.PUTJSONCOOKIEE(jresponse.getString("cookie_id"))
                                // Both license flags are read from the top-level object, not from
                                // data; only upload true and verify true lead to Home.
                                if (resobj.getBoolean("license_upload")) {
                                    if (resobj.getBoolean("license_verify")) {
                                        RootUtil.ABHIToast(resobj.getString("message"))
                                        // Both branches open Home; the else branch first records
                                        // the signed-in status in preferences.
                                        if (SupplyApplyPref.GETSIGNIN_STATUS()) {
                                            val intent = Intent(this@LoginActivity, Home::class.java)
                                            val options = ActivityOptions.makeSceneTransitionAnimation(this@LoginActivity)
                                            this@LoginActivity.startActivity(intent, options.toBundle())
                                            // Finishing after the transition removes this screen,
                                            // so Back from Home does not return to login.
                                            this@LoginActivity.finishAfterTransition()
                                        } else {
                                            SupplyApplyPref.PUTSIGNIN_STATUS()
                                            val intent = Intent(this@LoginActivity, Home::class.java)
                                            val options = ActivityOptions.makeSceneTransitionAnimation(this@LoginActivity)
                                            this@LoginActivity.startActivity(intent, options.toBundle())
                                            this@LoginActivity.finishAfterTransition()
                                        }
                                    } else {
                                        // License uploaded but not yet verified: the server
                                        // message is shown and the user stays on this screen.
                                        RootUtil.ABHIToast(resobj.getString("message"))
                                    }
                                } else {
                                    RootUtil.ABHIToast(resobj.getString("message"))
                                    RootUtil.ABHIToast("License Upload initiated...")
                                    // The customer id is kept in the shared Config.custid and also
                                    // passed as the "userid" extra; this activity is not finished,
                                    // so Back returns here.
                                    Config.custid = jcustomer.getString("customer_id")
                                    val intent = Intent(this@LoginActivity, UploadLicense::class.java)
                                    intent.putExtra("userid", Config.custid!!)
                                    this@LoginActivity.startActivity(intent)
                                }
                            } else {
                                // If the key is absent instead of null, getString throws and the
                                // catch shows the JSON error instead.
                                RootUtil.ABHIToast("Customer object is null or empty: " + jresponse.getString("customer"))
                            }
                        } else {
                            RootUtil.ABHIToast(resobj.getString("message"))
                        }

                    } catch (e: JSONException) {
                        // Covers malformed bodies and any missing key read with getString or
                        // getBoolean in the branches above.
                        RootUtil.ABHIToast(e.localizedMessage)
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            showProgress(false)
            var message: String? = null
            // Each Volley error subclass gets its own message; any other type leaves message null,
            // and that null is what the toast receives.
            when (error) {
                is NetworkError -> message = "Cannot connect to Internet...Please check your connection!"
                is ServerError -> message = "The server could not be found. Please try again after some time!!"
                is AuthFailureError -> message = "Cannot connect to Internet...Please check your connection!"
                is ParseError -> message = "Parsing error! Please try again after some time!!"
                is TimeoutError -> message = "Connection TimeOut! Please check your internet connection."
                else -> {
                }
            }
            RootUtil.ABHIToast(message)
        }) {
            // Builds the form body; Volley calls this when it encodes the request, and fcmToken
            // was set from the preference check above.
            override fun getParams(): Map<String, String> {
                val userparams = HashMap<String, String>()
                userparams["email"] = useremail
                userparams["password"] = userpass
                userparams["fcm_token"] = fcmToken!!
                userparams["device_type"] = "Android"
                return userparams
            }
        }
        // Volley adds the current timeout times the multiplier on each retry, so with 1.0 the 9000
        // ms timeout becomes 18000 ms on the first retry, repeated up to the default retry count.
        mPostRequest.retryPolicy = DefaultRetryPolicy(9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f)
        SupplyApply.getInstance().addToRequestQueue(mPostRequest)
        // The keyboard is hidden through the focused view's window token, then again through
        // RootUtil with the password field.
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
        RootUtil.hideKeyboard(password)
    }

    /**
     * Pass true when a request starts and false when it ends; the form and the loading view are
     * always set to opposite visibilities.
     */
    private fun showProgress(show: Boolean) {
        // On API 21 and above the views also fade their alpha between 0 and 1 over the system
        // short animation time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

            // Visibility is set at once, and the end listener applies the same value again when
            // the fade finishes.
            loginconstraint.visibility = if (show) View.GONE else View.VISIBLE
            loginconstraint.animate().setDuration(shortAnimTime.toLong()).alpha(
                    (if (show) 0 else 1).toFloat()).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    loginconstraint.visibility = if (show) View.GONE else View.VISIBLE
                }
            })

            loginloading.visibility = if (show) View.VISIBLE else View.GONE
            loginloading.animate().setDuration(shortAnimTime.toLong()).alpha(
                            (if (show) 1 else 0).toFloat()).setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            loginloading.visibility = if (show) View.VISIBLE else View.GONE
                        }
                    })
        } else {
            // Below API 21 the two views are swapped with no animation.
            loginloading.visibility = if (show) View.VISIBLE else View.GONE
            loginconstraint.visibility = if (show) View.GONE else View.VISIBLE
        }
    }
}
