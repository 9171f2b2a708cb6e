/*
 * Wraps the User Messaging Platform consent flow in one shared instance per process. gatherConsent
 * first refreshes the stored consent information. It then loads and shows the consent form only
 * when the platform says one is required. The listener gets exactly one completion call, carrying
 * either null or a FormError. canRequestAds reads the stored consent state, so it reflects the
 * latest update. showPrivacyOptionsForm lets the user change earlier choices.
 */
package pl.tellevia.bedrocktogetherapp.util

import android.app.Activity
import android.content.Context

import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

import pl.tellevia.bedrocktogetherapp.MainActivity

/**
 * Gathers user consent through the User Messaging Platform before ads are requested.
 */
class GoogleMobileAdsConsentManager private constructor(context: Context) {
    /**
     * Taken from the context passed to the first getInstance call and kept for the life of the
     * singleton.
     */
    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context)

    /** Returns true if the app can request ads. */
    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    /** Interface definition for a callback to be invoked when consent gathering is complete. */
    fun interface OnConsentGatheringCompleteListener {
        // When the update fails, this receives that error and the form step never runs.
        fun consentGatheringComplete(error: FormError?)
    }

    fun gatherConsent(
        activity: Activity,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        // Built with default parameters: no debug geography or age tag is set.
        val params = ConsentRequestParameters.Builder().build()
        // Exactly one of the two callbacks runs. Success moves on to the form step, and failure
        // goes straight to the listener.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                loadAndShowConsentFormIfRequired(activity, onConsentGatheringCompleteListener)
            },
            { error ->
                onConsentGatheringCompleteListener.consentGatheringComplete(error)
            }
        )
    }

    private fun loadAndShowConsentFormIfRequired(
        activity: Activity,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error ->
            onConsentGatheringCompleteListener.consentGatheringComplete(error)
        }
    }

    /** Shows the privacy options form so the user can change their consent choices. */
    fun showPrivacyOptionsForm(
        activity: MainActivity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    ) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener)
    }

    companion object {
        /**
         * Volatile makes the write inside the lock visible to threads that read the field without
         * locking.
         */
        @Volatile
        private var instance: GoogleMobileAdsConsentManager? = null

        /**
         * Double-checked locking: the unlocked read is the fast path once an instance exists, and
         * the second check inside synchronized stops two threads from both constructing one.
         * Context arguments after the first call are ignored.
         */
        fun getInstance(context: Context): GoogleMobileAdsConsentManager =
            instance ?: synchronized(this) {
                instance ?: GoogleMobileAdsConsentManager(context).also { instance = it }
            }
    }
}
