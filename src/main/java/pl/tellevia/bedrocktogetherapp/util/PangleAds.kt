/*
 * Starts Pangle SDK initialization at most once at a time and queues every caller's callback until
 * it finishes. On success each queued callback runs once. On failure the queue is dropped without
 * calling anything, and the flag is reset so a later ensureInit call starts a fresh attempt.
 */
package pl.tellevia.bedrocktogetherapp.util

import android.content.Context
import android.util.Log

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk

/**
 * Entry point for Pangle SDK initialization. Callers waiting for the SDK are
 * queued and run once initialization succeeds.
 */
object PangleAds {
    const val APP_ID = "YOUR_PANGLE_APP_ID"
    const val INTERSTITIAL_SLOT_ID = "YOUR_INTERSTITIAL_SLOT_ID"
    const val REWARDED_SLOT_ID = "YOUR_REWARDED_SLOT_ID"

    private var initStarted = false
    private val pending = mutableListOf<() -> Unit>()

    fun ensureInit(context: Context, onReady: () -> Unit) {
        // After a successful init, callers run immediately and are never queued.
        if (PAGSdk.isInitSuccess()) {
            onReady()
            return
        }
        // Queued before the started check, so callers that arrive while init is still running are
        // also notified on success.
        pending.add(onReady)
        if (initStarted) return
        initStarted = true

        val config = PAGConfig.Builder()
            .appId(APP_ID)
            .supportMultiProcess(false)
            .build()

        // The application context is passed so the SDK does not keep an Activity alive.
        PAGSdk.init(context.applicationContext, config, object : PAGSdk.PAGInitCallback {
            override fun success() {
                Log.d("BT", "Pangle SDK init success")
                // Snapshot and clear before invoking, so a callback that touches the queue does
                // not change the list being iterated.
                val callbacks = pending.toList()
                pending.clear()
                callbacks.forEach { it() }
            }

            override fun fail(code: Int, msg: String?) {
                Log.d("BT", "Pangle SDK init failed: $code $msg")
                // Callbacks queued for this attempt are discarded and never called; clearing the
                // flag lets the next ensureInit retry.
                initStarted = false
                pending.clear()
            }
        })
    }
}
