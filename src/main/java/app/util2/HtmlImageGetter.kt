package app.util2

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import androidx.core.content.ContextCompat
import util.LanguagePair

/**
 * Supplies the drawables that img tags in string resources name by their src. A src that is not
 * in the map gets no drawable.
 */
class HtmlImageGetter(
    private val context: Context,
    private val resourceStringToInteger: Map<String, LanguagePair>,
) : Html.ImageGetter {
    override fun getDrawable(source: String?): Drawable? {
        val image = resourceStringToInteger[source] ?: return null
        val drawable = ContextCompat.getDrawable(context, image.resourceId) ?: return null
        // A set size draws the icon square at that many pixels; otherwise at its natural size.
        if (image.dpSize > 0) {
            drawable.setBounds(0, 0, image.dpSize, image.dpSize)
        } else {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
        return drawable
    }
}
