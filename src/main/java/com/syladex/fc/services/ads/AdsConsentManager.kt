package com.syladex.fc.services.ads

import android.app.Activity
import android.content.Context

import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * The [AdsConsentManager] class is used to request user consent information and
 * to present an ad consent form.
 */
class AdsConsentManager(
    context: Context,
    isDebug: Boolean = false,
    debugUserArea: Int? = null,
    debugDeviceId: String? = null,
) {
    private val _isDebug = isDebug
    private val _debugUserArea = debugUserArea
    private val _debugDeviceId = debugDeviceId
    private val consentInformation: ConsentInformation

    /** Interface definition for a callback to be invoked when consent gathering is complete. */
    fun interface OnConsentGatheringCompleteListener {
        fun consentGatheringComplete(error: FormError?)
    }

    init {
        // The application context is used so the manager never holds on to the Activity it was
        // created from.
        val consentInformation = UserMessagingPlatform.getConsentInformation(context.applicationContext)
        this.consentInformation = consentInformation
    }

    /**
     * This always returns null, so gatherConsent always builds its request without debug settings.
     */
    private fun createDebugSettings(activity: Activity): ConsentDebugSettings? {
        return null
    }

    private fun loadAndShowConsentFormIfRequired(
        activity: Activity,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        // The UMP SDK shows the form only when the consent status calls for it; otherwise the
        // callback fires with a null error.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
            onConsentGatheringCompleteListener.consentGatheringComplete(formError)
        }
    }

    fun gatherConsent(
        activity: Activity,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        val debugSettings = createDebugSettings(activity)
        val request = if(debugSettings != null) {
            ConsentRequestParameters.Builder().apply {
               setConsentDebugSettings(debugSettings)
            }.build()
        } else {
            ConsentRequestParameters.Builder().build()
        }

        // The listener gets either the update error or the result of the form step. A null error
        // means gathering finished without a form error.
        this.consentInformation.requestConsentInfoUpdate(
            activity,
            request,
            { loadAndShowConsentFormIfRequired(activity, onConsentGatheringCompleteListener) },
            { error -> onConsentGatheringCompleteListener.consentGatheringComplete(error) }
        )
    }

    /** Helper variable to determine if the app can request ads. */
    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    /** Helper variable to determine if the privacy options form is required. */
    val isPrivacyOptionsRequired: Boolean
        get() = consentInformation.privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    /**
     * Helper method to call the UMP SDK method to show the privacy options form.
     */
    fun showPrivacyOptionsForm(
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    ) {
        // The dismissed listener is handed straight to the SDK.
        UserMessagingPlatform.showPrivacyOptionsForm(
            activity,
            onConsentFormDismissedListener
        )
    }

}
