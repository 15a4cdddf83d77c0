/*
 * Cancels any Glide load bound to an ImageView and clears its image, using either a Context or a
 * Fragment to get the Glide request manager.
 */
package com.syladex.fc.presentation.core.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import app.util2.Logger;

public class GlideHelper {

    public static void clearGlidedImageViewBitmap(Context ctxt, ImageView image) {
        try {
            // A null context does nothing. An Application context, or any context that is not an
            // activity, goes straight to Glide, while an activity for which isDestroyed is true
            // returns early without clearing.
            if (ctxt != null) {
                if (ctxt instanceof Application == false) {
                    if (ctxt instanceof FragmentActivity) {
                        FragmentActivity activity = (FragmentActivity)ctxt;
                        if (activity.isDestroyed()) {
                            return;
                        }
                    } else if (ctxt instanceof Activity) {
                        Activity activity = (Activity)ctxt;
                        if (activity.isDestroyed()) {
                            return;
                        }
                    }
                }
                Glide.with(ctxt).clear(image);
            }
        } catch (RuntimeException ex) {
            // A RuntimeException from the lookup or the clear is logged and swallowed, so callers
            // never see it.
            Logger.error("Helper::clearGlideBitmap", ex);
        }

    }

    public static void clearGlidedImageViewBitmap(Fragment fragment, ImageView image) {
        try {
            Glide.with(fragment).clear(image);
        } catch (RuntimeException ex) {
            Logger.error("Helper::clearGlideBitmap", ex);
        }
    }
}
