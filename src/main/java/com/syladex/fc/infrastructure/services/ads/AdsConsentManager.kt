package com.syladex.fc.infrastructure.services.ads

import android.app.Activity
import android.content.Context

import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

class AdsConsentManager(
        context: Context,
        private val _isDebug: Boolean = false,
        private val _debugUserArea: Int? = null,
        private val _debugDeviceId: String? = null,
    ) {
        private val consentInformation: ConsentInformation

        init {
            // Passing the application context rather than the given one means an Activity handed
            // in here is not passed on and kept by this manager.
            consentInformation = UserMessagingPlatform.a(context.applicationContext)
        }

        /**
         * Interface definition for a callback to be invoked when consent gathering is complete.
         */
        interface OnConsentGatheringCompleteListener {
            /**
             * Consent gathering is complete.
             *
             * @param error The consent error if applicable.
             */
            fun consentGatheringComplete(error: FormError?)
        }

        /**
         * Helper variable to determine if the app can request ads.
         */
        val canRequestAds: Boolean
            get() = consentInformation.c()

        /**
         * Helper method to call the UMP SDK methods to request consent information and load/show a consent form if necessary.
         */
        private fun loadAndShowConsentFormIfRequired(
            activity: Activity,
            onConsentGatheringCompleteListener: AdsConsentManager.OnConsentGatheringCompleteListener
        ) {
            // The listener is called only from this callback, so callers learn of completion only
            // after the form step has finished.
            UserMessagingPlatform.b(activity) { loadAndShowError ->
                // Consent has been gathered.
                onConsentGatheringCompleteListener.consentGatheringComplete(loadAndShowError)
            }
        }


        /**
         * Helper method to inform you if the user can to change consent.
         */
        val isPrivacyOptionsRequired: Boolean
            get() = (consentInformation.b()
                    == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED)

        /**
         * Helper method to call the UMP SDK method to show the privacy options form.
         */
        fun showPrivacyOptionsForm(
            activity: Activity,
            onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
        ) {
            UserMessagingPlatform.c(activity, onConsentFormDismissedListener)
        }

        /**
         * Helper method to call the UMP SDK methods to request consent information.
         */
        fun gatherConsent(
            activity: Activity,
            onConsentGatheringCompleteListener: AdsConsentManager.OnConsentGatheringCompleteListener
        ) {
            val debugSetting = createDebugSettings(activity)

            var params = ConsentRequestParameters.Builder()
            // createDebugSettings always returns null, so builtParams is built without debug
            // settings.
            if(debugSetting != null) {
                params = params.b(debugSetting)
            }
            val builtParams = params.a()
            // Both callbacks end in the listener: on success after the form step, on failure with
            // the request error. Callers can therefore wait on the one completion callback for
            // either result.
            consentInformation.a(
                activity,
                builtParams,
                {
                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    loadAndShowConsentFormIfRequired(
                        activity,
                        onConsentGatheringCompleteListener
                    )
                },
                { requestConsentError ->
                    // Consent gathering failed.
                    onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError)
                }
            )
        }

        // No debug settings are applied to the consent request.
        private fun createDebugSettings(activity: Activity): ConsentDebugSettings? {
            return null
        }
    }
