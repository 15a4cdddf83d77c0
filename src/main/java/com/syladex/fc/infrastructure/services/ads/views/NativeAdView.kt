/*
 * Loads one native ad and renders it into a caller-supplied FrameLayout through an inflated
 * template layout. load() discards any previous ad, builds an AdLoader for the unit id with video
 * and AdChoices options, and on success stores the ad in _nativeAd before handing it to the
 * Listener. show() does nothing until such an ad is held; it then inflates the template, binds and
 * fills each asset view in populateNativeAdView and swaps the result in as the layout's only
 * child. The show* flags choose whether the optional call-to-action, price, store and rating views
 * appear.
 */
package com.syladex.fc.infrastructure.services.ads.views

import app.util2.Logger as Log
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

class NativeAdView(
    private val _unitId: String,
    private val _log: Log,
    private val _listener: Listener
) {
    interface Listener {
        fun onLoaded(nativeAd: NativeAd)
        fun onFailedToLoad(loadAdError: LoadAdError)
        fun onRemoveAdsClicked()
    }

    /**
     * These flags are read only while populating, so they must be set before show(); changing them
     * later leaves an already rendered ad unchanged.
     */
    var showRating: Boolean = false
    var showCallToAction: Boolean = false
    var showPrice: Boolean = false
    var showStore: Boolean = false

    /**
     * Holds the last loaded ad between load() and show(); null before any successful load and
     * after destroy().
     */
    private var _nativeAd: NativeAd? = null
    private var _constraintLayoutMain: ConstraintLayout? = null
    private var _textViewRemoveAds: TextView? = null

    /**
     * Each asset view must exist in the template with the type it is cast to; if a lookup or cast
     * throws, the error is logged and setNativeAd is never reached, leaving the view partly
     * filled.
     */
    private fun populateNativeAdView(adView: com.google.android.gms.ads.nativead.NativeAdView) {
        // Reset first so it stays null when population stops early.
        _constraintLayoutMain = null
        try {
            val nativeAd = _nativeAd ?: return

            // Set the media view.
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
            _textViewRemoveAds?.setOnClickListener {
                _listener.onRemoveAdsClicked()
            }

            // Headline, body, icon and advertiser pass show=true, so they are hidden only when the
            // ad lacks that value.
            showTextView(true, adView.headlineView, nativeAd.e())

            nativeAd.g()?.let { nativeMediaContent ->
                adView.mediaView?.setMediaContent(nativeMediaContent)
            }

            showTextView(true, adView.bodyView, nativeAd.c())

            // With showCallToAction false the view is GONE even if the ad has a value for it.
            showTextView(showCallToAction, adView.callToActionView, nativeAd.d())

            showImageView(true, adView.iconView, nativeAd.f()?.a())

            showTextView(showPrice, adView.priceView, nativeAd.h())
            showTextView(showStore, adView.storeView, nativeAd.k())

            // A null value hides the bar even when showRating is true, so the setter in
            // showRatingBar only ever receives a value.
            showRatingBar(showRating, adView.starRatingView, nativeAd.j()?.toFloat())
            showTextView(true, adView.advertiserView, nativeAd.b())

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd)
        } catch (e: Exception) {
            _log.error("populateNativeAdView", e)
        }
    }

    private fun showButton(show: Boolean, view: View?, value: String?) {
        this.showObject(show, view as Button, value) { _button -> _button.text = value }
    }

    private fun showImageView(show: Boolean, view: View?, value: Drawable?) {
        this.showObject(show, view as ImageView, value) { _imageView -> _imageView.setImageDrawable(value) }
    }

    /**
     * Visibility rule: show=true with value "Install" makes the view VISIBLE and runs the setter;
     * show=true with null value, or show=false with any value, makes it GONE; a null view is left
     * untouched.
     */
    private fun <T : View> showObject(show: Boolean, view: T?, value: Any?, setter: (T) -> Unit) {
        if (show) {
            if (value == null) {
                if (view != null) {
                    view.visibility = View.GONE
                }
            } else {
                if (view != null) {
                    view.visibility = View.VISIBLE
                }
                if (view != null) {
                    setter(view)
                }
            }
        } else {
            if (view != null) {
                view.visibility = View.GONE
            }
        }
    }

    private fun showRatingBar(show: Boolean, view: View?, value: Float?) {
        // The non-null assertion cannot fail, because showObject calls the setter only when value
        // is non-null.
        this.showObject(show, view as RatingBar, value) { _ratingBar -> _ratingBar.rating = value!! }
    }

    private fun showTextView(show: Boolean, view: View?, value: String?) {
        this.showObject(show, view as TextView, value) { _textView -> _textView.text = value }
    }

    /**
     * Keeps the listener and the show flags, so load() can be called again afterwards.
     */
    fun destroy() {
        _constraintLayoutMain = null

        _nativeAd?.a()
        _nativeAd = null
    }

    fun load(context: Context) {
        val videoOptions = VideoOptions.Builder().b(true).a()
        // Clears the old ad first, so a show() during the new request does nothing rather than
        // rendering a stale ad.
        destroy()
        // AdChoices placement
        val adOptions = NativeAdOptions.Builder().h(videoOptions).c(3).a()

        val builder = AdLoader.Builder(context, _unitId)

        // The ad is stored before the listener is told, so calling show() from onLoaded finds it.
        builder.b { nativeAd ->
            _nativeAd = nativeAd
            _listener.onLoaded(nativeAd)
        }.c(object : AdListener() {
            // Failures are not logged here and leave _nativeAd null, since load() cleared it at
            // the start.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                _listener.onFailedToLoad(loadAdError)
            }
        }).d(adOptions)

        val adLoader = builder.a()

        adLoader.a(AdRequest.Builder().m())
    }

    /**
     * Returns without touching the layout when no ad is held or no parent is given.
     */
    fun show(parentLayout: FrameLayout?) {
        val nativeAd = _nativeAd
        if (nativeAd == null || parentLayout == null) {
            return
        }

        val context = parentLayout.context

        val root = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        val inflater: LayoutInflater = root as LayoutInflater

        // Inflated with no parent, so the template root's own layout attributes are not applied;
        // addView later gives it the parent's default params.
        val adView = inflater.inflate(R.layout.admob_simple_custom_template, null) as com.google.android.gms.ads.nativead.NativeAdView
        // Made visible before population, so the layout shows even when population only logs an
        // error.
        parentLayout.visibility = View.VISIBLE

        // This method sets the text, images and the native ad, etc into the ad
        // view.
        populateNativeAdView(adView)
        // Old content is removed only after the new view is filled, so the layout is never left
        // empty in between.
        parentLayout.removeAllViews()
        parentLayout.addView(adView)
    }
}
