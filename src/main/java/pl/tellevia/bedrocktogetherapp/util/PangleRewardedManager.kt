/*
 * Caches one Pangle rewarded ad with the same single-request preload guards as the interstitial
 * manager. It adds a miss counter: each show that finds no ad increments it, and the call either
 * reports not-ready or, on reaching the limit, grants the reward with no ad. The counter resets on
 * that grant and when a shown ad is dismissed. Reloading starts after every dismissal.
 */
package pl.tellevia.bedrocktogetherapp.util

import android.app.Activity
import android.content.Context
import android.util.Log

import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest

object PangleRewardedManager {
    private var rewardedAd: PAGRewardedAd? = null
    private var loading = false
    /**
     * Counts consecutive show calls that found no cached ad since the last reset.
     */
    private var notReadyAttempts = 0
    private const val MAX_NOT_READY_ATTEMPTS = 3

    fun preload(context: Context) {
        // A request in flight or a cached ad blocks any new load.
        if (loading || rewardedAd != null) return
        // Before SDK init succeeds this returns quietly, so a miss in show does not start a load.
        if (!PAGSdk.isInitSuccess()) return
        loading = true
        val request = PAGRewardedRequest()
        PAGRewardedAd.loadAd(PangleAds.REWARDED_SLOT_ID, request, object : PAGRewardedAdLoadListener {
            override fun onError(code: Int, message: String?) {
                Log.d("BT", "Pangle rewarded load failed: $code $message")
                loading = false
                rewardedAd = null
            }

            override fun onAdLoaded(ad: PAGRewardedAd) {
                Log.d("BT", "Pangle rewarded loaded")
                loading = false
                rewardedAd = ad
            }
        })
    }

    fun show(
        activity: Activity,
        onReward: () -> Unit,
        onNotReady: () -> Unit
    ) {
        val ad = rewardedAd
        if (ad == null) {
            preload(activity)
            // After repeated misses the reward is granted without an ad
            notReadyAttempts += 1
            // With a limit of 3, the first and second misses call onNotReady, and the third calls
            // onReward and resets the count to 0.
            if (notReadyAttempts >= MAX_NOT_READY_ATTEMPTS) {
                notReadyAttempts = 0
                onReward()
            } else {
                onNotReady()
            }
            return
        }
        // onReward is called only from onUserEarnedReward, so dismissing the ad without earning
        // the reward invokes neither caller callback.
        ad.setAdInteractionListener(object : PAGRewardedAdInteractionListener {
            override fun onAdShowed() {}
            override fun onAdClicked() {}
            override fun onAdDismissed() {
                // Cleared before preload, which would otherwise return early on the cached ad.
                rewardedAd = null
                notReadyAttempts = 0
                preload(activity)
            }

            override fun onUserEarnedReward(item: PAGRewardItem) {
                onReward()
            }

            override fun onUserEarnedRewardFail(code: Int, message: String?) {
                // The failure is only logged; the caller gets no callback.
                Log.d("BT", "Pangle reward failed: $code $message")
            }
        })
        ad.show(activity)
    }
}
