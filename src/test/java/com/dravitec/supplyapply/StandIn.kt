package com.dravitec.supplyapply

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NetworkDispatcher
import com.android.volley.RequestQueue
import com.dravitec.supplyapply.fcm.SupplyApplyMessagingService
import com.dravitec.supplyapply.stuff.HomeBadgeModel
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.dravitec.supplyapply.ui.auth.LoginActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StoreServer
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

/** The store server's stand-in, one per test JVM (Config reads the base URL once), reset for each test. */
object StandIn {
    /**
     * Port 0 lets the system pick a free port; lazy so one server serves every test in the JVM.
     */
    private val server: StoreServer by lazy { StoreServer.start(0) }
    const val DEVICE_TOKEN = "device-token-1"

    /** Fresh seed data, the base-URL setting at the stand-in, and a push token handed to the app as the push host would. */
    fun prepare(): StoreServer {
        server.reset()
        // commit() rather than apply() so the URL is written before the app reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(SupplyApplyPref.PREF_NAME, Context.MODE_PRIVATE)
            .edit().putString(SupplyApplyPref.CENTRALIZE_BASEURL, server.baseUrl()).commit()
        // Hands the app a token as the push host would on a fresh install.
        Robolectric.setupService(SupplyApplyMessagingService::class.java).onNewToken(DEVICE_TOKEN)
        return server
    }

    /** Runs the main looper (its clock too) until the condition holds, as replies arrive from the stand-in. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        // A wall-clock deadline, since the looper's clock is advanced by the loop itself.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            // Advances the looper's clock so posted and delayed work runs; the sleep gives the
            // server and Volley threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Runs the steps while the stand-in answers this route through answer (which may call the route's own handler), then restores it. */
    fun answering(route: String, answer: (StoreServer.Req, StoreServer.Route) -> Any, steps: () -> Unit) {
        // server.route returns the route it replaces; the lambda reads given only when called,
        // after the assignment.
        lateinit var given: StoreServer.Route
        given = server.route(route) { answer(it, given) }
        // Restores the old route even when a step fails.
        try { steps() } finally { server.route(route, given) }
    }

    /** The live Volley dispatcher threads: the app's shared queue's and those of screens with their own queue. */
    fun volleyThreads() = Thread.getAllStackTraces().keys.filter { it is NetworkDispatcher && it.isAlive }.toSet()

    /** Opens a screen through open, checks that it started Volley threads of its own, leaves it and waits for them to stop. */
    fun leavingStopsItsThreads(home: Home, open: () -> Unit) {
        val before = volleyThreads()
        open()
        // Threads alive now but not before are the screen's own.
        val own = volleyThreads() - before
        assertTrue(own.isNotEmpty())
        home.onBackPressed()
        waitFor("the screen's threads to stop") { own.none { it.isAlive } }
    }

    /** Opens and leaves a screen while the stand-in holds its reply on this route, then waits until the app is done with the reply. */
    fun leaveBeforeTheReply(route: String, openAndLeave: () -> Unit) {
        val ended = AtomicBoolean()
        SupplyApply.instance.requestQueue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<Any> { if (it.url.contains(route)) ended.set(true) })
        // The reply is held while this lock is held, so the screen is gone before it arrives.
        synchronized(server) { openAndLeave() }
        waitFor("the $route reply") { ended.get() }
        // Lets the reply's main-thread delivery run against the screen already left.
        idle()
    }

    /** Waits until Home's cart badge shows the count, which the app asks the store for again after a change to the cart. */
    fun cartBadge(home: Home, count: Int) =
        waitFor("the cart badge at $count") { home.findViewById<BottomNavigationView>(R.id.bottom_navigation).getBadge(R.id.nav_cart)?.number == count }

    /** Waits until the product screen shown has the details of the product with this name. */
    fun product(home: Home, name: String) =
        waitFor("product $name") { shown(home).requireView().findViewById<TextView>(R.id.pdesc_title).text.toString() == name }

    /** Measures and lays the view out as a 1080 x 1920 screen, then lets what that starts run. */
    fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        idle()
    }

    /** The list's rows once laid out, and once the next page that a paged list asks for as it shows its end has answered (its page bar, pageBar, gone). */
    fun rows(list: RecyclerView, count: Int, pageBar: Int): RecyclerView {
        // Rows are counted from the adapter first, since views exist only after layout.
        waitFor("$count rows") { list.adapter?.itemCount == count }
        layout(list)
        val more = list.rootView.findViewById<View>(pageBar)
        // A null page bar means the list has none, and the wait passes at once.
        waitFor("the next page") { more?.visibility != View.VISIBLE }
        return list
    }

    /**
     * 600 ms of looper time is the default step between actions.
     */
    fun idle(millis: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Goes to a destination of Home's navigation graph, as the app's own navigate calls do, and returns its fragment. */
    fun navigate(home: Home, destination: Int, args: Bundle? = null): Fragment {
        home.findNavController(R.id.nav_host_fragment).navigate(destination, args)
        idle()
        return shown(home)
    }

    /** Taps the item with this title in Home's options menu, as a user does in its overflow, and returns the screen it opens. */
    fun choose(home: Home, title: String): Fragment {
        val menu = home.findViewById<Toolbar>(R.id.toolbarhomesp).menu
        // first throws if no item has this title; the assert message names it when the action is
        // refused.
        assertTrue(title, menu.performIdentifierAction(menu.children.first { it.title == title }.itemId, 0))
        idle()
        return shown(home)
    }

    fun shown(home: Home): Fragment =
        (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    fun type(root: View, id: Int, text: String) {
        root.findViewById<TextView>(id).text = text
    }

    /** The controller of the Home screen that signedInHome opened last. */
    lateinit var homeController: ActivityController<Home>

    /** Waits until Home's screen lists the four seeded stores it loads. */
    fun stores(home: Home): RecyclerView {
        val list = home.findViewById<RecyclerView>(R.id.categoryrecycler)
        waitFor("store categories") { list.adapter?.itemCount == 4 }
        return list
    }

    /** Signs the seeded verified customer in from the launcher and returns the Home screen that opens, once its stores and cart count have arrived. */
    fun signedInHome(email: String = "verified@supplyapply.example", password: String = "verified123"): Home {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val root = login.window.decorView
        type(root, R.id.username, email)
        type(root, R.id.password, password)
        root.findViewById<View>(R.id.login).performClick()
        // Peek leaves the intent in place so nextStartedActivity can hand it to Home.
        waitFor("Home to start") { shadowOf(login).peekNextStartedActivity()?.component?.className == Home::class.java.name }
        homeController = Robolectric.buildActivity(Home::class.java, shadowOf(login).nextStartedActivity).setup()
        idle()
        val home = homeController.get()
        stores(home)
        // cartcount stays null until the store's cart reply has arrived.
        waitFor("the cart count") { ViewModelProvider(home).get(HomeBadgeModel::class.java).cartcount.value != null }
        return home
    }
}
