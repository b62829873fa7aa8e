/*
 * Drives a sign-up screen: one click handler serves the buttons, checkboxes and link, and text
 * watchers show inline errors while the user types. The submit button starts disabled and is
 * enabled by the confirm-password watcher once that field passes its length check and equals the
 * password. On submit, the click handler checks each field in order, then the two checkboxes and
 * password equality, before SPSignUp posts the registration form through the shared request queue.
 * A successful reply is stored in SupplyApplyPref and Config.custid, then UploadLicense opens;
 * showProgress swaps the form for a spinner while the request is in flight.
 */
package com.dravitec.supplyapply.ui.auth

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.ABHIWeb
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import org.json.JSONException
import org.json.JSONObject

/**
 * Activity that is its own View.OnClickListener, so every clickable view registered in onCreate is
 * routed through onClick by view id.
 */
class SignUp : AppCompatActivity(), View.OnClickListener {

    /**
     * Created in onCreate before any listener is attached, so it is ready by the time the privacy
     * link can be clicked.
     */
    private lateinit var abhiWeb: ABHIWeb
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; only a second press
     * inside that window leaves the screen.
     */
    private var doubleBackToExitPressedOnce = false

    /**
     * Dispatches on the clicked view's id; ids not listed here, such as checkBoxaccessing, fall
     * through and do nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.closesignup -> supportFinishAfterTransition()
            R.id.gosignup -> {
                // The checks are nested, so only the first empty field gets a "Can't be empty"
                // error on its own TextInputLayout (textInputLayout, then 2 to 5), and later
                // fields are not examined until it is filled.
                val name = (findViewById(R.id.namesignup) as TextInputEditText)

                if(!TextUtils.isEmpty(name.text.toString())){

                    val email = (findViewById(R.id.emailsignup) as TextInputEditText)
                    if(!TextUtils.isEmpty(email.text.toString())){

                        val phone = (findViewById(R.id.phonesignup) as TextInputEditText)
                        if(!TextUtils.isEmpty(phone.text.toString())){

                            val pass = (findViewById(R.id.passwordsignup) as TextInputEditText)
                            if(!TextUtils.isEmpty(pass.text.toString())){

                                val cnfpass = (findViewById(R.id.cnfpasswordsignup) as TextInputEditText)

                                if(!TextUtils.isEmpty(cnfpass.text.toString())){

                                    val chkPrivacy = (findViewById(R.id.checkBoxPrivacy) as CheckBox)

                                    // Reached only when all five fields are non-empty; the privacy
                                    // box is checked before the license box, and password equality
                                    // is checked last.
                                    if(!chkPrivacy.isChecked){
                                        RootUtil.ABHIToast("T&C can't be un accepted")
                                    }else{
                                        val chlicnse = (findViewById(R.id.checkBoxaccessing) as CheckBox)
                                        if(!chlicnse.isChecked){
                                            RootUtil.ABHIToast("License can't be un accepted..")
                                        }else if(cnfpass.text.toString() != pass.text.toString()){
                                            (findViewById(R.id.textInputLayout5) as TextInputLayout).error = "Confirm pass should be same"
                                        }else{
                                            // The values are read again from the same views that
                                            // were validated above; any exception from starting
                                            // the request is printed and the form stays as it is.
                                            try {
                                                SPSignUp(
                                                    username = (findViewById(R.id.namesignup) as TextInputEditText).text.toString(),
                                                    useremail  = (findViewById(R.id.emailsignup) as TextInputEditText).text.toString(),
                                                    userphone = (findViewById(R.id.phonesignup) as TextInputEditText).text.toString(),
                                                    userpass = (findViewById(R.id.passwordsignup) as TextInputEditText).text.toString())
                                            }catch (e: java.lang.Exception){
                                                e.printStackTrace()
                                            }

                                        }
                                    }

                                }else{
                                    (findViewById(R.id.textInputLayout5) as TextInputLayout).error = "Can't be empty"
                                }

                            }else{
                                (findViewById(R.id.textInputLayout4) as TextInputLayout).error = "Can't be empty"
                            }

                        }else{
                            (findViewById(R.id.textInputLayout3) as TextInputLayout).error = "Can't be empty"
                        }

                    }else{
                        (findViewById(R.id.textInputLayout2) as TextInputLayout).error = "Can't be empty"
                    }

                }else{
                    (findViewById(R.id.textInputLayout) as TextInputLayout).error = "Can' be empty"
                }

            }

            // Opens the login screen with a scene transition, then finishes this activity so it
            // does not stay on the back stack.
            R.id.gosignin -> {
                startActivity(Intent(this, LoginActivity::class.java), ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
                supportFinishAfterTransition()

            }
            // The click listener runs after the checkbox has toggled, so isChecked already holds
            // the new state the toast reports.
            R.id.checkBoxPrivacy -> {
                val checkBoxPrivacy = (findViewById(R.id.checkBoxPrivacy) as CheckBox)
                if(checkBoxPrivacy.isChecked){
                    RootUtil.ABHIToast("You just selected T&C")
                }else{
                    RootUtil.ABHIToast("You just de-selected T&C")
                }
            }

            // Opens the terms page through ABHIWeb; any exception is printed and the click has no
            // further effect.
            R.id.privacyweburl -> {
                try {
                    abhiWeb.redirectUsingCustomTab("https://www.company.example/who-we-are")
                }catch (e: java.lang.Exception){
                    e.printStackTrace()
                }

            }
        }
    }


    /**
     * The layout must be set before any findViewById call below. The submit button is disabled and
     * tinted grey here, and only the confirm-password watcher enables it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_sp)

        abhiWeb = ABHIWeb(this)

        (findViewById(R.id.gosignin) as MaterialButton).setOnClickListener(this )
        (findViewById(R.id.closesignup) as FloatingActionButton).setOnClickListener(this)

        (findViewById(R.id.gosignup) as MaterialButton).isEnabled =false
        (findViewById(R.id.gosignup) as MaterialButton).backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.colorTabsDisable)
        (findViewById(R.id.gosignup) as MaterialButton).setOnClickListener(this)

        (findViewById(R.id.checkBoxPrivacy) as CheckBox).setOnClickListener(this)
        (findViewById(R.id.privacyweburl) as AppCompatTextView).setOnClickListener(this)

        (findViewById(R.id.checkBoxaccessing) as CheckBox).setOnClickListener(this)
        (findViewById(R.id.checkBoxaccessing) as CheckBox).isEnabled= true

        (findViewById(R.id.namesignup) as TextInputEditText).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {

                // Compares against the layout's character counter limit; with a limit of 20, a
                // 21-character name shows the error and deleting one character clears it.
                if(s.length > (findViewById(R.id.textInputLayout) as TextInputLayout).counterMaxLength){
                    (findViewById(R.id.textInputLayout) as TextInputLayout).setError("Max character length is"+" "+((findViewById(R.id.textInputLayout) as TextInputLayout).counterMaxLength))
                }
                else
                    (findViewById(R.id.textInputLayout) as TextInputLayout).setError(null)
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        })

        (findViewById(R.id.emailsignup) as TextInputEditText).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                if(!Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()){
                    if(!s.isNullOrEmpty()) {
                        (findViewById(R.id.textInputLayout2) as TextInputLayout).setError("enter full email address with @")
                        return
                    }
                }
                (findViewById(R.id.textInputLayout2) as TextInputLayout).setError(null)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        })

        (findViewById(R.id.passwordsignup) as TextInputEditText).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // Only a non-empty value under 8 characters is flagged: 7 characters show the
                // error, 8 clear it, and an empty field clears it too.
                if(!s.isNullOrEmpty() && s.length < 8){
                    (findViewById(R.id.textInputLayout4) as TextInputLayout).setError("min length is 8")
                }
                else
                    (findViewById(R.id.textInputLayout4) as TextInputLayout).setError(null)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        })

        (findViewById(R.id.cnfpasswordsignup) as TextInputEditText).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // Same 8-character rule as the password field; the equality check below runs only
                // when this length check passes.
                if(!s.isNullOrEmpty() && s.length < 8){
                    (findViewById(R.id.textInputLayout5) as TextInputLayout).setError("min length is 8")
                }
                else{

                    // On a match the error is cleared and the submit button is enabled and
                    // re-tinted; nothing here disables it again, so the submit handler repeats the
                    // equality check.
                    if((findViewById(R.id.cnfpasswordsignup) as TextInputEditText).text.toString() != (findViewById(R.id.passwordsignup) as TextInputEditText).text.toString()){
                        (findViewById(R.id.textInputLayout5) as TextInputLayout).setError("Confirm pass should be same")
                    }else{
                        (findViewById(R.id.textInputLayout5) as TextInputLayout).setError(null)
                        (findViewById(R.id.gosignup) as MaterialButton).isEnabled =true
                        (findViewById(R.id.gosignup) as MaterialButton).backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.colorTabs)
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        })
    }


    /**
     * Shows the spinner first, then needs a stored FCM token: without one it hides the spinner and
     * shows a toast, and no request is sent.
     */
    private fun SPSignUp(username: String, useremail: String, userphone: String, userpass: String) {
        showProgress(true)

        // The token is read into a local so getParams, which Volley calls later when it builds the
        // body, sends the value read here.
        var fcmtoken: String? = null
        if(SupplyApplyPref.GETFCMTOKEN() != null){
            fcmtoken = SupplyApplyPref.GETFCMTOKEN()

            // POSTs to Config.END_POINTS plus "customer/register"; both listeners run on the main
            // thread once the queue finishes the request.
            val stringRequest =
                object : StringRequest(
                    Request.Method.POST,
                    Config.END_POINTS + "customer/register",
                    Response.Listener { s ->
                        try {
                            // The spinner is hidden before parsing, so it goes away even when the
                            // body is not valid JSON.
                            showProgress(false)
                            //converting response to json object
                            Log.d("SignUp", "Register response: $s")
                            // JSONObject.getString turns a boolean true into "true", so the
                            // comparison below works whether the server sends a string or a
                            // boolean.
                            val obj = JSONObject(s)
                            //if no error in response
                            if (obj.getString("success") == "true") {
                                // The app token, customer id, cookie id and the entered name,
                                // email and phone are all stored before the next screen opens, so
                                // UploadLicense can read them.
                                val dataJsonObj = obj.getJSONObject("data")
                                SupplyApplyPref.PUTAPPTOKEN(dataJsonObj.getString("app_token"))
                                val cJsonObj = dataJsonObj.getJSONObject("customer")
                                SupplyApplyPref.PUTUSERID(cJsonObj.getString("customer_id"))
                                SupplyApplyPref.PUTUSERNAME(username)
                                SupplyApplyPref.PUTUSEREMAIL(useremail)
                                SupplyApplyPref.PUTUSERPHONE(userphone)
                                SupplyApplyPref.PUTSIGNUP_STATUS()
                                SupplyApplyPref.PUTJSONCOOKIEE(dataJsonObj.getString("cookie_id"))
                                RootUtil.ABHIToast(obj.getString("message"))
                                RootUtil.ABHIToast("License Upload initiated...")

                                // The customer id is kept in Config.custid and also passed to
                                // UploadLicense as the "userid" extra.
                                Config.custid = cJsonObj.getString("customer_id")
                                val i = Intent(this@SignUp, UploadLicense::class.java)
                                i.putExtra("userid", Config.custid!!)
                                // This activity is not finished here, so backing out of
                                // UploadLicense returns to this form.
                                startActivity(i)
                            } else {
                                // On a reply whose success is not "true", the server's own message
                                // is shown and the user stays on the form.
                                RootUtil.ABHIToast(obj.getString("message"))
                            }
                        } catch (e: JSONException) {
                            // Raised when a key such as "data", "customer" or "message" is missing
                            // or the body is not JSON; its message is shown as a toast.
                            RootUtil.ABHIToast(e.localizedMessage)
                            e.printStackTrace()
                        }

                    },
                    Response.ErrorListener {
                            // Picks a user message from the VolleyError subclass; NetworkError and
                            // AuthFailureError share the same text.
                            volleyError ->
                        showProgress(false)
                        var message: String? = null

                        when (volleyError) {
                            is NetworkError ->  message =
                                "Cannot connect to Internet...Please check your connection!"

                            is ServerError -> message =
                                "The server could not be found. Please try again after some time!!"

                            is AuthFailureError -> message =
                                "Cannot connect to Internet...Please check your connection!"

                            is ParseError -> message = "Parsing error! Please try again after some time!!"

                            is TimeoutError -> message = "Connection TimeOut! Please check your internet connection."

                        }
                        RootUtil.ABHIToast(message)
                    }) {
                    // Volley sends these pairs as form fields in the POST body; "confirm" repeats
                    // the password because the two were already checked equal, and device_model
                    // carries Build.MODEL.
                    override fun getParams(): Map<String, String> {
                        val params = HashMap<String, String>()
                        params["firstname"] = username
                        params["email"] = useremail
                        params["telephone"] = userphone
                        params["password"] = userpass
                        params["confirm"] = userpass
                        params["device_type"] = "Android"
                        params["device_model"] = Build.MODEL
                        params["fcm_token"] = fcmtoken!!
                        return params
                    }
                }
            // Each attempt waits 9000 ms; with Volley's default of one retry and a backoff
            // multiplier of 1, the retry waits 9000 + 9000 × 1 = 18000 ms.
            stringRequest.retryPolicy = DefaultRetryPolicy(
                9000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            // Added to the app-wide queue, so the call returns at once and the response arrives
            // later through the listeners above.
            SupplyApply.getInstance().addToRequestQueue(stringRequest)

            // Hides the soft keyboard from the focused view, if any, so the spinner is not hidden
            // behind it.
            val view = currentFocus
            if (view != null) {
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }else{
            showProgress(false)
            RootUtil.ABHIToast("Device token found null! please try after some time...")
        }
    }

    /**
     * Shows the spinner and hides the form when show is true, and does the reverse when it is
     * false; API 21 and later animate alpha over the system short animation time, while older
     * versions only switch visibility.
     */
    private fun showProgress(show: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The same duration is used for both views, so the form and the spinner fade in
            // opposite directions together.
            val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
            (findViewById(R.id.signupcontainer) as ConstraintLayout).visibility = if (show) View.GONE else View.VISIBLE
            (findViewById(R.id.signupcontainer) as ConstraintLayout).animate()
                .setDuration(shortAnimTime.toLong())
                .alpha((if (show) 0 else 1).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    // Sets the final visibility again when the fade ends.
                    override fun onAnimationEnd(animation: Animator) {
                        (findViewById(R.id.signupcontainer) as ConstraintLayout).visibility = if (show) View.GONE else View.VISIBLE
                    }
                })
            (findViewById(R.id.signuploading) as ProgressBar).visibility = if (show) View.VISIBLE else View.GONE
            (findViewById(R.id.signuploading) as ProgressBar).animate()
                .setDuration(shortAnimTime.toLong())
                .alpha((if (show) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        (findViewById(R.id.signuploading) as ProgressBar).visibility = if (show) View.VISIBLE else View.GONE
                    }
                })
        } else {
            (findViewById(R.id.signuploading) as ProgressBar).visibility = if (show) View.VISIBLE else View.GONE
            (findViewById(R.id.signupcontainer) as ConstraintLayout).visibility = if (show) View.GONE else View.VISIBLE
        }
    }

    /**
     * The first press only arms the flag and shows a toast; a second press within 2000 ms calls
     * the default back handling.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        this.doubleBackToExitPressedOnce = true
        RootUtil.ABHIToast("Please upload license to continue or press again to exit..")

        // The Handler is tied to the main looper, because onBackPressed runs on the main thread,
        // so the reset runs there after 2000 ms and the next press must arm the flag again.
        Handler().postDelayed(
            {
                doubleBackToExitPressedOnce = false
            }, 2000)
    }


}
