/*
 * Loads the signed-in customer's account details from the server and fills a form of text fields
 * and switches with them. When the view is created, a null stored user id is treated as a guest
 * and stops with a toast; otherwise a POST request tagged "Account" is queued. Its success,
 * server-failure, parse-error and network-error paths each write a message into the view model's
 * text, switch between the message TextView and the form container, and end the loading state
 * through showProgress. The shared tag lets onDestroyView cancel the request when the view goes
 * away. The options menu hides three items, and the newsletter switch records only user-made
 * changes in a field.
 */
package com.dravitec.supplyapply.ui.account

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.Accountmodel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref

import org.json.JSONException
import org.json.JSONObject

class AccountFragment : Fragment() {

    /**
     * Assigned at the start of onCreateView; every callback below reads it after that point.
     */
    private lateinit var accountViewModel: AccountViewModel
    /**
     * Set only after a response parses; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userdata:Accountmodel;
    /**
     * Holds the newsletter state last chosen by touch; values loaded from the server do not change
     * it.
     */
    private var newsletterChecked:Boolean = false;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the menu callbacks below would never be invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the same instance survives configuration changes while the
        // fragment lives.
        accountViewModel = ViewModelProvider(this).get(AccountViewModel::class.java);
        val root: View = inflater.inflate(R.layout.fragment_account, container, false);
        val textView: TextView = root.findViewById(R.id.txt_setaccount);
        // Bound to the view lifecycle, so updates stop once the view is destroyed; the first value
        // delivered is the model's initial heading.
        accountViewModel.text.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(s: String?) {
                textView.setText(s);
            }
        })

        root.findViewById<SwitchMaterial>(R.id.stacc_swnewsletter).setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // isPressed separates a real touch from the isChecked assignment made when the
                // response arrives, so only user choices reach newsletterChecked.
                if(buttonView!!.isPressed){
                    newsletterChecked = isChecked;
                }
            }

        })
        try {
            // A null id means a guest: only a toast is shown and no request is queued.
            if (SupplyApplyPref.GETUSERID() == null) {
                RootUtil.ABHIToast("Sorry, you cannot continue as a Guest User. Please SignUp/SignIn with an App.")
            }else {
                // Hides the form and shows the loading view before the request goes out.
                showProgress(true,root);
                val accountrequest: StringRequest = object : StringRequest(Method.POST, Config.END_POINTS+"account",
                        object : Response.Listener<String> {
                            override fun onResponse(response: String) {
                                try {

                                    // The raw body is parsed as JSON first; a malformed body
                                    // throws JSONException, which is handled below.
                                    val dataobj: JSONObject = JSONObject(response);
                                    Log.d("account", "account response success:"+dataobj.optBoolean("success"));
                                    // getBoolean throws JSONException when "success" is missing or
                                    // not a boolean, whereas the optBoolean in the log line would
                                    // return false instead.
                                    if (dataobj.getBoolean("success")) {
                                        val gson: Gson = GsonBuilder().serializeNulls().create();
                                        // The whole response object is mapped onto Accountmodel,
                                        // and its own success flag is checked again before the
                                        // fields are filled.
                                        userdata = gson.fromJson(dataobj.toString(), Accountmodel::class.java);
                                        if (userdata.success) {
                                            root.findViewById<TextInputEditText>(R.id.staccname).setText(userdata.accountInfo.name)
                                            root.findViewById<TextInputEditText>(R.id.staccemail).setText(userdata.accountInfo.email)
                                            root.findViewById<TextInputEditText>(R.id.staccphone).setText(userdata.accountInfo.phone)
                                            // The password field shows a fixed string resource,
                                            // not a value from the server.
                                            root.findViewById<TextInputEditText>(R.id.staccpassword).setText(getString(R.string.password_value))
                                            root.findViewById<SwitchCompat>(R.id.stacc_swnotifications).isChecked = userdata.preferences.notification;
                                            root.findViewById<SwitchMaterial>(R.id.stacc_swnewsletter).isChecked = userdata.preferences.newsletter;
                                            root.findViewById<TextInputEditText>(R.id.stacclicense).setText(userdata.accountInfo.license)
                                            // The address object may be absent; its text goes
                                            // through RootUtil.fromHtml before display.
                                            if(userdata.accountInfo.address!==null){
                                                root.findViewById<TextInputEditText>(R.id.staccaddress).setText(RootUtil.fromHtml(userdata.accountInfo.address.address))
                                            }
                                        }
                                        // On success the message is still stored, although the
                                        // TextView that shows it is hidden just after.
                                        accountViewModel._text.value = dataobj.getString("message");
                                        root.findViewById<TextView>(R.id.txt_setaccount).visibility = View.GONE;
                                        root.findViewById<ConstraintLayout>(R.id.setaccountcontainer).visibility = View.VISIBLE;
                                    } else {
                                        accountViewModel._text.value =  dataobj.getString("message");
                                        root.findViewById<TextView>(R.id.txt_setaccount).visibility = View.VISIBLE;
                                        root.findViewById<ConstraintLayout>(R.id.setaccountcontainer).visibility = View.GONE;
                                    }
                                    // This runs after the visibilities above are set, so
                                    // showProgress sees the message TextView's final state. On
                                    // failure it is VISIBLE, giving hide = false || true = true,
                                    // and the form stays GONE.
                                    showProgress(false, root);
                                } catch (e: JsonParseException) {
                                    accountViewModel._text.value =  e.localizedMessage;
                                    root.findViewById<TextView>(R.id.txt_setaccount).visibility = View.VISIBLE;
                                    root.findViewById<ConstraintLayout>(R.id.setaccountcontainer).visibility = View.GONE;
                                    showProgress(false, root);
                                } catch (e: JSONException) {
                                    accountViewModel._text.value =  e.localizedMessage;
                                    root.findViewById<TextView>(R.id.txt_setaccount).visibility = View.VISIBLE;
                                    root.findViewById<ConstraintLayout>(R.id.setaccountcontainer).visibility = View.GONE;
                                    showProgress(false, root);
                                }
                            }
                        },
                        object : Response.ErrorListener {
                            // Called for network failures, timeouts once retries are used up, and
                            // HTTP error responses; the form is hidden and the error message is
                            // shown.
                            override fun onErrorResponse(error: VolleyError) {
                                accountViewModel._text.value =  error.message;
                                root.findViewById<TextView>(R.id.txt_setaccount).visibility = View.VISIBLE;
                                root.findViewById<ConstraintLayout>(R.id.setaccountcontainer).visibility = View.GONE;
                                showProgress(false,root);
                            }
                        }) {
                    // Volley calls this to build the POST form body; the customer id is read from
                    // preferences at that moment.
                    override fun getParams(): Map<String, String> {
                        // Posting parameters to post url
                        val params: MutableMap<String, String> = HashMap();
                        params.put("customer_id", SupplyApplyPref.GETUSERID())
                        return params;
                    }
                };
                // 9000 ms initial timeout, with Volley's default retry count and backoff
                // multiplier.
                accountrequest.retryPolicy = DefaultRetryPolicy(9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                // The "Account" tag is the key that onDestroyView uses to cancel this request.
                SupplyApply.getInstance().addToRequestQueue(accountrequest, "Account");
            }

        }catch (e:Exception){
            e.localizedMessage;
        }
        return root;

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling by tag keeps a late response from touching views of a destroyed layout.
        SupplyApply.instance.cancelPendingRequests("Account")
    }


    /**
     * Toggles the loading view and the form container together; the form is shown only when not
     * loading and no message is visible.
     */
    private fun showProgress(show:Boolean,view:View){
        // The form stays hidden while the error text is shown.
        val hide = show || view.findViewById<TextView>(R.id.txt_setaccount).visibility == View.VISIBLE
        // On API 21 and above both views fade over 200 ms, and their end listeners set the
        // visibility again so the final state matches once the fade ends; older versions set the
        // visibility directly.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){

            view.findViewById<ConstraintLayout>(R.id.setaccountcontainer).setVisibility(if (hide) View.GONE else View.VISIBLE);
            view.findViewById<ConstraintLayout>(R.id.setaccountcontainer).animate().setDuration(200).alpha(if(show) 0F else 1F).setListener(object:AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator) {
                    view.findViewById<ConstraintLayout>(R.id.setaccountcontainer).visibility = if (hide) View.GONE else View.VISIBLE;
                }
            })
            view.findViewById<View>(R.id.setaccountloading).visibility = if (show) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.setaccountloading).animate().setDuration(200).alpha(if(show) 1F else 0F).setListener(object:AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator) {
                    view.findViewById<View>(R.id.setaccountloading).visibility = if (show) View.VISIBLE else View.GONE
                }
            })
        }else{
            view.findViewById<View>(R.id.setaccountloading).visibility = if (show) View.VISIBLE else View.GONE
            view.findViewById<ConstraintLayout>(R.id.setaccountcontainer).visibility = if (hide) View.GONE else View.VISIBLE;
        }


    }

    /**
     * Adds this screen's items to whatever the host has already put in the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.account_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * findItem returns null for items not in the menu, so each hide is guarded; search, scan and
     * confirm are all hidden on this screen.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val searchItem = menu.findItem(R.id.nav_search);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
        val scanItem = menu.findItem(R.id.nav_scan);
        if (scanItem != null) {
            scanItem.setVisible(false);
        }
        val item = menu.findItem(R.id.account_confirm)
        if (item != null) {
            item.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The confirm item shows only a toast, and nothing is sent to the server; the result of super
     * is returned, so the selection is not consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId;
       if(id == R.id.account_confirm){
            RootUtil.ABHIToast("Selected Preferences updated...")
        }
        return super.onOptionsItemSelected(item);
    }

}
