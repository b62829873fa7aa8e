/*
 * Holds the product screen's status message, which starts as a not-found notice; it stays writable
 * through _text and is read-only through text.
 */
package com.dravitec.supplyapply.ui.product

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ProductViewModel : ViewModel() {


    val _text = MutableLiveData<String>().apply {
        value = "Product Detail Not found \uD83D\uDE13"
    }
    val text: LiveData<String> = _text
}
