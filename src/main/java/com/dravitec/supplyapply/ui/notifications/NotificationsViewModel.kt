/*
 * Holds the notifications text as LiveData: the fragment writes _text, and text is the read-only
 * view it observes.
 */
package com.dravitec.supplyapply.ui.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel() {

    val _text = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
    val text: LiveData<String> = _text
}
