/*
 * Drives barcode and QR scanning. When the view is created, it configures a ZXing IntentIntegrator
 * bound to this fragment and checks the camera permission; it starts the scanner at once or asks
 * for the permission, and a grant also starts it. The scanned code comes back in onActivityResult,
 * which passes it to lookUpScanCode. That method posts the code to the product/scanbarcode
 * endpoint through the app's Volley queue, tagged ScanFragment, and navigates to the product
 * screen when the barcode is found. Status text flows through ScanViewModel's _text into the
 * scan_error view, and tapping that view starts the scan again.
 */
package com.dravitec.supplyapply.ui.scan

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.transition.TransitionInflater
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import org.json.JSONException
import org.json.JSONObject

class ScanFragment : Fragment() {

    companion object {
        fun newInstance() = ScanFragment()
    }

    private lateinit var viewModel: ScanViewModel
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the camera request.
     */
    private val cameraPermissionAgreeCode = 99
    /**
     * Assigned in onViewCreated; ScanQr dereferences it with !!, so ScanQr must not run before
     * that.
     */
    private var qrScan: IntentIntegrator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedElementEnterTransition =
            TransitionInflater.from(context).inflateTransition(android.R.transition.move)
        // Needed so that onPrepareOptionsMenu is called to switch the toolbar's search and scan
        // items.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.scan_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(ScanViewModel::class.java)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // captured view is not touched after that.
        viewModel.text.observe(viewLifecycleOwner,
            Observer<String> {
                view.findViewById<TextView>(R.id.scan_error).apply {
                    text = it
                }
            })
        qrScan = IntentIntegrator(requireActivity())
        // forSupportFragment sends the scanner's result to this fragment's onActivityResult.
        qrScan = IntentIntegrator.forSupportFragment(this)
        qrScan!!.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
        qrScan!!.setPrompt("Place camera in front of barcode | QR Code to Scan")
        qrScan!!.setCameraId(0)  // Use a specific camera of the device

        qrScan!!.setBeepEnabled(true)
        qrScan!!.setBarcodeImageEnabled(true)
        qrScan!!.addExtra("PRODUCT_MODE", true)
        qrScan!!.setOrientationLocked(true)//Lock orientation

        // Tapping the status text retries: it scans at once if the camera is allowed, and
        // otherwise asks for the permission again.
        view.findViewById<TextView>(R.id.scan_error).setOnClickListener {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                ScanQr()
            } else {
                requestPermissions()
            }
        }



        // Runs each time the view is created, so coming back to this screen starts a new scan
        // straight away.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            ScanQr()
        } else {
            requestPermissions()
        }
    }

    /**
     * While this screen is shown, the search item is hidden and the scan item is visible; the null
     * checks cover menus that lack either item.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val searchItem: MenuItem? = menu.findItem(R.id.nav_search)
        searchItem?.isVisible = false

        val scanItem: MenuItem? = menu.findItem(R.id.nav_scan)
        scanItem?.isVisible = true
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * The permission request goes through this fragment, so its result reaches
     * onRequestPermissionsResult below.
     */
    private fun requestPermissions() {
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Calls the Fragment overload that takes an array and a request code, not this private
            // helper without arguments.
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA), cameraPermissionAgreeCode
            )
        }


    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            cameraPermissionAgreeCode -> {
                // An empty results array means the request was interrupted, and it is treated the
                // same as a refusal.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// Permission Granted

                    ScanQr()
                } else {
                    RootUtil.ABHIToast("Please Allow Camera Permission to Scan Barcode")
                }
            }
        }


    }


    private fun ScanQr() {
        // Set before the scanner activity opens, so the screen shows that it is waiting for a
        // scan.
        viewModel._text.value = "Scan for product..."
        try {
            // A failure to launch is only printed, and the status text keeps saying it is waiting.
            qrScan!!.initiateScan()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun lookUpScanCode(result: String) {
        // Null contents never reach here, because onActivityResult handles them as a cancelled
        // scan; only an empty scanned string takes this branch.
        if (result.isEmpty()) {
            viewModel._text.value = "Scan code found empty or null! please try again..."
            RootUtil.ABHIToast("Scan code found empty or null! please try again...")
        } else {

            viewModel._text.value = "Scan Code : $result Searching for product"
            val postRequest: StringRequest =
                object : StringRequest(Method.POST, Config.END_POINTS + "product/scanbarcode",
                    Response.Listener { response ->
                        Log.d("Qr_code_Response", " response: $response")
                        try {
                            val json = JSONObject(response)
                            // getString turns a JSON boolean into text, so both true and "true"
                            // match below, while a missing key throws to the catch.
                            val status = json.getString("success")

                            if (status == "true") {


                                val pro_id = json.getString("product_id")
                                val pro_name = json.getString("name")
                                val pro_qr_status = json.getString("message")
                                Log.d(
                                    "product_id", pro_id
                                )
                                Log.d(
                                    "product_name", pro_name
                                )
                                Log.d(
                                    "product_qr_status", pro_qr_status
                                )
                                // Only the exact message "Barcode found" navigates; any other
                                // message on a successful reply is shown both as status text and
                                // as a toast.
                                if (pro_qr_status == "Barcode found") {
                                    val bundle =
                                        bundleOf("finalcatid" to pro_id, "finalcatname" to pro_name)

                                    findNavController().navigate(
                                        R.id.action_nav_scan_to_nav_product,
                                        bundle,
                                        null
                                    )
                                } else {
                                    viewModel._text.value = pro_qr_status
                                    RootUtil.ABHIToast(pro_qr_status)
                                }

                            } else {
                                // A reply whose success is anything other than "true" gets fixed
                                // messages, and the server's text is not shown.
                                viewModel._text.value =
                                    "Product Not found - please try again.."
                                RootUtil.ABHIToast("Invalid Bar/QR code.")
                            }
                        } catch (e: JSONException) {
                            // A body that is not JSON, or one that lacks any key read above, ends
                            // up here.
                            viewModel._text.value = e.localizedMessage
                        }
                    },
                    Response.ErrorListener { error ->
                        viewModel._text.value = error.message

                    }) {
                    @Throws(AuthFailureError::class)
                    override fun getParams(): Map<String, String> {
                        val params: MutableMap<String, String> =
                            HashMap()

                        params["barcode"] = result

                        return params
                    }
                }

            // Each attempt waits up to 12000 ms, and Volley's default retry count and backoff
            // multiplier apply.
            postRequest.retryPolicy = DefaultRetryPolicy(
                12000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            // The tag ScanFragment is the one that onDestroyView uses to cancel the request.
            SupplyApply.getInstance().addToRequestQueue(postRequest, "ScanFragment")
        }
    }

    override fun onDestroyView() {
        // A lookup answered after the screen has gone would navigate from a detached fragment.
        SupplyApply.instance.cancelPendingRequests("ScanFragment")
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Returns null for activity results that did not come from the scanner, and those are
        // ignored.
        val result: IntentResult? =
            IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // Null contents means the user left the scanner without reading a code.
            if (result.contents == null) {
                RootUtil.ABHIToast("Scan Cancelled!")
            } else {
                try {
                    lookUpScanCode(result.contents)
                    RootUtil.ABHIToast("Scan Result: " + result.contents)
                } catch (e: Exception) {
                    e.printStackTrace()
                    lookUpScanCode(result.contents)
                    RootUtil.ABHIToast(
                        "Scan Result: ${result.contents}"
                    )
                }
            }
        }
    }
}
