/*
 * Exposes a fixed starting heading as observable LiveData, with its mutable backing field left
 * public.
 */
package com.dravitec.supplyapply.ui.about

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AboutViewModel : ViewModel() {

    val _text = MutableLiveData<String>().apply {
        value = "About us"
    }
    val text: LiveData<String> = _text
}
