/*
 * Holds the scan screen's title text, which starts as "Scan Product" and is exposed read-only
 * through text.
 */
package com.dravitec.supplyapply.ui.scan

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ScanViewModel : ViewModel() {
    var _text = MutableLiveData<String>().apply {
        value = "Scan Product"
    }
    /**
     * text is bound once at construction, so it keeps following the first object assigned to
     * _text.
     */
    val text: LiveData<String> = _text
}
