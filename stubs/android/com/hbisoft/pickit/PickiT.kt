// Stand-in for com.hbisoft.pickit (served by no registry): resolves a picked document's Uri to a readable
// file by copying its content into the app's cache under the document's own name.
package com.hbisoft.pickit

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

class PickiT(private val context: Context, private val callbacks: PickiTCallbacks) {
    private var temporaryFile: File? = null

    fun getPath(uri: Uri?, apiLevel: Int) {
        callbacks.PickiTonStartListener()
        try {
            val resolver = context.contentResolver
            val name = resolver.query(uri!!, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            } ?: uri.lastPathSegment!!.substringAfterLast('/')
            deleteTemporaryFile()
            val file = File(File(context.cacheDir, "pickit").apply { mkdirs() }, name)
            resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            temporaryFile = file
            callbacks.PickiTonProgressUpdate(100)
            callbacks.PickiTonCompleteListener(file.path, false, false, true, "")
        } catch (e: Exception) {
            callbacks.PickiTonCompleteListener(null, false, false, false, e.toString())
        }
    }

    fun deleteTemporaryFile() {
        temporaryFile?.delete()
        temporaryFile = null
    }
}
