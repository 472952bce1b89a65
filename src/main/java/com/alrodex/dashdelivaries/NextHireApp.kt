/*
 * Application entry point that starts Mobile Ads SDK initialization on an IO coroutine. Without
 * waiting for that to finish, it creates the app-open ad manager and asks it to load an ad.
 */
package com.alrodex.dashdelivaries

import android.app.Application
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NextHireApp : Application() {

    lateinit var appOpenAdManager: AppOpenAdManager

    override fun onCreate() {
        super.onCreate()

        // Initialize the Mobile Ads SDK on a background thread
        CoroutineScope(Dispatchers.IO).launch {
            MobileAds.initialize(this@NextHireApp) {}
        }

        appOpenAdManager = AppOpenAdManager(this)
        appOpenAdManager.loadAd(this)
    }
}
