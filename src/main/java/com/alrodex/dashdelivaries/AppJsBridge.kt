/*
 * Exposes native actions to JavaScript in a WebView: each method marked @JavascriptInterface can
 * be called from the page once this object is added to the view. Such calls arrive off the main
 * thread, so every action that touches the activity is handed to runOnUiThread, and each one does
 * nothing when the context is not MainActivity. Two methods store and read strings in a private
 * SharedPreferences file directly, without a thread hop.
 */
package com.alrodex.dashdelivaries

import android.content.Context
import android.content.SharedPreferences
import android.webkit.JavascriptInterface
import android.webkit.WebView

class AppJsBridge(private val context: Context, private val webView: WebView) {

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("AppLocalDatastore", Context.MODE_PRIVATE)

    @JavascriptInterface
    fun vibrate(durationMs: Long) {
        if (context is MainActivity) {
            context.runOnUiThread {
                context.vibrateDevice(durationMs)
            }
        }
    }

    @JavascriptInterface
    fun setLocalData(key: String, value: String) {
        try {
            // apply() writes to disk in the background and returns at once; a getLocalData right
            // after already sees the new value in memory.
            sharedPreferences.edit().putString(key, value).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getLocalData(key: String, defaultValue: String): String {
        return try {
            // Falls back to defaultValue both when the key is missing and when reading throws,
            // e.g. when the key holds a non-string value.
            sharedPreferences.getString(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            defaultValue
        }
    }

    @JavascriptInterface
    fun requestAppReview() {
        if (context is MainActivity) {
            context.runOnUiThread {
                context.triggerInAppReview()
            }
        }
    }

    @JavascriptInterface
    fun checkForUpdates() {
        if (context is MainActivity) {
            context.runOnUiThread {
                context.triggerInAppUpdate()
            }
        }
    }

    @JavascriptInterface
    fun printPage() {
        // Printing only runs when print support is enabled in the build config
        if (AppConfig.ENABLE_PRINT_SUPPORT && context is MainActivity) {
            context.runOnUiThread {
                printPageOnUi(this)
            }
        }
    }

    @JavascriptInterface
    fun authenticateBiometric(successCallback: String, failureCallback: String) {
        if (context is MainActivity) {
            context.runOnUiThread {
                context.triggerBiometricAuth(successCallback, failureCallback)
            }
        }
    }

    @JavascriptInterface
    fun getContacts(callbackName: String) {
        if (context is MainActivity) {
            context.runOnUiThread {
                context.triggerContactsAccess(callbackName)
            }
        }
    }

    @JavascriptInterface
    fun googleSignIn(clientId: String, callbackName: String) {
        if (context is MainActivity) {
            context.runOnUiThread {
                context.triggerGoogleSignIn(clientId, callbackName)
            }
        }
    }

    /**
     * Takes the bridge explicitly and re-checks the context type so the smart cast to MainActivity
     * holds inside this method.
     */
    private fun printPageOnUi(bridge: AppJsBridge) {
        if (bridge.context is MainActivity) {
            bridge.context.printWebPage()
        }
    }
}
