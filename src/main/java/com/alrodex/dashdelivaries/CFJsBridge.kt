/*
 * Lets page script list and launch the installed apps that can open a given link. Both methods
 * build the same ACTION_VIEW intent from the string and ask the package manager which activities
 * resolve it; one returns them as JSON text, the other starts the one in a chosen package.
 */
package com.alrodex.dashdelivaries

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import org.json.JSONArray
import org.json.JSONObject

class CFJsBridge(private val context: Context) {
    @JavascriptInterface
    fun getAppList(name: String?): String {
        val mainIntent = Intent()
        mainIntent.action = Intent.ACTION_VIEW
        mainIntent.data = Uri.parse(name)
        val pm = context.packageManager
        // With no flags each matching activity is returned; when none match, the result is the
        // text '[]'.
        val list = pm.queryIntentActivities(mainIntent, 0)
        val jsonObjs = JSONArray()
        // One try wraps the whole loop, so an error on any entry ends it and the entries built
        // before it are still returned.
        try {
            for (each in list) {
                val jo = JSONObject()
                jo.put("appName", context.packageManager.getApplicationLabel(each.activityInfo.applicationInfo).toString())
                jo.put("appPackage", each.activityInfo.packageName)
                jsonObjs.put(jo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObjs.toString()
    }
    @JavascriptInterface
    fun openApp(
        upiClientPackage: String?,
        upiURL: String?
    ) : Boolean {
        val mainIntent = Intent()
        mainIntent.action = Intent.ACTION_VIEW
        mainIntent.data = Uri.parse(upiURL)
        val resolveInfoList = context.packageManager.queryIntentActivities(mainIntent, 0)
        var upiPackageInfo: ResolveInfo? = null
        var upiPackageInfoAvailable = false
        // Stops at the first handler whose package equals the requested one; a package that
        // matches none leaves the flag false and the method returns false.
        for (resolveInfo in resolveInfoList) {
            if(resolveInfo.activityInfo.packageName == upiClientPackage) {
                upiPackageInfo = resolveInfo
                upiPackageInfoAvailable = true
                break
            }
        }
        if(upiPackageInfoAvailable) {
            if(upiPackageInfo != null) {
                try{
                    // Naming the exact activity makes the intent explicit, so the chosen app opens
                    // directly instead of through a chooser.
                    mainIntent.setClassName(upiPackageInfo.activityInfo.packageName, upiPackageInfo.activityInfo.name)
                    context.startActivity(mainIntent)
                } catch (e: Exception) {
                    Log.d("Exception UPI app", e.message.toString())
                    return false
                }
            }
        }
        // True means a handler was found and startActivity did not throw.
        return upiPackageInfoAvailable
    }
}
