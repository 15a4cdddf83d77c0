/*
 * Shows an adaptive-width banner inside a host FrameLayout and reports load results to an optional
 * listener. Call init first to create the AdView and attach its listener, then call show to put it
 * in a container. The ad is requested only from a layout listener, after the container's first
 * layout pass, so the container's measured width can size the banner. destroy releases the view
 * and clears the layout flag, so a later init and show can load again. A successful load also sets
 * adsAlreadyShown in the shared AdsModel.
 */
package com.syladex.fc.ads.view

import android.app.Activity
import android.os.Build
import android.util.DisplayMetrics
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.syladex.fc.ads.consent.AdsModel
import v2.a_2

class BannerAdView(
    private val _unitId: String,
    private val _parentActivity: Activity,
    private val _adsModel: AdsModel,
    private val _listener: Listener? = null) {

    private var _adView: AdView? = null
    private var _frameLayout: FrameLayout? = null
    private var _loaded: Boolean = false
    private var _initializedLayoutComplete = false

    /**
     * Reads the real display metrics, using the Activity's display on API 30 and above and the
     * deprecated default display below that; if the display is null, the metrics are returned
     * unfilled.
     */
    private val displayMetrics: DisplayMetrics
        get() {
            val displayMetrics = DisplayMetrics()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                _parentActivity.display?.run {
                    getRealMetrics(displayMetrics)
                }
            } else {
                @Suppress("DEPRECATION") _parentActivity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            }
            return displayMetrics
        }

    /**
     * Works out the width in dp from the container's width, or from the screen width when there is
     * no container or it is not measured yet. For example, 1080 px at density 2.75 gives 392 dp
     * (truncated), which is passed with the Activity to AdSize.a.
     */
    val adSize: AdSize
        get() {
            val displayMetrics = displayMetrics
            val density = displayMetrics.density
            var adWidthPixels = _frameLayout?.width?.toFloat() ?: 0F
            if (adWidthPixels == 0F) {
                adWidthPixels = displayMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.a(_parentActivity, adWidth)
        }

    /**
     * Called only from the layout listener in show, and at most once per init, so the size
     * reflects the container after layout.
     */
    private fun loadAd() {
        _adView?.adUnitId = _unitId
        _adView?.setAdSize(adSize)
        _adView?.b(AdRequestCreator().get())
    }

    /**
     * Clearing the flag lets a later init and show load a new banner.
     */
    fun destroy() {
        _adView?.a()
        _adView = null
        _frameLayout?.removeAllViews()
        _initializedLayoutComplete = false
    }

    fun init() {
        _adView = AdView(_parentActivity).apply {
            adListener = object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Both callbacks only update the flag that isLoaded returns and then forward
                    // to the listener, if there is one.
                    _loaded = false
                    _listener?.onFailedToLoad(loadAdError)
                }

                override fun onAdLoaded() {
                    _loaded = true
                    _adsModel.adsAlreadyShown.value = true
                    _listener?.onLoaded()
                }
            }
        }
        // Reset so that the first layout after the next show triggers loadAd.
        _initializedLayoutComplete = false
    }

    fun isLoaded(): Boolean = _loaded

    /**
     * Returns without doing anything before init or when there is no container.
     */
    fun show(parentLayout: FrameLayout?) {
        if (_adView == null) return
        if (parentLayout == null) return
        _frameLayout = parentLayout
        // The container is always remembered, but the view is attached only when a_2.o0 accepts
        // the unit id.
        if (a_2.o0(_unitId)) {
            _frameLayout?.let {
                it.removeAllViews()
                it.addView(_adView)
                // The ad is loaded once, after the first layout pass gives the container its width
                it.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself on its first call so later layout passes do
                        // not reload. The flag also stops listeners added by repeated show calls
                        // from loading again.
                        it.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        if (!_initializedLayoutComplete) {
                            _initializedLayoutComplete = true
                            loadAd()
                        }
                    }
                })
            }
        }
    }

    interface Listener {
        fun onLoaded()
        fun onFailedToLoad(loadAdError: LoadAdError)
    }

}
