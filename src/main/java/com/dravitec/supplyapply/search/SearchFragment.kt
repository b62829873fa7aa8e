/*
 * As the user types, each text change asks SupplyApply for matching products and shows them in the
 * search box's drop-down. Picking a suggestion opens that product; the keyboard's search action
 * opens a results screen for the typed text. Failed requests and unsuccessful replies show their
 * message in text_search through SearchViewModel's LiveData.
 */
package com.dravitec.supplyapply.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.android.volley.Response
import com.google.gson.Gson
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import org.json.JSONObject

class SearchFragment : Fragment() {

    private lateinit var viewModel: SearchViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.search_fragment, container, false)
        // Scoped to this Fragment, so the shown text survives a configuration change.
        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        // viewLifecycleOwner removes this observer when the view is destroyed, so later messages
        // no longer reach a dead view.
        viewModel.text.observe(viewLifecycleOwner, Observer {
            root.findViewById<TextView>(R.id.text_search).text = it
        })

        val box = root.findViewById<AutoCompleteTextView>(R.id.searchbox)
        box.doAfterTextChanged {
            // Skips the text change caused by picking a suggestion and skips empty text, so
            // neither sends a request.
            if (box.isPerformingCompletion || it.isNullOrEmpty()) return@doAfterTextChanged
            SupplyApply.instance.searchAutocomplete(it.toString(), Response.Listener { response ->
                val json = JSONObject(response)
                // getString turns a JSON true into "true", so a boolean or a string success both
                // pass.
                if (json.getString("success") == "true") {
                    // The drop-down shows each AutoSearchModel row's toString().
                    val list = Gson().fromJson(json.getJSONArray("products").toString(), Array<AutoSearchModel>::class.java)
                    // A fresh adapter per reply replaces the previous suggestions.
                    box.setAdapter(ArrayAdapter(box.context, android.R.layout.simple_dropdown_item_1line, list))
                    box.showDropDown()
                } else viewModel._text.value = json.getString("message")
            }, Response.ErrorListener { viewModel._text.value = it.message })
        }

        // The row comes from the adapter set in the reply handler, hence the cast to
        // AutoSearchModel.
        box.setOnItemClickListener { parent, _, position, _ ->
            val item = parent.getItemAtPosition(position) as AutoSearchModel
            findNavController().navigate(R.id.action_nav_search_to_nav_product, bundleOf("finalcatid" to item.productId, "finalcatname" to item.name))
        }

        // Returning true consumes the search action; any other action returns false and keeps its
        // default handling.
        box.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                findNavController().navigate(R.id.action_nav_search_to_nav_result, bundleOf("searchquery" to v.text.toString()))
                true
            } else false
        }
        return root
    }
}
