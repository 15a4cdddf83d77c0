/*
 * Reads app string resources for display, expands nested "@string/name" references and can turn
 * the result into styled HTML with tinted inline icons. Every getString overload and
 * getStringFromHtml go through getStringForId, so format arguments are applied after references
 * are expanded. getStringFromHtml also swaps a symbol on pre-Lollipop devices, and the inner
 * ImageGetter maps img sources to the fixed drawable table. The getStringForLanguage methods pick
 * a display name for a language and return "English" when the language is null.
 */
package com.syladex.fc.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import android.text.Html;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILanguage;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Localizer {
    private static Pattern pattern = Pattern.compile("@string/(\\w+)");
    private final Context context;

    private class ImageGetter implements Html.ImageGetter {

        private Context context;

        public ImageGetter(Context context) {
            this.context = context;
        }

        @Override
        public Drawable getDrawable(String source) {
            Integer drawableId = resourceStringToInteger.get(source);
            if (drawableId == null) {
                return null;
            }
            Drawable drawable = ContextCompat.getDrawable(context, drawableId);
            // The drawable is wrapped before tinting it with the theme's inverse primary text
            // color. Its bounds are set to its intrinsic size because inline images need bounds to
            // be drawn.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, Helper.getAttrColor(context, R.attr.textColorPrimaryInverse));
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    }

    static final Map<String, Integer> resourceStringToInteger = new HashMap<String, Integer>() {{
        put("ic_image_swipe", R.drawable.ic_image_swipe);
        put("ic_image_find_pair", R.drawable.ic_image_find_pair);
        put("ic_image_select_translation", R.drawable.ic_image_select_translation);
        put("ic_image_recall", R.drawable.ic_image_recall);
        put("ic_image_type", R.drawable.ic_image_type);
    }};

    public Localizer(Context context) {
        this.context = context;
    }

    public static String adoptStringForDifferentAndroidVersions(final String value) {
        String tempValue = value;
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tempValue = tempValue.replace('◍', '•');
        }
        return tempValue;
    }

    public String getString(int id) {
        return getStringForId(id);
    }

    /**
     * Formatting runs on the expanded string, so format specifiers that come from referenced
     * strings are filled too.
     */
    public <T> String getString(int id, T param) {
        return String.format(getStringForId(id), param);
    }

    public <T, U, V, W, X> String getString(int id, T param1, U param2, V param3, W param4, X param5) {
        return String.format(getStringForId(id), param1, param2, param3, param4, param5);
    }

    // resolves "@string/name" references inside the string resource
    protected String getStringForId(final Integer id) {
        String value = context.getResources().getString(id);
        Matcher matcher = pattern.matcher(value);
        // Each name is looked up by reflection on R.string. Unknown names and access failures are
        // ignored and leave the reference in the text. e.g. "Tap @string/ok" with ok = "OK" gives
        // "Tap OK". The matcher scans the original text, so references inside a substituted string
        // are not expanded.
        while (matcher.find()) {
            try {
                Field id2 = R.string.class.getDeclaredField(matcher.group(1));
                int id3 = id2.getInt(null);

                String realString = context.getResources().getString(id3);
                value = value.replace(matcher.group(), realString);

            } catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            }

        }
        return value;
    }

    public String getStringForLanguage(ILanguage language) {
        String language_ = "English";
        if ( language != null) {
            language_ = language.getOriginalName();
        }
        // A null or empty original name falls back to getName. When language is null this step is
        // skipped, because "English" is not empty.
        if (language_ == null || language_.isEmpty()) {
            language_ = language.getName();
        }
        return language_;
    }

    public String getStringForLanguage(ILanguage language, boolean isOriginal) {
        String language_ = "English";
        if ( language != null) {
            if (isOriginal) {
                language_ = language.getOriginalName();
            }
            else {
                // Without isOriginal, getAbbr2 in upper case is shown, and an empty result also
                // falls back to getName below.
                language_ = language.getAbbr2().toUpperCase();
            }
        }
        if (language_ == null || language_.isEmpty()) {
            language_ = language.getName();
        }
        return language_;
    }

    /**
     * Returns the quantity string without format arguments, so placeholders in it stay unfilled.
     */
    public CharSequence getStringForPlurals(int pluralsId, int quantity) {
        return context.getResources().getQuantityString(pluralsId, quantity);
    }

    public CharSequence getStringFromHtml(int id) {
        return Html.fromHtml(adoptStringForDifferentAndroidVersions(getStringForId(id)), new ImageGetter(context), null);
    }
}
