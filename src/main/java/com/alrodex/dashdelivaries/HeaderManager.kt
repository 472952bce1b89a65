/*
 * Hides the native header view and also holds the wiring for several header presets. Each preset
 * sets its title text and tints its icon buttons. It then hooks the buttons' clicks to WebView
 * back or reload, a share chooser, or loadTarget. setupHeader is the only public entry, and it
 * only hides the header. loadTarget turns a target string into either a script run in the current
 * page or a URL load.
 */
package com.alrodex.dashdelivaries

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

object HeaderManager {

    fun setupHeader(activity: Activity, webView: WebView) {
        // A layout without the nativeHeader view makes the lookup null, and the method returns
        // without doing anything.
        val header = activity.findViewById<View>(R.id.nativeHeader) ?: return
        header.visibility = View.GONE
    }

    private fun setupBrandLogoOrTitle(activity: Activity, titleId: Int, logoId: Int, tintColor: Int, webView: WebView) {
        // The text title is always shown and the logo image always hidden, so presets never
        // display the logo.
        val titleView = activity.findViewById<TextView>(titleId)
        val logoView = activity.findViewById<ImageView>(logoId)

        titleView?.visibility = View.VISIBLE
        logoView?.visibility = View.GONE
        
        val titleText: String = "".ifEmpty { "Parcel Runner" }
        titleView?.text = titleText
        titleView?.setTextColor(tintColor)
    }


    private fun setupClassicPreset(activity: Activity, webView: WebView, tintColor: Int, tintList: ColorStateList) {
        setupBrandLogoOrTitle(activity, R.id.classicTitle, R.id.classicLogo, tintColor, webView)

        // Back
        activity.findViewById<ImageView>(R.id.classicBtnBack)?.apply {
            imageTintList = tintList
            setOnClickListener {
                // Back is only attempted when the WebView has history, so on the first page the
                // tap does nothing.
                if (webView.canGoBack()) webView.goBack()
            }
        }

        // Refresh
        activity.findViewById<ImageView>(R.id.classicBtnRefresh)?.apply {
            imageTintList = tintList
            setOnClickListener { webView.reload() }
        }

        // Share
        activity.findViewById<ImageView>(R.id.classicBtnShare)?.apply {
            imageTintList = tintList
            setOnClickListener {
                // When the WebView has no current URL, the fixed home address is shared instead.
                val currentUrl = webView.url ?: "https://www.parcel-app.example"
                triggerShare(activity, currentUrl)
            }
        }
    }

    private fun setupDashboardPreset(activity: Activity, webView: WebView, tintColor: Int, tintList: ColorStateList) {
        setupBrandLogoOrTitle(activity, R.id.dashboardTitle, R.id.dashboardLogo, tintColor, webView)

        activity.findViewById<ImageView>(R.id.dashboardBtnBell)?.apply {
            imageTintList = tintList
            setOnClickListener { loadTarget(webView, "") }
        }

        activity.findViewById<ImageView>(R.id.dashboardBtnProfile)?.apply {
            imageTintList = tintList
            setOnClickListener { loadTarget(webView, "") }
        }
    }

    private fun setupEcommercePreset(activity: Activity, webView: WebView, tintColor: Int, tintList: ColorStateList) {
        setupBrandLogoOrTitle(activity, R.id.ecommerceTitle, R.id.ecommerceLogo, tintColor, webView)

        activity.findViewById<ImageView>(R.id.ecommerceBtnMenu)?.apply {
            imageTintList = tintList
            setOnClickListener { loadTarget(webView, "") }
        }

        activity.findViewById<ImageView>(R.id.ecommerceBtnSearch)?.apply {
            imageTintList = tintList
            setOnClickListener { loadTarget(webView, "") }
        }

        activity.findViewById<ImageView>(R.id.ecommerceBtnCart)?.apply {
            imageTintList = tintList
            setOnClickListener { loadTarget(webView, "") }
        }
    }

    private fun setupMinimalPreset(activity: Activity, webView: WebView, tintColor: Int, tintList: ColorStateList) {
        setupBrandLogoOrTitle(activity, R.id.minimalTitle, R.id.minimalLogo, tintColor, webView)

        activity.findViewById<ImageView>(R.id.minimalBtnClose)?.apply {
            imageTintList = tintList
            setOnClickListener {
                if (webView.canGoBack()) webView.goBack()
            }
        }

        activity.findViewById<ImageView>(R.id.minimalBtnInfo)?.apply {
            imageTintList = tintList
            setOnClickListener { loadTarget(webView, "") }
        }
    }

    /**
     * Loads the fixed home address into the WebView, whatever page is showing.
     */
    private fun openDashHome(webView: WebView, header: View) {
        val homeUrl = "https://www.parcel-app.example"
        webView.loadUrl(homeUrl)
    }

    private fun loadTarget(webView: WebView, targetUrl: String) {
        val target = targetUrl.trim()
        if (target.isEmpty()) return
        
        if (target.startsWith("javascript:")) {
            // 11 is the length of "javascript:", so the substring keeps only the script body.
            val script = target.substring(11)
            webView.evaluateJavascript(script, null)
            return
        }
        
        var urlToLoad = target
        if (!urlToLoad.startsWith("http://") && !urlToLoad.startsWith("https://")) {
            // Trimming the base's trailing slash keeps it from doubling the slash that the target
            // already starts with.
            urlToLoad = if (urlToLoad.startsWith("/")) {
                "https://www.parcel-app.example".trimEnd('/') + urlToLoad
            } else {
                "https://$urlToLoad"
            }
        }
        
        webView.loadUrl(urlToLoad)
    }

    private fun triggerShare(activity: Activity, url: String) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, url)
        }
        // Wrapping the intent in a chooser titled "Share Page" makes the system show the app
        // picker on every share.
        activity.startActivity(Intent.createChooser(shareIntent, "Share Page"))
    }

    /**
     * Accepts colours with or without a leading #, adding it when it is missing, so ff0000 becomes
     * #ff0000. Any string that Color.parseColor rejects returns defaultColor instead of throwing.
     */
    private fun safeParseColor(colorStr: String, defaultColor: Int): Int {
        return try {
            val str = colorStr.trim()
            val cleanStr = if (str.isNotEmpty() && !str.startsWith("#")) "#$str" else str
            Color.parseColor(cleanStr)
        } catch (e: Exception) {
            defaultColor
        }
    }
}
