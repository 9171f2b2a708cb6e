/*
 * Stands in for the Pangle SDK's rewarded ads (served by no registry here; ad services are not
 * rebuilt): show() tells the listener that the ad was shown, the reward earned, and the ad dismissed.
 */
package com.bytedance.sdk.openadsdk.api.reward

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.init.PAGSdk

class PAGRewardedRequest

class PAGRewardItem

interface PAGRewardedAdLoadListener {
    fun onError(code: Int, message: String?)
    fun onAdLoaded(ad: PAGRewardedAd)
}

interface PAGRewardedAdInteractionListener {
    fun onAdShowed()
    fun onAdClicked()
    fun onAdDismissed()
    fun onUserEarnedReward(item: PAGRewardItem)
    fun onUserEarnedRewardFail(code: Int, message: String?)
}

class PAGRewardedAd private constructor() {
    private var listener: PAGRewardedAdInteractionListener? = null

    fun setAdInteractionListener(listener: PAGRewardedAdInteractionListener) {
        this.listener = listener
    }

    fun show(activity: Activity) {
        PAGSdk.shows++
        listener?.onAdShowed()
        listener?.onUserEarnedReward(PAGRewardItem())
        listener?.onAdDismissed()
    }

    companion object {
        fun loadAd(slotId: String, request: PAGRewardedRequest, listener: PAGRewardedAdLoadListener) =
            PAGSdk.load(::PAGRewardedAd, listener::onAdLoaded, listener::onError)
    }
}
