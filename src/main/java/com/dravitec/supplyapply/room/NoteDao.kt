/*
 * Room queries on the Note table; the read is observed, the writes block.
 */
package com.dravitec.supplyapply.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import java.util.Date

@Dao
interface NoteDao {
    /**
     * The LiveData emits again after any write to Note, newest first.
     */
    @Query("SELECT * FROM Note ORDER BY createdAt DESC")
    fun getNotes(): LiveData<List<Note>>

    @Insert
    fun insert(note: Note)

    @Update
    fun update(note: Note)

    @Delete
    fun delete(note: Note)

    /**
     * Compares stored millisecond values; notes modified before the cutoff go.
     */
    @Query("DELETE FROM Note WHERE modifiedAt < :before")
    fun deleteOlder(before: Date)
}
