/*
 * Date helpers for notes: the current time and its display text.
 */
package com.dravitec.supplyapply.room

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppUtils {
    fun getCurrentDateTime() = Date()

    /**
     * Builds a new formatter on each call, so concurrent callers share no SimpleDateFormat state.
     */
    fun getFormattedDateString(date: Date): String = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(date)
}
