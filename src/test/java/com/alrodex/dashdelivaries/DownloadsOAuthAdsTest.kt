/*
 * Tests downloads, OAuth routing and ads against the shadow DownloadManager and the ad stubs. A
 * download is offered through the WebView's listener, then finished by setting a status and
 * sending the completion broadcast. Ad shows are counted from the stub's MobileAds log lines. Ad
 * loads answer through posted messages, so the main looper is idled before any ad can be shown.
 */
package com.alrodex.dashdelivaries

import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import androidx.startup.InitializationProvider
import com.google.android.gms.ads.AdError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DownloadsOAuthAdsTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = shadowOf(activity.webView)
    /**
     * The shadow records each enqueued request, and the tests read them back by id.
     */
    private val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
    private val mainLooper = shadowOf(Looper.getMainLooper())

    /**
     * Offers a PDF as the WebView would, with a content length of 100.
     */
    private fun offerDownload(name: String) = webView.downloadListener.onDownloadStart(
        "https://www.sampleapp.example/files/$name", "Mozilla/5.0", "attachment; filename=$name", "application/pdf", 100
    )

    /**
     * Counts the stub's log lines of the form name shown on the given activity.
     */
    private fun adsShown(ad: String, on: Any = activity) =
        ShadowLog.getLogsForTag("MobileAds").count { it.msg == "$ad shown on $on" }

    /** DownloadManager's ids start at 0: the last request's id is the count less one. */
    private fun finishLastDownload(status: Int): Intent? {
        val id = downloads.requestCount - 1L
        // The status is set before the broadcast, so the receiver reads it when it runs.
        shadowOf(downloads.getRequest(id)).setStatus(status)
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // Idled so the receiver's toast and activity start take place before the check.
        mainLooper.idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun aFinishedDownloadOpensWithItsMimeTypeAndAFailedOneOpensNothing() {
        offerDownload("report.pdf")
        val opened = finishLastDownload(DownloadManager.STATUS_SUCCESSFUL)!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("application/pdf", opened.type)
        assertTrue(opened.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("Download Complete: report.pdf", ShadowToast.getTextOfLatestToast())

        offerDownload("broken.pdf")
        assertNull(finishLastDownload(DownloadManager.STATUS_FAILED))
        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun oauthUrlsStayInTheWebViewWhileTheSwitchIsOffAndFollowTheRules() {
        val google = "https://accounts.google.com/o/oauth2/v2/auth?client_id=1"
        @Suppress("DEPRECATION")
        assertFalse(webView.webViewClient.shouldOverrideUrlLoading(activity.webView, google))
        assertNull(shadowOf(activity).nextStartedActivity)

        assertTrue(OAuthManager.isOAuthUrl(google))
        assertTrue(OAuthManager.isOAuthUrl("https://dev-1.okta.com/login"))
        // A query with client_id counts only with response_type or redirect_uri as well. An oauth
        // path segment counts in any case, and a relative path never does.
        assertTrue(OAuthManager.isOAuthUrl("https://shop.example/login?client_id=a&response_type=code"))
        assertTrue(OAuthManager.isOAuthUrl("https://shop.example/login?client_id=a&redirect_uri=b"))
        assertFalse(OAuthManager.isOAuthUrl("https://shop.example/login?client_id=a"))
        assertTrue(OAuthManager.isOAuthUrl("https://shop.example/api/OAuth/start"))
        assertFalse(OAuthManager.isOAuthUrl("https://www.sampleapp.example/orders"))
        assertFalse(OAuthManager.isOAuthUrl("/oauth/authorize"))
    }

    @Test
    fun anAdComesBeforeItsActionAndTheNextOneLoads() {
        activity.loadInterstitial()
        activity.loadRewardedAd()
        // Both loads answer only once the looper runs.
        mainLooper.idle()
        var shownBeforeAction = false
        // The action checks that the ad was already logged as shown, so the ad came before the
        // action.
        activity.showInterstitialAd { shownBeforeAction = adsShown("InterstitialAd") == 1 }
        assertTrue(shownBeforeAction)
        offerDownload("ticket.pdf")
        assertEquals(1, adsShown("RewardedAd"))
        assertEquals(1, downloads.requestCount)
        assertNull(activity.mInterstitialAd)
        assertNull(activity.rewardedAd)

        // The next load is posted, so both fields fill again only after this idle.
        mainLooper.idle()
        assertNotNull(activity.mInterstitialAd)
        assertNotNull(activity.rewardedAd)
    }

    @Test
    fun aFailedShowStillRunsTheActionAndLoadsNoNextAd() {
        activity.loadInterstitial()
        activity.loadRewardedAd()
        mainLooper.idle()
        var actions = 0
        // The callbacks are called directly, with no ad shown. The action still runs, and after
        // the idle no next ad has loaded.
        InterstitialAdCallback(activity) { actions++ }.onAdFailedToShowFullScreenContent(AdError(1, "failed", "test"))
        RewardedAdCallback(activity) { actions++ }.onAdFailedToShowFullScreenContent(AdError(1, "failed", "test"))
        mainLooper.idle()
        assertEquals(2, actions)
        assertNull(activity.mInterstitialAd)
        assertNull(activity.rewardedAd)
    }

    @Test
    fun theAppOpenAdShowsOnceWhenTheAppComesToTheForeground() {
        // The host's part: the manifest's provider starts ProcessLifecycleOwner.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.alrodex.dashdelivaries.androidx-startup")
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(1, adsShown("AppOpenAd", app.get()))

        app.pause().stop()
        // Lets ProcessLifecycleOwner's delayed stop run, so the restart counts as a return to the
        // foreground.
        mainLooper.idleFor(Duration.ofSeconds(1))
        app.start().resume()
        assertEquals(1, adsShown("AppOpenAd", app.get()))
    }
}
