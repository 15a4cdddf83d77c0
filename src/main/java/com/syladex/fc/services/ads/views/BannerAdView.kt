/*
 * Shows an adaptive anchored banner inside a caller-supplied FrameLayout, sized to the container's
 * measured width. The container is collapsed to zero height until an ad loads, then set to
 * WRAP_CONTENT, and a failed load collapses it again. show() registers a global-layout listener,
 * and each layout pass calls loadForMeasuredWidth. That method builds a fresh AdView only when the
 * width in dp or the orientation differs from the last request. pause, resume and destroy are
 * passed on to the current AdView, and after destroy the public methods and the ad callbacks do
 * nothing.
 */
package com.syladex.fc.services.ads.views

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import app.util2.Logger
import app.util2.isNotEmptyString

/**
 * The constructor collapses parentLayout straight away, and nothing loads until show() is called.
 */
class BannerAdView(
    unitId: String,
    parentActivity: Activity,
    parentLayout: FrameLayout,
    log: Logger,
    listener: Listener? = null
) {
    interface Listener {
        fun onLoaded()
        fun onFailedToLoad(loadAdError: LoadAdError)
    }

    private val _unitId: String = unitId
    private val _parentActivity: Activity = parentActivity
    private val _parentLayout: FrameLayout = parentLayout
    private val _log: Logger = log
    private val _listener: Listener? = listener

    /**
     * Holds the AdView whose callbacks are still honoured. Replacing or clearing it makes the old
     * view's listener ignore late results.
     */
    private var _adView: AdView? = null
    private var _isDestroyed: Boolean = false
    private var _isPaused: Boolean = false
    /**
     * Non-null only between show() and destroy(). It also serves as the "already shown" flag that
     * show() and loadForMeasuredWidth test.
     */
    private var _layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Last width and orientation requested. Data-class equality lets a relayout with the same
     * values skip reloading.
     */
    private var _requestedSize: BannerSize? = null

    data class BannerSize(
        val widthDp: Int,
        val orientation: Int
    )

    init {
        collapseContainer()
    }

    private fun collapseContainer() {
        // Only the height is zeroed; the width and visibility stay as they are, so the measured
        // width can still be read.
        _parentLayout.layoutParams = _parentLayout.layoutParams.apply {
            height = 0
        }
    }

    private fun createAdView(): AdView {
        val adView = AdView(_parentActivity)
        adView.adUnitId = _unitId
        adView.adListener = createInnerListener(adView)
        return adView
    }

    private fun createInnerListener(adView: AdView): AdListener {

        return object : AdListener() {

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // The identity check drops results from an AdView that destroyCurrentAd has
                // already replaced or removed.
                if (!_isDestroyed && _adView === adView) {
                    collapseContainer()
                    _log.error("Failed to load banner ad: $loadAdError")
                    _listener?.onFailedToLoad(loadAdError)
                }
            }

            override fun onAdLoaded() {
                if (!_isDestroyed && _adView === adView) {
                    _parentLayout.layoutParams = _parentLayout.layoutParams.apply {
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    _listener?.onLoaded()
                }
            }
        }
    }

    private fun destroyCurrentAd() {
        val adView = _adView ?: return
        // The field is cleared before teardown, so the detached view's listener fails its identity
        // check.
        _adView = null
        _parentLayout.removeView(adView)
        adView.pause()
        adView.destroy()
    }

    private fun loadForMeasuredWidth() {
        // Loading needs show() to have run, and the banner must be neither paused nor destroyed.
        if (_isDestroyed || _isPaused || _layoutListener == null) {
            return
        }
        // Waits for a finished layout pass. While a layout is pending, the width may be stale, and
        // the global layout listener will call again.
        if (_parentLayout.visibility != View.VISIBLE || !_parentLayout.isLaidOut || _parentLayout.isLayoutRequested) {
            return
        }
        val availableWidthDp = computeAvailableWidthDp()
        if (availableWidthDp <= 0) {
            return
        }
        val bannerSize = BannerSize(
            widthDp = availableWidthDp,
            orientation = _parentLayout.resources.configuration.orientation
        )
        // Example: a relayout that again yields 360 dp in portrait returns here, while a rotation
        // changes orientation and width and so leads to a new request.
        if (_requestedSize == bannerSize) {
            return
        }
        _requestedSize = bannerSize
        // Each request starts from a fresh AdView, and the container stays collapsed until
        // onAdLoaded.
        destroyCurrentAd()
        collapseContainer()
        val adView = createAdView()
        _adView = adView
        // The size is picked from the width in dp; the view then gets that exact pixel size and is
        // centred horizontally.
        val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(_parentActivity, bannerSize.widthDp)
        adView.setAdSize(adSize)
        adView.layoutParams = FrameLayout.LayoutParams(
            adSize.getWidthInPixels(_parentActivity),
            adSize.getHeightInPixels(_parentActivity),
            Gravity.CENTER_HORIZONTAL
        )
        _parentLayout.addView(adView)
        _log.error("===> loading ads started, unitId: $_unitId")
        adView.loadAd(AdRequest.Builder().build())
    }

    private fun computeAvailableWidthDp(): Int {
        // Example: a width of 1080 px with no padding at density 2.75 gives 392 dp after
        // truncation, which is capped at 370 on a phone.
        val availableWidthPx = _parentLayout.width -
            _parentLayout.paddingLeft -
            _parentLayout.paddingRight
        val density = _parentLayout.resources.displayMetrics.density
        val availableWidthDp = (availableWidthPx / density).toInt()
        return minOf(availableWidthDp, getMaxBannerWidthDp())
    }

    private fun getMaxBannerWidthDp(): Int {
        val smallestScreenWidthDp = _parentLayout.resources.configuration.smallestScreenWidthDp
        // A smallest width of 600 dp or more caps the banner at 600 dp; anything less caps it at
        // 370 dp.
        return if (smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP) {
            MAX_BANNER_WIDTH_TABLET_DP
        } else {
            MAX_BANNER_WIDTH_PHONE_DP
        }
    }

    private fun removeLayoutListener() {
        val listener = _layoutListener
        if (listener != null) {
            _parentLayout.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
        _layoutListener = null
    }


    //region Public methods

    fun destroy() {
        // The flag is set first, so callbacks that arrive during teardown are ignored.
        _isDestroyed = true
        removeLayoutListener()
        collapseContainer()
        destroyCurrentAd()
    }

    fun pause() {
        if (_isDestroyed) {
            return
        }
        // While paused, layout callbacks skip loading; resume then calls loadForMeasuredWidth to
        // catch up on any size change missed meanwhile.
        _isPaused = true
        _adView?.pause()
    }

    fun resume() {
        if (_isDestroyed) {
            return
        }
        _isPaused = false
        _adView?.resume()
        loadForMeasuredWidth()
    }

    fun show() {
        // Returns when isNotEmptyString rejects the unit id, after destroy, or when already shown,
        // so repeated calls add no further listeners.
        if (!_unitId.isNotEmptyString() || _isDestroyed || _layoutListener != null) {
            return
        }
        collapseContainer()
        _parentLayout.visibility = View.VISIBLE
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            loadForMeasuredWidth()
        }
        _layoutListener = listener
        _parentLayout.viewTreeObserver.addOnGlobalLayoutListener(listener)
        // The direct call covers a container that is already laid out, since no new layout pass
        // may follow.
        loadForMeasuredWidth()
    }

    //endregion

    companion object {
        const val TABLET_SMALLEST_WIDTH_DP = 600
        const val MAX_BANNER_WIDTH_PHONE_DP = 370
        const val MAX_BANNER_WIDTH_TABLET_DP = 600
    }
}
