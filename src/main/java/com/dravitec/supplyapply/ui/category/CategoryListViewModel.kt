/*
 * Holds the screen's title text, starting as "Shop By category", exposed read-only through text.
 */
package com.dravitec.supplyapply.ui.category

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CategoryListViewModel : ViewModel() {

    val _text = MutableLiveData<String>().apply {
        value = "Shop By category"
    }
    val text: LiveData<String> = _text
}
