/*
 * Hosts the app's main screen: a toolbar, a bottom navigation bar bound to a navigation graph, a
 * network status banner and a cart badge. Navigation changes, fragment title requests and cart
 * count replies all write into the shared HomeBadgeModel, whose LiveData observers then update the
 * title text and the cart badge. Cart counts are fetched on every resume with a POST tagged with
 * the activity's class name, so that onDestroy can cancel whatever is still pending. Fragments
 * reach the activity through ToolbarTitleListener and DynamicToolbar to retitle it, recolour the
 * bars, hide the bottom bar or block touches.
 */
package com.dravitec.supplyapply

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.onNavDestinationSelected

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.nortaren.handlenetworkstatusdemo.utils.NetworkUtils
import com.nortaren.handlenetworkstatusdemo.utils.getColorRes
import com.nortaren.handlenetworkstatusdemo.utils.hide
import com.nortaren.handlenetworkstatusdemo.utils.show
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.HomeBadgeModel
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref

import org.json.JSONException
import org.json.JSONObject

class Home : AppCompatActivity(), ToolbarTitleListener, DynamicToolbar {
    /**
     * Activity-scoped view model holding the title and cart count; it must be created in onCreate
     * before any navigation wiring or observer touches it.
     */
    private lateinit var badgemodel: HomeBadgeModel
    /**
     * Used both as the log tag and as the request tag that onDestroy cancels by.
     */
    private val TAG = Home::class.java.simpleName
    /**
     * Set by the first back press on the order summary screen and cleared 2000 ms later, so only a
     * second press inside that window leaves the screen.
     */
    private var doubleBackToExitPressedOnce = false
    private var toolbar: Toolbar? = null
    private var actionBar: ActionBar? = null
    /**
     * Assigned only inside AbhiWayNaviagtion when the nav host fragment is found;
     * onSupportNavigateUp reads it.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Used twice by the connected banner, once as the start delay and once as the fade length, so
     * the banner stays up for about 2000 ms before hiding.
     */
    private val ANIMATION_DURATION = 1000L

    override fun onStart() {
        super.onStart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homesp)
        toolbar = findViewById(R.id.toolbarhomesp)
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        // The built-in title is turned off because the fragment_name text view shows the title
        // instead, fed by the abhiTitle observer.
        actionBar!!.setDisplayShowTitleEnabled(false)
        badgemodel = ViewModelProvider(this).get(HomeBadgeModel::class.java)

        if (savedInstanceState == null) {
            // Navigation is wired here only on a fresh start; after a state restore,
            // onRestoreInstanceState calls the same setup instead.
            AbhiWayNaviagtion()
        }
        try {
            // bottom-navigation-sizes
            val menuView = findViewById<BottomNavigationView>(R.id.bottom_navigation).getChildAt(0) as BottomNavigationMenuView
            val count = menuView.childCount
            for (i in 0 until count) {
                // Only the icon of the item at index 2 is resized to 48 by 48 dp, converted to
                // pixels with the screen density; a menu with fewer than three items throws, and
                // the catch below absorbs it.
                val iconView = menuView.getChildAt(2).findViewById<View>(com.google.android.material.R.id.icon)
                val layoutParams = iconView.layoutParams
                val displayMetrics = this.resources.displayMetrics
                layoutParams.height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    48f, displayMetrics
                ).toInt()
                layoutParams.width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    48f, displayMetrics
                ).toInt()
                iconView.layoutParams = layoutParams
            }
        } catch (e: Exception) {
            e.localizedMessage
        }
        // The home image closes the activity, running any shared element exit transition first.
        findViewById<AppCompatImageView>(R.id.dravitec_homea).setOnClickListener {
            supportFinishAfterTransition()
        }
        // Starts observing connectivity for the life of the activity, since the observer is bound
        // to this lifecycle owner.
        handleNetworkChanges()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        AbhiWayNaviagtion()
    }

    private fun AbhiWayNaviagtion() {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
        if (navHostFragment != null) {
            val navController = navHostFragment.navController
            // No drawer is used, and the fallback returns false, so an up press that the graph
            // cannot handle is passed on to super.onSupportNavigateUp.
            appBarConfiguration = AppBarConfiguration.Builder(navController.graph).setDrawerLayout(null).setFallbackOnNavigateUpListener {
                false
            }.build()
            setupActionBar(navController, appBarConfiguration)
            val navView: BottomNavigationView = findViewById(R.id.bottom_navigation)
            // Clearing the tint list lets the menu icons keep their own colours instead of the
            // selected or unselected tint.
            navView.itemIconTintList = null
            NavigationUI.setupWithNavController(navView, navController)
            navController.addOnDestinationChangedListener(object : NavController.OnDestinationChangedListener {
                override fun onDestinationChanged(
                    controller: NavController,
                    destination: NavDestination, arguments: Bundle?
                ) {
                    // Each destination's label becomes the current title, which the abhiTitle
                    // observer copies into fragment_name; a fragment can still replace it later
                    // through updateTitle.
                    badgemodel._abhiTitle.value = destination.label as String?
                    var name: String
                    // The resource name is only for the debug log; a destination without a named
                    // resource falls back to its numeric id.
                    name = try {
                        resources.getResourceName(destination.id)
                    } catch (e: Resources.NotFoundException) {
                        destination.id.toString()
                    }
                    Log.d(
                        "NavigationActivity",
                        "Navigated to $name and title ${destination.label}"
                    )
                    // The home image is hidden unless the title is "Store" or the destination is
                    // nav_home; for example, a cart screen titled "Cart" hides it.
                    if (badgemodel._abhiTitle.value != "Store" && destination.id != R.id.nav_home) {
                        findViewById<AppCompatImageView>(R.id.dravitec_homea).visibility = View.GONE
                    } else {
                        findViewById<AppCompatImageView>(R.id.dravitec_homea).visibility = View.VISIBLE
                    }
                }
            })
            // Selecting the live chat tab clears its badge, if one is showing, before navigating;
            // returning true keeps the tapped item marked as selected.
            navView.setOnNavigationItemSelectedListener { item ->
                if (item.itemId == R.id.nav_livechat) {
                    val badgeDrawable = navView.getBadge(item.itemId)
                    if (badgeDrawable != null) {
                        if (badgeDrawable.isVisible) {
                            navView.removeBadge(item.itemId)
                        }
                    }
                }
                item.isChecked = true
                NavigationUI.onNavDestinationSelected(item, navController)
                true
            }
            val livedata = badgemodel.abhiTitle
            livedata.observe(this) { title: String ->
                findViewById<AppCompatTextView>(R.id.fragment_name).text = title
            }
            // A positive count shows a numbered badge on the cart tab in the primary colour, for
            // example 3 shows "3"; zero or a negative count removes the badge.
            badgemodel.cartcount.observe(this) { count: Int ->
                if (count > 0) {
                    val badgeDrawable = navView.getOrCreateBadge(R.id.nav_cart)
                    badgeDrawable.isVisible = true
                    badgeDrawable.number = count
                    badgeDrawable.backgroundColor = ContextCompat.getColor(applicationContext, R.color.colorPrimarysp)
                } else {
                    navView.removeBadge(R.id.nav_cart)
                }
            }
        }
    }

    private fun setupActionBar(
        navController: NavController,
        appBarConfig: AppBarConfiguration
    ) {
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfig)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Relies on appBarConfiguration having been built by AbhiWayNaviagtion, so that top-level
        // destinations show no up arrow.
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        return (navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // A menu item whose id matches a destination in the graph navigates there; any other item
        // falls through to the default handling.
        return item.onNavDestinationSelected(navController) || super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        try {
            // The count is refreshed each time the screen returns to the foreground, so changes
            // made on other screens show on the badge.
            CartCounter()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun GuestPopUp() {
        try {
            // Shows a single-button dialog telling guest users to sign up or sign in; the button
            // only dismisses it.
            MaterialAlertDialogBuilder(this).setMessage("Sorry, you cannot continue as a Guest User. Please SignUp/SignIn with an App.").setPositiveButton("Cancel") { dialog, which ->
                dialog.dismiss()
            }.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun CartCounter() {
        // Nothing is sent when no user id is stored, so the badge keeps its last value.
        if (SupplyApplyPref.GETUSERID() != null) {
            val customerId: String = SupplyApplyPref.GETUSERID()
            val strReq: StringRequest = object : StringRequest(Method.POST, Config.END_POINTS + "cart" + "/cartcount",
                Response.Listener { response: String ->
                    try {
                        val obj = JSONObject(response)
                        // A reply such as {"success":true,"count":4} sets the count to 4; success
                        // false resets it to 0, while malformed JSON or a network error leaves the
                        // count unchanged.
                        if (obj.getBoolean("success")) {
                            badgemodel._cartcount.value = obj.getInt("count")
                        } else {
                            badgemodel._cartcount.value = 0
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error: VolleyError? -> }
            ) {
                override fun getParams(): Map<String, String> {
                    // The customer id is sent as a form parameter of the POST body.
                    return mapOf("customer_id" to customerId)
                }
            }
            // Allows 9000 ms per attempt instead of the shorter Volley default, with the default
            // retry count and backoff.
            strReq.retryPolicy = DefaultRetryPolicy(9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            // Tagging with TAG lets onDestroy cancel this request if the activity goes away before
            // the reply.
            SupplyApply.instance.addToRequestQueue(strReq, TAG)
        }
    }
    /**
     * The status bar colour can only be set from Lollipop on, so older devices skip the whole
     * method.
     */
    override fun updateStatusBarColor(abhi: String, type: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // With type true and a colour string, both the status bar and a tinted bg_actionbar
            // take that colour; an empty string or type false restores the window background
            // colour and a plain toolbar background.
            if (type) {
                if (abhi.isNotEmpty()) {
                    val barColor = getColor(abhi)
                    window.statusBarColor = barColor
                    // The action bar gets bg_actionbar tinted with the same colour.
                    var unwrappedDrawable = AppCompatResources.getDrawable(this, R.drawable.bg_actionbar)
                    // The drawable is wrapped so that the tint applies through DrawableCompat on
                    // all supported versions.
                    unwrappedDrawable = DrawableCompat.wrap(unwrappedDrawable!!)
                    DrawableCompat.setTint(unwrappedDrawable, barColor)
                    actionBar?.setBackgroundDrawable(unwrappedDrawable)
                } else {
                    window.statusBarColor = ContextCompat.getColor(
                        this,
                        R.color.windowBackgroundSp
                    )
                    actionBar?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_toolbar))
                }
            } else {
                window.statusBarColor = ContextCompat.getColor(
                    this,
                    R.color.windowBackgroundSp
                )
                actionBar?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.windowBackgroundSp))
            }
        }
    }

    /**
     * Parses strings such as "#FF5722" or "#80FF5722"; any string that Color.parseColor rejects
     * gives white instead of throwing.
     */
    fun getColor(color: String): Int {
        return try {
            Color.parseColor(color)
        } catch (e: Exception) {
            Color.WHITE
        }
    }

    override fun hideBottomNavigationView(status: Boolean) {
        if (status) {
            // The bar is hidden, then slid down by its own height over 300 ms; showing slides it
            // back to offset 0.
            findViewById<BottomNavigationView>(R.id.bottom_navigation).hide()
            findViewById<BottomNavigationView>(R.id.bottom_navigation).animate().translationY(findViewById<BottomNavigationView>(R.id.bottom_navigation).height.toFloat()).setDuration(300)
        } else {
            findViewById<BottomNavigationView>(R.id.bottom_navigation).show()
            findViewById<BottomNavigationView>(R.id.bottom_navigation).animate().translationY(0f).setDuration(300)
        }
    }

    override fun blockTouch(isLoading: Boolean) {
        if (window != null) {
            if (isLoading) {
                // While loading, the window ignores every touch until blockTouch(false) clears the
                // flag.
                window
                    .setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    )
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
        }
    }

    override fun updateTitle(title: String) {
        // An empty title falls back to the app name, so the title view is never left blank.
        if (title.isNotEmpty()) {
            badgemodel._abhiTitle.value = title
        } else {
            badgemodel._abhiTitle.value = getString(R.string.app_name)
        }
    }

    private fun handleNetworkChanges() {
        NetworkUtils.getNetworkLiveData(applicationContext).observe(this, { isConnected ->
            if (!isConnected) {
                findViewById<TextView>(R.id.textViewNetworkStatus).text = getString(R.string.text_no_connectivity)
                findViewById<LinearLayout>(R.id.networkStatusLayout).show()
                findViewById<LinearLayout>(R.id.networkStatusLayout).setBackgroundColor(getColorRes(this, R.color.colorStatusNotConnected))
                showSnackbar(getString(R.string.text_no_connectivity))
            } else {
                findViewById<TextView>(R.id.textViewNetworkStatus).text = getString(R.string.text_connectivity)
                findViewById<LinearLayout>(R.id.networkStatusLayout).setBackgroundColor(getColorRes(this, R.color.colorStatusConnected))
                val layout = findViewById<LinearLayout>(R.id.networkStatusLayout)
                // On reconnecting, the banner switches to the connected text and colour, waits
                // 1000 ms, runs a 1000 ms alpha animation to fully opaque, and is hidden when that
                // ends; this also runs on the first connected value.
                layout.animate().alpha(1f).setStartDelay(ANIMATION_DURATION).setDuration(ANIMATION_DURATION).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        layout.hide()
                    }
                })
            }
        })
    }
    fun showSnackbar(text: CharSequence) {
        // The snackbar is attached to the coordinator layout and anchored above the bottom bar, so
        // it is not drawn over the navigation items.
        val snackbar: Snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.homecontainer), text, Snackbar.LENGTH_LONG)
        snackbar.setAction("Dismiss") {
                snackbar.dismiss()
            }.setAnchorView(findViewById<BottomNavigationView>(R.id.bottom_navigation))
            .setActionTextColor(ContextCompat.getColor(applicationContext, R.color.windowBackgroundSp))
        val snackBarView = snackbar.view
        snackBarView.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorPrimarysp))
        val textView = snackBarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorAccentsp))
        snackbar.show()
    }
    override fun onDestroy() {
        // Cancels every queued request carrying this activity's tag before the activity is torn
        // down.
        SupplyApply.instance.cancelPendingRequests(TAG)
        SupplyApply.instance.requestQueue.cancelAll(TAG)
        super.onDestroy()
    }
    override fun onBackPressed() {
        val navController = NavHostFragment.findNavController(supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!)
        when (navController.currentDestination?.id) {
            // On the order summary screen, the first back press only shows a toast; a second press
            // within 2000 ms performs the normal back.
            R.id.nav_order_summary -> {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed()
                    return
                }
                doubleBackToExitPressedOnce = true
                RootUtil.ABHIToast("Please complete payment or press again to go back..")
                Handler(Looper.getMainLooper()).postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
            }
            // From the order success screen, back navigates to the order screen through the graph
            // action instead of popping back.
            R.id.nav_order_success -> NavHostFragment.findNavController(supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!).navigate(R.id.action_nav_order_success_to_nav_order)
            else -> super.onBackPressed()
        }
    }
}
