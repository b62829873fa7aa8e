/*
 * UI helpers: short toasts on the application context, hiding the soft keyboard for a view's
 * window, and null-tolerant HTML-to-styled-text conversion.
 */
package com.dravitec.supplyapply.stuff

import android.content.Context
import android.text.Spanned
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.text.HtmlCompat
import com.dravitec.supplyapply.SupplyApply

object RootUtil {

    fun ABHIToast(msg: String?) {
        Toast.makeText(SupplyApply.getAppContext(), msg, Toast.LENGTH_SHORT).show()
    }

    fun hideKeyboard(view: View?) {
        view ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Needs the view to be attached; a detached view has no window token and the keyboard
        // stays open.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Null becomes an empty Spanned; legacy mode separates block elements with blank lines.
     */
    fun fromHtml(html: String?): Spanned = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}
