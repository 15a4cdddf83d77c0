/*
 * Shows a custom Toast built from a layout whose background color follows the message type.
 * Callers set the Builder's public properties, then call build(). build() inflates the layout,
 * tints its background, fills in the text and an optional condensed typeface, and wraps the result
 * in a new NotificationDialog with the chosen gravity, offsets and duration.
 */
package com.syladex.fc.dialogs

import H2.a_2
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.syladex.fc.R

class NotificationDialog : Toast {

    private var widthCoeff: Float? = null
    private val _parent: Context

    constructor(_parent: Context) : super(_parent) {
        this._parent = _parent
    }

    /**
     * Each type picks a different theme attribute for the background color in build().
     */
    enum class Type {
        INFO,
        WARNING,
        ERROR
    }

    /**
     * The properties below are read only when build() runs, so set them before calling it; the
     * message type is fixed at construction and defaults to INFO.
     */
    class Builder(private val _parent: Context,
                  private val _messageType: Type = Type.INFO) {
        var text: CharSequence = a_2.a.M()
        var gravity: Int = Gravity.CENTER_HORIZONTAL
        var duration: Int = Toast.LENGTH_SHORT
        var xOffset: Int = 0
        var yOffset: Int = 0
        /**
         * When null, the layout's own typeface is kept unchanged.
         */
        var fontInfo: TextFontInfo? = null
        var lightFont: Boolean? = null
        /**
         * Reassigned on every build(), so each call returns a fresh toast.
         */
        private lateinit var _dialog: NotificationDialog

        /**
         * Keeps the current style (bold, italic) and changes only the family, and only when
         * condenseFont is true: with lightFont also true it uses the light condensed family. For
         * example, TextFontInfo(lightFont = true) alone returns the original typeface, and
         * lineSpacing is never used here.
         */
        private fun getTypeface(typeface: Typeface, fontInfo: TextFontInfo?): Typeface {
            if (fontInfo == null || !fontInfo.isNotEmpty())
                return typeface
            if (fontInfo.condenseFont == true && fontInfo.lightFont == true)
                return Typeface.create("sans-serif-condensed-light", typeface.style)
            if (fontInfo.condenseFont == true)
                return Typeface.create("sans-serif-condensed", typeface.style)
            return typeface
        }

        fun build(): NotificationDialog {
            val layoutInflater = _parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = layoutInflater.inflate(R.layout.toast_notification_dialog, null)
            val background = layout.background
            // Only a GradientDrawable is tinted, so the layout's shape is kept; any other
            // background keeps its own color.
            if (background is GradientDrawable) {
                val color = when (_messageType) {
                    Type.ERROR -> a_2.a.m(_parent, R.attr.notificationDialogErrorBgColor)
                    Type.INFO -> a_2.a.m(_parent, R.attr.notificationDialogInfoBgColor)
                    Type.WARNING -> a_2.a.m(_parent, R.attr.notificationDialogWarningBgColor)
                }
                background.setColor(color)
            }
            val tvInfo = layout.findViewById<TextView>(R.id.textViewInfo)
            // If the layout has no textViewInfo, the toast still shows, without text or a font
            // change.
            if (tvInfo != null) {
                tvInfo.text = text
                fontInfo?.let {
                    val typeface = tvInfo.typeface
                    tvInfo.typeface = getTypeface(typeface, it)
                }
            }
            _dialog = NotificationDialog(_parent)
            _dialog.setGravity(gravity, xOffset, yOffset)
            _dialog.duration = duration
            _dialog.view = layout
            return _dialog
        }
    }
}
