/*
 * Checks how PangleAds.ensureInit queues callbacks. While an init fails, every queued callback is
 * dropped. A later successful init runs each queued callback once, in order, and after that new
 * callbacks run at once.
 */
package pl.tellevia.bedrocktogetherapp

import android.os.Looper
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.tellevia.bedrocktogetherapp.util.PangleAds

/** Alone in its class: Pangle's init state lasts for the whole process. */
@RunWith(RobolectricTestRunner::class)
class PangleInitTest {

    @Test
    fun queuedCallbacksAreDroppedWhenInitFailsAndRunOnceWhenAFreshInitSucceeds() {
        val app = RuntimeEnvironment.getApplication()
        val calls = mutableListOf<String>()
        // A non-null failInit makes the init fail with that message.
        PAGSdk.failInit = "offline"
        PangleAds.ensureInit(app) { calls += "dropped 1" }
        PangleAds.ensureInit(app) { calls += "dropped 2" }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), calls)

        PAGSdk.failInit = null
        PangleAds.ensureInit(app) { calls += "first" }
        PangleAds.ensureInit(app) { calls += "second" }
        shadowOf(Looper.getMainLooper()).idle()
        // Init has already succeeded, so this callback runs without idling the looper.
        PangleAds.ensureInit(app) { calls += "after init" }
        assertEquals(listOf("first", "second", "after init"), calls)
    }
}
