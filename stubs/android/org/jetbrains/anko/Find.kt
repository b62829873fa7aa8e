// Stand-in for Anko's View.find (org.jetbrains.anko, served by no registry): findViewById typed by the caller.
package org.jetbrains.anko

import android.view.View

inline fun <reified T : View> View.find(id: Int): T = findViewById(id)
