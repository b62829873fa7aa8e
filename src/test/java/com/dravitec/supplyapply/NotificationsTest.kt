/*
 * Robolectric tests of the notifications list, filled either by a push handed to the app's
 * messaging service or by notes written straight into the Room database. Before each test the
 * tables are cleared on a worker thread, because Room rejects clearAllTables on the main thread.
 * Helpers open the screen through StandIn.choose, lay it out at 1080x1920, and wait for an exact
 * row count. Rows are checked by card color for read state and tapped with real touch events. The
 * empty view stands in for an empty list.
 */
package com.dravitec.supplyapply

import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dravitec.supplyapply.fcm.SupplyApplyMessagingService
import com.dravitec.supplyapply.room.Note
import com.dravitec.supplyapply.room.NoteDatabase
import com.google.android.material.card.MaterialCardView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    /**
     * A getter, so each use calls NoteDatabase.getInstance again instead of holding an instance
     * across tests.
     */
    private val db get() = NoteDatabase.getInstance(RuntimeEnvironment.getApplication())
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Before
    fun setUp() {
        StandIn.prepare()
        offMain { db.clearAllTables() }
    }

    /**
     * run here is Kotlin's scope function, not Thread.run. The thread is started and joined, so
     * the caller blocks until the work finishes.
     */
    private fun offMain(work: () -> Unit) = Thread(work).run { start(); join() }

    /** A push message handed to the app's messaging service as the push host sends it: gcm.n.e marks a notification. */
    private fun push(title: String, body: String) = Robolectric.setupService(SupplyApplyMessagingService::class.java)
        .onMessageReceived(RemoteMessage(Bundle().apply {
            // Robolectric.setupService creates the service first, so onMessageReceived runs on a
            // created instance.
            putString("gcm.n.e", "1"); putString("gcm.n.title", title); putString("gcm.n.body", body)
        }))

    /**
     * Exact 1080x1920 specs give the fragment a real size, so its list and empty view get laid
     * out.
     */
    private fun openNotifications(): View {
        val root = StandIn.choose(StandIn.signedInHome(), "Notifications").requireView()
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        return root
    }

    /**
     * Treats a missing adapter as zero items and waits for exactly count. It then lays out the
     * list so getChildAt reaches the rows.
     */
    private fun rows(root: View, count: Int): RecyclerView {
        val list = root.findViewById<RecyclerView>(R.id.recyclerview_notify)
        StandIn.waitFor("$count notes listed") { (list.adapter?.itemCount ?: 0) == count }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return list
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Each row must be a MaterialCardView, or the cast throws. The background state list's default
     * color tells read from unread.
     */
    private fun cardColor(row: View) = (row as MaterialCardView).cardBackgroundColor.defaultColor

    private fun color(id: Int) = ContextCompat.getColor(RuntimeEnvironment.getApplication(), id)

    /**
     * Sends a down and an up 50 ms apart at 20 px inside the row, through the list. Gesture
     * handling attached to the list therefore sees one tap.
     */
    private fun tap(list: RecyclerView, row: View) {
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.left + 20f, row.top + 20f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.left + 20f, row.top + 20f, 0))
    }

    /**
     * A pushed note must appear unread, with the colorAccentspSecondry card. Its description must
     * read as the body, then "on", then today's date in dd MMM yyyy. The empty view must be gone.
     */
    @Test
    fun pushMessageIsListedUnreadWithItsDate() {
        push("Order shipped", "Your order 12 is on its way")
        val root = openNotifications()
        val row = rows(root, 1).getChildAt(0)
        assertEquals("Order shipped", text(row, R.id.item_title))
        val today = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date())
        assertTrue(text(row, R.id.item_desc), text(row, R.id.item_desc).startsWith("Your order 12 is on its way on $today"))
        assertEquals(color(R.color.colorAccentspSecondry), cardColor(row))
        assertEquals(View.GONE, root.findViewById<View>(R.id.emptyview_notify).visibility)
    }

    /**
     * The first tap marks the note read, toasts that, and turns the card colorcardbackground. A
     * second tap after 400 ms deletes it, which leaves zero rows and shows the empty view.
     */
    @Test
    fun tapMarksReadThenDeletes() {
        push("Deal of the day", "Gloves at half price")
        val root = openNotifications()
        val list = rows(root, 1)
        tap(list, list.getChildAt(0))
        StandIn.waitFor("the note shown read") { list.getChildAt(0)?.let { cardColor(it) } == color(R.color.colorcardbackground) }
        assertEquals("Deal of the day updated read status successfully", ShadowToast.getTextOfLatestToast())

        StandIn.idle(400) // past the double-tap time
        tap(list, list.getChildAt(0))
        assertEquals("Deal of the day deleted successfully", ShadowToast.getTextOfLatestToast())
        rows(root, 0)
        StandIn.waitFor("the waiting text") { root.findViewById<View>(R.id.emptyview_notify).visibility == View.VISIBLE }
    }

    @Test
    fun noNotesSaysWaitingAndPullReloads() {
        val root = openNotifications()
        val empty = root.findViewById<TextView>(R.id.emptyview_notify)
        val swipe = root.findViewById<SwipeRefreshLayout>(R.id.swifeRefresh_notify)
        StandIn.waitFor("the waiting text") { empty.visibility == View.VISIBLE && !swipe.isRefreshing }
        assertEquals("Waiting for Notification...\uD83D\uDE13", empty.text.toString())

        val t = SystemClock.uptimeMillis()
        // A down at y 100, then moves through 140, 600 and 1200, drags well past the pull
        // distance, so releasing at 1200 starts the refresh spinner.
        for ((i, y) in listOf(100f, 140f, 600f, 1200f).withIndex()) {
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 540f, y, 0))
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 540f, 1200f, 0))
        assertTrue(swipe.isRefreshing)
        // the widget calls the app's listener when its spinner's animation ends, which needs a drawn window
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        StandIn.waitFor("the notes read again") { !swipe.isRefreshing } // only a new read stops the spinner
        assertEquals(View.VISIBLE, empty.visibility)
    }

    /**
     * Notes last modified more than 30 days ago are removed when the list opens. The 31-day unread
     * note and the note read 31 days ago go. The 29-day note stays, and so does the 40-day note
     * read yesterday, since only the modified date counts.
     */
    @Test
    fun openingTheListDeletesNotesUntouchedForThirtyDays() {
        val now = System.currentTimeMillis()
        // created and modified are whole days back from now; the description is empty.
        fun note(title: String, created: Long, modified: Long, read: Boolean) = Note(title, "", read, Date(now - created * day), Date(now - modified * day))
        offMain {
            db.noteDao().insert(note("untouched 31 days", 31, 31, false))
            db.noteDao().insert(note("read 31 days ago", 40, 31, true))
            db.noteDao().insert(note("received 29 days ago", 29, 29, false))
            db.noteDao().insert(note("received 40 days ago, read yesterday", 40, 1, true))
        }
        val list = rows(openNotifications(), 2)
        // A further second of idling and a recount show that no more deletions happen after the
        // two rows first appear.
        StandIn.idle(1000)
        assertEquals(2, list.adapter!!.itemCount)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(listOf("received 29 days ago", "received 40 days ago, read yesterday"),
            (0 until 2).map { text(list.getChildAt(it), R.id.item_title) })
    }
}
