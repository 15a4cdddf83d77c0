/*
 * Shrinks Glide-loaded bitmaps so they fit inside 480x640 while keeping their aspect ratio, and
 * passes smaller bitmaps through untouched. transform ignores the pool and the requested output
 * size and delegates to the static downscale, which can also be called directly. equals, hashCode
 * and the disk cache key all depend only on the class, so every instance counts as the same
 * transformation for Glide's caches.
 */
package com.syladex.fc.util;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class DownscaleBitmapTransformation extends BitmapTransformation {
    private static final byte[] ID_BYTES = "com.syladex.fc.util.DownscaleBitmapTransformation".getBytes(Charset.forName("UTF-8"));

    private static final int maxWidth = 480;
    private static final int maxHeight = 640;

    // scales the bitmap down, keeping its aspect ratio, so that it fits into maxWidth x maxHeight
    public static Bitmap downscale(Bitmap source) {
        if (source.getWidth() <= maxWidth && source.getHeight() <= maxHeight) {
            return source;
        }

        float xRatio = (float)source.getWidth() / maxWidth;
        float yRatio = (float)source.getHeight() / maxHeight;
        float yOverX = source.getHeight()/ (float)source.getWidth();
        float xOverY = source.getWidth() / (float)source.getHeight();
        // The larger ratio is kept so both sides end up within bounds, e.g. 960x960 gives ratios 2
        // and 1.5, so it divides by 2 and yields 480x480.
        if (!(xRatio > yRatio)) {
            xRatio = yRatio;
        }
        source = Bitmap.createScaledBitmap(source, (int)(source.getWidth() / xRatio), (int)(source.getHeight() / xRatio), true);
        return source;
    }


    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return downscale(toTransform);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownscaleBitmapTransformation;
    }

    @Override
    public int hashCode() {
        return "com.syladex.fc.util.DownscaleBitmapTransformation".hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

}
