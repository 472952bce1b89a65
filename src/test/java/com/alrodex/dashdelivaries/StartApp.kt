/*
 * Builds the app as the runtime would and prints what it finds: the loaded URL, the attached
 * bridges, and whether the header, floating button and trial paywall are showing, with the
 * paywall's text.
 */
package com.alrodex.dashdelivaries

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.startup.InitializationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app with Robolectric as its host and prints what the screen holds. It asserts nothing
 * and its name keeps it out of the test run: start it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // The host's part: the manifest's provider starts ProcessLifecycleOwner before the activity.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.alrodex.dashdelivaries.androidx-startup")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the work that was posted, such as ad loads and the app-open ad, before printing.
        shadowOf(Looper.getMainLooper()).idle()
        val webView = shadowOf(activity.webView)
        val paywall = activity.findViewById<ViewGroup>(R.id.trialPaywall)
        println("Application:           ${activity.application.javaClass.simpleName}")
        println("WebView loaded:        ${webView.lastLoadedUrl}")
        println("JavaScript interfaces: " +
            listOf("AppJsBridge", "CFJsBridge").filter { webView.getJavascriptInterface(it) != null })
        println("Header shown:          ${activity.findViewById<View>(R.id.nativeHeader).isShown}")
        // The button may not be in the layout at all, so a missing view prints false.
        println("Floating button shown: ${activity.findViewById<View>(R.id.nativeFloatingBtn)?.isShown == true}")
        println("Trial paywall shown:   ${paywall.isShown}")
        // Only direct TextView children are printed; text nested deeper is skipped.
        paywall.children.filterIsInstance<TextView>().forEach { println("    ${it.text}") }
    }
}
