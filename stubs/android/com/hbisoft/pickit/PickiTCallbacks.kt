// Stand-in for com.hbisoft.pickit (served by no registry): the callbacks the app implements.
package com.hbisoft.pickit

interface PickiTCallbacks {
    fun PickiTonStartListener()
    fun PickiTonProgressUpdate(progress: Int)
    fun PickiTonCompleteListener(path: String?, wasDriveFile: Boolean, wasUnknownProvider: Boolean, wasSuccessful: Boolean, Reason: String?)
}
