/*
 * Creates a custom Toast whose view is inflated from dialog_toast and colored by SeverityType,
 * using theme attributes of the given context. makeText builds the view, gives it a rounded,
 * stroked background from getBackground and a text color from getTextColor, then wraps the view in
 * a Toast that the caller still has to show. NORMAL uses the same colors as SUCCESS in both
 * helpers.
 */
package com.syladex.fc.dialogs

import U2.UiUtils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

import com.syladex.fc.R
import com.syladex.fc.presentation.enums.SeverityType

object SyladexToast {

    private fun getBackground(context: Context, severityType: SeverityType): Drawable {
        val backgroundColor: Int = UiUtils.getColorFromAttr(context, R.attr.background_color)
        val strokeColorWeak: Int = UiUtils.getColorFromAttr(context, when(severityType) {
            SeverityType.SUCCESS, SeverityType.NORMAL -> R.attr.stroke_success_weak
            SeverityType.ERROR -> R.attr.stroke_error_weak
            SeverityType.WARNING -> R.attr.stroke_warning_weak
        })

        val strokeColor: Int = UiUtils.getColorFromAttr(context, when(severityType) {
            SeverityType.SUCCESS, SeverityType.NORMAL -> R.attr.stroke_success_strong
            SeverityType.ERROR -> R.attr.stroke_error_strong
            SeverityType.WARNING -> R.attr.stroke_warning_strong
        })

        // compositeColors draws the weak stroke color over the theme background. A translucent
        // weak color therefore gives an opaque tinted fill, while an opaque one gives just that
        // color.
        val weakBackgroundColor = ColorUtils.compositeColors(strokeColorWeak, backgroundColor)

        val gradientDrawable = GradientDrawable()
        gradientDrawable.apply {
            shape = GradientDrawable.RECTANGLE
            // Rounded rectangle with 16 dp corners and a 1 dp border in the strong stroke color,
            // converted to pixels by UiUtils.
            cornerRadius = UiUtils.dpToPx(16).toFloat()
            setColor(weakBackgroundColor)
            setStroke(UiUtils.dpToPx(1), strokeColor)
        }
        return gradientDrawable
    }

    @ColorInt
    private fun getTextColor(context: Context, severityType: SeverityType): Int {
        return UiUtils.getColorFromAttr(context, when(severityType) {
            SeverityType.SUCCESS, SeverityType.NORMAL -> R.attr.text_success_strong
            SeverityType.ERROR -> R.attr.text_error_strong
            SeverityType.WARNING -> R.attr.text_warning_strong
        })
    }

    fun makeText(context: Context, text: CharSequence, duration: Int, severityType: SeverityType): Toast {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflated with no parent, so the root's layout attributes from the XML are not applied to
        // the view.
        val view = layoutInflater.inflate(R.layout.dialog_toast, null).apply {
            background = getBackground(context, severityType)
        }
        view.findViewById<TextView>(R.id.text).apply {
            setText(text)
            setTextColor(getTextColor(context, severityType))
        }

        return Toast(context).apply {
            // Only horizontal centering is requested, with zero offsets. The duration is passed
            // through unchanged, so callers are expected to pass Toast.LENGTH_SHORT or
            // Toast.LENGTH_LONG.
            setGravity(Gravity.CENTER_HORIZONTAL, 0, 0)
            setDuration(duration)
            setView(view)
        }
    }

}
