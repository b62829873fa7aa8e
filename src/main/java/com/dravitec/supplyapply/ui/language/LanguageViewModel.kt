/*
 * Holds the language screen's placeholder text as read-only LiveData backed by a private mutable
 * copy.
 */
package com.dravitec.supplyapply.ui.language

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LanguageViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "Language detail and setting will display here"
    }
    val text: LiveData<String> = _text
}
