/*
 * Stands in for the Pangle SDK's init API (served by no registry here; ad services are not
 * rebuilt). Init succeeds on the device, and every ad load answers no fill, unless a test's own call
 * has set failInit or fill. Results arrive later on the main thread, as the SDK's do.
 */
package com.bytedance.sdk.openadsdk.api.init

import android.content.Context
import android.os.Handler
import android.os.Looper

class PAGConfig private constructor() {
    class Builder {
        fun appId(appId: String) = this
        fun supportMultiProcess(support: Boolean) = this
        fun build() = PAGConfig()
    }
}

object PAGSdk {
    interface PAGInitCallback {
        fun success()
        fun fail(code: Int, msg: String?)
    }

    /** For a test's own call: init then fails with this message. */
    @Volatile
    var failInit: String? = null

    /** For a test's own call: loads then deliver an ad. */
    @Volatile
    var fill = false

    /** Ad loads requested and ads shown, for a test to read. */
    var loads = 0
    var shows = 0

    @Volatile
    private var initSuccess = false

    fun isInitSuccess() = initSuccess

    fun init(context: Context, config: PAGConfig, callback: PAGInitCallback) {
        Handler(Looper.getMainLooper()).post {
            val error = failInit
            if (error == null) {
                initSuccess = true
                callback.success()
            } else {
                callback.fail(INIT_FAILED, error)
            }
        }
    }

    /** Answers an ad load: an ad made by [ad] with fill, else no fill. */
    internal fun <A> load(ad: () -> A, onAdLoaded: (A) -> Unit, onError: (Int, String?) -> Unit) {
        loads++
        Handler(Looper.getMainLooper()).post {
            if (fill) onAdLoaded(ad()) else onError(NO_FILL, "No fill")
        }
    }

    private const val INIT_FAILED = 4000
    private const val NO_FILL = 20001
}
