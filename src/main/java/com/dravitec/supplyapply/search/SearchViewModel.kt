/*
 * Publishes the heading "Search Product" as LiveData for the search screen to observe.
 */
package com.dravitec.supplyapply.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SearchViewModel: ViewModel() {
    /**
     * text captures this object once, so reassigning _text leaves observers of text on the old
     * one.
     */
    var _text = MutableLiveData<String>().apply {
        value = "Search Product"
    }
    val text: LiveData<String> = _text
}
