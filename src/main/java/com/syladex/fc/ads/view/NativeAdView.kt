/*
 * Loads a single native ad, renders it into an inflated layout, and forwards load results and
 * remove-ads clicks to a listener. load first drops any earlier ad, then builds the video and ad
 * options and sends the request, and the loaded ad is kept in _nativeAd. show inflates
 * layout_native_ad, binds its child views to the SDK's asset view slots, fills each one from the
 * ad and attaches the result to the container. The public flags decide whether the optional assets
 * are shown at all, and any asset whose value is null is hidden either way.
 */
package com.syladex.fc.ads.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.syladex.fc.R
import com.syladex.fc.ads.consent.AdsModel
import app.util2.Logger as b_2

class NativeAdView(
    private val _unitId: String,
    private val _adsModel: AdsModel,
    private val _log: b_2,
    private val _listener: Listener) {

    private var _constraintLayoutMain: ConstraintLayout? = null
    private var _textViewRemoveAds: TextView? = null
    private var _nativeAd: NativeAd? = null

    /**
     * Set these before show. When a flag is false, the matching view stays hidden even if the ad
     * has that asset. Headline, body, icon and advertiser are always passed with show set to true.
     */
    var showRating = false
    var showCallToAction = false
    var showPrice = false
    var showStore = false

    /**
     * Binds every asset view by id before filling it, then hands the ad to setNativeAd. Any
     * exception, such as a view missing from the layout or a view of another type, is logged and
     * leaves the view partly filled.
     */
    private fun populateNativeAdView(adView: com.google.android.gms.ads.nativead.NativeAdView) {
        // Reset so that no reference from an earlier layout remains when no ad is held.
        _constraintLayoutMain = null
        try {
            _nativeAd?.let {
                adView.mediaView = adView.findViewById<View>(R.id.ad_media) as MediaView
                adView.headlineView = adView.findViewById(R.id.ad_headline)
                adView.bodyView = adView.findViewById(R.id.ad_body)
                adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
                adView.iconView = adView.findViewById(R.id.ad_app_icon)
                adView.priceView = adView.findViewById(R.id.ad_price)
                adView.starRatingView = adView.findViewById(R.id.ad_stars)
                adView.storeView = adView.findViewById(R.id.ad_store)
                adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
                _constraintLayoutMain = adView.findViewById(R.id.layout_ad_view)
                _textViewRemoveAds = adView.findViewById(R.id.tv_remove_ads)
                _textViewRemoveAds?.setOnClickListener {
                    _listener.onRemoveAdsClicked()
                }
                // Each asset value goes through showObject, so a null value hides its view and any
                // other value shows the view and fills it.
                showTextView(true, adView.headlineView, it.e())
                it.g()?.let { mc ->
                    adView.mediaView?.setMediaContent(mc)
                }
                showTextView(true, adView.bodyView, it.c())
                showTextView(showCallToAction, adView.callToActionView, it.d())
                // The drawable comes from calling a() on the result of f(); a null at either step
                // hides the icon.
                showImageView(true, adView.iconView, it.f()?.a())
                showTextView(showPrice, adView.priceView, it.h())
                showTextView(showStore, adView.storeView, it.k())
                // The rating is converted to Float, so a null rating hides the bar instead of
                // being assigned.
                showRatingBar(showRating, adView.starRatingView, it.j()?.toFloat())
                showTextView(true, adView.advertiserView, it.b())

                // This method tells the Google Mobile Ads SDK that you have finished populating your
                // native ad view with this native ad.
                adView.setNativeAd(it)
            }
        } catch (ex: Exception) {
            _log.error("populateNativeAdView", ex)
        }
    }

    private fun showButton(show: Boolean, view: View?, text: String?) {
        showObject<Button>(show, view as Button, text) {
            it.text = text!!
        }
    }

    private fun showImageView(show: Boolean, view: View?, drawable: Drawable?) {
        showObject<ImageView>(show, view as ImageView, drawable) {
            it.setImageDrawable(drawable!!)
        }
    }

    /**
     * All the show helpers use this visibility rule: the view is hidden when show is false or
     * value is null, and otherwise it is made visible and block fills it. For example, with
     * showPrice true and a null price, the price view becomes GONE. The callers' non-null
     * assertions rely on block running only when value is non-null.
     */
    private fun <T: View> showObject(show: Boolean, view: T?, value: Any?, block: (T) -> Unit) {
        if (show) {
            if (value == null) {
                view?.visibility = View.GONE
            }
            else {
                view?.visibility = View.VISIBLE
                view?.let {
                    block(view)
                }
            }
        }
        else {
            view?.visibility = View.GONE
        }
    }

    private fun showRatingBar(show: Boolean, view: View?, rating: Float?) {
        showObject<RatingBar>(show, view as RatingBar, rating) {
            it.rating = rating!!
        }
    }

    private fun showTextView(show: Boolean, view: View?, text: String?) {
        showObject<TextView>(show, view as TextView, text) {
            it.text = text!!
        }
    }

    /**
     * Also called at the start of load, so a new request always drops the ad that was held before.
     */
    fun destroy() {
        // Destroy the ad when it is no longer needed.
        _constraintLayoutMain = null
        _nativeAd?.a()
        _nativeAd = null
    }

    fun load(context: Context) {
        val videoOptions =
            VideoOptions.Builder().b(true).a()
        // The earlier ad is cleared before the request, so after a failed load show has nothing to
        // display.
        destroy()
        val adOptions: NativeAdOptions =  NativeAdOptions.Builder()
            // Methods in the NativeAdOptions.Builder class can be used here to specify individual options
            // settings.
            .g(videoOptions)
            .b(3)
            .a()
        val builder: AdLoader.Builder = AdLoader.Builder(context, _unitId)
        // The ad is stored before the listener runs, so show can be called from inside onLoaded.
        builder.c(NativeAd.OnNativeAdLoadedListener { ad ->
            _nativeAd = ad
            _listener.onLoaded(ad)
        })

        // A failure only notifies the listener, and _nativeAd stays null because destroy ran
        // first.
        val adLoader: AdLoader = builder.e(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                _listener.onFailedToLoad(loadAdError)
            }
        })
            .g(adOptions)
            .a()
        adLoader.a(AdRequestCreator().get())
    }

    /**
     * Returns without doing anything until an ad has loaded, or when there is no container. The ad
     * is marked as shown and the container made visible before population, so these happen even if
     * population throws.
     */
    fun show(parentLayout: FrameLayout?) {
        if (_nativeAd == null) return
        if (parentLayout == null) return
        // The view is inflated without a parent and added only after the container's earlier views
        // are removed, so the container holds at most one ad view.
        val inflater = parentLayout.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val adView = inflater
            .inflate(R.layout.layout_native_ad, null) as com.google.android.gms.ads.nativead.NativeAdView
        _adsModel.adsAlreadyShown.value = true
        parentLayout.visibility = View.VISIBLE
        populateNativeAdView(adView)
        parentLayout.removeAllViews()
        parentLayout.addView(adView)
    }

    interface Listener {
        fun onLoaded(nativeAd: NativeAd)
        fun onFailedToLoad(loadAdError: LoadAdError)
        fun onRemoveAdsClicked()
    }
}
