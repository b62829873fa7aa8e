/*
 * Holds a text label for the cart screen, set once at creation and exposed read-only through text.
 */
package com.dravitec.supplyapply.ui.cart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CartViewModel : ViewModel() {

    val _text = MutableLiveData<String>().apply {
        value = "Last 6 Months cart List"
    }
    val text: LiveData<String> = _text
}
