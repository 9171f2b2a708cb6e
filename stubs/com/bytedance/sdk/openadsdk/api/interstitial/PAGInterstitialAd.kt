/*
 * Stands in for the Pangle SDK's interstitial ads (served by no registry here; ad services are not
 * rebuilt): show() tells the listener that the ad was shown and then dismissed.
 */
package com.bytedance.sdk.openadsdk.api.interstitial

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.init.PAGSdk

class PAGInterstitialRequest

interface PAGInterstitialAdLoadListener {
    fun onError(code: Int, message: String?)
    fun onAdLoaded(ad: PAGInterstitialAd)
}

interface PAGInterstitialAdInteractionListener {
    fun onAdShowed()
    fun onAdClicked()
    fun onAdDismissed()
}

class PAGInterstitialAd private constructor() {
    private var listener: PAGInterstitialAdInteractionListener? = null

    fun setAdInteractionListener(listener: PAGInterstitialAdInteractionListener) {
        this.listener = listener
    }

    fun show(activity: Activity) {
        PAGSdk.shows++
        listener?.onAdShowed()
        listener?.onAdDismissed()
    }

    companion object {
        fun loadAd(slotId: String, request: PAGInterstitialRequest, listener: PAGInterstitialAdLoadListener) =
            PAGSdk.load(::PAGInterstitialAd, listener::onAdLoaded, listener::onError)
    }
}
