/*
 * Loads one app-open ad and shows it when the whole app returns to the foreground. The constructor
 * registers for activity callbacks, which keep currentActivity pointing at the latest started or
 * resumed activity, and for process lifecycle events, whose onStart calls showAdIfAvailable.
 * loadAd must be called first to fill the cache; after a dismissal or a failed show the ad is
 * dropped and a new load starts from the same activity.
 */
package com.alrodex.dashdelivaries

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

class AppOpenAdManager(private val myApplication: Application) : DefaultLifecycleObserver,
    Application.ActivityLifecycleCallbacks {
    private var appOpenAd: AppOpenAd? = null
    private var isLoadingAd = false
    /**
     * Set only after a dismissal and never cleared here, so once the user has closed one ad no
     * further ad shows for the life of this manager.
     */
    private var isShownThisSession = false
    private var isAdShowing = false
    /**
     * Time of the last successful load in milliseconds; while no ad is cached its starting 0 is
     * never consulted.
     */
    private var loadTime: Long = 0
    private var currentActivity: Activity? = null
    init {
        myApplication.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        currentActivity?.let { showAdIfAvailable(it) }
    }
    fun loadAd(context: Context) {
        // Skips when a load is already running or a fresh ad is cached, so repeated calls never
        // stack requests.
        if (isLoadingAd || isAdAvailable()) return
        isLoadingAd = true
        val request = AdRequest.Builder().build()
        val adUnitId = context.getString(R.string.app_open_ad_unit_id)
        AppOpenAd.load(context, adUnitId, request, object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                isLoadingAd = false
                loadTime = Date().time
            }
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                isLoadingAd = false
                Log.e("AppOpenAdManager", "Failed to load: ${loadAdError.message}")
            }
        })
    }
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        val dateDifference = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        // Example: for 4 hours the limit is 4 × 3,600,000 = 14,400,000 ms, so an ad loaded
        // 14,400,001 ms ago counts as stale.
        return dateDifference < numHours * numMilliSecondsPerHour
    }
    private fun isAdAvailable(): Boolean {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
    }
    fun showAdIfAvailable(activity: Activity) {
        // Guards against showing over an ad already on screen, showing a missing or stale ad, and
        // showing again after a dismissal.
        if (isAdShowing || !isAdAvailable() || isShownThisSession) return
        appOpenAd?.apply {
            fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    appOpenAd = null
                    isAdShowing = false
                    isShownThisSession = true
                    loadAd(activity)
                }
                // A failed show does not set isShownThisSession, so the next foreground can try
                // again with the reloaded ad.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    appOpenAd = null
                    isAdShowing = false
                    Log.e("AppOpenAdManager", "Failed to show: ${adError.message}")
                    loadAd(activity)
                }
                override fun onAdShowedFullScreenContent() {
                    isAdShowing = true
                }
            }
        }
        appOpenAd?.show(activity)
    }
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }
    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }
    /**
     * Cleared when any activity is destroyed, not only the one stored.
     */
    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
    }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
