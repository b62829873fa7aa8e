/*
 * Robolectric tests for sign-in, registration, password reset and licence upload, each against a
 * fresh server handle from StandIn.prepare. The helpers signIn, register and resetPassword build
 * an activity, fill its fields through StandIn.type and click its submit button. They return the
 * activity so a test can wait for a toast or a started activity. Results are checked on both
 * sides: what the activity showed or started, and what server.db() or the app's shared preferences
 * now hold. Documents serves one small PDF through a content URI for the upload test.
 */
package com.dravitec.supplyapply

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.content.Context
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.dravitec.supplyapply.ui.auth.ForgotPass
import com.dravitec.supplyapply.ui.auth.LoginActivity
import com.dravitec.supplyapply.ui.auth.SignUp
import com.dravitec.supplyapply.ui.auth.UploadLicense
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StoreServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private lateinit var server: StoreServer

    @Before
    fun setUp() {
        server = StandIn.prepare()
    }

    /**
     * Does not wait; callers wait for the outcome of the login request.
     */
    private fun signIn(email: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val root = login.window.decorView
        StandIn.type(root, R.id.username, email)
        StandIn.type(root, R.id.password, password)
        root.findViewById<View>(R.id.login).performClick()
        return login
    }

    /**
     * Opens the preferences file the app uses by name, so tests can check that a key is absent or
     * remove one before acting.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences(SupplyApplyPref.PREF_NAME, Context.MODE_PRIVATE)

    /**
     * The wait also ends when an activity is started, so a success that shows no toast does not
     * hang. The returned text is empty if no toast appeared.
     */
    private fun toastAfter(login: Activity): String {
        StandIn.waitFor("a toast") { ShadowToast.getLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null }
        return ShadowToast.getTextOfLatestToast() ?: ""
    }

    @Test
    fun verifiedCustomerReachesHome() {
        val home = StandIn.signedInHome()
        assertEquals("1", SupplyApplyPref.GETUSERID())
        assertTrue(home.findViewById<View>(R.id.bottom_navigation).isShown)
        val session = server.db().getAsJsonObject("sessions").getAsJsonObject(StandIn.DEVICE_TOKEN)
        assertEquals("1", session.get("customer_id").asString)
        // No USERPASS key may remain in the preferences after sign-in.
        assertFalse(prefs.contains("USERPASS"))
    }

    @Test
    fun customerWithoutLicenceIsLedToUpload() {
        val login = signIn("new@supplyapply.example", "newuser123")
        StandIn.waitFor("upload screen") { shadowOf(login).peekNextStartedActivity() != null }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(UploadLicense::class.java.name, next.component!!.className)
        // The new screen gets the customer's id as its userid extra.
        assertEquals("3", next.getStringExtra("userid"))
    }

    @Test
    fun unverifiedCustomerStaysWithServerMessage() {
        val login = signIn("pending@supplyapply.example", "pending123")
        assertTrue(toastAfter(login).contains("waiting for approval"))
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test
    fun wrongPasswordIsRefused() {
        val login = signIn("verified@supplyapply.example", "wrongpass1")
        val message = toastAfter(login)
        // The message doubles as the assertion text, so an empty toast fails with what was shown.
        assertTrue(message, message.isNotEmpty())
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test
    fun emptyFieldIsFlagged() {
        val login = signIn("", "verified123")
        assertEquals("Can't be empty", login.findViewById<TextInputLayout>(R.id.inputusername).error)
        // Validation happens before any request; after idling there is still no toast.
        StandIn.idle()
        assertNull(ShadowToast.getLatestToast())
    }

    /**
     * Fills every sign-up field with matching passwords and ticks both checkboxes. edit runs last,
     * so a test can change one field just before submitting.
     */
    private fun register(email: String, edit: (View) -> Unit = {}): SignUp {
        val signUp = Robolectric.buildActivity(SignUp::class.java).setup().get()
        val root = signUp.window.decorView
        StandIn.type(root, R.id.namesignup, "Nadia")
        StandIn.type(root, R.id.emailsignup, email)
        StandIn.type(root, R.id.phonesignup, "4165550100")
        StandIn.type(root, R.id.passwordsignup, "nadia12345")
        StandIn.type(root, R.id.cnfpasswordsignup, "nadia12345")
        root.findViewById<CheckBox>(R.id.checkBoxPrivacy).isChecked = true
        root.findViewById<CheckBox>(R.id.checkBoxaccessing).isChecked = true
        edit(root)
        root.findViewById<View>(R.id.gosignup).performClick()
        return signUp
    }

    @Test
    fun registerCreatesCustomerAndLeadsToUpload() {
        val signUp = register("nadia@shop.example")
        StandIn.waitFor("upload screen") { shadowOf(signUp).peekNextStartedActivity() != null }
        val id = shadowOf(signUp).nextStartedActivity.getStringExtra("userid")
        // The id taken from the started screen's extra finds the customer the server created.
        assertEquals("Nadia", server.find("customers", "customer_id", id).get("firstname").asString)
        assertFalse(prefs.contains("USERPASS"))
    }

    @Test
    fun registeredAddressIsRefused() {
        val count = server.db().getAsJsonArray("customers").size()
        val signUp = register("verified@supplyapply.example")
        assertTrue(toastAfter(signUp).isNotEmpty())
        assertNull(shadowOf(signUp).peekNextStartedActivity())
        // A refused registration adds no customer record.
        assertEquals(count, server.db().getAsJsonArray("customers").size())
    }

    @Test
    fun passwordChangedAfterConfirmingIsRefused() {
        val count = server.db().getAsJsonArray("customers").size()
        // Changing the password after the confirmation was typed makes the two differ.
        val signUp = register("nadia@shop.example") { StandIn.type(it, R.id.passwordsignup, "other12345") }
        StandIn.idle()
        assertEquals("Confirm pass should be same", signUp.findViewById<TextInputLayout>(R.id.textInputLayout5).error)
        assertEquals(count, server.db().getAsJsonArray("customers").size())
    }

    @Test
    fun registerWithoutDeviceTokenGivesTheFormBack() {
        // commit writes synchronously, so the token is gone before the form is submitted.
        prefs.edit().remove("FCMTOKEN").commit()
        val signUp = register("nadia@shop.example")
        StandIn.idle()
        assertEquals("Device token found null! please try after some time...", ShadowToast.getTextOfLatestToast())
        assertTrue(signUp.findViewById<View>(R.id.signupcontainer).isShown)
    }

    @Test
    fun unknownResetAddressCanBeCorrected() {
        val forgot = Robolectric.buildActivity(ForgotPass::class.java).setup().get()
        StandIn.type(forgot.window.decorView, R.id.resetemail, "nobody@shop.example")
        forgot.findViewById<View>(R.id.goreset).performClick()
        assertTrue(toastAfter(forgot).contains("not found"))
        // After the unknown address the field stays enabled for another try.
        assertTrue(forgot.findViewById<View>(R.id.resetemail).isEnabled)
    }

    /**
     * Requests a reset for the verified customer and waits for the code field to appear. It then
     * reads the issued code from the stored customer and types whatever code maps it to, with a
     * new password.
     */
    private fun resetPassword(code: (String) -> String): ForgotPass {
        val forgot = Robolectric.buildActivity(ForgotPass::class.java).setup().get()
        val root = forgot.window.decorView
        StandIn.type(root, R.id.resetemail, "verified@supplyapply.example")
        root.findViewById<View>(R.id.goreset).performClick()
        StandIn.waitFor("the code field") { root.findViewById<View>(R.id.textinputotp).visibility == View.VISIBLE }
        val issued = server.find("customers", "email", "verified@supplyapply.example").get("reset_code").asString
        StandIn.type(root, R.id.confirmOtp, code(issued))
        StandIn.type(root, R.id.resetNewPassword, "fresh12345")
        StandIn.idle(1000)
        root.findViewById<View>(R.id.goresetConfirm).performClick()
        return forgot
    }

    @Test
    fun issuedCodeResetsPassword() {
        val forgot = resetPassword { it }
        // A correct code finishes the screen, and the new password then signs in to Home.
        StandIn.waitFor("the screen to close") { forgot.isFinishing }
        val login = signIn("verified@supplyapply.example", "fresh12345")
        StandIn.waitFor("Home") { shadowOf(login).peekNextStartedActivity()?.component?.className == Home::class.java.name }
    }

    @Test
    fun wrongCodeIsRefused() {
        // Always types a code that differs from the issued one: "000000", or "111111" when
        // "000000" was issued.
        val forgot = resetPassword { if (it == "000000") "111111" else "000000" }
        ShadowToast.reset()
        StandIn.waitFor("the refusal") { ShadowToast.getLatestToast() != null }
        assertTrue(!forgot.isFinishing)
        // The stored password is unchanged after the refusal.
        assertEquals("verified123", server.find("customers", "email", "verified@supplyapply.example").get("password").asString)
    }

    /** The document the picker hands back, as a content provider would. */
    class Documents : ContentProvider() {
        /**
         * Written when the provider is created, with the text the test later expects back from the
         * upload folder.
         */
        val file = File.createTempFile("licence", ".pdf").apply { writeText("%PDF-1.4 licence") }
        override fun onCreate() = true
        override fun getType(uri: Uri) = "application/pdf"
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        /**
         * Returns one row holding the document's display name, whatever columns were asked for.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("_display_name")).apply { addRow(arrayOf("licence.pdf")) }
        /**
         * The provider is read-only: insert, delete and update change nothing.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun pickedLicenceIsUploaded() {
        // Registered under the "docs" authority, which the content URI handed back below points
        // to.
        Robolectric.setupContentProvider(Documents::class.java, "docs")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val intent = Intent(RuntimeEnvironment.getApplication(), UploadLicense::class.java).putExtra("userid", "3")
        val upload = Robolectric.buildActivity(UploadLicense::class.java, intent).setup().get()
        upload.findViewById<View>(R.id.licensepicker).performClick()
        // The picker's request is answered as if the user picked the provider's document.
        val chooser = shadowOf(upload).nextStartedActivityForResult
        shadowOf(upload).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://docs/licence.pdf")))
        upload.findViewById<View>(R.id.Licensecontinue).performClick()
        // The cast to a nullable AlertDialog lets the wait poll before any dialog exists.
        StandIn.waitFor("the confirmation") { (ShadowDialog.getLatestDialog() as AlertDialog?)?.isShowing == true }
        val customer = server.find("customers", "customer_id", "3")
        assertTrue(customer.get("license_upload").asBoolean)
        // The stored copy is found by the last path segment of license_url and must hold the same
        // bytes.
        val stored = File("target/stand-in-uploads", customer.get("license_url").asString.substringAfterLast('/'))
        assertEquals("%PDF-1.4 licence", stored.readText())
    }
}
