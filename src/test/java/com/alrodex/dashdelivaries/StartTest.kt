/*
 * Checks the state the activity starts in: the loaded page, the WebView settings and both bridges,
 * the hidden header and floating button, and the trial paywall with its checkout button and
 * blocked back press.
 */
package com.alrodex.dashdelivaries

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun startShowsTheSiteWithBothBridgesAndHidesHeaderAndFloatingButton() {
        assertTrue(activity.application is NextHireApp)
        val webView = shadowOf(activity.webView)
        assertEquals(AppConfig.APP_URL, webView.lastLoadedUrl)
        assertTrue(activity.webView.settings.javaScriptEnabled && activity.webView.settings.domStorageEnabled)
        assertTrue(webView.getJavascriptInterface("AppJsBridge") is AppJsBridge)
        assertTrue(webView.getJavascriptInterface("CFJsBridge") is CFJsBridge)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nativeHeader).visibility)
        // The floating button is not in the view tree at all, not just hidden.
        assertNull(activity.findViewById<View>(R.id.nativeFloatingBtn))
    }

    @Test
    fun expiredTrialShowsThePaywallWhoseButtonOpensCheckoutAndBackDoesNothing() {
        // This build is a trial whose expiry time has passed, so the paywall is showing.
        assertTrue(activity.findViewById<View>(R.id.trialPaywall).isShown)
        activity.findViewById<View>(R.id.trialPaywallButton).performClick()
        val checkout = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, checkout.action)
        assertEquals(AppConfig.TRIAL_CHECKOUT_URL, checkout.dataString)

        // The paywall's back callback takes the press, so the activity stays open.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
    }
}
