/*
 * Builds a product filter screen from a server reply and passes the user's choices on to a results
 * screen. When the view is created, it posts the category id and filter type to the
 * "category/filters" endpoint. Gson parses the reply into a FilterModel, whose filterData slots
 * are read by position: 0 for colours, 2 for price, 3 for brands and 4 for categories. Those slots
 * fill a price range seek bar, a brand spinner and two horizontal lists. Selections are held in
 * adapter-shared option flags and fields, and are copied into static Config fields so the next
 * visit can restore the price and brand. The apply button's onClick collects the selections into a
 * navigation bundle, and onDestroyView cancels the tagged request.
 */
package com.dravitec.supplyapply.ui.filter

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.ToolbarTitleListener
import com.dravitec.supplyapply.model.FilterModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import org.florescu.android.rangeseekbar.RangeSeekBar
import org.json.JSONException
import org.json.JSONObject

class FilterFragment : Fragment(), View.OnClickListener {
    /**
     * The view model's _text LiveData feeds the error TextView, so every failure path sets the
     * message here rather than on the view.
     */
    private lateinit var viewModel: FilterViewModel
    /**
     * filtername, filtercallid and filter_type are set only when the fragment has arguments, and
     * onClick and getParams read them later, so the fragment must be opened with an arguments
     * bundle.
     */
    private lateinit var filtername: String
    private lateinit var filtercallid: String
    private lateinit var filter_type: String
    /**
     * This is assigned only when the price slot has both a min and a max, and the seek bar
     * listener reads it to label the thumbs.
     */
    private lateinit var currency_type: String
    /**
     * Holds the last range the seek bar accepted with a gap of at least 1. Both values stay at -1
     * until the first accepted move.
     */
    private var preMin = -1
    private var preMax = -1
    /**
     * Stays null until the spinner reports a selection, and becomes "" when the placeholder row is
     * picked.
     */
    private var brand_selection: String? = null
    private var seekBar: RangeSeekBar<Int>? = null
    /**
     * These hold the price bounds truncated to whole numbers, because the seek bar works on Int.
     */
    private var minvalue = 0
    private var maxvalue = 0
    private var catadaptor: FilterCatAdaptor? = null
    private var coloradaptor: ColorAdaptor? = null
    /**
     * onClick rebuilds this list on every apply, so only options that are currently selected are
     * sent.
     */
    private var selectedcolor: ArrayList<String?>? = null
    private var selectedcat: ArrayList<String?>? = null
    /**
     * Holds the brand names plus the placeholder at index 0, so position 0 never stands for a real
     * brand.
     */
    private var brandlist: ArrayList<String>? = null

    /**
     * Remains null until a successful response is parsed, which is why onClick checks it before
     * reading any slot.
     */
    private var filterList: FilterModel? = null

    companion object {
        const val TAG = "FilterFragment"
        /**
         * The returned fragment has no arguments, so a caller must add them before the fragment is
         * shown.
         */
        fun newInstance(): FilterFragment {
            return FilterFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(android.R.transition.move)
        // This call is required for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)
    }

    /**
     * Only the apply button is wired to this listener, so the when has just that branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.filterApply -> {

                // If nothing has been parsed yet, a message is shown and nothing is sent.
                if (filterList?.filterData?.isNotEmpty() == true) {
                    // Both lists are replaced with new ones here, so colours chosen on an earlier
                    // apply and later cleared are not carried over.
                    selectedcolor = ArrayList()
                    Config.selColor = ArrayList()
                    // The isSelected flags are read from the same colour list that was handed to
                    // ColorAdaptor.
                    for (option in filterList!!.filterData[0].color) {
                        if (option.isSelected) {
                            selectedcolor!!.add(option.optionValueId)
                            Config.selColor!!.add(option.optionValueId)
                        }
                    }

                    // When the filter type is "category", categories are not sent and the
                    // catproduct destination is used. Any other type includes filter_cat and goes
                    // to the result destination.
                    if (filter_type != "category") {
                        selectedcat = ArrayList()
                        Config.selcategory = ArrayList()
                        for (cat in filterList!!.filterData[4].categories) {
                            if (cat.isCatSelected) {
                                selectedcat!!.add(cat.categoryId)
                                Config.selcategory!!.add(cat.categoryId)
                            }
                            // This log sits inside the loop, so it prints once for each category.
                            Log.d("filter", "filter category auto: " + Config.selcategory)
                        }

                        // The prices are sent as strings from the seek bar's current thumbs. For
                        // example, thumbs at 10 and 249 are sent as "10" and "249".
                        val bundle = bundleOf("filterid" to filtercallid, "filtername" to filtername, "filter_brand" to brand_selection,
                                "filter_min" to seekBar!!.selectedMinValue.toString(),
                                "filter_max" to seekBar!!.selectedMaxValue.toString(),
                                "filter_color" to selectedcolor,
                                "filter_cat" to selectedcat)
                        (findNavController()).navigate(R.id.action_nav_product_filter_to_nav_result, bundle)
                        // Saving the range in Config lets the next onViewCreated restore these
                        // thumbs after setRangeValues.
                        Config.selMinPrice = seekBar!!.selectedMinValue
                        Config.selMaxprice = seekBar!!.selectedMaxValue
                    } else {
                        // This bundle matches the one above except that it has no filter_cat
                        // entry.
                        val bundle = bundleOf("filterid" to filtercallid, "filtername" to filtername, "filter_brand" to brand_selection,
                                "filter_min" to seekBar!!.selectedMinValue.toString(),
                                "filter_max" to seekBar!!.selectedMaxValue.toString(),
                                "filter_color" to selectedcolor)
                        (findNavController()).navigate(R.id.action_nav_product_filter_to_nav_catproduct, bundle)
                        Config.selMinPrice = seekBar!!.selectedMinValue
                        Config.selMaxprice = seekBar!!.selectedMaxValue
                    }

                } else {
                    // This is reached when the request failed or the reply had no filterData
                    // entries.
                    RootUtil.ABHIToast("Filter data found empty!.. please select filter option.")
                }
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.filter_fragment, container, false)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        // Because the provider is scoped to the fragment, the view model survives when the view is
        // recreated.
        viewModel = ViewModelProvider(this).get(FilterViewModel::class.java)
        // The observer is bound to viewLifecycleOwner, so it stops updating once this view is
        // destroyed.
        viewModel._text.observe(viewLifecycleOwner, Observer { s -> rootView.findViewById<TextView>(R.id.txt_filtererror).text = s })
        val argument = arguments
        if (argument != null) {
            filtername = argument.getString("finalcatname", "")
            filtercallid = argument.getString("finalcatid", "")
            // With no getString default, a missing key gives null, and Kotlin's toString turns
            // that into the text "null".
            filter_type = argument.getString("filtercall").toString()
            (activity as ToolbarTitleListener).updateTitle("$filtername ${getString(R.string.filter)}")
        }
        seekBar = rootView.findViewById(R.id.filterseekBar)
        seekBar!!.setTextAboveThumbsColorResource(R.color.colorPrimaryspDarksp)

        try {
            // The spinner is shown before the request is sent, and each outcome below hides it
            // again.
            showProgress(true, rootView)
            // Volley sends the map returned by getParams as the form body of this POST.
            val stringRequest: StringRequest = object : StringRequest(Method.POST, Config.END_POINTS + "category/filters",
                    Response.Listener { response ->
                        try {
                            Log.d(TAG, "filter response:$response $filtercallid $filter_type")
                            // A body that is not a JSON object throws JSONException here, and the
                            // catch below handles it.
                            val jsonObj = JSONObject(response)
                            val gson = GsonBuilder().serializeNulls().create()
                            // getString turns a boolean true into "true", so the success flag
                            // counts whether it arrives as a string or a boolean.
                            if (response.isNullOrEmpty() || (jsonObj.getString("success") != "true")) {
                                viewModel._text.value = jsonObj.getString("message")
                                rootView.findViewById<TextView>(R.id.txt_filtererror).visibility = View.VISIBLE
                                showProgress(false, rootView)
                                rootView.findViewById<ConstraintLayout>(R.id.filterconslay).visibility = View.GONE
                            } else {
                                // The validated object is serialised again and then mapped onto
                                // FilterModel.
                                filterList = gson.fromJson(jsonObj.toString(), FilterModel::class.java)
                                if (filterList!!.success and (filterList != null)) {
                                    // The seek bar is shown only when both price strings are
                                    // non-empty.
                                    if ((filterList!!.filterData[2].price.minprice.isNotEmpty()) && (filterList!!.filterData[2].price.maxprice.isNotEmpty())) {
                                        seekBar!!.visibility = View.VISIBLE
                                        currency_type = filterList!!.filterData[2].price.currencyTitle
                                        rootView.findViewById<TextView>(R.id.filterminprice).text = "$currency_type${filterList!!.filterData[2].price.minprice}"
                                        rootView.findViewById<TextView>(R.id.filtermaxprice).text = "$currency_type${filterList!!.filterData[2].price.maxprice}"
                                        try {
                                            // For example, a minprice of "10.50" and a maxprice of
                                            // "249.99" give minvalue 10 and maxvalue 249, so the
                                            // range is 10 to 249.
                                            val minfilprice = filterList!!.filterData[2].price.minprice.toDouble()
                                            val maxfilprice = filterList!!.filterData[2].price.maxprice.toDouble()
                                            minvalue = minfilprice.toInt()
                                            maxvalue = maxfilprice.toInt()
                                            seekBar!!.setRangeValues(minvalue, maxvalue)

                                            // The saved price selection from the last apply is
                                            // restored only after the new range has been set.
                                            if (Config.selMinPrice != null) {
                                                seekBar!!.setSelectedMinValue(Config.selMinPrice!!)
                                            }

                                            if (Config.selMaxprice != null) {
                                                seekBar!!.setSelectedMaxValue(Config.selMaxprice!!)
                                            }
                                        } catch (e: NumberFormatException) {
                                            e.printStackTrace()
                                        }
                                    } else {
                                        seekBar!!.visibility = View.GONE
                                    }
                                    if (filterList!!.filterData[3].brand.isNotEmpty()) {
                                        brandlist = ArrayList()
                                        for (option in filterList!!.filterData[3].brand) {
                                            brandlist!!.add(option.name)
                                            Log.d(TAG, "brand name:" + option.name)
                                        }
                                        // The placeholder is added last at index 0, which moves
                                        // every brand down one position.
                                        brandlist!!.add(0, "Select Brand")
                                        rootView.findViewById<AppCompatSpinner>(R.id.filterbrands_dd).adapter = object : ArrayAdapter<String>(requireContext(), R.layout.spinner_item, brandlist!!) {
                                            // Only the drop-down rows are recoloured. The
                                            // placeholder uses the accent colour and every brand
                                            // uses the primary colour.
                                            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                                                return super.getDropDownView(position, convertView, parent).also {
                                                    (it as TextView).setTextColor(
                                                            if (position == 0) {
                                                                ContextCompat.getColor(context, R.color.colorAccentsp)
                                                            } else {
                                                                ContextCompat.getColor(context, R.color.colorPrimarysp)
                                                            }
                                                    )
                                                }
                                            }
                                        }

                                    } else {
                                        // With no brands, both the spinner and its label are
                                        // hidden.
                                        rootView.findViewById<AppCompatSpinner>(R.id.filterbrands_dd).visibility = View.GONE
                                        rootView.findViewById<TextView>(R.id.filterbrandtxt).visibility = View.GONE
                                    }

                                    // The colour views are shown or hidden on every response, so
                                    // their visibility always matches the colour slot.
                                    if (filterList!!.filterData[0].color.isNotEmpty()) {
                                        rootView.findViewById<TextView>(R.id.filtercolorview).visibility = View.VISIBLE
                                        rootView.findViewById<RecyclerView>(R.id.filterrecyclerView).visibility = View.VISIBLE
                                        rootView.findViewById<RecyclerView>(R.id.filterrecyclerView).apply {
                                            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                                            itemAnimator = DefaultItemAnimator()
                                            coloradaptor = ColorAdaptor()
                                            adapter = coloradaptor
                                            // The adapter receives the same option objects that
                                            // onClick later checks for isSelected.
                                            coloradaptor!!.submitColors(filterList!!.filterData[0].color)
                                            coloradaptor!!.notifyDataSetChanged()
                                        }
                                    } else {
                                        rootView.findViewById<TextView>(R.id.filtercolorview).visibility = View.GONE
                                        rootView.findViewById<RecyclerView>(R.id.filterrecyclerView).visibility = View.GONE
                                    }

                                    //categories
                                    if (filterList!!.filterData[4].categories.isNotEmpty()) {
                                        // This recycler shows the category slot, whose
                                        // isCatSelected flags onClick reads when the filter type
                                        // is not "category".
                                        rootView.findViewById<RecyclerView>(R.id.filter_cat_recycler).visibility = View.VISIBLE
                                        rootView.findViewById<RecyclerView>(R.id.filter_cat_recycler).apply {
                                            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                                            itemAnimator = DefaultItemAnimator()
                                            catadaptor = FilterCatAdaptor()
                                            adapter = catadaptor
                                            // notifyDataSetChanged redraws the list once the
                                            // categories have been submitted.
                                            catadaptor!!.submitCategories(filterList!!.filterData[4].categories)
                                            catadaptor!!.notifyDataSetChanged()
                                        }
                                    } else {
                                        rootView.findViewById<RecyclerView>(R.id.filter_cat_recycler).visibility = View.GONE
                                    }
                                }

                                // Config.selBrand must not be null here. If no spinner item
                                // matches it, getIndex returns 0 and the placeholder stays
                                // selected.
                                if (Config.selBrand!!.isNotEmpty()) {
                                    rootView.findViewById<AppCompatSpinner>(R.id.filterbrands_dd).setSelection(getIndex(rootView.findViewById(R.id.filterbrands_dd), Config.selBrand!!))
                                }

                                rootView.findViewById<AppCompatSpinner>(R.id.filterbrands_dd).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                    // The placeholder stores an empty brand (no brand filter).
                                    // Config.selBrand is only overwritten by a real brand, so
                                    // picking the placeholder keeps the earlier choice.
                                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                        try {
                                            // The placeholder gives an empty brand. Any other row
                                            // gives its name; for example, position 2 gives
                                            // brandlist[2].
                                            brand_selection = if (position == 0) "" else rootView.findViewById<AppCompatSpinner>(R.id.filterbrands_dd).selectedItem.toString()
                                            if (position == 0) {
                                            } else {
                                                Config.selBrand = rootView.findViewById<AppCompatSpinner>(R.id.filterbrands_dd).selectedItem.toString()
                                            }
                                        } catch (e: Exception) {
                                            e.localizedMessage
                                        }
                                    }

                                    // This shows a prompt when the spinner reports that nothing is
                                    // selected.
                                    override fun onNothingSelected(parent: AdapterView<*>?) {
                                        RootUtil.ABHIToast("please select brand")
                                    }
                                }
                                // The server's message is stored even on success, but its TextView
                                // is hidden.
                                viewModel._text.value = jsonObj.getString("message")
                                rootView.findViewById<TextView>(R.id.txt_filtererror).visibility = View.GONE
                                showProgress(false, rootView)
                                rootView.findViewById<ConstraintLayout>(R.id.filterconslay).visibility = View.VISIBLE
                            }
                        } catch (e: JsonParseException) {
                            // A reply whose shape Gson cannot map ends up here and is handled the
                            // same way as a failed reply.
                            viewModel._text.value = e.localizedMessage
                            rootView.findViewById<TextView>(R.id.txt_filtererror).visibility = View.VISIBLE
                            showProgress(false, rootView)
                            rootView.findViewById<ConstraintLayout>(R.id.filterconslay).visibility = View.GONE
                            e.printStackTrace()
                        } catch (e: JSONException) {
                            // A malformed JSON body, or a reply without "success" or "message",
                            // ends up here.
                            viewModel._text.value = e.localizedMessage
                            rootView.findViewById<TextView>(R.id.txt_filtererror).visibility = View.VISIBLE
                            showProgress(false, rootView)
                            rootView.findViewById<ConstraintLayout>(R.id.filterconslay).visibility = View.GONE
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener { error ->
                        viewModel._text.value = error.message.toString()
                        rootView.findViewById<TextView>(R.id.txt_filtererror).visibility = View.VISIBLE
                        rootView.findViewById<ConstraintLayout>(R.id.filterconslay).visibility = View.GONE
                        showProgress(false, rootView)
                    }) {
                // The category id and filter type from the arguments are the only form fields
                // sent.
                override fun getParams(): Map<String, String> {
                    return mapOf("category_id" to filtercallid, "filter_type" to filter_type)
                }
            }

            // The request uses a 9000 ms timeout and one retry, and the multiplier of 1.0 keeps
            // the retry at 9000 ms too.
            stringRequest.retryPolicy = DefaultRetryPolicy(9000, 1, 1.0f)
            // The tag lets onDestroyView cancel this request by TAG: its listener needs this
            // fragment's context.
            stringRequest.tag = TAG
            // The request goes to the app-wide queue under TAG, which is the same key that
            // onDestroyView cancels.
            SupplyApply.getInstance().addToRequestQueue(stringRequest, TAG)

        } catch (ie: Exception) {
            viewModel._text.value = ie.localizedMessage
            rootView.findViewById<TextView>(R.id.txt_filtererror).visibility = View.VISIBLE
            showProgress(false, rootView)
            rootView.findViewById<ConstraintLayout>(R.id.filterconslay).visibility = View.GONE
        }

        //seekbars
        seekBar!!.visibility = View.VISIBLE

        // The listener fires during the drag as well as on release, so the price labels update
        // live.
        seekBar?.setNotifyWhileDragging(true)
        // The thumbs may not meet. If a move leaves max − min below 1, the thumb that moved goes
        // back to the last accepted value. For example, with preMin 20 and preMax 50, dragging min
        // to 50 puts min back to 20. The bar stays disabled until the dialog's OK resets both
        // thumbs to the full range.
        seekBar!!.setOnRangeSeekBarChangeListener { bar, minValue, maxValue ->
            val difference = maxValue - minValue
            seekBar!!.selectedMaxValue = maxValue
            seekBar!!.selectedMinValue = minValue
            if (difference < 1) {
                bar.isEnabled = false
                if (minValue != preMin) {
                    seekBar!!.selectedMinValue = preMin
                } else {
                    if (maxValue != preMax) seekBar!!.selectedMaxValue = preMax
                }
                // The dialog cannot be cancelled, so OK is the only way to re-enable the bar.
                val builder = AlertDialog.Builder(context, R.style.MyDialogTheme)
                builder.setNegativeButton(resources.getString(android.R.string.ok)
                ) { dialog, which ->
                    dialog.dismiss()
                    bar.resetSelectedValues()
                    bar.isEnabled = true
                }
                builder.setCancelable(false)
                builder.setMessage("Min and max price Should be Different!").show()
            } else {
                // Only a range with a gap of at least 1 is remembered as the fallback.
                preMin = minValue
                preMax = maxValue
            }
            // These labels read currency_type, which a reply with prices must have set first.
            rootView.findViewById<TextView>(R.id.filterminprice).text = "$currency_type$minValue"
            rootView.findViewById<TextView>(R.id.filtermaxprice).text = "$currency_type$maxValue"
        }
        // The fragment itself handles the apply button's click through onClick.
        rootView.findViewById<MaterialButton>(R.id.filterApply).setOnClickListener(this)
    }

    override fun onDestroyView() {
        // Pending requests are cancelled before the view goes away, so the response listener,
        // which touches rootView, does not run after that.
        SupplyApply.instance.cancelPendingRequests(TAG)
        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hide search & scan options.
        val searchItem = menu.findItem(R.id.nav_search)
        // The safe-call operator skips any item that this menu does not contain.
        searchItem?.isVisible = false
        val scanItem = menu.findItem(R.id.nav_scan)
        scanItem?.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    private fun showProgress(show: Boolean, view: View) {
        // The loading view is set to GONE rather than INVISIBLE, so it takes no space in the
        // layout when hidden.
        view.findViewById<View>(R.id.filterloading).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Finds the spinner position whose text matches myString, ignoring case, and stops at the
     * first match. It returns 0 when nothing matches, which here is the placeholder. For example,
     * "acme" matches "Acme" at position 3 and returns 3.
     */
    fun getIndex(spinner: AppCompatSpinner, myString: String): Int {
        var index = 0
        for (i in 0 until spinner.count) {
            if (spinner.getItemAtPosition(i).toString().equals(myString, ignoreCase = true)) {
                index = i
                break
            }
        }
        return index
    }
}
