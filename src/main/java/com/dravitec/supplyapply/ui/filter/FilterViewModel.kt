package com.dravitec.supplyapply.ui.filter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Publishes the fixed text "Filter ongoing"; because _text is public and mutable, any holder can
 * change what observers see.
 */
class FilterViewModel : ViewModel() {

    val _text = MutableLiveData<String>().apply {
        value = "Filter ongoing"
    }
    val text: LiveData<String> = _text
}
