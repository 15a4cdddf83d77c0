/*
 * Creates custom toasts whose background and text colour follow a SeverityType. makeText inflates
 * the toast layout and gives it a rounded rectangle from getBackground and a text colour from
 * getTextColor. Both colours are resolved from theme attributes of the given context. The view is
 * wrapped in a horizontally centred Toast, which the caller still has to show.
 */
package com.syladex.fc.presentation.dialogs.popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import app.util2.dpToPx
import app.util2.getThemeColor
import com.syladex.fc.R
import com.syladex.fc.presentation.enums.SeverityType

@Suppress("unused")
object SyladexToast {
    private fun getBackground(context: Context, severityType: SeverityType) : Drawable {
        @ColorInt val background : Int =context.getThemeColor(R.attr.background_color)

        // NORMAL uses the same success attributes as SUCCESS here and in the other two mappings,
        // so normal and success toasts look alike.
        val strokeWeakAttr = when(severityType) {
            SeverityType.NORMAL -> R.attr.stroke_success_weak
            SeverityType.ERROR -> R.attr.stroke_error_weak
            SeverityType.WARNING -> R.attr.stroke_warning_weak
            SeverityType.SUCCESS -> R.attr.stroke_success_weak
            SeverityType.PURCHASE -> R.attr.stroke_purchase_weak
        }

        val strokeWeakValue = context.getThemeColor(strokeWeakAttr)

        val strokeStrongAttr = when(severityType) {
            SeverityType.NORMAL -> R.attr.stroke_success_strong
            SeverityType.ERROR -> R.attr.stroke_error_strong
            SeverityType.WARNING -> R.attr.stroke_warning_strong
            SeverityType.SUCCESS -> R.attr.stroke_success_strong
            SeverityType.PURCHASE -> R.attr.stroke_purchase_strong
        }

        val strokeStrongValue = context.getThemeColor(strokeStrongAttr)

        // The weak stroke colour is drawn over the theme background to give the fill, so a
        // translucent weak colour is blended with the background colour rather than used as is.
        val compositeStroke = ColorUtils.compositeColors(strokeWeakValue, background)
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // The 16dp corner radius and the 1dp border in the strong colour are converted to
            // pixels for the current screen density.
            cornerRadius = 16.dpToPx.toFloat()
            setColor(compositeStroke)
            setStroke(1.dpToPx, strokeStrongValue)
        }
    }
    @ColorInt
    private fun getTextColor(context : Context, severityType: SeverityType) : Int {
        val textColorAttr = when(severityType) {
            SeverityType.NORMAL -> R.attr.text_success_strong
            SeverityType.ERROR -> R.attr.text_error_strong
            SeverityType.WARNING -> R.attr.text_warning_strong
            SeverityType.SUCCESS -> R.attr.text_success_strong
            SeverityType.PURCHASE -> R.attr.text_purchase_strong
        }

        return context.getThemeColor(textColorAttr)
    }

    @SuppressLint("InflateParams")
    fun makeText(context: Context, text: CharSequence, duration: Int, severityType: SeverityType): Toast {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The view is inflated with no parent because the Toast takes it as its view; the lint
        // warning for that is suppressed above.
        val layout = inflater.inflate(R.layout.dialog_toast, null)

        layout.background = getBackground(context, severityType)

        val messageTextView = layout.findViewById<TextView>(R.id.text)
        messageTextView.text = text
        messageTextView.setTextColor(getTextColor(context, severityType))

        with(Toast(context)) {
            // Zero offsets keep the toast at the horizontal centre with no shift.
            setGravity(Gravity.CENTER_HORIZONTAL, 0, 0)
            setDuration(duration)
            view = layout
            // Returns the configured Toast without showing it.
            return this
        }
    }
}
