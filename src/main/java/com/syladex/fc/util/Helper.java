/*
 * Static Android helpers for display density and px/dp conversion, dates and durations, colors,
 * resource lookups, file names, stream copying and soft keyboard control. The methods are mostly
 * independent. getDimensionSize converts getDimensionPixelSize through pxToDp, showKeyboard with a
 * view first sets the window mode, and getDeviceName uses capitalize. calculateDisplayMetrics
 * fills one shared DisplayMetrics instance and getDensity overwrites the shared density field, so
 * these static fields hold the last call's values.
 */
package com.syladex.fc.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class Helper {
	private static DisplayMetrics metrics = new DisplayMetrics();


	private static Float density = 1.0f;

	final static GregorianCalendar calendar = new GregorianCalendar(1971, Calendar.JANUARY, 1);
	/**
	 * Fills the shared metrics object and returns it, so every caller gets the same instance,
	 * refreshed on each call.
	 */
	private static DisplayMetrics calculateDisplayMetrics(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * Null or empty input gives ""; only the first character changes, e.g. "pixel" becomes
	 * "Pixel".
	 */
	private static String capitalize(final String line) {
		if (line == null || line.length() == 0)
			return "";
		char first = line.charAt(0);
		if (Character.isUpperCase(first)) {
			return line;
		} else {
			return Character.toUpperCase(first) + line.substring(1);
		}
	}

	/**
	 * Returns false without reading when either stream is null. Otherwise it copies in 1024-byte
	 * chunks until read returns no bytes, and it does not close either stream.
	 */
	public static boolean copyStream(InputStream is, OutputStream os) throws IOException {
		if (is == null || os == null) {
			return false;
		}

		byte[] buffer;
		buffer = new byte[1024];

		int bytesRead = -1;
		while ((bytesRead = is.read(buffer)) > 0) {
			os.write(buffer, 0, bytesRead);
		}
		return true;
	}

	/**
	 * Uses the system display density and rounds, e.g. 10 dp at density 1.5 gives 15 px.
	 */
	public static int dpToPx(int dp ){ return Math.round( dp * Resources.getSystem().getDisplayMetrics().density ); }

	public static String formatDate(Date date) {
		return DateFormat.format("yyyy-MM-dd HH:mm:ss", date).toString();
	}

	// total =  YEARS:DAYS:HOURS:MINUTES:SECONDS
	// each part non-zero only
	public static String formatTimeDistance(long timeDistance) {
		if (timeDistance < TimeUnit.SECONDS.toMillis(1)) {
			return "0";
		}
		long years = (long)Math.floor(timeDistance / TimeUnit.DAYS.toMillis(365));
		timeDistance = timeDistance - TimeUnit.DAYS.toMillis(365) * years;
		long days = (long)Math.floor(timeDistance / TimeUnit.DAYS.toMillis(1));
		timeDistance = timeDistance - TimeUnit.DAYS.toMillis(1) * days;
		long hours = (long)Math.floor(timeDistance / TimeUnit.HOURS.toMillis(1));
		timeDistance = timeDistance - TimeUnit.HOURS.toMillis(1) * hours;
		long minutes = (long)Math.floor(timeDistance / TimeUnit.MINUTES.toMillis(1));
		timeDistance = timeDistance - TimeUnit.MINUTES.toMillis(1) * minutes;
		long seconds = (long)Math.floor(timeDistance / TimeUnit.SECONDS.toMillis(1));

		StringBuffer result = new StringBuffer();
		if (years > 0) {
			result.append(years);
			result.append(':');
		}
		if (days > 0) {
			result.append(days);
			result.append(':');
		}
		if (hours > 0) {
			result.append(hours);
			result.append(':');
		}
		if (minutes > 0) {
			result.append(minutes);
			result.append(':');
		}
		if (seconds > 0) {
			result.append(seconds);
		}
		return result.toString();
	}

	/**
	 * Resolves the theme attribute, following references, and returns the raw data field, which
	 * holds the ARGB value when the attribute resolves to a color.
	 */
	@ColorInt
	public static int getAttrColor(Context context, @AttrRes int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
	}

	// milliseconds since UNIX - time GMT
	public static long getBeginOfCurrentDayInMillis() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Maps 0.0–1.0 onto 0–255 by truncation, e.g. 0.5 gives 127.
	 */
	public static int getColorWithAlpha(float alpha, int baseColor) {
		return getColorWithAlpha((int) (alpha * 255.0), baseColor);
	}

	/**
	 * Keeps the RGB channels of baseColor and replaces only its alpha.
	 */
	public static int getColorWithAlpha(int alpha, int baseColor) {
		int red = Color.red(baseColor);
		int green = Color.green(baseColor);
		int blue = Color.blue(baseColor);

		return Color.argb(alpha, red, green, blue);
	}

	public static Date getCurrentDate() {
		return Calendar.getInstance().getTime();
	}

	// milliseconds since UNIX - time GMT
	public static long getCurrentDateInMillis() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		return calendar.getTimeInMillis();
	}

	/**
	 * The default is returned when the package lookup throws NameNotFoundException.
	 */
	public static Integer getCurrentVersionCode(Context context, Integer defaultVersionCode) {
		Integer versionCode = defaultVersionCode;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public static Date getDateFromMilliseconds(long millis) {
		return new Date(millis);
	}

	/**
	 * Reads the density from the activity's resources and stores it in the static field before
	 * returning it.
	 */
	public static float getDensity(Activity context) {
		// Logical density scale of the current screen
		// (mdpi = 1, hdpi = 1.5, xhdpi = 2, xxhdpi = 3)
		density = context.getResources().getDisplayMetrics().density;
		return density;
	}

	/**
	 * Leaves out the manufacturer when the model name already starts with it; that check is
	 * case-sensitive.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	public static int getDimensionPixelSize(Context context, int resourceId) {
		Resources resources = context.getResources();
		return resources.getDimensionPixelSize(resourceId);
	}

	/**
	 * Converts the pixel size back to dp with truncation, using the system density rather than the
	 * context's.
	 */
	public static int getDimensionSize(Context context, int resourceId) {
		return pxToDp(getDimensionPixelSize(context, resourceId));
	}

	public static String getExtension(File file) {
		String name = file.getName();
		// Searches the file name and keeps the dot, so "photo.jpg" gives ".jpg". Returns null
		// when the name has no dot.
		int nameLength = name.lastIndexOf(".");
		if (nameLength < 0) {
			return null;
		}
		return name.substring(nameLength);
	}

	/**
	 * 
	 * @return file name without extension (photo.jpg -> photo)
	 */
	public static String getFileNameWithoutExtension(File file) {
		String name = file.getName();
		int nameLength = name.lastIndexOf(".");
		// A dot at index 0 is not treated as an extension, so ".nomedia" stays whole, and names
		// without a dot come back unchanged.
		if (nameLength > 0) {
			name = name.substring(0, nameLength);
		}
		return name;
	}

	public static TypedValue getResource(Context context, int resourceId) {
		TypedValue resourceValue = new TypedValue();
		context.getResources().getValue(resourceId, resourceValue, true);
		return resourceValue;
	}

	public static int getScreenSizeWidthInPixels(Context context) {
		return calculateDisplayMetrics(context).widthPixels;
	}

	/**
	 * A negative dayShift moves into the past, and Calendar.add rolls over month and year
	 * boundaries.
	 */
	public static Date getShiftedDate(int dayShift) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getCurrentDate());
		calendar.add(Calendar.DAY_OF_YEAR, dayShift);
		return calendar.getTime();
	}
	
	public static void hideKeyboard(Activity context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * Only changes the window's soft input mode; the overload above dismisses the keyboard through
	 * the input method manager.
	 */
	public static void hideKeyboard(Window window) {
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public static boolean isEmpty(CharSequence value) {
		if (value == null)
			return true;

		// Delegates to the String overload, so a CharSequence counts as empty only when its text
		// has length 0.
		return isEmpty(value.toString());
	}

	public static boolean isEmpty(String value) {
		if (value == null)
			return true;

		return value.length() == 0;
	}

	/**
	 * Truncates toward zero, e.g. 15 px at density 2 gives 7 dp.
	 */
	public static int pxToDp(int px) { return (int)(px / Resources.getSystem().getDisplayMetrics().density ); }

	/**
	 * Turns null into "" and otherwise returns the value unchanged.
	 */
	public static String roundString(String value) {
		if (value == null) {
			return "";
		}

		if (value.length() == 0) {
			return "";
		}

		return value;
	}

	public static void showKeyboard(Window window) {
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * The view is optional; with null, only the window mode changes.
	 */
	public static void showKeyboard(Window window, Context context, View v) {
		showKeyboard(window);
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, 0);
		}
	}

	/**
	 * mutate() gives the icon its own drawable state, so the color filter does not tint other
	 * drawables loaded from the same resource.
	 */
	public static void tintMenuItem(MenuItem item, @ColorInt int color) {

        if (item != null) {
            Drawable mDrawable = item.getIcon();
            if (mDrawable != null) {
                mDrawable.mutate();
                mDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }


    }
}
