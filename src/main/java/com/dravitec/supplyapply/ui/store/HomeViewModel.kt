/*
 * On first read of stores, sends GET category/categories and parses its category array into
 * StoreModel rows. The text starts as a fixed heading and becomes the error message if the request
 * fails.
 */
package com.dravitec.supplyapply.ui.store

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.StoreModel
import com.dravitec.supplyapply.networking.Config
import com.google.gson.Gson

/**
 * Loads the store categories once; a failure emits an empty list so the screen stops loading.
 */
class HomeViewModel : ViewModel() {

    val _text = MutableLiveData<String>().apply {
        value = "Shop by store"
    }
    val text: LiveData<String> = _text

    /**
     * lazy sends the request only on first access, so later observers, including those after a
     * configuration change, reuse the same LiveData without fetching again.
     */
    val stores: LiveData<List<StoreModel>> by lazy {
        val data = MutableLiveData<List<StoreModel>>()
        SupplyApply.instance.addToRequestQueue(JsonObjectRequest(Request.Method.GET, Config.END_POINTS + "category/categories", null,
            Response.Listener { response ->
                data.value = Gson().fromJson(response.getJSONArray("category").toString(), Array<StoreModel>::class.java).toMutableList()
            },
            Response.ErrorListener { error ->
                _text.value = error.message
                // An empty list rather than no value, so observers still receive an emission.
                data.value = mutableListOf()
            }), "Home")
        data
    }
}
