/*
 * Drives a form for entering one address and posting it to the backend through Volley. When the
 * arguments carry an addr_id, it first fetches that address, fills the text fields, and then loads
 * the country list, preselecting the saved country and state by name. Otherwise it only loads the
 * country list. Choosing a country fetches that country's states, and choosing a state sets
 * state_id, so both ids are filled by spinner callbacks before the continue button reads them. One
 * queue per view carries every request, and the shared addrloading view is shown and hidden around
 * each one.
 */
package com.dravitec.supplyapply.ui.account

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController

import com.android.volley.Cache
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.ToolbarTitleListener
import com.dravitec.supplyapply.model.Country
import com.dravitec.supplyapply.model.CountryModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref

import java.io.UnsupportedEncodingException

import org.json.JSONException
import org.json.JSONObject

/**
 * The chosen country and state ids live in fields rather than in the form, because spinner
 * callbacks write them and the continue click reads them later.
 */
class AddressFragment : Fragment() {

    companion object {
        /**
         * Builds the fragment without arguments, so onViewCreated starts no load and does not
         * update the toolbar title.
         */
        fun newInstance() =
            AddressFragment()
    }

    private lateinit var viewModel: AddressViewModel
    /**
     * Created in onViewCreated and cancelled and stopped in onDestroyView. Every request in this
     * fragment goes through it.
     */
    private var requestQueue: RequestQueue? = null
    /**
     * Country names in server order, with "Select Country" inserted at index 0. Because of that,
     * spinner position p maps to countries[p - 1].
     */
    private var countrylist: ArrayList<String>? = null
    /**
     * State names with no placeholder, so spinner position p maps straight to states[p] of the
     * same response.
     */
    private var statelist: ArrayList<String>? = null
    private lateinit var country_selection: String
    /**
     * Holds the most recently parsed country response. The country spinner listener uses it to
     * turn a position into a countryId.
     */
    private var countryModelData: CountryModel? = null
    private lateinit var state_selection: String
    /**
     * Set from the saved address in loadAddress and from the country spinner. It is lateinit, so a
     * submit before either has run throws when it is read.
     */
    private lateinit var country_id: String
    /**
     * Set by the state spinner, or reset to "" when a state load is empty or fails. An empty value
     * is then posted as zone_id.
     */
    private lateinit var state_id: String
    lateinit var type: String
    /**
     * Only initialised on the edit path, when addr_id is non-empty.
     */
    lateinit var addressId: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.address_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel= ViewModelProvider(this).get(AddressViewModel::class.java)

        // Volley.newRequestQueue already starts the queue. Calling start again stops and restarts
        // its dispatchers, which leaves it running.
        requestQueue= Volley.newRequestQueue(requireContext()).also {
            it?.start()
        }

        // With no arguments, as from newInstance, neither load runs and the title is left as it
        // was.
        arguments?.let {
            this.type=it.getString("deli_type", "").toString()
            // A missing or empty addr_id takes the new-address branch.
            if(!(it.getString("addr_id").isNullOrEmpty())){
            this.addressId=it.getString("addr_id","").toString()
                try {
                    loadAddress(this.addressId,view)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }else{
                try {
                    // Empty names mean nothing is preselected. The country spinner stays on its
                    // placeholder, and no state list loads until the user picks a country.
                    CountryABHI("","",view)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
            // The host activity must implement ToolbarTitleListener, or this cast throws
            // ClassCastException. A missing deli_type becomes "", giving "Add  address" with two
            // spaces.
            var toolbarTitleListener=activity as ToolbarTitleListener
            toolbarTitleListener.updateTitle("Add "+this.type+" address")
        }

        // Checks name, street, city and postcode in that order and stops at the first empty one.
        // Each error goes on that field's own TextInputLayout, so a click shows at most one new
        // error.
        view.findViewById<MaterialButton>(R.id.indertadd_continue).setOnClickListener {

            val addrname=requireView().findViewById<TextInputEditText>(R.id.addrname)
            if(addrname.text.toString().isEmpty()) {
                val textInputLayout = requireView().findViewById<TextInputLayout>(R.id.textInputLayout)
                textInputLayout.error = "Can' be empty"
                return@setOnClickListener
            }

            val addrstreet=requireView().findViewById<TextInputEditText>(R.id.addrstreet)
            if(addrstreet.text.toString().isEmpty()) {
                val textInputLayout = requireView().findViewById<TextInputLayout>(R.id.textInputLayout2)
                textInputLayout.error = "Can't be empty"
                return@setOnClickListener
            }

            val addrcity=requireView().findViewById<TextInputEditText>(R.id.addrcity)
            if(addrcity.text.toString().isEmpty()) {
                val textInputLayout = requireView().findViewById<TextInputLayout>(R.id.textInputLayout3)
                textInputLayout.error = "Can't be empty"
                return@setOnClickListener
            }

            val addrpincode=requireView().findViewById<TextInputEditText>(R.id.addrpincode)
            if(addrpincode.text.toString().isEmpty()) {
                val textInputLayout = requireView().findViewById<TextInputLayout>(R.id.textInputLayout5)
                textInputLayout.error = "Can't be empty"
                return@setOnClickListener
            }
            val defaultCheckBox=requireView().findViewById<CheckBox>(R.id.checkBoxbillingprimary)

            // The body is a map of strings, so the flag is sent as the text "true" or "false".
            val defaultFromCheckBox: String
            if (defaultCheckBox.isChecked) {
                defaultFromCheckBox = "true"
            } else {
                defaultFromCheckBox = "false"
            }
            // state_id and country_id come from spinner callbacks, not from the form. If either
            // was never assigned, reading it throws, and this catch only prints the trace, so no
            // request is sent.
            try{
                insertAddress(
                    view,
                    requireView().findViewById<TextInputEditText>(R.id.addrname).text.toString(),
                    requireView().findViewById<TextInputEditText>(R.id.addrstreet).text.toString(),
                    requireView().findViewById<TextInputEditText>(R.id.addrcity).text.toString(),
                    state_id,
                    country_id,
                    requireView().findViewById<TextInputEditText>(R.id.addrpincode).text.toString(),
                    defaultFromCheckBox)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Replies that come after the form has gone are dropped, and the form's own queue stops.
        requestQueue?.cancelAll(RequestQueue.RequestFilter { true })
        requestQueue?.stop()
    }

    /**
     * POSTs address_id and customer_id to address/getForm, copies the returned fields into the
     * form, and hands the saved country and state names to CountryABHI so the spinners can be
     * preselected once the lists arrive.
     */
    private fun loadAddress(addressId:String,view: View){

            showProgress(true, view)

        // When SupplyApplyPref.GETUSERID() returns null, no request is made and only
        // RootUtil.ABHIToast is called.
        if(SupplyApplyPref.GETUSERID() != null) {
            var cust_id = SupplyApplyPref.GETUSERID()

        val postRequest: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                Config.END_POINTS +"address/getForm",
                Response.Listener<String> { response ->
                    try {
                        val jsonObject = JSONObject(response)
                        Log.d("address", "address form: "+cust_id+" "+addressId+" "+jsonObject)
                        try {
                            val success = jsonObject.getBoolean("success")

                            if(success==true){
                                // Every element of data writes the same fields, so with several
                                // elements the last one wins. Each element also starts its own
                                // country-list request.
                                var myResponse = jsonObject.getJSONArray("data")
                                if(myResponse.length()>0) {
                                    var length = myResponse.length()
                                    for (i in 0 until length) {
                                        view.findViewById<TextInputEditText>(R.id.addrname).setText(myResponse.getJSONObject(i).getString("firstname"))
                                        view.findViewById<TextInputEditText>(R.id.addrstreet).setText(myResponse.getJSONObject(i).getString("address_1"))
                                        view.findViewById<TextInputEditText>(R.id.addrcity).setText(myResponse.getJSONObject(i).getString("city"))
                                        view.findViewById<TextInputEditText>(R.id.addrpincode).setText(myResponse.getJSONObject(i).getString("postcode"))


                                        val defaultCheckBox=view.findViewById<CheckBox>(R.id.checkBoxbillingprimary)
                                        // getBoolean accepts a JSON boolean or the strings
                                        // "true"/"false". Anything else throws JSONException,
                                        // which the inner catch handles.
                                        defaultCheckBox.isChecked = myResponse.getJSONObject(i).getBoolean("default")


                                        // Assigned before any spinner exists, so a submit that
                                        // happens before the country list arrives still sends the
                                        // saved country.
                                        country_id=myResponse.getJSONObject(i).getString("country_id").toString()
                                        // org.json's getString throws when country_name or
                                        // state_name is absent. This catch then skips CountryABHI,
                                        // and the country spinner stays unfilled.
                                        try {
                                            var countryName= myResponse.getJSONObject(i).getString("country_name").toString()
                                            var stateName= myResponse.getJSONObject(i).getString("state_name").toString()

                                            CountryABHI(countryName, stateName, root = view)

                                            }
                                        catch (ex:Exception){
                                            ex.printStackTrace()
                                        }
                                    }
                                }
                            }else{
                                var message = jsonObject.getString("message")
                                RootUtil.ABHIToast(message.toString())
                            }
                            showProgress(false, view)
                        } catch (e: JsonParseException) {

                            e.localizedMessage
                            showProgress(false, view)
                        } catch (je: JSONException) {
                            je.localizedMessage
                            showProgress(false, view)
                        }
                    }catch (je: JSONException){
                        // Reached when the body is not a JSON object at all. Missing keys are
                        // handled by the inner catches above.
                        showProgress(false, view)
                    }
                },
                Response.ErrorListener { error ->
                    showProgress(false, view)
                    RootUtil.ABHIToast(error.message)
                }) {
                // Volley sends these as a form-encoded POST body. LinkedHashMap keeps the
                // insertion order.
                override fun getParams(): MutableMap<String, String> {
                    val params = LinkedHashMap<String, String>()
                    params["address_id"] = addressId
                    params["customer_id"] = cust_id.toString()
                    return params
                }
            }
        // 9000 ms for the first try and one retry. With multiplier 1.0 the retry timeout becomes
        // 9000 + 9000 × 1.0 = 18000 ms, so a silent server is given up on after about 27 s.
        postRequest.retryPolicy = DefaultRetryPolicy(9000,1,1.0f)
        postRequest.tag = "address"
        requestQueue?.add(postRequest)


        }else{
            RootUtil.ABHIToast("Something wrong---- customer id not found")
        }

    }

    /**
     * Fades addrloading to alpha 1 or 0 over 200 ms and sets its visibility again when the fade
     * ends. Every request path in this fragment calls it with true before sending and false on
     * reply.
     */
    fun showProgress(show: Boolean,view:View) {

        view.findViewById<View>(R.id.addrloading).animate()
            .setDuration(200).alpha((if (show) 1 else 0).toFloat()).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.findViewById<View>(R.id.addrloading).visibility = (if (show) View.VISIBLE else View.GONE)
                }
            })
        // Visibility is also set right away, so on show the view is VISIBLE while it fades in. The
        // end listener then repeats the same value.
        view.findViewById<View>(R.id.addrloading).visibility = (if (show) View.VISIBLE else View.GONE)
    }


    /**
     * GETs address/getCountries, fills the country spinner behind a placeholder, and installs a
     * listener that loads states for the chosen country. countryName and stateName are the saved
     * names to preselect; empty strings mean none.
     */
    private fun CountryABHI(countryName: String,stateName: String,root:View){


        showProgress(true, root)
        val jsonObjectRequest = object : JsonObjectRequest(
            Request.Method.GET,
            Config.END_POINTS +"address/getCountries",
            null,

            Response.Listener {

                Log.d("address", "Country list: "+it.toString())
                try {
                                    val success = it.getBoolean("success")

                                    if(success==true) {

                                        // Parses the whole body into CountryModel. A Gson syntax
                                        // error is a JsonParseException and lands in the catch
                                        // below.
                                        val gsonBuilder = GsonBuilder().serializeNulls().create()
                                        countryModelData =
                                            gsonBuilder.fromJson(it.toString(), CountryModel::class.java)

                                        // Rebuilt on every delivery, including the second delivery
                                        // from a refreshed cache entry. That delivery replaces the
                                        // adapter and listener again.
                                        countrylist= ArrayList<String>()
                                        if (countryModelData?.success!!) {
                                            if (!countryModelData?.countries!!.isEmpty()) {

                                                for (s: Country in countryModelData?.countries!!) {
                                                    countrylist!!.add(s.name)
                                                }

                                                if (!countrylist?.isEmpty()!!){
                                                    // Inserting the placeholder at 0 shifts every
                                                    // country one position down. The listener undoes
                                                    // this with position - 1.
                                                    countrylist!!.add(0, "Select Country")

                                                    var dataAdapter =
                                                        object : ArrayAdapter<String>(requireContext(),
                                                            R.layout.spinner_item,
                                                            countrylist!!){
                                                            // Colours the placeholder row with colorAccentsp and
                                                            // every real country with colorPrimarysp in the open
                                                            // drop-down.
                                                            override fun getDropDownView(
                                                                position: Int,
                                                                convertView: View?,
                                                                parent: ViewGroup
                                                            ): View {
                                                                val view = super.getDropDownView(position, convertView, parent)

                                                                // An ArrayAdapter built without a text view id
                                                                // requires spinner_item's root to be a TextView. So
                                                                // this cast holds whenever super returned.
                                                                val tv = view as TextView


                                                                if (position == 0) {
                                                                    tv.setTextColor(ContextCompat.getColor(
                                                                        context,
                                                                        R.color.colorAccentsp
                                                                    ))
                                                                } else {
                                                                    tv.setTextColor(ContextCompat.getColor(
                                                                        context,
                                                                        R.color.colorPrimarysp
                                                                    ))
                                                                }
                                                                return view
                                                            }
                                                        }
                                                    root.findViewById<AppCompatSpinner>(R.id.addrcountry)
                                                        .adapter = dataAdapter
                                                }else{
                                                    RootUtil.ABHIToast("Country list not found")
                                                }

                                                val mySpinner =
                                                    root.findViewById<AppCompatSpinner>(R.id.addrcountry)
                                                // getIndex returns 0 when the saved name is not in
                                                // the list. That selects the placeholder, so no
                                                // state list loads.
                                                if (countryName.length > 0){
                                                    mySpinner.setSelection(getIndex(mySpinner, countryName))
                                                }
                                                // Set after setSelection. The spinner reports its
                                                // current selection once laid out, so a preselected
                                                // country still reaches onItemSelected and starts
                                                // loadStates, while the placeholder at 0 does
                                                // nothing.
                                                mySpinner.onItemSelectedListener =
                                                    object : AdapterView.OnItemClickListener,
                                                        AdapterView.OnItemSelectedListener {
                                                        override fun onItemClick(
                                                            parent: AdapterView<*>?,
                                                            itemView: View?,
                                                            position: Int,
                                                            id: Long
                                                        ) {

                                                            if (position != 0) {
                                                                country_selection =
                                                                    root.findViewById<AppCompatSpinner>(
                                                                        R.id.addrcountry
                                                                    ).selectedItem.toString()
                                                            }

                                                            RootUtil.ABHIToast( "selected country : " + country_selection)
                                                        }

                                                        override fun onNothingSelected(parent: AdapterView<*>?) {
                                                            RootUtil.ABHIToast("please select country")
                                                        }

                                                        override fun onItemSelected(
                                                            parent: AdapterView<*>?,
                                                            view: View?,
                                                            position: Int,
                                                            id: Long
                                                        ) {
                                                            // Example: countries [A, B] give spinner items
                                                            // [Select Country, A, B]. Position 2 reads
                                                            // countries[1], which is B.
                                                            if (position != 0) {
                                                                try {
                                                                    if (!countryModelData?.countries!!.isEmpty()) {
                                                                        country_id =
                                                                            countryModelData?.countries!![position - 1].countryId
                                                                        if (country_id.length > 0) {

                                                                            try {

                                                                                // Both branches pass the saved state name, which is
                                                                                // "" for a new address. The name is captured from
                                                                                // this CountryABHI call, so any later country change
                                                                                // retries it and falls back to the first state when
                                                                                // it is absent.
                                                                                if (stateName.length==0) {
                                                                                    loadStates(
                                                                                        country_id, "", root)
                                                                                }else{
                                                                                    loadStates(
                                                                                        country_id, stateName, root)
                                                                                }
                                                                            } catch (e: Exception) {
                                                                                RootUtil.ABHIToast(e.localizedMessage)
                                                                            }
                                                                        } else {
                                                                            RootUtil.ABHIToast("on country behalf! country is not found")
                                                                        }

                                                                    } else {
                                                                        RootUtil.ABHIToast("country id not found or empty")
                                                                    }
                                                                } catch (e: Exception) {
                                                                    e.localizedMessage
                                                                }
                                                            }
                                                        }
                                                    }
                                            }
                                        }
                                    }else{
                                    var message = it.getString("message")
                                    RootUtil.ABHIToast(message.toString())
                                }
                                    // Hides the loader after either branch. The catches below hide
                                    // it when parsing fails.
                                    showProgress(false, root)
                } catch (e: JsonParseException) {
                    e.localizedMessage
                    showProgress(false, root)
                } catch (je: JSONException) {
                    je.localizedMessage
                    showProgress(false, root)
                }

            }, Response.ErrorListener { error ->
                showProgress(false, root)
                RootUtil.ABHIToast(error.message)
            }){

            // Ignores the server's freshness rules and gives the country list fixed lifetimes, so
            // Volley's cache can answer repeat requests.
            override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {
                try {
                    var cacheEntry: Cache.Entry? = HttpHeaderParser.parseCacheHeaders(response)
                    // HttpHeaderParser.parseCacheHeaders returns null when the headers forbid
                    // caching. A blank entry is used so the list is cached anyway.
                    if (cacheEntry == null) {
                        cacheEntry = Cache.Entry()
                    }
                    val cacheHitButRefreshed = (3 * 60 * 1000).toLong() // in 3 minutes cache will be hit, but also refreshed on background
                    val cacheExpired = (24 * 60 * 60 * 1000).toLong() // in 24 hours this cache entry expires completely
                    val now = System.currentTimeMillis()
                    // For now = T, softTtl = T + 180000 ms and ttl = T + 86400000 ms. A repeat
                    // request after softTtl but before ttl is answered from the cache and then
                    // again from the network, so the listener above can run twice.
                    val softExpire = now + cacheHitButRefreshed
                    val ttl = now + cacheExpired
                    // Keeps the raw body bytes so a cache hit can be parsed again through this
                    // same method.
                    cacheEntry.data = response!!.data
                    cacheEntry.softTtl = softExpire
                    cacheEntry.ttl = ttl
                    var headerValue: String?
                    headerValue = response.headers["Date"]
                    if (headerValue != null) {
                        cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue)
                    }
                    headerValue = response.headers["Last-Modified"]
                    if (headerValue != null) {
                        cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue)
                    }
                    cacheEntry.responseHeaders = response.headers
                    // The charset comes from Content-Type when present, else UTF-8. A null body
                    // becomes an empty string, and JSONObject then throws, which is returned as a
                    // ParseError.
                    val jsonString = String(
                        response.data ?: ByteArray(0),
                        charset(HttpHeaderParser.parseCharset(response.headers, "UTF-8"))
                    )
                    // Passing the entry stores it in the queue's cache under this request's cache
                    // key.
                    return Response.success(JSONObject(jsonString), cacheEntry)
                } catch (e: UnsupportedEncodingException) {
                    return Response.error(ParseError(e))
                } catch (je: JSONException) {
                    return Response.error(ParseError(je))
                }

            }
        }
        // Same timeout and retry rule as the other requests: 9000 ms, then one retry at 18000 ms.
        jsonObjectRequest.retryPolicy =
            DefaultRetryPolicy(9000, 1, 1.0f)
        jsonObjectRequest.tag = "country"
        requestQueue?.add(jsonObjectRequest)

    }


    /**
     * POSTs country_id to address/getStates and fills the state spinner. A non-empty stateName is
     * preselected. When the list is empty or the call fails, the spinner is hidden and state_id is
     * set to "".
     */
    fun loadStates(countryId: String,stateName: String, view: View){

        showProgress(true, view)
        val postRequest: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                Config.END_POINTS +"address/getStates",
                Response.Listener<String> { response ->

                    Log.d("address", "state list:" + countryId + " " + response)
                        try {
                            val jsonObject = JSONObject(response)

                            val success = jsonObject.getBoolean("success")

                            if (success == true) {
                                val jsonArray = jsonObject.getJSONArray("states")

                                if (jsonArray.length()>0){
                                    // Shows the spinner again if an earlier empty or failed load
                                    // hid it.
                                    if(!view.findViewById<AppCompatSpinner>(R.id.addrstate).isVisible) {
                                        view.findViewById<AppCompatSpinner>(R.id.addrstate).visibility =
                                            View.VISIBLE
                                    }
                                    statelist= ArrayList<String>()

                                    val length=jsonArray.length()
                                    for (i in 0 until length) {
                                        statelist?.add(jsonArray.getJSONObject(i).getString("name"))
                                    }

                                    var dataAdapter =
                                        ArrayAdapter(
                                            requireContext(),
                                            R.layout.spinner_item,
                                            statelist!!
                                        )
                                    view.findViewById<AppCompatSpinner>(R.id.addrstate).adapter = dataAdapter


                                    val mySpinner = view.findViewById<AppCompatSpinner>(R.id.addrstate)
                                    // Unlike the country spinner, there is no placeholder here. An
                                    // unmatched name falls back to index 0, which is the first
                                    // real state.
                                    if (stateName.length > 0){

                                        mySpinner.setSelection(getIndex(mySpinner, stateName))
                                    }


                                    // The spinner reports its first selection after layout, so
                                    // state_id is set to the shown state even when the user never
                                    // touches this spinner.
                                    mySpinner.onItemSelectedListener =
                                        object : AdapterView.OnItemSelectedListener {
                                            override fun onItemSelected(
                                                parent: AdapterView<*>?,
                                                itemView: View?,
                                                position: Int,
                                                id: Long
                                            ) {
                                                try {
                                                    state_selection =
                                                        view.findViewById<AppCompatSpinner>(R.id.addrstate).selectedItem.toString()
                                                    // jsonArray is the response this adapter was built
                                                    // from, so position p reads the zone_id of
                                                    // statelist[p].
                                                    val json = jsonArray.getJSONObject(position)
                                                    state_id = json.getString("zone_id")
                                                    // state_id is stored before this line reads
                                                    // country_selection. If that read throws, the catch
                                                    // below still leaves the chosen id in place.
                                                    RootUtil.ABHIToast("selected state : " + country_selection + " " + state_id)
                                                } catch (e: Exception) {
                                                    e.localizedMessage
                                                }
                                            }

                                            override fun onNothingSelected(parent: AdapterView<*>?) {
                                                RootUtil.ABHIToast("please select state")
                                            }

                                        }
                                }else{
                                    // An empty state list hides the spinner, and "" is then posted
                                    // as zone_id.
                                    view.findViewById<AppCompatSpinner>(R.id.addrstate).visibility=View.GONE
                                    state_id=""
                                }
                            }else{
                                view.findViewById<AppCompatSpinner>(R.id.addrstate).visibility=View.GONE
                                state_id=""
                                var message = jsonObject.getString("message")
                                RootUtil.ABHIToast(message.toString())
                            }

                            showProgress(false, view)
                        } catch (e: JsonParseException) {
                            e.localizedMessage
                            view.findViewById<AppCompatSpinner>(R.id.addrstate).visibility=View.GONE
                            state_id=""
                            showProgress(false, view)
                        } catch (e: Exception) {
                            e.localizedMessage
                            view.findViewById<AppCompatSpinner>(R.id.addrstate).visibility=View.GONE
                            state_id=""
                            showProgress(false, view)
                        }
                },
                Response.ErrorListener { error ->

                    view.findViewById<AppCompatSpinner>(R.id.addrstate).visibility=View.GONE
                    // On a network error the state is cleared, so a submit after this sends
                    // zone_id "".
                    state_id=""
                    showProgress(false, view)
                    RootUtil.ABHIToast("state list error: " + error.message)
                }) {

                // The only field sent is the country id. The server picks the states from it.
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    params["country_id"] = countryId
                    return params
                }
            }
        postRequest.retryPolicy =
            DefaultRetryPolicy(9000, 1, 1.0f)
        // The tag does not change cancellation here. onDestroyView cancels every request
        // regardless of tag.
        postRequest.tag = "state"
        requestQueue?.add(postRequest)

    }

    // get index of spinner item
    fun getIndex(spinner: Spinner, myString: String): Int {
        // Returns the first position whose item text equals myString ignoring case, or 0 when none
        // does. For items [Select Country, India, Nepal], "nepal" gives 2 and "Peru" gives 0.
        var index = 0
        for (i in 0 until spinner.count) {
            if (spinner.getItemAtPosition(i).toString().equals(myString, ignoreCase = true)) {
                index = i
                break
            }
        }
        return index
    }

    /**
     * POSTs the form values to address/add as strings. state and country are the zone and country
     * ids from the spinners, not names. On success it navigates away from the form.
     */
    private fun insertAddress(view: View, name: String, addr1: String, city: String, state: String, country: String,pincode: String,
                               isDefault: String
    ){
        showProgress(true, view)

        // When SupplyApplyPref.GETUSERID() returns null, only RootUtil.ABHIToast is called and no
        // request is sent.
        if (SupplyApplyPref.GETUSERID() != null) {
                var custid = SupplyApplyPref.GETUSERID()
                // Request a string response from the provided URL.
                val stringRequest = object : StringRequest(Request.Method.POST, Config.END_POINTS +"address/add",
                    Response.Listener<String> { response ->
                        try {
                            Log.d("address", "insert Update address: "+custid+" "+country_id+" "+state_id+" "+response)
                            val jsonObject = JSONObject(response)
                            // getBoolean throws JSONException when success is missing, and the
                            // catch below then only hides the loader and reports the message.
                            if (jsonObject.getBoolean("success")) {
                                RootUtil.ABHIToast(jsonObject.getString("message"))
                                // The current navigation destination must own this action.
                                // Otherwise navigate throws IllegalArgumentException, which the
                                // JSONException catch below does not handle.
                                view.findNavController().navigate(R.id.action_nav_order_address_to_nav_delivery)
                            } else {
                                RootUtil.ABHIToast(jsonObject.getString("message"))
                            }
                            showProgress(false, view)
                        } catch (je: JSONException) {
                            showProgress(false, view)
                            je.printStackTrace()
                            RootUtil.ABHIToast(je.message)
                        }
                    }, Response.ErrorListener {
                        showProgress(false, view)
                        RootUtil.ABHIToast(it.message)
                }) {
                    // Field names match the ones address/getForm returns, with zone_id carrying
                    // state_id. An empty state list makes zone_id "".
                    override fun getParams(): MutableMap<String, String> {
                        val body: MutableMap<String, String> =
                            LinkedHashMap()
                        body["customer_id"]=custid
                        body["firstname"]=name
                        body["address_1"]=addr1
                        body["city"]=city
                        body["zone_id"]=state
                        body["country_id"]=country
                        body["postcode"]=pincode
                        body["default"]=isDefault
                        return body
                    }
                }

                // Same 9000 ms timeout and single retry as the other calls. No tag is set, but
                // onDestroyView still cancels it.
                stringRequest.retryPolicy = DefaultRetryPolicy(9000,1,1.0f)
                // Add the request to the RequestQueue.
                requestQueue?.add(stringRequest)

        }else{
          RootUtil.ABHIToast("Something wrong---- customer id not found")
        }

    }
}
