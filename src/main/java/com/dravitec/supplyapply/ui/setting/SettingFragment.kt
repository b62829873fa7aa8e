/*
 * Shows the settings screen, which has a fixed list of menu rows in a RecyclerView, a sign-out
 * button and a dark-mode switch. onCreateView builds the view, fills the adapter from createList
 * and wires the listeners. The sign-out dialog's positive button calls signOutBackend, which posts
 * the stored FCM token to the logout endpoint through the app-wide Volley queue. On a reply whose
 * success field reads "true", the stored preferences are cleared and the hosting activity is
 * replaced by LoginActivity. While this fragment is shown, the search and scan menu items are
 * hidden.
 */
package com.dravitec.supplyapply.ui.setting

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.SettingModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.dravitec.supplyapply.ui.auth.LoginActivity
import org.json.JSONException
import org.json.JSONObject

class SettingFragment : Fragment() {

    /**
     * Assigned in onCreateView. The instance created inside the RecyclerView's apply block
     * replaces the first one, and only that one is attached and given the list.
     */
    private lateinit var viewAdapter: SettingAdapter
    private lateinit var viewModel: SettingViewModel

    /**
     * Written only by the dark-mode switch listener after a user press, and false again on every
     * new fragment instance.
     */
    private var SPDarkMode: Boolean =false


    companion object {
        const val TAG = "Setting"
        fun newInstance() = SettingFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(android.R.transition.move)
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.setting_fragment, container, false)

        viewModel = ViewModelProvider(this).get(SettingViewModel::class.java)

        viewAdapter =SettingAdapter()
        view.findViewById<RecyclerView>(R.id.setting_recycler).apply {
            setHasFixedSize(true)
            viewAdapter = SettingAdapter()
            adapter = viewAdapter

        }

        // The rows take their titles from string resources, so this needs the fragment attached to
        // a context.
        viewAdapter.submitList(createList())

        view.findViewById<MaterialButton>(R.id.settingSignout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Sign-out starts only from the positive button. The negative button just closes
                // the dialog.
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle(getString(R.string.app_name))
                    .setMessage("Are you sure you want to Sign Out :")
                    .setIcon(R.drawable.ic_logo)
                    .setPositiveButton("SignOut", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // If signOutBackend throws, the stack trace is printed and dismiss is
                            // skipped, so the dialog stays open.
                            try {

                                signOutBackend()
                                dialog?.dismiss()

                            } catch (e: Exception) {
                                e.printStackTrace()

                            }
                        }
                    })
                    .setNegativeButton(getString(android.R.string.no), DialogInterface.OnClickListener { dialog, which ->
                        dialog?.dismiss()

                    })
                    .show()



            }
        })

        view.findViewById<SwitchCompat>(R.id.setting_darkmode).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Changes made from code leave the button unpressed and are ignored here, so only
                // a user's touch updates SPDarkMode and shows the toast.
                if (buttonView!!.isPressed) {
                    SPDarkMode = isChecked
                    if (SPDarkMode) {
                       RootUtil.ABHIToast("Enable _ Work Under Development...")
                    } else {
                        RootUtil.ABHIToast("Disable _ Work Under Development...")
                    }
                }
            }
        })

        (activity as DynamicToolbar).updateStatusBarColor("", true)
        return view
    }

    /**
     * Builds the five rows in display order. Each SettingModel gets a string id, a title from
     * resources and an icon.
     */
    fun createList(): List<SettingModel> {
        val list: MutableList<SettingModel> = ArrayList()
        list.add(SettingModel("1", getString(R.string.menu_account), R.drawable.ic_full_name))
        list.add(SettingModel("2", getString(R.string.menu_orders), R.drawable.ic_your_orders))
        list.add(SettingModel("4", getString(R.string.menu_wishlist), R.drawable.ic_wishlist_empty))
        list.add(SettingModel("5", getString(R.string.menu_aboutus), R.drawable.ic_about_us))
        list.add(SettingModel("6", getString(R.string.menu_faq), R.drawable.ic_faqs))
        return list
    }


    fun signOutBackend() {
        //check and validate
        if (null != SupplyApplyPref.GETFCMTOKEN()) {
            val fcmToken = SupplyApplyPref.GETFCMTOKEN()
            // The reply can come after the user has left this screen, so it uses the activity.
            val host = requireActivity()
            val logoutRequest = object : StringRequest(
                Method.POST, (Config.END_POINTS + "customer/logout"),
                object : Response.Listener<String?> {
                    override fun onResponse(response: String?) {
                        Log.d(TAG, "logout response: " + response)
                        try {
                            // A non-JSON body or a missing key ends in the catch below: a toast,
                            // and the user stays signed in.
                            val rootObject = JSONObject(response!!)
                            // JSONObject.getString turns a JSON boolean true into "true" as well.
                            // Any other value keeps the user signed in and shows the server's
                            // message.
                            if (rootObject.getString("success") == "true") {
                                RootUtil.ABHIToast(rootObject.getString("message"))
                                // The preferences are emptied before LoginActivity starts, so the
                                // login screen never sees the old stored values.
                                SupplyApplyPref.SHAREDPREF_Clear()
                                val intent = Intent(host, LoginActivity::class.java)
                                intent.addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                                )
                                host.startActivity(intent)
                                // Finishes the host activity after any shared-element exit
                                // transition, so going back does not return to this screen.
                                host.supportFinishAfterTransition()
                            } else {
                                RootUtil.ABHIToast(rootObject.getString("message"))
                            }
                        } catch (e: JSONException) {
                            RootUtil.ABHIToast(e.localizedMessage)
                        }
                    }
                },
                Response.ErrorListener { error ->
                    RootUtil.ABHIToast(error.message.toString())
                }
            ) {
                /**Passing the form parameters of the logout request */
                override fun getParams(): Map<String, String> {
                    // Sends the token that was read before the request was built, as the fcm_token
                    // form field.
                    return mapOf("fcm_token" to fcmToken!!)
                }
            }
            // Each attempt waits up to 9000 ms, using Volley's default retry count and backoff
            // multiplier. The TAG lets queued requests with this tag be cancelled together.
            logoutRequest.setRetryPolicy(
                DefaultRetryPolicy(
                    9000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
            );logoutRequest.setTag(
                TAG
            );SupplyApply.getInstance().addToRequestQueue(logoutRequest)
        } else {
            RootUtil.ABHIToast("Device token found null! Please try again..")
        }

    }


    /**
     * findItem returns null when an id is absent, so the safe calls also work on menus that lack
     * search or scan.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.nav_search)?.setVisible(false)
        menu.findItem(R.id.nav_scan)?.setVisible(false)
        super.onPrepareOptionsMenu(menu)
    }


}
