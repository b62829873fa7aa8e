/*
 * Holds the status text above the subcategory list; it starts as a default prompt that load
 * results replace.
 */
package com.dravitec.supplyapply.ui.category

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SubCatViewModel : ViewModel() {

    val _text = MutableLiveData<String>().apply {
        value = "Shop By Sub category"
    }
    val text: LiveData<String> = _text
}
