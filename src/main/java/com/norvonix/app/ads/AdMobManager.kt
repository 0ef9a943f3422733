/*
 * Keeps at most one preloaded interstitial ad in singleton state and shows it on request.
 * initialize sets up the Mobile Ads SDK once and starts the first load. Each successful load
 * stores the ad and attaches full-screen callbacks; these clear the ad and load the next one after
 * it is dismissed or fails to show. showInterstitialIfReady shows only an ad that is already
 * stored and otherwise does nothing.
 */
package com.norvonix.app.ads

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.norvonix.app.R

// Mengelola iklan interstitial AdMob.
object AdMobManager {

    private const val TAG = "AdMobManager"

    private var isInitialized = false
    private var interstitialAd: InterstitialAd? = null
    /**
     * Together with interstitialAd, this prevents overlapping loads: a call made while a request
     * is pending returns at the guard.
     */
    private var isLoading = false

    // Panggil satu kali saat aplikasi dibuka untuk menyiapkan Google Mobile Ads SDK.
    fun initialize(context: Context) {
        if (isInitialized) return
        isInitialized = true

        // The application context is used for both the SDK and the ad loads, so the context
        // captured by the load callbacks is not an activity.
        val appContext = context.applicationContext
        MobileAds.initialize(appContext) {
            Log.d(TAG, "Google Mobile Ads SDK siap")
        }
        loadInterstitial(appContext)
    }

    // Memuat iklan interstitial baru. Dipanggil ulang setelah iklan sebelumnya
    // selesai ditampilkan agar selalu ada iklan yang siap dipakai berikutnya.
    private fun loadInterstitial(context: Context) {
        if (isLoading || interstitialAd != null) return
        isLoading = true

        val adUnitId = context.getString(R.string.admob_interstitial_unit_id)
        InterstitialAd.load(
            context,
            adUnitId,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    isLoading = false
                    interstitialAd = ad
                    ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // Muat iklan berikutnya setelah yang ini ditutup.
                            interstitialAd = null
                            loadInterstitial(context)
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Log.e(TAG, "Gagal menampilkan interstitial: ${adError.message}")
                            interstitialAd = null
                            loadInterstitial(context)
                        }
                    }
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.e(TAG, "Gagal memuat interstitial: ${error.message}")
                    // Clears the loading flag so the guard no longer blocks a later load; no new
                    // load is started here.
                    isLoading = false
                    interstitialAd = null
                }
            }
        )
    }

    // Menampilkan iklan interstitial bila sudah siap. Jika iklan belum siap
    // (gagal dimuat atau belum selesai dimuat), fungsi ini diam saja.
    fun showInterstitialIfReady(context: Context) {
        // Showing needs an activity, so with a non-activity context, such as the application
        // context, this returns without showing anything.
        val activity = context.findActivity() ?: return
        val ad = interstitialAd ?: return
        ad.show(activity)
    }

    /**
     * Walks the baseContext chain, so a wrapper around an activity yields that activity. The walk
     * returns null once the current context is no longer a ContextWrapper.
     */
    private fun Context.findActivity(): Activity? {
        var current: Context? = this
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
