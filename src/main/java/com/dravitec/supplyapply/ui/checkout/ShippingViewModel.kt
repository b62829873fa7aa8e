/*
 * Holds the fixed "Shipping method" label, with _text as the mutable source read through text.
 */
package com.dravitec.supplyapply.ui.checkout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ShippingViewModel : ViewModel(){
    val _text = MutableLiveData<String>().apply {
        value = "Shipping method"
    }
    val text: LiveData<String> = _text
}
