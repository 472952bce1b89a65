/*
 * Hosts the app's web page in a WebView and gives it native features. The two JavaScript bridges
 * are attached before the page loads, and their methods call back into this activity for contacts,
 * biometrics, Google sign-in, vibration, printing, Play ratings and updates. Answers go back to
 * the page through callPageFunction, which runs a named page function on the UI thread. A request
 * that needs an activity result stores the page's callback name in a field before it launches, and
 * the launcher's answer reads the name back. Ads are loaded into two nullable fields at start and
 * shown before an action, which runs at once when no ad is ready; downloads wait behind the
 * rewarded ad.
 */
package com.alrodex.dashdelivaries

import android.Manifest
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.VibrationEffect
import android.os.Vibrator
import android.print.PrintManager
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricManager.Authenticators
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewManagerFactory
import org.json.JSONArray
import org.json.JSONObject

class MainActivity : FragmentActivity() {

    /**
     * Set in onCreate, so callPageFunction, printWebPage and the bridges must not run before
     * onCreate. The tests also read it.
     */
    lateinit var webView: WebView
    /**
     * Null until a load answers. While it is null, showInterstitialAd runs its action with no ad.
     * The tests expect it to be null again after the ad is shown.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Null until a load answers. While it is null, showRewardedAd runs its action at once, so a
     * download offered before the load ends starts with no ad.
     */
    var rewardedAd: RewardedAd? = null

    /**
     * Holds the page's callback across the permission round trip. A second request before the
     * first is answered overwrites it, so only the last page function hears back.
     */
    private var contactsCallbackName: String? = null
    /**
     * Same round trip as contactsCallbackName, for the sign-in activity. The last caller wins.
     */
    private var signInCallbackName: String? = null

    /**
     * Created as a property initializer, so it is registered before the activity starts, as the
     * Activity Result API requires. A result that arrives with no stored name is dropped.
     */
    private val contactsPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            val callbackName = contactsCallbackName ?: return@registerForActivityResult
            if (granted) {
                sendContacts(callbackName)
            } else {
                // The page gets {"error":"READ_CONTACTS denied"} instead of an array, so it must
                // check for the error key.
                callPageFunction(callbackName, JSONObject().put("error", "READ_CONTACTS denied").toString())
            }
        }

    /**
     * Registered at construction for the same reason as contactsPermissionLauncher. A cancel or
     * failure arrives as an ApiException whose status code goes to the page: a cancelled sign-in
     * with no data gives 8 in the tests.
     */
    private val signInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val callbackName = signInCallbackName ?: return@registerForActivityResult
            val answer = try {
                val account = GoogleSignIn.getSignedInAccountFromIntent(result.data).getResult(ApiException::class.java)
                // With org.json, putting a null value removes the key, so a missing idToken or
                // email is absent from the answer rather than null.
                JSONObject().put("idToken", account.idToken).put("email", account.email)
            } catch (e: ApiException) {
                JSONObject().put("error", e.statusCode)
            }
            callPageFunction(callbackName, answer.toString())
        }

    /**
     * The order matters here. Settings, bridges and the client are set before loadUrl, which comes
     * last, because an interface added by addJavascriptInterface only appears to pages loaded
     * after the call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val rootLayout = findViewById<ConstraintLayout>(R.id.rootLayout)
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(AppJsBridge(this, webView), "AppJsBridge")
        webView.addJavascriptInterface(CFJsBridge(this), "CFJsBridge")
        // Returning true keeps the WebView from loading the URL and hands it to a Custom Tab.
        // Returning false lets the WebView load it as usual.
        webView.webViewClient = object : WebViewClient() {
            // The WebResourceRequest overload hands its URL to this one on every API level.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Both the config switch and the URL match are needed. When the switch is off, the
                // tests see false for a Google OAuth URL and no activity started.
                if (AppConfig.ENABLE_OAUTH_SUPPORT && OAuthManager.isOAuthUrl(url)) {
                    OAuthManager.launchCustomTab(this@MainActivity, url)
                    return true
                }
                return false
            }
        }
        // The content length is ignored. The download only starts through showRewardedAd's action,
        // so it waits for the rewarded ad when one is loaded.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, _ ->
            showRewardedAd { startDownload(url, userAgent, contentDisposition, mimetype) }
        }
        HeaderManager.setupHeader(this, webView)
        FloatingBtnManager.setupFloatingButton(this, webView, rootLayout)

        // The dispatcher asks the most recently added enabled callback first. The paywall's
        // callback, added later in showTrialPaywall, therefore takes back presses ahead of this
        // one.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back walks the page history first. Only with no history left does it show the
                // interstitial and then finish the activity.
                if (webView.canGoBack()) webView.goBack() else showInterstitialAd { finish() }
            }
        })
        // Both values are milliseconds since the epoch, read from the device's wall clock at each
        // creation.
        if (AppConfig.TRIAL_BUILD && System.currentTimeMillis() > AppConfig.TRIAL_EXPIRE_AT) {
            showTrialPaywall()
        }
        // Loads answer asynchronously, so a back press or download right after start may find no
        // ad and go ahead without one.
        if (AppConfig.ENABLE_ADMOB) {
            loadInterstitial()
            loadRewardedAd()
        }
        webView.loadUrl(AppConfig.APP_URL)
    }

    /** Covers the app with the paywall, whose button opens the checkout, and keeps back from leaving it. */
    private fun showTrialPaywall() {
        findViewById<View>(R.id.trialPaywall).visibility = View.VISIBLE
        findViewById<View>(R.id.trialPaywallButton).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.TRIAL_CHECKOUT_URL)))
        }
        // Added after the callback registered in onCreate, so it takes back presses first. The
        // tests expect back to leave the activity running while the paywall is up.
        onBackPressedDispatcher.addCallback(this, TrialPaywallBackCallback())
    }

    /** Calls the page's JavaScript function [name] with [argument], a JavaScript value such as JSON. */
    private fun callPageFunction(name: String, argument: String = "") {
        // Bridge methods run on a WebView background thread, while evaluateJavascript must run on
        // the UI thread. For example, name onOk with the default empty argument runs onOk(). The
        // argument is pasted in unescaped, so it must already be valid JavaScript.
        runOnUiThread { webView.evaluateJavascript("$name($argument)", null) }
    }

    /**
     * The ad unit id comes from string resources. A failed load does not override
     * onAdFailedToLoad, so the field keeps whatever it held.
     */
    fun loadInterstitial() {
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    mInterstitialAd = ad
                }
            })
    }

    fun loadRewardedAd() {
        RewardedAd.load(this, getString(R.string.rewarded_ad_unit_id), AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                }
            })
    }

    /** Shows the interstitial ad, when one is loaded, before [action]; else runs [action] at once. */
    fun showInterstitialAd(action: () -> Unit) {
        // The callback is attached before show so it is in place when the ad reports it was shown
        // and dismissed. The tests expect the action to run only after the ad was shown, and also
        // after a failed show.
        val ad = mInterstitialAd ?: return action()
        ad.fullScreenContentCallback = InterstitialAdCallback(this, action)
        ad.show(this)
    }

    /** Shows the rewarded ad, when one is loaded, before [action]; else runs [action] at once. */
    fun showRewardedAd(action: () -> Unit) {
        val ad = rewardedAd ?: return action()
        ad.fullScreenContentCallback = RewardedAdCallback(this, action)
        // The reward listener does nothing. The action depends on the full-screen callback, not on
        // a reward being earned.
        ad.show(this) {}
    }

    /**
     * For example, a Content-Disposition of attachment; filename=report.pdf names the file
     * report.pdf, saved to the public Downloads folder. The WebView's user agent is forwarded so
     * the server sees the same client.
     */
    private fun startDownload(url: String, userAgent: String, contentDisposition: String?, mimetype: String?) {
        val filename = URLUtil.guessFileName(url, contentDisposition, mimetype)
        val request = DownloadManager.Request(Uri.parse(url))
            .setMimeType(mimetype)
            .addRequestHeader("User-Agent", userAgent)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
        val dm = getSystemService(DownloadManager::class.java)
        val downloadId = dm.enqueue(request)
        // A new receiver is made for each download and keyed by its id. It is exported because the
        // completion broadcast comes from the system's download service.
        ContextCompat.registerReceiver(
            this, DownloadCompleteReceiver(downloadId, dm, this, filename, mimetype),
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED
        )
    }

    fun openFileWithUri(uri: Uri, mimetype: String) {
        // The read grant lets the viewing app open a content URI it holds no permission for.
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimetype)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // With no app able to view the type, the user gets a toast instead of a crash.
            Toast.makeText(this, "No app found to open this file.", Toast.LENGTH_SHORT).show()
        }
    }

    fun vibrateDevice(durationMs: Long) {
        if (!AppConfig.ENABLE_HAPTIC_FEEDBACK) return
        // A one-shot pulse at the default strength. The tests expect a call with 120 to run the
        // vibrator for 120 ms.
        getSystemService(Vibrator::class.java)
            .vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    fun triggerContactsAccess(callbackName: String) {
        if (!AppConfig.ENABLE_CONTACTS_ACCESS) return
        // With the permission already held, the page is answered at once and no callback name is
        // stored.
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            sendContacts(callbackName)
        } else {
            contactsCallbackName = callbackName
            contactsPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
        }
    }

    /**
     * The projection puts the name in column 0 and the number in column 1. A contact with several
     * numbers gives several entries, sorted by name. A null cursor sends an empty array.
     */
    private fun sendContacts(callbackName: String) {
        val contacts = JSONArray()
        contentResolver.query(
            Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, Phone.DISPLAY_NAME
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                contacts.put(JSONObject().put("name", cursor.getString(0)).put("phone", cursor.getString(1)))
            }
        }
        callPageFunction(callbackName, contacts.toString())
    }

    fun triggerBiometricAuth(successCallback: String, failureCallback: String) {
        if (!AppConfig.ENABLE_BIOMETRICS) return
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            // Success calls the page function with no argument.
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) =
                callPageFunction(successCallback)

            // The error text is JSON-quoted, so the page gets a JavaScript string. For example,
            // error "Too many attempts" becomes onFail("Too many attempts"). Single failed
            // attempts are not sent; the prompt stays open for them.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) =
                callPageFunction(failureCallback, JSONObject.quote(errString.toString()))
        }
        val promptInfo = BiometricPrompt.PromptInfo.Builder().setTitle(AppConfig.APP_NAME)
        // BiometricPrompt forbids a negative button when device credentials are allowed and
        // requires one otherwise; build() throws if the wrong one is set.
        if (AppConfig.BIOMETRICS_ALLOW_FALLBACK) {
            promptInfo.setAllowedAuthenticators(Authenticators.BIOMETRIC_WEAK or Authenticators.DEVICE_CREDENTIAL)
        } else {
            promptInfo.setNegativeButtonText(getString(android.R.string.cancel))
        }
        // The main executor delivers the callbacks on the main thread.
        BiometricPrompt(this, ContextCompat.getMainExecutor(this), callback).authenticate(promptInfo.build())
    }

    fun printWebPage() {
        val jobName = AppConfig.APP_NAME
        // The job and the document adapter are both named after the app. The tests expect one job
        // named AppConfig.APP_NAME.
        getSystemService(PrintManager::class.java).print(jobName, webView.createPrintDocumentAdapter(jobName), null)
    }

    fun triggerInAppReview() {
        if (!AppConfig.ENABLE_IN_APP_REVIEWS) return
        val reviewManager = ReviewManagerFactory.create(this)
        // Play decides whether the rating dialog appears. A failed request is only logged under
        // TAG, which is what the tests check for.
        reviewManager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                reviewManager.launchReviewFlow(this, request.result)
            } else {
                Log.w(TAG, "In-app review unavailable", request.exception)
            }
        }
    }

    fun triggerInAppUpdate() {
        if (!AppConfig.ENABLE_IN_APP_UPDATES) return
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        // An update is started only when one is available and the immediate, blocking flow is
        // allowed. A failure to get the update info is only logged.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                appUpdateManager.startUpdateFlowForResult(
                    info, this, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), UPDATE_REQUEST_CODE
                )
            }
        }.addOnFailureListener { Log.w(TAG, "In-app update unavailable", it) }
    }

    fun triggerGoogleSignIn(clientId: String, callbackName: String) {
        // requestIdToken needs the web client id passed in by the page. Without it no idToken
        // comes back.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(clientId)
            .requestEmail()
            .build()
        signInCallbackName = callbackName
        signInLauncher.launch(GoogleSignIn.getClient(this, options).signInIntent)
    }

    private companion object {
        const val TAG = "MainActivity"
        /**
         * Request code passed to startUpdateFlowForResult.
         */
        const val UPDATE_REQUEST_CODE = 1001
    }
}
