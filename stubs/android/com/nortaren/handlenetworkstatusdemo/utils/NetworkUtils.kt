// Stand-in for the network-status helpers of com.nortaren.handlenetworkstatusdemo (served by no registry):
// the members the app calls, written from its callers.
package com.nortaren.handlenetworkstatusdemo.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object NetworkUtils : ConnectivityManager.NetworkCallback() {
    private val networkLiveData = MutableLiveData<Boolean>()

    /** Whether the device is online now, then each change the system reports. */
    fun getNetworkLiveData(context: Context): LiveData<Boolean> {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        manager.registerDefaultNetworkCallback(this)
        networkLiveData.value = manager.activeNetworkInfo?.isConnected == true
        return networkLiveData
    }

    override fun onAvailable(network: Network) = networkLiveData.postValue(true)

    override fun onLost(network: Network) = networkLiveData.postValue(false)
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun getColorRes(context: Context, id: Int): Int = ContextCompat.getColor(context, id)
