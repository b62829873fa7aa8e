/*
 * Holds the order-summary title text, starting at "Order Summary", for observers.
 */
package com.dravitec.supplyapply.ui.checkout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class OrderSummaryViewModel : ViewModel() {

    val _text = MutableLiveData<String>().apply {
        value = "Order Summary"
    }
    val text: LiveData<String> = _text
}
