/*
 * Stateless static helpers, each forwarding one call to an Android API or to ClickDispatcher and
 * returning its result unchanged, so callers reach these APIs through one entry point.
 */
package app.factory

import android.app.Activity
import android.app.job.JobParameters
import android.content.Context
import android.content.res.Configuration
import android.icu.text.DecimalFormatSymbols
import android.net.Uri
import android.os.LocaleList
import android.os.UserManager
import android.text.Html
import android.text.Spanned
import android.view.PointerIcon
import app.util2.HtmlImageGetter
import com.syladex.fc.presentation.core.helpers.ClickDispatcher
import java.util.Locale
import java.util.stream.IntStream

object ContextUtils {
    @JvmStatic
    fun charStream(sequence: CharSequence?): IntStream? {
        return ClickDispatcher.chars(sequence)
    }

    @JvmStatic
    fun codePointStream(sequence: CharSequence?): IntStream? {
        return ClickDispatcher.codePoints(sequence)
    }

    @JvmStatic
    fun createDeviceProtectedContext(context: Context): Context {
        // Files written through the returned context live in device-protected storage, which can
        // be read before the user unlocks the device.
        return context.createDeviceProtectedStorageContext()
    }

    @JvmStatic
    fun createLocaleList(
        vararg locales: Locale?
    ): LocaleList? {
        // The vararg is spread into a new array, and the platform constructor rejects null entries
        // and duplicate locales with an exception.
        return LocaleList(*locales)
    }

    @JvmStatic
    fun deleteSharedPrefs(context: Context, name: String) {
        // The boolean result that tells whether the file was deleted is discarded.
        context.deleteSharedPreferences(name)
    }

    @JvmStatic
    fun fromHtml(source: String?, imageGetter: HtmlImageGetter?): Spanned? {
        // Flags 0 selects legacy HTML parsing, and no tag handler is passed, so only the image
        // getter customises the result.
        return Html.fromHtml(source, 0, imageGetter, null)
    }

    @JvmStatic
    fun getDecimalFormatSymbols(locale: Locale?): DecimalFormatSymbols? {
        return DecimalFormatSymbols.getInstance(locale)
    }

    @JvmStatic
    fun getLocaleList(configuration: Configuration): LocaleList {
        return configuration.locales
    }

    @JvmStatic
    fun getPointerIcon(context: Context?): PointerIcon? {
        return PointerIcon.getSystemIcon(
            context, PointerIcon.TYPE_HAND
        )
    }

    @JvmStatic
    fun getTriggeredAuthorities(params: JobParameters): Array<String>? {
        // Null when the job was not started by a content change.
        return params.triggeredContentAuthorities
    }

    @JvmStatic
    fun getTriggeredUris(params: JobParameters): Array<Uri>? {
        return params.triggeredContentUris
    }

    @JvmStatic
    fun isDeviceProtected(context: Context): Boolean {
        return context.isDeviceProtectedStorage
    }

    @JvmStatic
    fun isInMultiWindow(activity: Activity): Boolean {
        return activity.isInMultiWindowMode
    }

    @JvmStatic
    fun isUserUnlocked2(ctx: Context?): Boolean {
        // A null context fails at the !! with NullPointerException before any system service is
        // looked up.
        return ctx!!.getSystemService(
            UserManager::class.java
        ).isUserUnlocked()
    }
}
