// Stand-in for the Mobile Ads SDK's interstitial classes: every load fails with "no fill",
// answered on the main looper as the SDK does, so show is never reached with an ad.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class InterstitialAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    abstract fun show(activity: Activity)

    companion object {
        /** Error code 3 is the SDK's "no fill". */
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            Handler(Looper.getMainLooper()).post {
                callback.onAdFailedToLoad(LoadAdError(3, "No ad server here: no fill for $adUnitId"))
            }
        }
    }
}
