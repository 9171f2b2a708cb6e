/*
 * Keeps at most one loaded Pangle interstitial and loads a new one after each dismissal. The
 * loading flag and the cached ad together allow only one request in flight or one ad held at a
 * time. show displays the cached ad; when there is none, it only starts a preload so that a later
 * show can succeed.
 */
package pl.tellevia.bedrocktogetherapp.util

import android.app.Activity
import android.content.Context
import android.util.Log

import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest

object PangleInterstitialManager {
    private var interstitialAd: PAGInterstitialAd? = null
    private var loading = false

    fun preload(context: Context) {
        // Skips the request while one is in flight or an ad is already cached.
        if (loading || interstitialAd != null) return
        // A call made before SDK init succeeds is dropped, not queued, so it has to be repeated
        // later.
        if (!PAGSdk.isInitSuccess()) return
        loading = true
        val request = PAGInterstitialRequest()
        PAGInterstitialAd.loadAd(PangleAds.INTERSTITIAL_SLOT_ID, request, object : PAGInterstitialAdLoadListener {
            override fun onError(code: Int, message: String?) {
                Log.d("BT", "Pangle interstitial load failed: $code $message")
                loading = false
                // Clearing both fields lets the next preload call try again.
                interstitialAd = null
            }

            override fun onAdLoaded(ad: PAGInterstitialAd) {
                Log.d("BT", "Pangle interstitial loaded")
                loading = false
                interstitialAd = ad
            }
        })
    }

    fun show(activity: Activity) {
        val ad = interstitialAd
        if (ad == null) {
            // Nothing is shown on this call; only a load is started.
            preload(activity)
            return
        }
        ad.setAdInteractionListener(object : PAGInterstitialAdInteractionListener {
            override fun onAdShowed() {}
            override fun onAdClicked() {}
            override fun onAdDismissed() {
                // Cleared first because preload returns early while an ad is still cached.
                interstitialAd = null
                preload(activity)
            }
        })
        ad.show(activity)
    }
}
