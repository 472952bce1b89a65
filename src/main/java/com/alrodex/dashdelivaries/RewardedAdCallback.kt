package com.alrodex.dashdelivaries

/**
 * Full-screen content callback for the rewarded ad.
 *
 * When the user closes the ad, the next ad is loaded and [action] runs.
 * If the ad fails to show, the ad is cleared and [action] still runs.
 */
class RewardedAdCallback(
    private val activity: MainActivity,
    private val action: () -> Unit
) : com.google.android.gms.ads.FullScreenContentCallback() {

    /**
     * A rewarded ad can be shown only once, so it is cleared before the next is requested.
     */
    override fun onAdDismissedFullScreenContent() {
        activity.rewardedAd = null
        activity.loadRewardedAd()
        // Always proceed with the action
        action()
    }

    override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
        // Unlike dismissal, no new ad is requested here.
        activity.rewardedAd = null
        // Always proceed with the action even if the ad fails to show
        action()
    }
}
