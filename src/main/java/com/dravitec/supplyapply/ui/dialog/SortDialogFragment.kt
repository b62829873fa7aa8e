/*
 * Shows a bottom sheet of sort options fetched from the product/sorts endpoint and navigates
 * onward when one is picked. onCreateView copies the caller's arguments into the top-level vars,
 * queues a Volley request on the shared app queue and returns the still-empty list at once. The
 * response handler parses the JSON with Gson, fills the list and installs the click handler, which
 * reads those vars when the user taps.
 */
package com.dravitec.supplyapply.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

const val ARG_ITEM_COUNT = "item_count"

/**
 * Only the value "category" leads to the category product screen; anything else, including the
 * empty default, leads to the result screen.
 */
var filter_type = ""

var filtercallid = ""

/**
 * The sort sheet (nav_sheet): lists the store's sort options and reopens the caller's list
 * ("category" or search) with the picked one as sort_value.
 */
class SortDialogFragment : BottomSheetDialogFragment() {

    interface ItemClickListener {
        fun onItemClicked(value: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast works only because the sort_sheet layout's root is a ListView.
        val root = inflater.inflate(R.layout.sort_sheet, container, false) as ListView
        filtercallid = requireArguments().getString("finalcatid", "")
        filter_type = requireArguments().getString("filtercall", "")
        // The search caller sends no name: its query is the title.
        val name = requireArguments().getString("finalcatname", filtercallid)
        SupplyApply.instance.addToRequestQueue(StringRequest(Config.END_POINTS + "product/sorts",
            Response.Listener { response ->
                val sorts = Gson().fromJson(response, SortModel::class.java).sorts
                root.adapter = ArrayAdapter(root.context, R.layout.spinner_item, sorts.map { it.text })
                // position indexes sorts directly because the adapter's labels were mapped from
                // the same list in the same order.
                root.setOnItemClickListener { _, _, position, _ ->
                    findNavController().navigate(
                        if (filter_type == "category") R.id.action_nav_sheet_to_nav_catproduct else R.id.action_nav_sheet_to_nav_result,
                        bundleOf("sort_id" to filtercallid, "sort_name" to name, "sort_value" to sorts[position].value))
                }
            },
            Response.ErrorListener { error -> RootUtil.ABHIToast(error.toString()) }))
        return root
    }
}
