/*
 * Holds the tracking message as LiveData: _text is writable, and text is the read-only view the
 * fragment observes.
 */
package com.dravitec.supplyapply.ui.orders

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class OrderTrackingViewModel : ViewModel() {

    val _text = MutableLiveData<String>().apply {
        value = "Order Tracking not found \uD83D\uDE13"
    }
    val text: LiveData<String> = _text
}
