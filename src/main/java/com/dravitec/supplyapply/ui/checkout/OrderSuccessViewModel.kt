/*
 * Holds the order-success status text, starting at "Order status", for the fragment to observe.
 */
package com.dravitec.supplyapply.ui.checkout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class OrderSuccessViewModel : ViewModel() {

    val _text = MutableLiveData<String>().apply {
        value = "Order status"
    }
    val text: LiveData<String> = _text
}
