/*
 * Holds the checkout screen's title as LiveData, starting at "Checkout" and changed by the
 * fragment.
 */
package com.dravitec.supplyapply.ui.checkout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CheckOutViewModel : ViewModel() {

    val _text = MutableLiveData<String>().apply {
        value = "Checkout"
    }
    val text: LiveData<String> = _text
}
