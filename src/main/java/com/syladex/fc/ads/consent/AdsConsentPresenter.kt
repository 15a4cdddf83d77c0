/*
 * Runs the consent flows on _consentInformation for one activity and mirrors the results into
 * AdsModel's live properties. Each public flow sends a request built by buildConsentParams. Its
 * success listener turns the returned status into an AdsGdprUserStatus and a consent boolean.
 * askConsent and changeConsent may also ask the attached view to build a form, and the view
 * reports back through onConsentFormLoaded, onConsentFormError and onConsentFormClosed.
 * enableDebug only stores values, so it must precede a flow, because the parameters are built when
 * the request is sent.
 */
package com.syladex.fc.ads.consent

import android.app.Activity

import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

import v2.f_2

class AdsConsentPresenter(
    private val _parentActivity: Activity,
    private val _model: AdsModel
) {

    private var _debugMode = false
    private var _debugEEA = true
    private var _debugTestId: String = ""
    private var _view: AdsConsentView? = null
    private var _consentInformation: ConsentInformation = UserMessagingPlatform.a(_parentActivity)

    /**
     * Only REQUIRED yields false. Any other value counts as consent, including UNKNOWN and
     * statuses not listed here.
     */
    private fun updateUserConsent(consentStatus_: Int) {
        val hasConsent: Boolean = when (consentStatus_) {
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> true
            ConsentInformation.ConsentStatus.OBTAINED -> true
            ConsentInformation.ConsentStatus.REQUIRED -> false
            else -> true
        }
        _model.userConsent.value = hasConsent
    }

    /**
     * OBTAINED maps to REQUIRED, so a user who has already consented is still marked as in scope.
     * Any value not listed becomes NOT_DEFINED.
     */
    private fun updateUserStatus(consentStatus_: Int) {
        val userStatus: AdsGdprUserStatus = when (consentStatus_) {
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> AdsGdprUserStatus.NOT_REQUIRED
            ConsentInformation.ConsentStatus.OBTAINED -> AdsGdprUserStatus.REQUIRED
            ConsentInformation.ConsentStatus.REQUIRED -> AdsGdprUserStatus.REQUIRED
            ConsentInformation.ConsentStatus.UNKNOWN -> AdsGdprUserStatus.UNKNOWN
            else -> AdsGdprUserStatus.NOT_DEFINED
        }
        _model.userStatus.value = userStatus
    }

    /**
     * Debug settings are attached only when enableDebug was called before this point.
     */
    private fun buildConsentParams(): ConsentRequestParameters {
        return ConsentRequestParameters.Builder().apply {
            c(false)
            if (_debugMode) {
                val debugSettings = ConsentDebugSettings.Builder(_parentActivity).apply {
                    // Picks the forced geography: true gives the EEA geography and false gives the
                    // non-EEA one.
                    val geography: Int = when (_debugEEA) {
                        true -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                        false -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA
                    }
                    c(geography)
                    a(_debugTestId)
                }.b()
                b(debugSettings)
            }
        }.a()
    }

    fun askConsent() {
        _consentInformation.a(
            _parentActivity,
            buildConsentParams(),
            /* successListener = */
            {
                updateUserStatus(_consentInformation.b())
                updateUserConsent(_consentInformation.b())
                // Compares the status just returned rather than the model's value, so OBTAINED
                // does not open the form here.
                if (_consentInformation.b() == ConsentInformation.ConsentStatus.REQUIRED) {
                    _view?.buildForm()
                } else {
                    _model.userConsent.value = true
                }
            },
            /* failureListener = */
            { error: FormError ->
                f_2.d().d("AdsConsentRequest::askConsent, error = ${error.a()}")
                // A failed request counts as no consent with an unknown status.
                _model.userConsent.value = false
                _model.userStatus.value = AdsGdprUserStatus.UNKNOWN
            }
        )
    }

    fun attach(view: AdsConsentView) {
        _view = view
    }

    fun changeConsent() {
        _consentInformation.a(
            _parentActivity,
            buildConsentParams(),
            /* successListener = */
            {
                updateUserStatus(_consentInformation.b())
                updateUserConsent(_consentInformation.b())
                // Decides from the model's mapped status, so both REQUIRED and OBTAINED open the
                // form; NOT_REQUIRED and UNKNOWN do not.
                if (_model.userStatus.value == AdsGdprUserStatus.REQUIRED) {
                    _view?.buildForm()
                }
            },
            /* failureListener = */
            { error: FormError ->
                f_2.d().d("AdsConsentRequest::askConsentIfRequired, error = ${error.a()}")
                _model.userConsent.value = false
                _model.userStatus.value = AdsGdprUserStatus.UNKNOWN
            }
        )
    }

    fun detectConsent() {
        _consentInformation.a(
            _parentActivity,
            buildConsentParams(),
            /* successListener = */
            {
                updateUserStatus(_consentInformation.b())
                updateUserConsent(_consentInformation.b())
            },
            /* failureListener = */
            { error: FormError ->
                f_2.d().d("AdsConsentRequest::detectConsent, error = ${error.a()}")
                // Unlike the other flows, a failure here leaves consent set to true.
                _model.userStatus.value = AdsGdprUserStatus.UNKNOWN
                _model.userConsent.value = true
            }
        )
    }

    /**
     * Only stores the values; they are read the next time buildConsentParams runs.
     */
    fun enableDebug(deviceId: String, eea: Boolean) {
        _debugMode = true
        _debugEEA = eea
        _debugTestId = deviceId
    }

    /**
     * Closing the form re-reads the consent status and drops the view's form reference; the view
     * stays attached.
     */
    internal fun onConsentFormClosed() {
        updateUserStatus(_consentInformation.b())
        updateUserConsent(_consentInformation.b())
        _view?.dispose()
    }

    internal fun onConsentFormError(error: String) {
        f_2.d().d("AdsConsentRequest::onConsentFormError error = ${error}")
        // The status is not read again, so the model keeps the values written by the preceding
        // success listener.
        _view?.dispose()
    }

    internal fun onConsentFormLoaded() {
        // showForm does nothing if the view holds no form.
        _view?.showForm()
    }

    /**
     * Clears the model before the consent information is reset. The debug mode flag and stored
     * values are left as they are, so the next request is still built in debug mode.
     */
    fun reset() {
        _model.userConsent.value = false
        _model.userStatus.value = AdsGdprUserStatus.NOT_DEFINED
        _consentInformation.reset()
        if (_debugMode) {
            enableDebug(_debugTestId, _debugEEA)
        }
    }
}
