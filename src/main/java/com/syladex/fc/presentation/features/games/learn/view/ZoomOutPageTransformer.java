package com.syladex.fc.presentation.features.games.learn.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages within one page-width of the centre shrink to at least 95% and fade to at least 80%
 * opacity. Pages farther out are fully transparent.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    
        private static final float MIN_SCALE = 0.95f;
        private static final float MIN_ALPHA = 0.80f;
    
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
    
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
    
            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Example: a 1000x600 page at scale 0.95 gets horzMargin 25 and vertMargin 15, so
                // it shifts by 25 - 7.5 = 17.5 px toward the centre.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Pages on either side are pulled toward the centre, so the sign flips with the
                // side.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }
    
                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
    
                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                        (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
