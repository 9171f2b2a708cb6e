/*
 * Tests the region and consent side of the ads. MainActivity in a Russian locale initializes
 * Pangle and makes Start wait for the rewarded ad. AdRegion.usePangleDirect is checked against SIM
 * country, network country, locale and time zone. Consent gathering is checked to finish with no
 * error.
 */
package pl.tellevia.bedrocktogetherapp

import android.app.Activity
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.EditText
import android.widget.TextView
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.google.android.ump.FormError
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pl.tellevia.bedrocktogetherapp.util.AdRegion
import pl.tellevia.bedrocktogetherapp.util.GoogleMobileAdsConsentManager

@RunWith(RobolectricTestRunner::class)
class PangleRegionTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    @Config(qualifiers = "ru-rRU")
    fun inAPangleRegionStartWaitsForTheRewardedAd() {
        // The ru-rRU qualifier puts the app in a Pangle region, so consent leads to init and both
        // preloads.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertTrue(PAGSdk.isInitSuccess())
        assertEquals(2, PAGSdk.loads) // the interstitial's and the rewarded ad's preloads

        val startStop = activity.findViewById<TextView>(R.id.start_stop_button)
        val status = activity.findViewById<TextView>(R.id.status)
        activity.findViewById<EditText>(R.id.server_address).setText("play.example.net")
        // The first two taps find no rewarded ad: each shows a toast and leaves the server
        // stopped.
        repeat(2) {
            ShadowToast.reset()
            startStop.performClick()
            idle()
            assertEquals(activity.getString(R.string.ad_not_ready), ShadowToast.getTextOfLatestToast())
            assertEquals(activity.getString(R.string.status_stopped, 0), status.text.toString())
        }
        // The third tap starts the server.
        startStop.performClick()
        idle()
        assertEquals(activity.getString(R.string.status_running, 0), status.text.toString())

        val loads = PAGSdk.loads
        startStop.performClick()
        // The status is already stopped without idling, because close's listener runs on the main
        // thread.
        assertEquals(activity.getString(R.string.status_stopped, 0), status.text.toString())
        assertEquals(loads + 1, PAGSdk.loads) // no interstitial to show, so one is loaded

        activity.findViewById<TextView>(R.id.privacy_button).performClick()
        // The privacy form call reports an error here, and its message is shown as a toast.
        assertEquals("No privacy options form is available", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun adRegionFollowsSimNetworkLocaleAndTimeZone() {
        val app = RuntimeEnvironment.getApplication()
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        val zone = TimeZone.getDefault()
        // The default time zone is process-wide, so the test sets it to UTC and restores it in
        // finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            // With no SIM or network country, the default locale and UTC, Pangle is not used.
            assertFalse(AdRegion.usePangleDirect(app))
            telephony.setSimCountryIso("ru")
            assertTrue(AdRegion.usePangleDirect(app))
            // Each signal is cleared before the next is set, so every assertTrue rests on a single
            // signal.
            telephony.setSimCountryIso("")
            telephony.setNetworkCountryIso("by")
            assertTrue(AdRegion.usePangleDirect(app))
            telephony.setNetworkCountryIso("")
            RuntimeEnvironment.setQualifiers("be-rBY")
            assertTrue(AdRegion.usePangleDirect(app))
            // Back in a US locale with every other signal cleared, the answer is false again.
            RuntimeEnvironment.setQualifiers("en-rUS")
            assertFalse(AdRegion.usePangleDirect(app))
            // The time zone alone is enough to turn it on.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Vladivostok"))
            assertTrue(AdRegion.usePangleDirect(app))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun consentGatheringCompletesWithoutErrorAndAllowsAds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val consent = GoogleMobileAdsConsentManager.getInstance(activity)
        val results = mutableListOf<FormError?>()
        consent.gatherConsent(activity) { results += it }
        // The callback runs once, synchronously, with a null error.
        assertEquals(listOf<FormError?>(null), results)
        assertTrue(consent.canRequestAds)
    }
}
