/*
 * Shows stored notes in a list fed by the LiveData from NoteRepository.getTasks, inside a
 * swipe-to-refresh layout whose spinner runs until the first result arrives. onCreateView wires
 * the views and the view model, then calls loadNotes. loadNotes observes the notes for the view
 * lifecycle and either builds the adapter, passes new lists to it, or shows the empty view with a
 * message set through NotificationsViewModel. Item taps come back through onItemClick, which reads
 * the note from the adapter and updates or deletes it through the same repository.
 */
package com.dravitec.supplyapply.ui.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.fcm.NotificationAdaptor
import com.dravitec.supplyapply.room.AppUtils
import com.dravitec.supplyapply.room.Note
import com.dravitec.supplyapply.room.NoteRepository
import com.dravitec.supplyapply.stuff.RecyclerItemClickListener
import com.dravitec.supplyapply.stuff.RootUtil

class NotificationsFragment : Fragment(), RecyclerItemClickListener.OnRecyclerViewItemClickListener {

    private lateinit var notificationsViewModel: NotificationsViewModel
    /**
     * Stays null until the first non-empty list arrives; loadNotes uses that null check to choose
     * between building the list and passing new data to the existing adapter.
     */
    var mNotificationAdaptor: NotificationAdaptor? = null
    /**
     * Replaced by a new repository on every loadNotes call; onItemClick writes through whichever
     * one was set last.
     */
    var mNoteRepository: NoteRepository? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        notificationsViewModel =
            ViewModelProvider(this).get(NotificationsViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_notifications, container, false)
        val emptyView = root.findViewById<TextView>(R.id.emptyview_notify)
        // The empty view shows the view model text, so setting _text in loadNotes changes what it
        // reads.
        notificationsViewModel.text.observe(viewLifecycleOwner, Observer {
            emptyView.text = it
        })
        // The spinner starts on and is turned off only in loadNotes, once the observer fires.
        root.findViewById<SwipeRefreshLayout>(R.id.swifeRefresh_notify).isRefreshing = true
        root.findViewById<SwipeRefreshLayout>(R.id.swifeRefresh_notify).isEnabled = true
        root.findViewById<SwipeRefreshLayout>(R.id.swifeRefresh_notify)
            .setColorSchemeColors(*resources.getIntArray(R.array.swipe_colors))
        root.findViewById<RecyclerView>(R.id.recyclerview_notify).addOnItemTouchListener(
            RecyclerItemClickListener(
                context,
                this
            )
        )
        // loadNotes runs before the cast, so a host activity that is not a DynamicToolbar still
        // gets its list, and the ClassCastException lands in the catch.
        try {
            loadNotes(root)
            (activity as DynamicToolbar).updateStatusBarColor("", true)
        } catch (e: Exception) {
            e.localizedMessage
        }
        root.findViewById<SwipeRefreshLayout>(R.id.swifeRefresh_notify)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    try {
                        loadNotes(root)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        return root
    }

    private fun loadNotes(root: View) {
        mNoteRepository = NoteRepository(requireContext())
        mNoteRepository!!.getTasks().observe(viewLifecycleOwner, object : Observer<List<Note>> {
            override fun onChanged(tasks: List<Note>?) {
                if (tasks!!.isNotEmpty()) {
                    mNoteRepository!!.deleteOlder()
                    root.findViewById<AppCompatTextView>(R.id.emptyview_notify).visibility =
                        View.GONE
                    if (mNotificationAdaptor == null) {
                        val recyclerView = root.findViewById<RecyclerView>(R.id.recyclerview_notify)
                        recyclerView.layoutManager =
                            LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false)
                        recyclerView.itemAnimator = DefaultItemAnimator()
                        recyclerView.setHasFixedSize(true)
                        mNotificationAdaptor = NotificationAdaptor(tasks as MutableList<Note>)
                        recyclerView.adapter = mNotificationAdaptor
                    } else {
                        mNotificationAdaptor!!.addTasks(tasks as MutableList<Note>)
                    }
                } else {
                    root.findViewById<AppCompatTextView>(R.id.emptyview_notify).visibility =
                        View.VISIBLE
                    // When no adapter exists yet, the ?. call does nothing, so only the empty view
                    // and the message change.
                    mNotificationAdaptor?.addTasks(tasks as MutableList<Note>)
                    notificationsViewModel._text.setValue("Waiting for Notification..." + "\uD83D\uDE13")
                }
                // Runs in both branches, so every delivery from the repository, including an empty
                // one, stops the spinner.
                root.findViewById<SwipeRefreshLayout>(R.id.swifeRefresh_notify).isRefreshing =
                    false
            }
        })

    }

    override fun onItemClick(parentView: View?, childView: View?, position: Int) {
        // Taps only reach here for rows the adapter has drawn, so the adapter exists by then;
        // position indexes the adapter's current data.
        val data: Note = mNotificationAdaptor!!.getItem(position)
        // First tap marks the note as read, a tap on a read note deletes it
        if (!data.isStatus) {
            data.isStatus = true
            // The read flag and timestamp are set on the adapter's own Note object before it is
            // written back through updateTask.
            data.modifiedAt = AppUtils.getCurrentDateTime()
            mNoteRepository!!.updateTask(data)
            RootUtil.ABHIToast(data.title + " updated read status successfully")

        } else {
            RootUtil.ABHIToast(data.title + " deleted successfully")
            mNoteRepository!!.deleteTask(data)
            mNotificationAdaptor!!.notifyDataSetChanged()
        }
    }

}
