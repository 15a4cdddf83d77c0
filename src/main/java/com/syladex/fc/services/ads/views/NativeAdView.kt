/*
 * Loads a native ad and renders it into a caller-supplied FrameLayout through an inflated
 * template. load() first releases any earlier ad, then requests a new one with muted video and
 * bottom-left AdChoices; the result is stored and passed to the listener. show() inflates the
 * template, fills its asset views through populateNativeAdView, and replaces the container's
 * children with it. Headline, body, icon and advertiser show whenever their values are present.
 * Call-to-action, price, rating and store also depend on the four setter flags, which take effect
 * on the next show().
 */
package com.syladex.fc.services.ads.views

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
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.syladex.fc.R
import app.util2.Logger

class NativeAdView(
    private val _unitId: String,
    private val _log: Logger2,
    private val _listener: Listener
) {
    interface Listener {
        fun onFailedToLoad(loadAdError: LoadAdError)
        fun onLoaded(nativeAd: NativeAd)
        fun onRemoveAdsClicked()
    }

    /**
     * Set while populating and cleared by destroy and at the start of each populate.
     */
    private var _constraintLayoutMain: ConstraintLayout? = null
    private var _nativeAd: NativeAd? = null
    private var _textViewRemoveAds: TextView? = null
    /**
     * These flags default to false, which hides the optional assets until a setter enables them.
     */
    private var showCallToAction: Boolean = false
    private var showPrice: Boolean = false
    private var showRating: Boolean = false
    private var showStore: Boolean = false

    private fun populateNativeAdView(adView: com.google.android.gms.ads.nativead.NativeAdView) {
        // Cleared first, so a failure partway through leaves no stale reference.
        _constraintLayoutMain = null
        try {
            val currentNativeAd = _nativeAd
            if (currentNativeAd != null) {
                // Set the MediaView.
                adView.mediaView = adView.findViewById<View>(R.id.ad_media) as MediaView

                // Set other ad assets.
                adView.headlineView = adView.findViewById(R.id.ad_headline)
                adView.bodyView = adView.findViewById(R.id.ad_body)
                adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
                adView.iconView = adView.findViewById(R.id.ad_app_icon)
                adView.priceView = adView.findViewById(R.id.ad_price)
                adView.starRatingView = adView.findViewById(R.id.ad_stars)
                adView.storeView = adView.findViewById(R.id.ad_store)
                adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

                _constraintLayoutMain = adView.findViewById(R.id.constraintlayout_main)
                _textViewRemoveAds = adView.findViewById(R.id.textview_remove_ads)
                // A tap on the remove-ads label is passed to the listener.
                _textViewRemoveAds?.setOnClickListener { _listener.onRemoveAdsClicked() }

                // Each show call hides the view when its value is null or its flag is false.
                // Passing true means only a null value hides it.
                showTextView(true, adView.headlineView, currentNativeAd.e())
                // Media content is set on the MediaView only when g() returns non-null.
                currentNativeAd.g()?.let { videoController ->
                    adView.mediaView?.let { videoView ->
                        videoView.setMediaContent(videoController)
                    }
                }

                showTextView(true, adView.bodyView, currentNativeAd.c())

                showTextView(showCallToAction, adView.callToActionView, currentNativeAd.d())

                showImageView(true, adView.iconView, currentNativeAd.f()?.c)

                showTextView(showPrice, adView.priceView, currentNativeAd.h())

                showTextView(showStore, adView.storeView, currentNativeAd.k())

                // The rating is converted to Float; a null rating hides the bar.
                showRatingBar(showRating, adView.starRatingView, currentNativeAd.j()?.toFloat())

                showTextView(true, adView.advertiserView, currentNativeAd.b())

                // Called last, after every asset view has been assigned and filled.
                adView.setNativeAd(currentNativeAd)
            }
        } catch (e: Exception) {
            // Any exception, including a failed cast of a template view, is logged here and leaves
            // the ad view partly filled.
            _log.logException("populateNativeAdView", e)
        }
    }

    private fun showButton(show: Boolean, view: View, text: String?) {
        showObject(show, view as Button, text) { t: Button -> t.text = text!! }
    }

    private fun showImageView(show: Boolean, view: View, drawable: Drawable?) {
        showObject(show, view as ImageView, drawable) { d: ImageView -> d.setImageDrawable(drawable!!) }
    }

    /**
     * Example: show=true with a null value sets GONE; show=true with a value sets VISIBLE and runs
     * Function; show=false sets GONE. Function runs only with a non-null value, so the callers' !!
     * never sees null.
     */
    private fun <T : View> showObject(show: Boolean, view: T?, objectParm: Any?, Function: (T) -> Unit) {
        if (show) {
            if (objectParm == null) {
                if (view != null) {
                    view.visibility = View.GONE
                }
            } else {
                if (view != null) {
                    view.visibility = View.VISIBLE
                }
                if (view != null) {
                    Function.invoke(view)
                }
            }
        } else {
            if (view != null) {
                view.visibility = View.GONE
            }
        }
    }

    private fun showRatingBar(show: Boolean, view: View, rating: Float?) {
        showObject(show, view as RatingBar, rating) { r: RatingBar -> r.rating = rating!! }
    }

    private fun showTextView(show: Boolean, view: View, text: String?) {
        showObject(show, view as TextView, text) { t: TextView -> t.text = text!! }
    }

    fun destroy() {
        _constraintLayoutMain = null
        // a() is called on the stored ad before the reference is dropped. With no ad stored, only
        // the fields are cleared.
        _nativeAd?.a()
        _nativeAd = null
    }

    fun getShowCallToAction(): Boolean {
        return showCallToAction
    }

    fun getShowPrice(): Boolean {
        return showPrice
    }

    fun getShowRating(): Boolean {
        return showRating
    }

    fun getShowStore(): Boolean {
        return showStore
    }

    fun load(context: Context) {

        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()
        // Any earlier ad is released before the request, so each load replaces the previous ad.
        this.destroy()
        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_LEFT)
            .build()
        val adLoader = AdLoader.Builder(context, _unitId)
            .forNativeAd { nativeAd ->
                _nativeAd = nativeAd
                _listener.onLoaded(nativeAd)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // After a failed load _nativeAd stays null, because destroy() already cleared
                    // it.
                    _listener.onFailedToLoad(loadAdError)
                }
            })
            .withNativeAdOptions(adOptions)
            .build()

        val adRequest = AdRequest.Builder().build()
        adLoader.loadAd(adRequest)
    }

    fun setShowCallToAction(showCallToAction: Boolean) {
        this.showCallToAction = showCallToAction
    }

    fun setShowPrice(showPrice: Boolean) {
        this.showPrice = showPrice
    }

    fun setShowRating(showRating: Boolean) {
        this.showRating = showRating
    }

    fun setShowStore(showStore: Boolean) {
        this.showStore = showStore
    }

    fun show(parentLayout: FrameLayout?) {
        // Does nothing until a load has succeeded, or when no container is given.
        if (_nativeAd != null && parentLayout !=null) {
            val adView = parentLayout.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE).run {
                this as LayoutInflater
                // Inflated with no parent. The template's root must be a NativeAdView, or the cast
                // throws.
                this.inflate(R.layout.admob_simple_custom_template, null)
            } as com.google.android.gms.ads.nativead.NativeAdView

            parentLayout.visibility = View.VISIBLE
            // The view is filled before it is attached, and the old children are removed so the
            // container holds only this ad.
            populateNativeAdView(adView)
            parentLayout.removeAllViews()
            parentLayout.addView(adView)
        }
    }

}
