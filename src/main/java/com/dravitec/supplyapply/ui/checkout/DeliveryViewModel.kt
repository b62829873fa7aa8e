/*
 * Holds a "Delivery Method" title string as LiveData, exposing a read-only view of the mutable
 * holder.
 */
package com.dravitec.supplyapply.ui.checkout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DeliveryViewModel : ViewModel() {
    val _text = MutableLiveData<String>().apply {
        value = "Delivery Method"
    }
    val text: LiveData<String> = _text
}
