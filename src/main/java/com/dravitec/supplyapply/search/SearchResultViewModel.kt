/*
 * Publishes the heading "Search Product Result" as LiveData for the result screen to observe.
 */
package com.dravitec.supplyapply.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SearchResultViewModel: ViewModel() {
    /**
     * text captures this object once, so reassigning _text leaves observers of text on the old
     * one.
     */
    var _text = MutableLiveData<String>().apply {
        value = "Search Product Result"
    }
    val text: LiveData<String> = _text
}
