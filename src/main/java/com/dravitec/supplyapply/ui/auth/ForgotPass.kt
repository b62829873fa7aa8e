/*
 * Runs a two-step password reset: an email is posted to the forgotpassword endpoint, and once the
 * server reports success the send button fades out and the verification-code field fades in. The
 * code and a new password are then posted with the same email to checkPasswordOtp, and a success
 * there closes the screen. onClick handles the three buttons, while text watchers and the
 * keyboard's done action check input and reveal the next control in turn. Both requests go through
 * the app's shared Volley queue, and their callbacks swap the form and a progress view through
 * showProgress.
 */
package com.dravitec.supplyapply.ui.auth

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own click listener for the three buttons registered in onCreate, and onClick
 * tells them apart by view id.
 */
class ForgotPass : AppCompatActivity(), View.OnClickListener {

    override fun onClick(v: View?) {
        when (v?.id) {
            // Only emptiness is checked here, because the email watcher hides this button while a
            // non-empty address fails the format check, so a tap arrives with an empty or
            // well-formed address.
            R.id.goreset -> {
                val emailtext = findViewById<TextInputEditText>(R.id.resetemail)
                if (TextUtils.isEmpty(emailtext.text.toString())) {
                    findViewById<TextInputLayout>(R.id.textresetpass).error = "Can't be empty"
                    findViewById<TextInputEditText>(R.id.resetemail).isEnabled = true
                } else {
                    findViewById<TextInputLayout>(R.id.textresetpass).error = null
                    requestResetCode(findViewById<TextInputEditText>(R.id.resetemail).text.toString())
                }
            }
            // The code field is checked before the password, and each error goes on its own input
            // layout; the request is sent only when both fields hold text.
            R.id.goresetConfirm -> {
                val otpText = findViewById<TextInputEditText>(R.id.confirmOtp)
                if (TextUtils.isEmpty(otpText.text.toString())) {
                    findViewById<TextInputLayout>(R.id.textinputotp).error = "Can't be empty"
                } else {
                    val passwordText =
                        findViewById<TextInputEditText>(R.id.resetNewPassword)
                    if (TextUtils.isEmpty(passwordText.text.toString())) {
                        findViewById<TextInputLayout>(R.id.Confirmresetpass).error =
                            "Can' be empty"
                    } else {
                        // The email is read again from the field here, so it must still hold the
                        // address the code was sent to. That field is disabled once the code is
                        // sent, but its text is not locked in any other way.
                        confirmReset(
                            findViewById<TextInputEditText>(R.id.resetemail).text.toString(),
                            findViewById<TextInputEditText>(R.id.confirmOtp).text.toString(),
                            findViewById<TextInputEditText>(R.id.resetNewPassword).text.toString()
                        )
                    }
                }
            }
            // Closing uses the transition-aware finish, so any shared-element return transition
            // can play before the activity goes.
            R.id.forgotclose -> {
                supportFinishAfterTransition()
            }
        }
    }

    /**
     * All listeners are attached once here, and every later lookup reads views by id through
     * findViewById rather than through cached fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgotpass)
        findViewById<MaterialButton>(R.id.goreset).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.goresetConfirm).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.forgotclose).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.resetemail).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (!Patterns.EMAIL_ADDRESS.matcher(s.toString())
                        .matches() && s?.isNotEmpty() == true
                ) {
                    findViewById<MaterialButton>(R.id.goreset).visibility = View.GONE
                    findViewById<TextInputLayout>(R.id.textresetpass).error =
                        "Please input correct email address"
                } else {
                    findViewById<MaterialButton>(R.id.goreset).visibility = View.VISIBLE
                    findViewById<TextInputLayout>(R.id.textresetpass).error = null
                }
            }
        })

        // The keyboard's done action repeats both checks so the code can be requested without
        // tapping the button. Returning false reports the action as not consumed.
        findViewById<TextInputEditText>(R.id.resetemail).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The catch takes anything thrown inside, including a null text reaching the
                // non-null assertions, and only prints it.
                try {
                    if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.resetemail).text!!.toString())) {
                        findViewById<TextInputLayout>(R.id.textresetpass).error =
                            "Can't be empty"
                    } else {
                        // The same format check that hides the send button for a malformed address.
                        if (!Patterns.EMAIL_ADDRESS.matcher(findViewById<TextInputEditText>(R.id.resetemail).text!!.toString()).matches()) {
                            findViewById<TextInputLayout>(R.id.textresetpass).error =
                                "Please input correct email address"
                        } else {
                            requestResetCode(
                                findViewById<TextInputEditText>(R.id.resetemail).text!!.toString()
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            false
        }

        findViewById<TextInputEditText>(R.id.confirmOtp).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Only a code longer than the layout's counterMaxLength counts as an error, and it
                // hides the password layout. For example, with a limit of 6, a seventh character
                // hides the field and deleting it shows the field again. Shorter codes are
                // accepted here.
                if (!s.isNullOrEmpty() && s.length > findViewById<TextInputLayout>(R.id.textinputotp).counterMaxLength) {
                    findViewById<TextInputLayout>(R.id.textinputotp).error =
                        "Verification code length is 6"
                    Toggle(false, findViewById(R.id.Confirmresetpass))
                } else {
                    findViewById<TextInputLayout>(R.id.textinputotp).error = null
                    Toggle(true, findViewById(R.id.Confirmresetpass))
                }
            }
        })
        findViewById<TextInputEditText>(R.id.resetNewPassword)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // An over-long password only sets the error, and the confirm button is not
                    // hidden. Any length within counterMaxLength clears the error and fades the
                    // confirm button in, so that button first appears once the user types a
                    // password.
                    if (!s.isNullOrEmpty() && s.length > findViewById<TextInputLayout>(R.id.Confirmresetpass).counterMaxLength) {
                        findViewById<TextInputLayout>(R.id.Confirmresetpass).error =
                            "max length is 12"
                    } else {
                        findViewById<TextInputLayout>(R.id.Confirmresetpass).error = null
                        Toggle(true, findViewById(R.id.goresetConfirm))
                    }
                }
            })
    }

    /**
     * Shows the progress view before anything else. The keyboard is hidden right after the request
     * is queued, not when the response arrives.
     */
    private fun requestResetCode(useremail: String) {
        showProgress(true)
        // The email field is disabled while the request runs and stays disabled once the code is
        // sent, so the second step always reuses the same address; a failure enables it again.
        findViewById<TextInputEditText>(R.id.resetemail).isEnabled = false
        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, Config.END_POINTS + "customer/forgotpassword",
                Response.Listener { response ->
                    try {
                        val jsonObject = JSONObject(response)
                        // On success, the send button is hidden and the code layout is revealed
                        // while the email field stays disabled. On a false flag, the field is
                        // enabled again so the address can be corrected. Both branches read
                        // "message", and if it is missing the JSONException handler below takes
                        // over.
                        if (jsonObject.getBoolean("success")) {
                            RootUtil.ABHIToast(jsonObject.getString("message"))
                            Toggle(false, findViewById(R.id.goreset))
                            Toggle(true, findViewById(R.id.textinputotp))
                        } else {
                            findViewById<TextInputEditText>(R.id.resetemail).isEnabled = true
                            RootUtil.ABHIToast(jsonObject.getString("message"))
                        }

                        showProgress(false)
                    } catch (e: JSONException) {
                        findViewById<TextInputEditText>(R.id.resetemail).isEnabled = true
                        RootUtil.ABHIToast(e.localizedMessage)
                        e.printStackTrace()
                        showProgress(false)
                    }
                }, Response.ErrorListener { error ->
                    findViewById<TextInputEditText>(R.id.resetemail).isEnabled = true
                    showProgress(false)
                    RootUtil.ABHIToast(error.message)
                }) {
                // Volley form-encodes this map as the POST body, so the server receives a single
                // email parameter.
                override fun getParams(): Map<String, String> {
                    return mapOf("email" to useremail)
                }
            }
        SupplyApply.getInstance().addToRequestQueue(stringRequest)
        RootUtil.hideKeyboard(findViewById(R.id.resetemail))
    }

    /**
     * Nothing is disabled while this request runs. On a false success flag or a bad response the
     * activity stays open with all fields editable, so the user can retry with a corrected code or
     * password.
     */
    private fun confirmReset(useremail: String, code: String, newPass: String) {

        showProgress(true)
        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, Config.END_POINTS + "customer/checkPasswordOtp",
                Response.Listener { response ->
                    try {
                        val jsonObject = JSONObject(response)
                        if (jsonObject.getBoolean("success")) {
                            RootUtil.ABHIToast(jsonObject.getString("message"))
                            // On success the screen closes, and showProgress still runs afterwards
                            // on the finishing activity.
                            supportFinishAfterTransition()
                        } else {
                            RootUtil.ABHIToast(jsonObject.getString("message"))
                        }

                        showProgress(false)
                    } catch (e: JsonParseException) {
                        RootUtil.ABHIToast(e.localizedMessage)
                        e.printStackTrace()
                        showProgress(false)
                    } catch (e: JSONException) {
                        RootUtil.ABHIToast(e.localizedMessage)
                        e.printStackTrace()
                        showProgress(false)
                    }
                }, Response.ErrorListener { error ->
                    showProgress(false)
                    RootUtil.ABHIToast(error.message)
                }) {
                // The email, code and new password are sent together as form parameters; the email
                // is the one passed in from the email field.
                override fun getParams(): Map<String, String> {
                    return mapOf("email" to useremail, "otp" to code, "password" to newPass)
                }
            }
        SupplyApply.getInstance().addToRequestQueue(stringRequest)
        RootUtil.hideKeyboard(findViewById(R.id.resetNewPassword))
    }

    /**
     * The work is posted to the UI thread, so callers need not be on it.
     */
    private fun showProgress(show: Boolean) {
        runOnUiThread {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val shortAnimTime =
                    resources.getInteger(android.R.integer.config_shortAnimTime)
                // The final visibility is set before the alpha animation starts, and the end
                // listener sets it again. This keeps the state correct if the animation is cut
                // short, since a later call installs a new listener on the same view.
                findViewById<ConstraintLayout>(R.id.mConstraintreset).visibility =
                    if (show) View.GONE else View.VISIBLE
                findViewById<ConstraintLayout>(R.id.mConstraintreset).animate()
                    .setDuration(shortAnimTime.toLong())
                    .alpha((if (show) 0 else 1).toFloat())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            findViewById<ConstraintLayout>(R.id.mConstraintreset).visibility =
                                if (show) View.GONE else View.VISIBLE
                        }
                    })
                findViewById<View>(R.id.progressforgot).visibility =
                    if (show) View.VISIBLE else View.GONE


                // The progress view runs the opposite cross-fade: its alpha goes to 1 when shown
                // and to 0 when hidden, over the platform's short animation time.
                findViewById<View>(R.id.progressforgot).animate()
                    .setDuration(shortAnimTime.toLong())
                    .alpha((if (show) 1 else 0).toFloat())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            findViewById<View>(R.id.progressforgot).visibility =
                                if (show) View.VISIBLE else View.GONE
                        }
                    })
            } else {
                findViewById<View>(R.id.progressforgot).visibility =
                    if (show) View.VISIBLE else View.GONE
                findViewById<ConstraintLayout>(R.id.mConstraintreset).visibility =
                    if (show) View.GONE else View.VISIBLE
            }
        }

    }

    /**
     * A 900 ms fade is limited to mview, but its scene root is always the code input layout.
     * beginDelayedTransition records the current state, so the visibility change must come after
     * it for the fade to play.
     */
    private fun Toggle(show: Boolean, mview: View) {
        val transition: Transition = Fade()
        transition.duration = 900
        transition.addTarget(mview)
        TransitionManager.beginDelayedTransition(
            findViewById<TextInputLayout>(R.id.textinputotp),
            transition
        )
        mview.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Adds nothing beyond the superclass. Queued requests are not cancelled when the screen stops,
     * so their callbacks can still run later.
     */
    override fun onStop() {
        super.onStop()
    }
}
