/*
 * Shows a banner ad inside a FrameLayout list cell. The caller sets frameLayout and then calls
 * init with an ad item. init replaces any earlier AdView, puts the new one into the frame, and
 * registers a one-shot global layout listener. On the first layout pass, that listener calls
 * loadAd, which sizes an anchored adaptive banner from the frame's width and sends an ad request.
 * The _initializeLayoutComplete flag is reset by each init, so each init loads at most once.
 */
package com.syladex.fc.presentation.viewadapter.sectioned.subcategorywordadapter;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.util2.AppUtilsKt;

@Deprecated
public class SectionedAdViewHolder {
    public FrameLayout frameLayout;

    /**
     * Cleared by init and set by the first layout callback, so one init cannot trigger a second
     * load.
     */
    private boolean _initializeLayoutComplete = false;
    private AdView  _adView = null;
    private Activity _parentActivity;

    public SectionedAdViewHolder(Activity parentActivity) {
        super();
        this._parentActivity = parentActivity;
    }

    private static boolean isInitializeLayoutComplete(SectionedAdViewHolder holder) {
        return holder._initializeLayoutComplete;
    }

    private static void setInitializeLayoutComplete(SectionedAdViewHolder holder) {
        holder._initializeLayoutComplete = true;
    }

    /**
     * Converts the frame width from pixels to dp. For example, 1080 px at density 2.75 gives
     * 392.7, which the int cast truncates to 392 dp. It then asks the SDK for an anchored adaptive
     * banner of that width in the current orientation.
     */
    private AdSize getAdSize(FrameLayout frameLayout) {
        // Determine the screen width to use for the ad width.
        DisplayMetrics display = getDisplayMetrics();
        float density = display.density;

        float widthPixels = frameLayout.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (widthPixels == 0) {
          widthPixels = display.widthPixels;
        }

        int adWidth= (int) (widthPixels / density);

        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(_parentActivity, adWidth);

        return adSize;
    }

    /**
     * Reads the real (full) metrics of the activity's display. On API 30 and above it uses
     * Activity.getDisplay; on older versions it uses the window manager's default display.
     */
    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics display = new DisplayMetrics();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Display rawDisplay = this._parentActivity.getDisplay();
            rawDisplay.getRealMetrics(display);
        }
        else {
            Display rawDisplay = this._parentActivity.getWindowManager().getDefaultDisplay();
            rawDisplay.getRealMetrics(display);
        }

        return display;
    }

    public void init(SectionedAdInfo info) {
        // Destroys the AdView from an earlier init so a reused holder does not keep a stale one.
        if (this._adView != null) {
            this._adView.destroy();
        }
        this._adView = new AdView(this._parentActivity);
        this._initializeLayoutComplete = false;

        // If unitId is empty or frameLayout is null, the new AdView is created but never attached
        // or loaded.
        if (AppUtilsKt.isNotEmptyString(info.unitId)) {
            if (this.frameLayout != null) {
                // Clears the frame first so a reused cell does not keep the old AdView next to the
                // new one.
                this.frameLayout.removeAllViews();
                this.frameLayout.addView(this._adView);
                this.frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself before doing any work, so later layout
                        // passes do not reach it.
                        SectionedAdViewHolder.this.frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Load the ad only on the first layout pass
                        if (!isInitializeLayoutComplete(SectionedAdViewHolder.this)) {
                            setInitializeLayoutComplete(SectionedAdViewHolder.this);

                            // Load a new ad into adView.
                            loadAd(SectionedAdViewHolder.this.frameLayout);
                        }
                    }
                });
            }
        }
    }

    /**
     * init must have run first, because _adView is used without a null check. The unit id and size
     * are set before the request, as the AdView requires.
     */
    public void loadAd(FrameLayout parentLayout) {
        this._adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        this._adView.setAdSize(getAdSize(parentLayout));

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();

        this._adView.loadAd(adRequest);
    }
}
