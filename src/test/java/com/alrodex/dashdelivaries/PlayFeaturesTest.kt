/*
 * Tests the Play rating, update and sign-in features through the bridge. Outcomes are read from
 * MainActivity's log tag, the activity shadow's started intents and the page call.
 */
package com.alrodex.dashdelivaries

import android.app.Activity
import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PlayFeaturesTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = shadowOf(activity.webView)
    private val bridge = webView.getJavascriptInterface("AppJsBridge") as AppJsBridge

    private fun logged(message: String) = ShadowLog.getLogsForTag("MainActivity").any { it.msg == message }

    @Test
    fun reviewReachesPlayAndItsAbsenceIsHandledWhileUpdatesStayOff() {
        bridge.requestAppReview()
        bridge.checkForUpdates()
        // The Play task listeners are posted to the main looper. The rating request fails under
        // Robolectric and logs; updates are switched off and log nothing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(logged("In-app review unavailable"))
        assertFalse(logged("In-app update unavailable"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun signInStartsGoogleSignInAndACancelReachesThePageWithItsStatusCode() {
        bridge.googleSignIn("web-client.apps.googleusercontent.com", "onSignIn")
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
            signIn.intent.component!!.className)

        // A cancel with no data makes the sign-in result throw, and status 8 reaches the page.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        val answer = JSONObject(webView.lastEvaluatedJavascript.removeSurrounding("onSignIn(", ")"))
        assertEquals(8, answer.getInt("error"))
    }
}
