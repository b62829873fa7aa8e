/*
 * Holds the live chat screen's status text, starting as a default title, for the fragment to
 * update and observe.
 */
package com.dravitec.supplyapply.ui.livechat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LiveChatViewModel : ViewModel() {
    /**
     * Kept public and mutable because LiveChatFragment writes server messages into it directly.
     */
    val _text = MutableLiveData<String>().apply {
        value = "Live Chat"
    }
    val text: LiveData<String> = _text
}
