/*
 * Sets up the optional floating action button: setup finds the button by id, returns quietly if
 * the layout lacks it, and otherwise hides it.
 */
package com.alrodex.dashdelivaries

import android.app.Activity
import android.view.View
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

object FloatingBtnManager {

    fun setupFloatingButton(
        activity: Activity,
        webView: WebView,
        rootLayout: ConstraintLayout
    ) {
        val fab = activity.findViewById<FloatingActionButton>(R.id.nativeFloatingBtn) ?: return
        fab.visibility = View.GONE
    }

    private fun loadFloatingUrl(webView: WebView, view: View) {
        val url = ""
        if (url.isNotEmpty()) {
            webView.loadUrl(
                when {
                    url.startsWith("http://") || url.startsWith("https://") -> url
                    url.startsWith("/") -> AppConfig.APP_URL.trimEnd('/') + url
                    else -> "https://$url"
                }
            )
        }
    }
}
