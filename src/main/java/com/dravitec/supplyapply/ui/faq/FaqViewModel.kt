/*
 * Holds the FAQ screen text as LiveData, starting at "Faqs" until the fragment posts a result.
 */
package com.dravitec.supplyapply.ui.faq

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FaqViewModel : ViewModel() {
    val _text = MutableLiveData<String>().apply {
        value = "Faqs"
    }
    val text: LiveData<String> = _text
}
