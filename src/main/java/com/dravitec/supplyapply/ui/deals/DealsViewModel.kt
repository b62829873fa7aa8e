/*
 * Holds the fixed "Deal of the day" label, with _text as the mutable source read through text.
 */
package com.dravitec.supplyapply.ui.deals

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DealsViewModel : ViewModel() {

    val _text = MutableLiveData<String>().apply {
        value = "Deal of the day"
    }
    val text: LiveData<String> = _text
}
