/*
 * Collects stateless top-level helpers that the rest of the app calls directly: null-tolerant text
 * and collection checks, UUID parsing and comparison, date and time values, keyboard and window
 * settings, theme, dimension and screen lookups, and bitmap work. Most functions stand alone. The
 * links are that hasText and hasTextCs delegate to isBlankString, copyUuid reuses stringToUuid's
 * parse-and-log path, getEpochDate reads the shared EPOCH_CALENDAR, and getScreenWidth builds on
 * getWindowMetrics. Parse and decode failures are reported through Logger.logError and returned as
 * null rather than thrown.
 */
@file:JvmName("AppUtilsKt")

package app.util2

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Build
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.createBitmap
import androidx.window.layout.WindowMetrics
import androidx.window.layout.WindowMetricsCalculator
import app.util2.Logger

import java.io.ByteArrayOutputStream
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import kotlin.math.roundToInt

/**
 * Shared zone used by startOfDayUtcMillis so calendar fields are read and set in UTC.
 */
@JvmField
val UTC_ZONE: TimeZone = TimeZone.getTimeZone("UTC")

/**
 * The month argument is zero-based, so 0 is January. The calendar uses the default time zone and
 * is a single shared mutable instance read by getEpochDate.
 */
@JvmField
val EPOCH_CALENDAR: GregorianCalendar = GregorianCalendar(1971, 0, 1)

/**
 * Checks emptiness only, not whitespace: null and "" give true, but " " gives false, unlike
 * hasTextCs.
 */
fun CharSequence?.isBlankOrNull(): Boolean = this?.toString().isEmptyString()

fun String?.isEmptyString(): Boolean = this.isNullOrEmpty()

fun Collection<*>?.isEmptyCollection(): Boolean = this.isNullOrEmpty()

fun Map<*, *>?.isEmptyMap(): Boolean = this.isNullOrEmpty()

/**
 * Uses trimming, so " " counts as having no text, and null also gives false.
 */
fun String?.hasText(): Boolean = !isBlankString(this)

fun CharSequence?.isNotEmptyCharSequence(): Boolean = !isBlankOrNull()

fun String?.isNotEmptyString(): Boolean = !isEmptyString()

fun Collection<*>?.isNotEmptyCollection(): Boolean = !isEmptyCollection()

/**
 * Returns the same instance when it has at least one character, otherwise an empty string, so the
 * result is never null.
 */
fun CharSequence?.nullToEmptyCharSequence(): CharSequence = if (!isNullOrEmpty()) this else ""

fun String?.nullToEmpty(): String = if (!isNullOrEmpty()) this else ""

fun Window.showKeyboard(
    context: Context,
    viewToFocus: View?,
) {
    // The window's soft input state is set even when no view is given, so the keyboard can still
    // appear when the window gains focus.
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    if (viewToFocus != null) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(viewToFocus, 0)
    }
}

fun tintMenuIcon(@ColorInt color: Int, item: MenuItem?) {
    item?.icon?.let {
        // Mutating first gives this icon its own drawable state, so the filter does not tint other
        // users of the same drawable resource.
        it.mutate()
        // SRC_IN keeps the icon's alpha shape and replaces its colors with the given color. A null
        // filter leaves the icon unchanged.
        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)?.let { f -> it.colorFilter = f }
    }
}

fun Activity.getWindowMetrics(): WindowMetrics {
    return WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this)
}

fun UUID?.copyUuid(): UUID? {
    // Round-trips through the string form to produce a new equal instance, and null stays null.
    return this?.toString()?.stringToUuid()
}

fun UUID?.uuidsEqual(uuid: UUID?): Boolean {
    // Either side being null gives false, including when both are null.
    if (this == null || uuid == null) return false

    val sourceStr = this.toString()
    val destStr = uuid.toString()
    return !sourceStr.isEmptyString() && !destStr.isEmptyString()
        && sourceStr.equals(destStr, ignoreCase = true)
}

val Int.dpToPx: Int
    /**
     * Uses the system display density, not a context's, and rounds: 10 dp at density 2.625 gives
     * 26.25, which rounds to 26.
     */
    @JvmName("dpToPx") get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

fun randomUuid(): UUID = UUID.randomUUID()

@ColorInt
fun Context.getThemeColor(
    @AttrRes attrResId: Int,
): Int {
    val typedValue = TypedValue()
    // The final true resolves references, so an attribute pointing at a color resource yields that
    // resource's id.
    theme.resolveAttribute(attrResId, typedValue, true)
    val resourceId = typedValue.resourceId
    // A nonzero resource id means the attribute names a color resource, which is read with
    // getColor. Zero means the attribute held a literal color in data.
    return if (resourceId != 0) {
        getColor(resourceId)
    } else {
        typedValue.data
    }
}

fun startOfDayUtcMillis(): Long {
    val calendar =
        Calendar.getInstance().apply {
            // The zone is set before the fields are cleared, so zeroing the hour gives midnight of
            // the current UTC date rather than local midnight.
            timeZone = UTC_ZONE
            set(Calendar.MILLISECOND, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.HOUR_OF_DAY, 0)
        }
    return calendar.timeInMillis
}

// Keeps the image's RGB and takes the alpha from the mask's red channel.
fun ByteArray.mergeImageWithMask(mask: ByteArray): Bitmap? {
    val imageBitmap = BitmapFactory.decodeByteArray(this, 0, this.size)
    val alphaBitmap = BitmapFactory.decodeByteArray(mask, 0, mask.size)
    if (imageBitmap == null) {
        return null
    }
    // An undecodable image has already returned null without logging. An undecodable mask, or any
    // width or height mismatch, is logged and gives null, because the loop reads the same row and
    // column from both bitmaps.
    if (alphaBitmap == null || imageBitmap.width != alphaBitmap.width || imageBitmap.height != alphaBitmap.height) {
        Logger.logError(
            "getBitmap from JPEG, sizes for image and mask are different",
            Throwable("getBitmap from JPEG, sizes for image and mask are different")
        )
        return null
    }
    val imageHeight = imageBitmap.height
    val imageWidth = imageBitmap.width
    // The androidx createBitmap default config is ARGB_8888, which holds the per-pixel alpha
    // written below.
    val finalBitmap = createBitmap(imageWidth, imageHeight)
    // Buffers hold a single row, so pixel-array memory grows with the width rather than width
    // times height.
    val imagePixelArray = IntArray(imageWidth)
    val alphaPixels = IntArray(imageWidth)

    for (rowIndex in 0 until imageHeight) {
        imageBitmap.getPixels(imagePixelArray, 0, imageWidth, 0, rowIndex, imageWidth, 1)
        alphaBitmap.getPixels(alphaPixels, 0, imageWidth, 0, rowIndex, imageWidth, 1)
        for (columnIndex in 0 until imageWidth) {
            // Clears the image's alpha byte and keeps its RGB bits, e.g. 0xFF112233 becomes
            // 0x00112233.
            imagePixelArray[columnIndex] = imagePixelArray[columnIndex] and (0xFF shl 24).inv()
            // Shifting the mask pixel left by 8 moves its red byte into the alpha position. E.g.
            // mask 0xFF804020 becomes 0x80402000, which is masked to 0x80000000, giving
            // 0x80112233.
            imagePixelArray[columnIndex] = imagePixelArray[columnIndex] or (alphaPixels[columnIndex] shl 8).and(0xFF shl 24)
        }
        finalBitmap.setPixels(imagePixelArray, 0, imageWidth, 0, rowIndex, imageWidth, 1)
    }

    return finalBitmap
}

fun Bitmap.bitmapToJpegBytes(): ByteArray =
    ByteArrayOutputStream().apply {
        // Uses quality 80 of 100. JPEG keeps no alpha, so any transparency in the bitmap is
        // dropped here.
        compress(Bitmap.CompressFormat.JPEG, 80, this)
    }.toByteArray()

fun currentDate(): Date = Calendar.getInstance().time

fun TimeZone.currentDate(): Date = Calendar.getInstance(this).time

fun currentTimeMillis(): Long =
    Calendar
        .getInstance()
        .apply {
            this.time = Date()
        }.timeInMillis

@Suppress("DEPRECATION")
fun Context.getVersionCode(
    default: Int?,
): Int? =
    try {
        // Narrows the long code with toInt, which keeps its low 32 bits. A missing package returns
        // the caller's default, which may be null.
        packageManager
            .getPackageInfo(packageName, 0)
            .let { info ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    info.longVersionCode
                } else {
                    info.versionCode.toLong()
                }
            }.toInt()
    } catch (e: PackageManager.NameNotFoundException) {
        default
    }

/**
 * Inverts the name-to-day map from getDisplayNames into day constant to short name in the default
 * locale, and a null result gives an empty map. Entry order follows the map returned by
 * getDisplayNames.
 */
fun getWeekdayNames(): LinkedHashMap<Int, String> =
    Calendar
        .getInstance()
        .getDisplayNames(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
        ?.entries
        ?.associateTo(LinkedHashMap()) { (key, value) -> value to key } ?: linkedMapOf()

fun Context.getDimensionPixels(
    @DimenRes id: Int
): Int = resources.getDimensionPixelSize(id)

/**
 * Divides the context's pixel size by the system density and truncates: 144 px at density 3 gives
 * 48, and 145 px gives 48.33, truncated to 48.
 */
fun getDimensionDp(
    context: Context,
    @DimenRes id: Int
): Int = (context.getDimensionPixels(id) / Resources.getSystem().displayMetrics.density).toInt()

/**
 * Returns a new Date for the calendar's current time, so it reflects any change made to the shared
 * EPOCH_CALENDAR.
 */
fun getEpochDate(): Date = EPOCH_CALENDAR.time

fun View.getViewScreenRect(): Rect {
    val loc = IntArray(2)
    // Fills loc with the view's left and top in screen coordinates.
    this.getLocationOnScreen(loc)

    val viewLeft = loc[0]
    val viewTop = loc[1]
    // Right and bottom add the view's size, so a 100 by 40 view at (10, 20) gives Rect(10, 20,
    // 110, 60).
    val viewRight = viewLeft + this.width
    val viewBottom = loc[1] + this.height
    return Rect(viewLeft, viewTop, viewRight, viewBottom)
}

fun Context.getResourceValue(resId: Int): TypedValue {
    val value = TypedValue()
    val resources = this.resources
    resources.getValue(resId, value, true)
    return value
}

fun Activity.getScreenWidth(): Int = getWindowMetrics().bounds.width()

fun addDays(days: Int): Date =
    Calendar
        .getInstance().apply {
            this.time = currentDate()
            // Adding to DAY_OF_YEAR rolls over month and year boundaries, and negative days move
            // back in time.
            add(Calendar.DAY_OF_YEAR, days)
        }.time

// Days before the locale's first day of the week are moved after the others.
fun adjustWeekDay(index: Int): Int {
    val localCalendar = Calendar.getInstance()
    // With Monday as the first day (value 2), Sunday (1) becomes 18 and Monday stays 2, so sorting
    // by the result puts Sunday last.
    return if (index < localCalendar.firstDayOfWeek) {
        index + 17
    } else {
        index
    }
}

fun UUID?.uuidToString(): String? = this?.toString()

fun String.stringToUuid(): UUID? {
    // An empty string returns null without logging; only parse failures below are logged.
    if (this.isEmptyString()) {
        return null
    }

    return try {
        UUID.fromString(this)
    } catch (e: Exception) {
        val msg = "Helper::getUuidFromString"
        Logger.logError(msg, e)
        null
    }
}

fun hideKeyboard(context: Context, view: View) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses the view's window token, so the view needs to be attached to a window for the keyboard
    // to be hidden.
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Window.setSoftInputAdjustPan() {
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
}

fun Window.setSoftInputAlwaysHidden() {
    setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
    )
}

/**
 * Trims before testing, so whitespace-only strings count as blank.
 */
fun isBlankString(
    value: String?,
) = value == null || value.trim().isEmpty()

fun CharSequence?.hasTextCs(): Boolean = !isBlankString(this?.toString())
