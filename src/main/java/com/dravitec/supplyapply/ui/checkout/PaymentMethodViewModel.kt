/*
 * Holds the payment screen's message, starting as "Payment method"; the fragment writes _text and
 * observes text.
 */
package com.dravitec.supplyapply.ui.checkout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PaymentMethodViewModel : ViewModel() {

    val _text = MutableLiveData<String>().apply {
        value = "Payment method"
    }
    val text: LiveData<String> = _text
}
