/*
 * Room database holding only the Note table, with Date columns stored as epoch milliseconds and
 * one process-wide instance handed out by getInstance.
 */
package com.dravitec.supplyapply.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import java.util.Date

@Database(entities = [Note::class], version = 1, exportSchema = false)
@TypeConverters(NoteDatabase.DateConverter::class)
abstract class NoteDatabase : RoomDatabase() {
    abstract fun noteDao(): NoteDao

    /** Dates are stored as milliseconds. */
    class DateConverter {
        @TypeConverter
        fun toDate(time: Long): Date = Date(time)

        @TypeConverter
        fun toTime(date: Date): Long = date.time
    }

    companion object {
        @Volatile private var INSTANCE: NoteDatabase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the database exists, and
         * the second check inside synchronized keeps two threads from each building one. The
         * application context is used, so no Activity is held.
         */
        fun getInstance(context: Context): NoteDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, NoteDatabase::class.java, "notes.db")
                .build().also { INSTANCE = it }
        }
    }
}
