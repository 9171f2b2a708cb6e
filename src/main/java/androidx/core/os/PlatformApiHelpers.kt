/*
 * Gathers one-line helpers that each do a single cast, constructor call or method call on Android
 * platform types and return its result unchanged. The object holds no state, so its functions need
 * no setup and can be called in any order.
 */
package androidx.core.os

import android.content.ClipData
import android.content.Context
import android.content.res.TypedArray
import android.graphics.ImageDecoder
import android.os.OutcomeReceiver
import android.text.PrecomputedText
import android.text.TextPaint
import android.util.AttributeSet
import android.view.ContentInfo
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.ComponentDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout

object PlatformApiHelpers {
    /**
     * An unchecked cast: a value of any other type throws ClassCastException at this point.
     */
    fun asImageDecoderListener(value: Any): ImageDecoder.OnHeaderDecodedListener {
        return value as ImageDecoder.OnHeaderDecodedListener
    }

    fun asOnBackInvokedCallback(value: Any): OnBackInvokedCallback {
        return value as OnBackInvokedCallback
    }

    /**
     * The star projections mean only the interface is checked here, never the result or error
     * types.
     */
    fun asOutcomeReceiver(value: Any): OutcomeReceiver<*, *> {
        return value as OutcomeReceiver<*, *>
    }

    fun dispatcherOf(componentDialog: ComponentDialog): OnBackInvokedDispatcher {
        return componentDialog.onBackInvokedDispatcher
    }

    fun newContentInfoBuilder(clipData: ClipData?, source: Int): ContentInfo.Builder {
        return ContentInfo.Builder(clipData, source)
    }

    fun newContentInfoBuilderFrom(contentInfo: ContentInfo?): ContentInfo.Builder {
        return ContentInfo.Builder(contentInfo)
    }

    fun newPrecomputedTextParamsBuilder(textPaint: TextPaint): PrecomputedText.Params.Builder {
        return PrecomputedText.Params.Builder(textPaint)
    }

    /**
     * The exception is only built and returned; the caller decides whether to throw it.
     */
    fun newUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
        return InspectionCompanion.UninitializedPropertyMapException()
    }

    /**
     * Has no body, so calling it has no effect.
     */
    fun noOp() {
    }

    fun saveStyleableAttributeData(
        coordinatorLayout: CoordinatorLayout,
        context: Context?,
        styleable: IntArray?,
        attributeSet: AttributeSet?,
        typedArray: TypedArray?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        // All six arguments after the layout are passed through in the same order, with zero style
        // values passed as zero.
        coordinatorLayout.saveAttributeDataForStyleable(
            context,
            styleable,
            attributeSet,
            typedArray,
            defStyleAttr,
            defStyleRes
        )
    }
}
