// Stand-in for the Google Mobile Ads SDK's app-open ad (see ../MobileAds.kt).
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.StandInAd

class AppOpenAd private constructor() : StandInAd() {
    fun show(activity: Activity) = present(activity)

    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    companion object {
        // adUnitId and request are ignored here; the SDK uses them.
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, loadCallback: AppOpenAdLoadCallback) =
            answer(loadCallback, AppOpenAd())
    }
}
