/*
 * Lets the user pick an image or PDF, shows a preview of it, and uploads it as a multipart request
 * together with a customer id, the stored device token and the file extension. A tap on the picker
 * checks storage permissions, opens the system document chooser, and passes the returned URI to
 * PickiT. PickiT reports a local path back through PickiTonCompleteListener, which fills filePath,
 * fileName and extension. The Continue button then calls upload_file, which reads those fields
 * plus fileUri and customerdata, hides the form while the call runs, and reports the server result
 * in a dialog. PickiT's temporary copy is deleted on the second back press or on a destroy that is
 * not a configuration change.
 */
package com.dravitec.supplyapply.ui.auth

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.hbisoft.pickit.PickiT
import com.hbisoft.pickit.PickiTCallbacks
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.LicenseModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.networking.RetrofitClient
import com.dravitec.supplyapply.stuff.GlideApp
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadLicense : AppCompatActivity(), View.OnClickListener, PickiTCallbacks{

    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage/internet
     * permission request made by checkAndRequestPermissions.
     */
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 1095
    /**
     * Request code that onActivityResult matches to recognise the result of the document chooser
     * opened in getFileChooser.
     */
    private val SELECT_FILE_REQUEST = 777
    /**
     * Armed by the first back press and cleared again by a delayed runnable 2000 ms later, so only
     * a second press inside that window leaves the screen.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * Set only in PickiTonCompleteListener, and that happens before the size check, so an
     * oversized pick still leaves it set; upload_file reads the bytes to send from this file.
     */
    private var filePath: File? = null
    /**
     * Content URI returned by the chooser; it is used for the Glide preview and for the MIME type
     * lookup in upload_file.
     */
    private var fileUri: Uri? = null
    private var fileName: String? = null
    /**
     * Includes the leading dot, e.g. "/sdcard/Download/lic.pdf" gives ".pdf"; it is sent to the
     * server as its own form part.
     */
    private var extension: String? = null
    /**
     * Customer id sent with the upload. It comes from the "userid" extra when the activity has
     * extras, otherwise from preferences or Config.custid.
     */
    private var customerdata: String? = null
    /**
     * Created in onCreate; it must exist before onActivityResult, onBackPressed or onDestroy use
     * it.
     */
    private lateinit var pickiT: PickiT

    override fun onClick(v: View?) {
        when(v?.id)
        {
            R.id.LicenseCancel ->{
                finishAfterTransition()
            }
            // The image and its caption open the same picker. If a permission is missing, the
            // request is made here and the picker opens later from onRequestPermissionsResult.
            R.id.licensepicker ,R.id.txtliecncepicker ->{
                if (checkAndRequestPermissions()) {
                    getFileChooser()
                }
            }
            R.id.Licensecontinue ->{
                try {
                    // filePath is only set after a pick has resolved, and fileUri is assigned
                    // before that pick is resolved, so here both come from the same selection;
                    // exceptions from upload_file, such as a null part, are caught and logged.
                    if (filePath != null) {
                        upload_file(fileUri!!)
                    } else {
                        RootUtil.ABHIToast("Please select License to upload...")
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_license)
        pickiT = PickiT(this,
            this)
        // With no extras, preferences are tried first and Config.custid is the fallback; with
        // extras, a missing "userid" key makes customerdata null, which upload_file later turns
        // into an empty string.
        val extras = intent.getExtras()
        when (extras) {
            null -> {
                customerdata = if(SupplyApplyPref.GETUSERID() != null) SupplyApplyPref.GETUSERID() else Config.custid
            }
            else -> {
                customerdata = extras.getString("userid")
            }
        }
        findViewById<AppCompatImageView>(R.id.licensepicker).setOnClickListener(this)
        findViewById<TextView>(R.id.txtliecncepicker).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.Licensecontinue).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.LicenseCancel).setOnClickListener(this)
        // The token is only checked here; upload_file still sends it, and a null token makes
        // createPartFromString throw.
        if (SupplyApplyPref.GETFCMTOKEN() == null) {
            RootUtil.ABHIToast("Device token found null! please try after some time...")
        }
    }

    /**
     * Returns true only when all three permissions are already granted. Otherwise it requests just
     * the missing ones and returns false, so callers must not open the picker yet; e.g. if only
     * READ is denied, the request holds [READ] and the answer arrives in
     * onRequestPermissionsResult.
     */
    fun checkAndRequestPermissions() : Boolean{
        val internetPermission = ContextCompat.checkSelfPermission(this,
            Manifest.permission.INTERNET)
        val writeStorage = ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readStorage = ContextCompat.checkSelfPermission(this,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        val listPermissionsNeeded: MutableList<String> = ArrayList()
        if (writeStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (readStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (internetPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.INTERNET)
        }
        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(this,
                listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {
                // Seeded with GRANTED so that permissions left out of this request, because they
                // were already granted, still pass the check; e.g. a request for [READ] answered
                // with [GRANTED] leaves all three entries GRANTED and opens the picker.
                val perms = HashMap<String, Int>()
                perms[Manifest.permission.INTERNET] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                // Fill with actual results from user
                if (grantResults.size > 0) {

                    // Overwrites the seeded entries with the real answers, matching permissions[i]
                    // to grantResults[i].
                    for (i in permissions.indices) perms[permissions[i]] = grantResults[i]
                    if (perms[Manifest.permission.INTERNET] == PackageManager.PERMISSION_GRANTED && perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED && perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED) {
                        // all permissions are granted
                        Log.d("welcome", " Storage Services permission granted")
                        getFileChooser()
                    } else {
                        Log.d("welcome", "Some permissions are not granted ask again ")
                        // permission is denied but may still be requested again, so explain the usage and ask again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                             showDialogOK(
                                 "Storage Read/Write Permission required to run app Smoothly, without these permissions some of the app features would be unavailable.",
                                 object : DialogInterface.OnClickListener {
                                     override fun onClick(dialog: DialogInterface?, which: Int) {
                                         when (which) {
                                             DialogInterface.BUTTON_POSITIVE -> checkAndRequestPermissions()
                                             DialogInterface.BUTTON_NEGATIVE -> RootUtil.ABHIToast(
                                                 "Storage Read/Write Permission required. Please allow in App Settings for additional functionality."
                                             )
                                         }
                                     }
                                 })
                        } else {
                            // permission is denied and can no longer be requested, so point the user to the app settings
                             showDialogOK(
                                 "Storage Read/Write Permission required to run app Smoothly, without these permissions some of the app features would be unavailable. Please allow in App Settings for additional functionality.",
                                 object : DialogInterface.OnClickListener {
                                     override fun onClick(dialog: DialogInterface?, which: Int) {
                                         when (which) {
                                             DialogInterface.BUTTON_POSITIVE -> {
                                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.fromParts("package", packageName, null))
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                // Assigning flags replaces the NEW_TASK flag added
                                                // on the line above, so the intent carries only
                                                // CLEAR_TOP.
                                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                startActivity(intent)
                                            }
                                            DialogInterface.BUTTON_NEGATIVE -> RootUtil.ABHIToast(
                                                "Storage Read/Write Permission required. Please allow in App Settings for additional functionality."
                                            )
                                        }
                                    }
                                })
                        }
                    }
                }
            }
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument (BUTTON_POSITIVE
     * or BUTTON_NEGATIVE).
     */
    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        MaterialAlertDialogBuilder(this)
            .setMessage(message)
            .setPositiveButton("Grant permission", okListener)
            .setNegativeButton("Later", okListener)
            .create()
            .show()
    }

    /**
     * Used for upload failures, where the positive button retries upload_file and the negative
     * button dismisses.
     */
    fun showDialogERROR(message: String, okListener: DialogInterface.OnClickListener) {
        MaterialAlertDialogBuilder(this)
            .setMessage(message)
            .setPositiveButton("Retry Again", okListener)
            .setNegativeButton("Cancel", okListener)
            .create()
            .show()
    }
    /**
     * Single-button variant, so its listener only ever sees BUTTON_POSITIVE.
     */
    fun showDialogERRORSIMPLE(message: String, okListener: DialogInterface.OnClickListener) {
        MaterialAlertDialogBuilder(this)
            .setMessage(message)
            .setPositiveButton("Dismiss", okListener)
            .create()
            .show()
    }

    /* opens the document picker with a wildcard type restricted to images and pdf files */
    private fun getFileChooser() {
        // Checks permissions again because the picker can also be reached from the permission
        // callback; if anything is still missing, this issues another request and opens nothing.
        if (checkAndRequestPermissions()) {
            val galleryIntent =
                Intent(Intent.ACTION_OPEN_DOCUMENT)
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE)
            val mimeTypes = arrayOf("image/*", "application/pdf")
            galleryIntent.type = "*/*"
            galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            galleryIntent.putExtra("return-data", true)
            galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                // The chooser result comes back in onActivityResult under SELECT_FILE_REQUEST.
                startActivityForResult(
                    Intent.createChooser(
                        galleryIntent,
                        "Select Image/Pdf File to Upload"
                    ),
                    SELECT_FILE_REQUEST
                )
            } catch (ex: ActivityNotFoundException) {
                // Shown when no installed app can handle the open-document intent.
                RootUtil.ABHIToast("Please install a File Manager.")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or an empty result leaves the previous selection and preview unchanged.
        if (requestCode == SELECT_FILE_REQUEST && resultCode == RESULT_OK) {
            if (data != null && data.data != null) {
                try {
                    fileUri = data.data
                    // PickiT reports the resolved local path, or a failure, through
                    // PickiTonCompleteListener rather than returning it here.
                    pickiT.getPath(fileUri, Build.VERSION.SDK_INT)
                    val button: MaterialButton = findViewById<MaterialButton>(R.id.Licensecontinue)
                    // pickiT is a non-null property, so this line simply enables the Continue
                    // button.
                    button.setEnabled(pickiT != null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * No UI is shown while PickiT starts resolving the URI.
     */
    override fun PickiTonStartListener() {

    }

    /**
     * No progress UI is shown while PickiT copies the file.
     */
    override fun PickiTonProgressUpdate(progress: Int) {

    }

    /**
     * The path is used whether or not wasSuccessful is true. A null path throws at path!! before
     * filePath is assigned, so the earlier selection stays in place.
     */
    override fun PickiTonCompleteListener(
        path: String?,
        wasDriveFile: Boolean,
        wasUnknownProvider: Boolean,
        wasSuccessful: Boolean,
        Reason: String?
    ) {
        try {
            filePath = File(path!!)
            // Takes the text after the last slash, e.g. "/storage/emulated/0/Download/lic.pdf"
            // gives "lic.pdf".
            fileName = path.substring(path.lastIndexOf("/") + 1)
            // Integer division truncates to whole MiB: 5,138,022 bytes gives 5017 KiB and then 4,
            // which is accepted, while 5,242,880 bytes gives 5 and is rejected. In effect only
            // files of 5 MiB or more are refused.
            if (filePath!!.length() / 1024 / 1024 > 4) {
                RootUtil.ABHIToast("File size exceeded! max length 4 mb")
            } else {
                // A name with no dot gives index -1, so substring throws and the exception is
                // caught; the comparison below is case-sensitive, so ".JPG" gets the PDF icon.
                extension = path.substring(path.lastIndexOf("."))
                if (extension == ".jpg" || extension == ".png" || extension == ".jpeg") {
                    // Loads the picked image straight from the content URI into the picker view,
                    // with disk caching off.
                    GlideApp.with(applicationContext)
                        .load(fileUri)
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.drawable.ic_sp_placeholder)
                        .centerCrop()
                        .apply(RequestOptions.centerCropTransform())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(findViewById<AppCompatImageView>(R.id.licensepicker))
                } else {
                    // Any file that is not a matched image, including PDFs, shows the bundled PDF
                    // icon instead of a preview.
                    GlideApp.with(applicationContext)
                        .load(R.drawable.ic_pdf)
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.drawable.ic_sp_placeholder)
                        .centerCrop()
                        .apply(RequestOptions.fitCenterTransform())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(findViewById<AppCompatImageView>(R.id.licensepicker))
                }
            }
        }catch (e: Exception){ e.printStackTrace() }
    }

    /**
     * The paths argument is only used to look up the MIME type; the bytes sent are read from
     * filePath.
     */
    fun upload_file(paths: Uri){
        // Replaces null with an empty string, because createPartFromString fails on null.
        if (customerdata.isNullOrEmpty()){
            customerdata = ""
        }
        val custdata: RequestBody = createPartFromString(customerdata)
        // A null token makes createPartFromString throw; when the call comes from a click handler,
        // the exception is caught and logged there.
        val devicetoken: RequestBody = createPartFromString(SupplyApplyPref.GETFCMTOKEN())
        val extension: RequestBody = createPartFromString(this.extension)
        // contentResolver.getType can return null for some providers, and the !! then throws
        // before any request is made.
        val requestFile: RequestBody = filePath!!.asRequestBody(contentResolver.getType(paths)!!.toString().toMediaTypeOrNull())


        // The server receives the file under the form field "file", using the local file's name.
        val body: MultipartBody.Part =
            MultipartBody.Part.createFormData("file", filePath!!.name, requestFile)
        // Hides the form and shows the spinner; every callback branch below calls
        // showProgress(false) to restore them.
        showProgress(true)
        // Retrofit runs the call in the background and delivers these callbacks on the Android
        // main thread, so they can build dialogs directly.
        RetrofitClient.getInstance().api.uploadLicense(custdata,devicetoken,extension,body).enqueue(object :
            Callback<LicenseModel> {
            // Network or conversion failure. Retry calls upload_file again with the same stored
            // file, URI and id.
            override fun onFailure(call: Call<LicenseModel>, t: Throwable) {
                showProgress(false)
                showDialogERROR("on error is called and the error is : ---->" + t.message,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> {
                                    try {
                                        if (filePath != null) {
                                            upload_file(fileUri!!)
                                        } else {
                                            RootUtil.ABHIToast("Please select License to upload...")
                                        }
                                    }catch (e: Exception){
                                        e.printStackTrace()
                                    }
                                }
                                DialogInterface.BUTTON_NEGATIVE -> dialog?.dismiss()
                            }
                        }
                    })
                Log.e("Image file", "on error is called and the error is  ----> " + t.localizedMessage)
            }
            override fun onResponse(call: Call<LicenseModel>, response: Response<LicenseModel>) {
                // An HTTP 2xx response is assumed to carry a body, because of the !! on body().
                if (response.isSuccessful){
                    // The confirmation dialog finishes the activity when OK is pressed, and the
                    // returned license URL is stored in preferences.
                    if (response.body()!!.success) {
                        showAlert(response.body()!!.message)
                        SupplyApplyPref.PUTUSERLICENSE(response.body()!!.licenseUrl)
                    }else{
                        showDialogERRORSIMPLE(response.body()!!.message,object : DialogInterface.OnClickListener{
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> {
                                       dialog?.dismiss()
                                    }
                                }
                            }
                        })
                    }
                    Log.d("media file", "Upload License Response: " + Gson().toJson(response.body()))
                }else {
                    RootUtil.ABHIToast("Server response marked failure/unsuccessfull! please retry or try after some time")
                    showDialogERROR("Server response : ----> " +  Gson().toJson(response.errorBody()),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> {
                                        try {
                                            if (filePath != null) {
                                                upload_file(fileUri!!)
                                            } else {
                                                RootUtil.ABHIToast("Please select License to upload...")
                                            }
                                        }catch (e: Exception){
                                            e.printStackTrace()
                                        }
                                    }
                                    DialogInterface.BUTTON_NEGATIVE -> dialog?.dismiss()
                                }
                            }
                        })
                }
                // Runs after both the 2xx and the non-2xx branch, so the form comes back behind
                // the dialog.
                showProgress(false)
            }

        })
    }

    /**
     * Wraps a string as a multipart/form-data part; a null argument makes the !! throw
     * NullPointerException.
     */
    private fun createPartFromString(string: String?): RequestBody {
        return string?.toRequestBody(MultipartBody.FORM)!!
    }
    /**
     * Swaps the upload form and the loading spinner, fading them on API 21 and later, and sets
     * visibility again when each animation ends.
     */
    fun showProgress(show: Boolean) {
        // Below API 21 it only toggles visibility, without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            val shortAnimTime: Long = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            findViewById<View?>(R.id.licensecontainer).apply {
                visibility = if (show) View.GONE else View.VISIBLE
                animate().setDuration(shortAnimTime)
                    .alpha((if (show) 0 else 1).toFloat())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            findViewById<View?>(R.id.licensecontainer).visibility = if (show) View.GONE else View.VISIBLE
                        }
                    })
            }

            findViewById<View?>(R.id.licenseloading).apply {
                visibility = if (show) View.VISIBLE else View.GONE
                animate().setDuration(shortAnimTime)
                    .alpha((if (show) 1 else 0).toFloat())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            findViewById<View?>(R.id.licenseloading).visibility = if (show) View.VISIBLE else View.GONE
                        }
                    })
            }
        } else {
            findViewById<View?>(R.id.licenseloading).apply {
                visibility = if (show) View.VISIBLE else View.GONE
            }
            findViewById<View?>(R.id.licensecontainer).apply {
                visibility = if (show) View.GONE else View.VISIBLE
            }

        }
    }
    /**
     * Not cancelable, so OK is the only way out, and it finishes the activity.
     */
    fun showAlert(message: String) {
        MaterialAlertDialogBuilder(this)
            .setMessage(message)
            .setTitle("ACCOUNT CONFIRMATION")
            .setCancelable(false)
            .setPositiveButton("OK",
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        finishAfterTransition()
                    }
                }
            )
            .show()
    }

    /**
     * The second press inside the 2000 ms window deletes PickiT's temporary copy before leaving.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            pickiT.deleteTemporaryFile()
            super.onBackPressed()
            return
        }
        doubleBackToExitPressedOnce = true
        RootUtil.ABHIToast("Press again to go back.")
        // The Handler uses the looper of the main thread, so the reset runs on the UI thread.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                doubleBackToExitPressedOnce = false
            }
        }, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change keeps the temporary copy; any other destroy deletes it.
        if (!this.isChangingConfigurations) {
            pickiT.deleteTemporaryFile();
        }
    }
}
