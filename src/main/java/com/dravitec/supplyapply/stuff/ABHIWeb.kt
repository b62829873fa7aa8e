/*
 * Opens a URL in a Custom Tab started from the given Context.
 */
package com.dravitec.supplyapply.stuff

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

class ABHIWeb(private val context: Context) {

    fun redirectUsingCustomTab(url: String) {
        // Uri.parse does not validate, so a malformed url reaches the launch as is.
        CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
    }
}
