// Stand-in for the Google Mobile Ads SDK's rewarded ad (see ../MobileAds.kt). The reward is earned
// while the ad shows, before it is dismissed.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.StandInAd

class RewardedAd private constructor() : StandInAd() {
    fun show(activity: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) =
        present(activity) { onUserEarnedRewardListener.onUserEarnedReward(RewardItem()) }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) =
            answer(loadCallback, RewardedAd())
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardItem
