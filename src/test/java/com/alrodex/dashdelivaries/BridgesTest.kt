/*
 * Tests the bridges by calling them as the page would: both interfaces are read back from the
 * activity's shadow WebView. What the app sends to the page is read from the shadow's last
 * evaluated JavaScript. A print shadow and a fake contacts provider stand in for system services.
 * Permission, biometric and package answers are fed through Robolectric shadows, with the main
 * looper idled wherever the answer is posted.
 */
package com.alrodex.dashdelivaries

import android.Manifest
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.provider.ContactsContract
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBiometricPrompt

/**
 * The print shadow replaces PrintManager for every test in the class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BridgesTest.RecordingPrintManager::class])
class BridgesTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh, resumed activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = shadowOf(activity.webView)
    private val bridge = webView.getJavascriptInterface("AppJsBridge") as AppJsBridge
    private val upi = webView.getJavascriptInterface("CFJsBridge") as CFJsBridge

    /**
     * Only the last call is kept, so each assertion must follow the call it checks.
     */
    private fun pageCall() = webView.lastEvaluatedJavascript

    @Test
    fun localDataOutlivesTheBridgeAndMissingKeysGiveTheDefault() {
        bridge.setLocalData("token", "abc")
        // A new bridge still reads the value, so the data lives outside the bridge's own fields.
        assertEquals("abc", AppJsBridge(activity, activity.webView).getLocalData("token", "none"))
        assertEquals("none", bridge.getLocalData("missing", "none"))
    }

    @Test
    fun vibrateRunsTheVibratorForTheGivenTime() {
        bridge.vibrate(120)
        assertEquals(120L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
    }

    /**
     * Answers every query with the same two rows, in the caller's projection, ignoring selection
     * and order. Because of the projection, sendContacts reads the name and number columns in its
     * own order.
     */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply {
                addRow(arrayOf("Ada", "+44 1"))
                addRow(arrayOf("Bob", "+44 2"))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * The activity passes the answer to the launcher that holds this request code.
     */
    private fun answerContactsRequest(result: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(result))
    }

    @Test
    fun contactsReachThePageAsJsonOnceAllowed() {
        // Registered under the contacts authority, so queries on the phone numbers URI reach this
        // provider.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        bridge.getContacts("onContacts")
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        answerContactsRequest(PackageManager.PERMISSION_GRANTED)
        // removeSurrounding strips onContacts( and ) to leave the JSON array.
        val contacts = JSONArray(pageCall().removeSurrounding("onContacts(", ")"))
        assertEquals(2, contacts.length())
        // Index 1 is the second row the provider added.
        assertEquals("Bob", contacts.getJSONObject(1).get("name"))
        assertEquals("+44 2", contacts.getJSONObject(1).get("phone"))
    }

    @Test
    fun aRefusedContactsPermissionReachesThePageAsAnError() {
        bridge.getContacts("onContacts")
        answerContactsRequest(PackageManager.PERMISSION_DENIED)
        assertEquals("READ_CONTACTS denied", JSONObject(pageCall().removeSurrounding("onContacts(", ")")).get("error"))
    }

    @Test
    fun biometricSuccessAndErrorReachTheirPageFunctions() {
        bridge.authenticateBiometric("onOk", "onFail")
        // The prompt and its callbacks are posted to the main looper, so it is idled around each
        // step.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("onOk()", pageCall())

        bridge.authenticateBiometric("onOk", "onFail")
        shadowOf(Looper.getMainLooper()).idle()
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts")
        shadowOf(Looper.getMainLooper()).idle()
        // The error text arrives quoted as a JavaScript string.
        assertEquals("onFail(\"Too many attempts\")", pageCall())
    }

    /**
     * Records each job name and starts no job, returning null.
     */
    @Implements(PrintManager::class)
    class RecordingPrintManager {
        @Implementation
        fun print(printJobName: String, documentAdapter: PrintDocumentAdapter?, attributes: PrintAttributes?): PrintJob? {
            printed += printJobName
            return null
        }
    }

    @Test
    fun printingStaysOffThroughTheBridgeAndPrintWebPageUsesPrintManager() {
        // The list is static, so it is cleared before it is checked.
        printed.clear()
        bridge.printPage()
        assertEquals(emptyList<String>(), printed)
        activity.printWebPage()
        assertEquals(listOf(AppConfig.APP_NAME), printed)
    }

    @Test
    fun upiAppsAreListedAndOnlyAnInstalledOneIsOpened() {
        val upiApp = ComponentName("com.example.upi", "com.example.upi.PayActivity")
        // A fake payment app that views the upi scheme, so package queries can find it.
        shadowOf(activity.packageManager).addActivityIfNotPresent(upiApp)
        shadowOf(activity.packageManager).addIntentFilterForActivity(upiApp,
            IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("upi") })
        val apps = JSONArray(upi.getAppList("upi://pay"))
        assertEquals(1, apps.length())
        assertEquals("com.example.upi", apps.getJSONObject(0).get("appPackage"))

        upi.openApp("com.example.other", "upi://pay?pa=shop@bank")
        // No activity starts for a package that is not installed.
        assertNull(shadowOf(activity).nextStartedActivity)
        upi.openApp("com.example.upi", "upi://pay?pa=shop@bank")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(upiApp, started.component)
        assertEquals("upi://pay?pa=shop@bank", started.dataString)
    }

    companion object {
        /**
         * Kept in the companion because Robolectric creates the shadow instances, so the test
         * holds no reference to them.
         */
        val printed = mutableListOf<String>()
    }
}
