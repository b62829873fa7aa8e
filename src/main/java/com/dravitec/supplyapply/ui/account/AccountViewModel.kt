/*
 * Gives the account screen an observable heading that starts fixed and is overwritten by
 * AccountFragment with server messages.
 */
package com.dravitec.supplyapply.ui.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AccountViewModel : ViewModel() {

    val _text = MutableLiveData<String>().apply {
        value =  "Login & Security"
    }
    val text: LiveData<String> = _text
}
