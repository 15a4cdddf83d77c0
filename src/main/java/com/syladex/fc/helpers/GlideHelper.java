/*
 * Releases Glide-loaded images from an ImageView, and logs any RuntimeException instead of
 * throwing it.
 */
package com.syladex.fc.helpers;

import U2.Utils;
import app.util2.Logger;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.c_2;

public class GlideHelper {

    /**
     * Skipped when Utils reports the context as destroyed.
     */
    public static void clearGlidedImageViewBitmap(Context context, ImageView imageView) {
        try {
            if (!Utils.INSTANCE.isDestroyed(context)) {
                c_2.C(context).clear(imageView);
            }
        } catch (RuntimeException e) {
            Logger2.logError("Helper::clearGlideBitmap", e);
        }
    }

    /**
     * Unlike the Context overload, this makes no destroyed check; failures are only logged.
     */
    public static void clearGlidedImageViewBitmap(Fragment fragment, ImageView imageView) {
        try {
            c_2.E(fragment).clear(imageView);
        } catch (RuntimeException e) {
            Logger2.logError("Helper::clearGlideBitmap", e);
        }
    }
}
