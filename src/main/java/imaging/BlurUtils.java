/*
 * Blurs a bitmap to the size given in BlurOptions, working on a reduced copy to keep the pixel
 * work small. The source is drawn into a bitmap that is sampling times smaller. Two rounds of
 * horizontal and then vertical running-sum box blurs are applied to its pixels, and the result is
 * scaled back up to the options' width and height.
 */
package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import blur.BlurOptions;

/**
 * Blurs bitmaps: the source is drawn scaled down by the sampling factor, blurred over the given radius
 * (two box passes of half the radius, a triangle kernel as in a stack blur) and scaled back up to the
 * options' size.
 */
public final class BlurUtils {
    private BlurUtils() {
    }

    public static Bitmap blur(Context context, Bitmap source, BlurOptions options) {
        // A sampling of 0 or less is treated as 1, which also prevents division by zero.
        int sampling = Math.max(1, options.sampling);
        // For example, a width of 300 with sampling 4 gives 75, and the result is never below 1.
        int width = Math.max(1, options.width / sampling);
        int height = Math.max(1, options.height / sampling);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The source is drawn from the origin at 1/sampling size; anything beyond the options'
        // size falls outside the small bitmap.
        canvas.scale(1f / sampling, 1f / sampling);
        canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // For example, radius 5 gives box radius 2 and a 5-pixel window; a radius below 2 gives 0,
        // and the loop does not blur at all.
        int boxRadius = options.radius / 2;
        for (int pass = 0; boxRadius > 0 && pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, boxRadius, true);
            // The horizontal pass writes into buffer and the vertical pass writes back into
            // pixels, so each round ends with its result in pixels.
            boxBlur(buffer, pixels, width, height, boxRadius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        // Without sampling and with an unchanged size, the blurred bitmap itself is returned, with
        // no extra copy.
        if (sampling == 1 && width == options.width && height == options.height) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, options.width), Math.max(1, options.height), true);
        // The small bitmap is recycled only after the scaled copy exists.
        bitmap.recycle();
        return scaled;
    }

    /** One pass of a running-sum box blur along rows (horizontal) or columns, edges clamped. */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                // The alpha channel uses an unsigned shift, so an opaque 0xFF adds 255 rather than
                // −1.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates each channel, so a sum of 1274 over a window of 5
                // gives 254.
                out[index(line, i, width, horizontal)] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // The window slides one step: the pixel entering at i + radius + 1 is added and
                // the one at i − radius is removed, and clamping repeats the edge pixels.
                int p1 = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                int p0 = in[index(line, clamp(i - radius, length), width, horizontal)];
                a += (p1 >>> 24) - (p0 >>> 24);
                r += ((p1 >> 16) & 0xff) - ((p0 >> 16) & 0xff);
                g += ((p1 >> 8) & 0xff) - ((p0 >> 8) & 0xff);
                b += (p1 & 0xff) - (p0 & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
