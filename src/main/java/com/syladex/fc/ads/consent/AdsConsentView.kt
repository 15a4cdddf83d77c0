/*
 * Loads and shows the consent form for its presenter, holding the loaded form in _form between the
 * load and the showing. When a load succeeds, the form is stored and the presenter is notified,
 * and the presenter then calls showForm. When the form closes, the presenter reads the status
 * again and calls dispose.
 */
package com.syladex.fc.ads.consent

import android.app.Activity

import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

import v2.f_2

class AdsConsentView(
    private val _presenter: AdsConsentPresenter,
    private val _parentActivity: Activity
) {
    private var _form: ConsentForm? = null

    internal fun buildForm() {
        UserMessagingPlatform.b(
            /* parentActivity = */ _parentActivity,
            /* successListener = */
            { consentForm: ConsentForm ->
                _form = consentForm
                _presenter.onConsentFormLoaded()
            },
            /* failureListener = */
            { error: FormError ->
                f_2.d().d("AdsConsentView::buildForm error = ${error.a()}")
                _presenter.onConsentFormError(error.a() ?: "")
            }
        )
    }

    internal fun dispose() {
        _form = null
    }
    internal fun showForm() {
        if (_form != null) {
            // The presenter is notified before any error is logged, so the status is read again
            // even when the form closed with an error.
            _form!!.a(_parentActivity) { e: FormError? ->
                _presenter.onConsentFormClosed()
                if (e != null) {
                    f_2.d().d("AdsConsentView::showForm error = ${e.a()}")
                }
            }
        }
    }

}
