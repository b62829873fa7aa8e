/*
 * Holds a fixed title string in LiveData for the category product screen, also exposed as LiveData
 * through text.
 */
package com.dravitec.supplyapply.ui.product

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CategoryProductViewModel : ViewModel() {

    val _text = MutableLiveData<String>().apply {
        value = "Shop By Sub category Product"
    }
    val text: LiveData<String> = _text
}
