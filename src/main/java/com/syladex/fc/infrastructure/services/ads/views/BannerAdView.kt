/*
 * Places a banner ad into a given FrameLayout and relays its load result to an optional Listener.
 * show() builds one AdView, gives it the layout's full width, makes it the layout's only child and
 * starts a request; failures are logged before being passed on. The _adView field is the shared
 * state: show() does nothing while it is set, pause() and resume() act only while it is set, and
 * destroy() clears it so a later show() builds a fresh view.
 */
package com.syladex.fc.infrastructure.services.ads.views

import U2.AdUtils
import app.util2.Logger as Log
import android.app.Activity
import android.widget.FrameLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class BannerAdView(
    private val _unitId: String,
    private val _parentActivity: Activity,
    private val _parentLayout: FrameLayout,
    private val _log: Log,
    listener: Listener? = null
) {
    interface Listener {
        fun onLoaded()

        fun onFailedToLoad(loadAdError: LoadAdError)
    }

    private var _adView: AdView? = null
    private val _listener: Listener? = listener

    private fun createAdView(): AdView {
        val adView = AdView(_parentActivity)
        adView.adUnitId = _unitId
        adView.adListener = createInnerListener()

        return adView
    }

    private fun createInnerListener(): AdListener {
        return object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                val errorText = "domain: " + loadAdError.b() + ", code: " + loadAdError.a() + ", message: " + loadAdError.c()
                _log.error("Failed to load banner ad: " + errorText)
                _log.error("===> Failed to load banner ad: " + errorText)
                _listener?.onFailedToLoad(loadAdError)
            }

            override fun onAdLoaded() {
                _listener?.onLoaded()
            }
        }
    }

    /**
     * Empties the whole parent layout, not only the banner, before releasing the view; does
     * nothing if show() never created one.
     */
    fun destroy() {
        if (_adView != null) {
            _parentLayout.removeAllViews()
            _adView?.c()
            _adView?.a()
            _adView = null
        }
    }

    fun pause() {
        if (_adView != null) {
            _adView?.c()
        }
    }

    fun resume() {
        if (_adView != null) {
            _adView?.d()
        }
    }

    fun show() {
        // A blank unit id means no view, no request and no listener callback.
        if (!AdUtils.isNotBlank(_unitId)) {
            return
        }

        if (_adView != null) {
            return
        }

        var adView = createAdView()
        // Stored before loading so destroy(), pause() and resume() reach the view even while its
        // request is still pending.
        _adView = adView

        val adSize = AdSize.a(_parentActivity, 360)
        adView.adSize = adSize

        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            adSize.c(_parentActivity)
        )
        adView.layoutParams = params

        _parentLayout.removeAllViews()
        _parentLayout.addView(adView)

        _log.error("===> loading ads started")
        adView.b(AdRequest.Builder().m())
    }
}
