/*
 * Shares a title and a cart count: writers set the underscore MutableLiveData, observers watch the
 * read-only views.
 */
package com.dravitec.supplyapply.stuff

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeBadgeModel : ViewModel() {
    val _abhiTitle = MutableLiveData<String>()
    val abhiTitle: LiveData<String> = _abhiTitle

    val _cartcount = MutableLiveData<Int>()
    val cartcount: LiveData<Int> = _cartcount
}
