package com.dravitec.supplyapply.room

import android.content.Context
import androidx.lifecycle.LiveData
import java.util.Date
import java.util.concurrent.Executors

/** Reads notes as LiveData; writes run on one background thread, in order. */
class NoteRepository(context: Context) {
    private val noteDao = NoteDatabase.getInstance(context).noteDao()

    fun getTasks(): LiveData<List<Note>> = noteDao.getNotes()

    fun insertTask(note: Note) = executor.execute { noteDao.insert(note) }

    fun updateTask(note: Note) = executor.execute { noteDao.update(note) }

    fun deleteTask(note: Note) = executor.execute { noteDao.delete(note) }

    /** Deletes the notes neither received nor read in the last KEEP_DAYS days. */
    fun deleteOlder() = executor.execute {
        // 30 days is 2,592,000,000 ms; the 1000L makes the product a Long before it could overflow
        // Int.
        noteDao.deleteOlder(Date(System.currentTimeMillis() - KEEP_DAYS * 24 * 60 * 60 * 1000L))
    }

    companion object {
        const val KEEP_DAYS = 30
        /**
         * Shared by every repository, so writes from any instance keep their order.
         */
        private val executor = Executors.newSingleThreadExecutor()
    }
}
