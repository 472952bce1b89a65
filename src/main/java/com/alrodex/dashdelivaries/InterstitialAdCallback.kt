package com.alrodex.dashdelivaries

/**
 * Full-screen content callback for the interstitial ad.
 *
 * When the user dismisses the ad, the next ad is loaded and [action] runs.
 * If the ad fails to show, the ad is cleared and [action] still runs.
 */
class InterstitialAdCallback(
    private val activity: MainActivity,
    private val action: () -> Unit
) : com.google.android.gms.ads.FullScreenContentCallback() {

    /**
     * An interstitial can be shown only once, so the used one is cleared before the next is
     * requested. The action then runs.
     */
    override fun onAdDismissedFullScreenContent() {
        activity.mInterstitialAd = null
        activity.loadInterstitial()
        action()
    }

    /**
     * Unlike dismissal, no new ad is requested here. The action still runs.
     */
    override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
        activity.mInterstitialAd = null
        // Proceed with the action even if the ad fails to show
        action()
    }
}
