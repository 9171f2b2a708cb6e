/*
 * Tests the Pangle rewarded and interstitial managers against PAGSdk. Its fill flag decides
 * whether a load finds an ad, and its loads and shows counters record the calls made. Pangle is
 * initialized before each test, and the main looper is idled so that its callbacks run.
 */
package pl.tellevia.bedrocktogetherapp

import android.app.Activity
import android.os.Looper
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.tellevia.bedrocktogetherapp.util.PangleAds
import pl.tellevia.bedrocktogetherapp.util.PangleInterstitialManager
import pl.tellevia.bedrocktogetherapp.util.PangleRewardedManager

@RunWith(RobolectricTestRunner::class)
class PangleAdsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun initPangle() {
        PangleAds.ensureInit(activity) {}
        idle()
    }

    @Test
    fun rewardedAdGrantsTheRewardAndItsDismissalResetsTheMissesAndLoadsAgain() {
        val calls = mutableListOf<String>()
        fun show() {
            PangleRewardedManager.show(activity, onReward = { calls += "reward" }, onNotReady = { calls += "not ready" })
            idle()
        }
        // With fill off, both shows report not ready.
        PAGSdk.fill = false
        show()
        show()
        PAGSdk.fill = true
        // Preloading with fill on makes the next show grant the reward.
        PangleRewardedManager.preload(activity)
        idle()
        show() // shown; its dismissal loads the next ad
        PAGSdk.fill = false
        // The ad loaded on the last dismissal is shown even though fill is now off.
        show()
        show() // the misses were reset, so this is the first again
        assertEquals(listOf("not ready", "not ready", "reward", "reward", "not ready"), calls)
    }

    @Test
    fun interstitialShowWithoutAnAdLoadsOneAndADismissalLoadsTheNext() {
        PAGSdk.fill = true
        val loads = PAGSdk.loads
        val shows = PAGSdk.shows
        PangleInterstitialManager.show(activity)
        idle()
        // The first show finds no ad, so it only loads one and shows nothing.
        assertEquals(listOf(loads + 1, shows), listOf(PAGSdk.loads, PAGSdk.shows))
        PangleInterstitialManager.show(activity)
        idle()
        // The loaded ad is shown, and its dismissal loads the next one.
        assertEquals(listOf(loads + 2, shows + 1), listOf(PAGSdk.loads, PAGSdk.shows))
        PangleInterstitialManager.show(activity)
        // Even without idling, the ready ad is shown at once.
        assertEquals(shows + 2, PAGSdk.shows)
    }
}
