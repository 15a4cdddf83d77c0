package app.util2

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.text.Html
import android.text.Spanned
import java.util.Locale
import java.util.regex.Pattern
import util.LanguagePair

/**
 * Reads the app's strings. "@string/name" references inside a string are replaced by that string.
 */
class Localizer(
    @JvmField val context: Context,
    private val resourceStringToInteger: Map<String, LanguagePair>,
) {
    val resources: Resources
        get() = context.resources

    fun getString(id: Int, vararg formatArgs: Any?): String {
        val value = resolveReferences(context.getString(id))
        return if (formatArgs.isEmpty()) value else String.format(value, *formatArgs)
    }

    fun getStringOrNull(id: Int): String? =
        try {
            getString(id)
        } catch (e: Resources.NotFoundException) {
            null
        }

    fun getQuantityString(id: Int, quantity: Int, vararg formatArgs: Any?): String =
        resources.getQuantityString(id, quantity, *formatArgs)

    /** The string with its HTML markup applied; img tags show the images the map names. */
    fun getStringFromHtml(id: Int, vararg formatArgs: Any?): Spanned =
        Html.fromHtml(getString(id, *formatArgs), Html.FROM_HTML_MODE_LEGACY, HtmlImageGetter(context, resourceStringToInteger), null)

    /** The string with the styling of its resource kept. */
    fun getText(context: Context, id: Int): CharSequence = context.getText(id)

    fun getText(id: Int): CharSequence = getText(context, id)

    private fun resolveReferences(text: String): String {
        var value = text
        val matcher = REFERENCE_PATTERN.matcher(text)
        // Unknown names stay as written; references inside substituted strings are not resolved.
        while (matcher.find()) {
            val id = resources.getIdentifier(matcher.group(1), "string", context.packageName)
            if (id != 0) {
                value = value.replace(matcher.group(), context.getString(id))
            }
        }
        return value
    }

    companion object {
        private val REFERENCE_PATTERN: Pattern = Pattern.compile("@string/(\\w+)")

        /** A format placeholder, numbered (%1\$s) or not (%s); group 1 holds the number. */
        @JvmField
        val PLACEHOLDER_PATTERN: Pattern = Pattern.compile("%(?:(\\d+)\\$)?s")
    }

    /** The locale the app's strings are shown in. */
    val locale: Locale
        get() = resources.configuration.locales[0]

    /** The string as the given locale has it. */
    fun getString(locale: Locale, id: Int): String {
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        return resolveReferences(context.createConfigurationContext(configuration).getString(id))
    }

    /** The string with its HTML markup applied, read through the given context. */
    fun getStringFromHtml(context: Context, id: Int): Spanned =
        Html.fromHtml(resolveReferences(context.getString(id)), Html.FROM_HTML_MODE_LEGACY, HtmlImageGetter(context, resourceStringToInteger), null)
}
