/*
 * Exposes the fixed "Customer Service" label read-only, keeping the mutable LiveData private.
 */
package com.dravitec.supplyapply.ui.customer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CustomerViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "Customer Service"
    }
    val text: LiveData<String> = _text
}
