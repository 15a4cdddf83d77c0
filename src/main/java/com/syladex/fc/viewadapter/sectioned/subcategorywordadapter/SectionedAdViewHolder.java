package com.syladex.fc.viewadapter.sectioned.subcategorywordadapter;

import H2.a_2;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

@Deprecated
public class SectionedAdViewHolder
{
    public FrameLayout frameLayout;
    private Activity _parentActivity;

    private boolean _initializeLayoutComplete = false;

    private AdView _adView = null;

    /**
     * Adaptive banner width in dp is the frame width in pixels divided by density, e.g. 1080 px at
     * density 2.625 gives 411 dp.
     */
    private AdSize getAdSize(FrameLayout frameLayout) {
        // Determine the width to use for the ad width.
        DisplayMetrics outMetrics = getDisplayMetrics();

        float density = outMetrics.density;

        float adWidthPixels = frameLayout.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast truncates to whole dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(_parentActivity, adWidth);
    }

    private DisplayMetrics getDisplayMetrics()
    {
        DisplayMetrics outMetrics = new DisplayMetrics();
        // From API 30 the activity's display is used; older versions go through the window
        // manager. Both read real metrics, including system decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            _parentActivity.getDisplay().getRealMetrics(outMetrics);
        }
        else
        {
            Display display;
            display = _parentActivity.getWindowManager().getDefaultDisplay();
            display.getRealMetrics(outMetrics);
        }
        return outMetrics;
    }

    public SectionedAdViewHolder(Activity parentActivity)
    {
        this._parentActivity = parentActivity;
    }

    /**
     * Each call creates a new AdView and rearms the one-shot flag. The ad is only attached when
     * the unitId check passes and frameLayout has been set.
     */
    public void init(SectionedAdInfo info)
    {
        if (_adView != null)
            _adView.destroy();
        _adView = new AdView(_parentActivity);
        /* Clear init variable */
        _initializeLayoutComplete = false;
        if (a_2.a.o0(info.unitId))
        {
            if (this.frameLayout != null)
            {
                this.frameLayout.removeAllViews();
                this.frameLayout.addView(_adView);
                // Loading waits for a layout pass so the frame has a real width. The listener
                // removes itself on that pass, and the flag makes a load run once.
                this.frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (!_initializeLayoutComplete)
                        {
                            _initializeLayoutComplete = true;
                            loadAd(frameLayout);
                        }
                    }
                });
            }
        }
    }

    public void loadAd(FrameLayout frameLayout)
    {
        // Unit id and size are set before the request, since the load needs both.
        _adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Dynamically calculate the size of AdView according to the view's width.
        _adView.setAdSize(getAdSize(frameLayout));
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        _adView.loadAd(adRequest);
    }
}
