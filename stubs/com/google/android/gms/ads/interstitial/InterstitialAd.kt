// Stand-in for the Google Mobile Ads SDK's interstitial ad (see ../MobileAds.kt).
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.StandInAd

class InterstitialAd private constructor() : StandInAd() {
    fun show(activity: Activity) = present(activity)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) =
            answer(loadCallback, InterstitialAd())
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
