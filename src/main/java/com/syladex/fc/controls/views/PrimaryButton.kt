/*
 * A button built on a ConstraintLayout that inflates a layout holding one TextView and hands text,
 * enabled state, click listener and styling to that inner view. Construction inflates first and
 * then reads the XML attributes, so every later step can reach the text view. Severity picks a
 * background drawable and, with the enabled flag, a text colour; currentSeverity keeps the last
 * severity so toggling enabled can recompute the colour.
 */
package com.syladex.fc.controls.views

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.syladex.fc.R
import com.syladex.fc.presentation.enums.SeverityType

import F.ColorUtils
import U2.ThemeColors

class PrimaryButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), GeneralButton {

    companion object {
        /**
         * Maps each severity to the theme attribute of its fill colour; NORMAL maps to
         * background_color, but getTextColour never reads this result for NORMAL.
         */
        private fun getTextColorId(type: SeverityType): Int {
            return when (type) {
                SeverityType.NORMAL -> R.attr.background_color
                SeverityType.SUCCESS -> R.attr.fill_success
                SeverityType.WARNING -> R.attr.fill_warning
                SeverityType.ERROR -> R.attr.fill_error
            }
        }

        /**
         * Shared by all instances; the when above is exhaustive without an else branch, so the
         * enum has exactly these four values and every lookup finds an entry.
         */
        private val _backgroundIds: Map<SeverityType, Int> = mapOf(
            SeverityType.NORMAL to R.drawable.primary_button_background,
            SeverityType.SUCCESS to R.drawable.primary_success_button_background,
            SeverityType.WARNING to R.drawable.primary_warning_button_background,
            SeverityType.ERROR to R.drawable.primary_error_button_background
        )
    }

    private lateinit var textView: TextView

    /**
     * Stays NORMAL unless setSeverity runs; with no severityType attribute, background and text
     * colour come from the inflated layout.
     */
    private var currentSeverity: SeverityType = SeverityType.NORMAL

    init {
        // Inflation must come first: textView is lateinit, and every later step, isEnabled
        // included, reads it.
        assignControls()
        applyAttributes(context, attrs, defStyleAttr)

        adjustControls()

        // 🔹 делаем кликабельной всю вьюху
        this.isClickable = true
        this.isFocusable = true
    }

    private fun adjustControls() {
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.PrimaryButton,
            defStyleAttr,
            0
        )

        if (typedArray.hasValue(R.styleable.PrimaryButton_severityType)) {
            val severityId = typedArray.getInt(R.styleable.PrimaryButton_severityType,  SeverityType.NORMAL.id)
            val severity  = SeverityType.fromIdOrNormal(severityId )
            setSeverity(severity)
        }

        // Without android:text the label reads "default".
        textView.text = if (typedArray.hasValue(R.styleable.PrimaryButton_android_text))
            typedArray.getText(R.styleable.PrimaryButton_android_text)
        else
            "default"

        // This runs after the severity step, and setEnabled recomputes the text colour from the
        // current severity.
        if (typedArray.hasValue(R.styleable.PrimaryButton_android_enabled)) {
            isEnabled = typedArray.getBoolean(R.styleable.PrimaryButton_android_enabled, true)
        }

        if (typedArray.hasValue(R.styleable.PrimaryButton_android_textSize)) {
            // getDimension already returns pixels with density and font scale applied, so the size
            // is set in raw pixels to avoid scaling it twice.
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                typedArray.getDimension(R.styleable.PrimaryButton_android_textSize, textView.textSize)
            )
        }

        if (typedArray.hasValue(R.styleable.PrimaryButton_android_textAlignment)) {
            textView.textAlignment = typedArray.getInt(
                R.styleable.PrimaryButton_android_textAlignment,
                textView.textAlignment
            )
        }

        if (typedArray.hasValue(R.styleable.PrimaryButton_android_textFontWeight)) {
            val fontWeight = typedArray.getInt(R.styleable.PrimaryButton_android_textFontWeight, 700)
            // API 28 and later keep the exact weight; earlier versions only know bold or normal,
            // so 700 and above becomes bold and, for example, 600 becomes normal.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                textView.typeface = Typeface.create(textView.typeface, fontWeight, false)
            } else {
                textView.setTypeface(textView.typeface, if (fontWeight >= 700) Typeface.BOLD else Typeface.NORMAL)
            }
        }

        // Each side starts from the text view's padding in the layout, so a side not given in XML
        // keeps that value.
        var paddingLeft = textView.paddingStart
        var paddingTop = textView.paddingTop
        var paddingRight = textView.paddingEnd
        var paddingBottom = textView.paddingBottom

        if (typedArray.hasValue(R.styleable.PrimaryButton_android_paddingStart)) {
            paddingLeft = typedArray.getDimensionPixelSize(
                R.styleable.PrimaryButton_android_paddingStart,
                paddingLeft
            )
        }
        if (typedArray.hasValue(R.styleable.PrimaryButton_android_paddingTop)) {
            paddingTop = typedArray.getDimensionPixelSize(
                R.styleable.PrimaryButton_android_paddingTop,
                paddingTop
            )
        }
        if (typedArray.hasValue(R.styleable.PrimaryButton_android_paddingEnd)) {
            paddingRight = typedArray.getDimensionPixelSize(
                R.styleable.PrimaryButton_android_paddingEnd,
                paddingRight
            )
        }
        if (typedArray.hasValue(R.styleable.PrimaryButton_android_paddingBottom)) {
            paddingBottom = typedArray.getDimensionPixelSize(
                R.styleable.PrimaryButton_android_paddingBottom,
                paddingBottom
            )
        }
        // Checked last, so it overrides every side: with padding 8dp and paddingStart 16dp, all
        // four sides end up 8dp.
        if (typedArray.hasValue(R.styleable.PrimaryButton_android_padding)) {
            val padding = typedArray.getDimensionPixelSize(R.styleable.PrimaryButton_android_padding, 0)
            paddingLeft = padding
            paddingRight = padding
            paddingTop = padding
            paddingBottom = padding
        }

        // The text view carries the severity background, so its padding sets the button's inner
        // space; the container's padding is zeroed so it adds no gap around it.
        textView.setPaddingRelative(paddingLeft, paddingTop, paddingRight, paddingBottom)
        this.setPaddingRelative(0, 0, 0, 0)

        typedArray.recycle()
    }

    private fun assignControls() {
        LayoutInflater.from(context).inflate(R.layout.primary_button, this, true)

        textView = findViewById(R.id.textView)
    }

    private fun getTextColour(severityType: SeverityType): Int {
        // Reads the inner text view's flag through the isEnabled override below.
        if (isEnabled) {
            val backgroundColor = ThemeColors.resolveColor(context, R.attr.background_color)
            val textColor = ThemeColors.resolveColor(context, getTextColorId(severityType))
            // Other severities pass their fill colour and the background colour to
            // ColorUtils.blend.
            return when(severityType){
                SeverityType.NORMAL -> backgroundColor
                else -> ColorUtils.blend(textColor, backgroundColor)
            }
        } else {
            // A disabled button uses background_color for every severity.
            return ThemeColors.resolveColor(context, R.attr.background_color)
        }
    }

    override fun getText(): CharSequence {
        return textView.text
    }

    override fun isEnabled(): Boolean {
        return textView.isEnabled
    }

    override fun setEnabled(enabled: Boolean) {
        textView.isEnabled = enabled
        // Recolours with the stored severity, since the colour depends on both the flag and the
        // severity.
        textView.setTextColor(getTextColour(currentSeverity))
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        // Clicks reach the listener only through the text view; the container keeps no listener of
        // its own.
        textView.setOnClickListener(listener)
    }

    override fun setSeverity(severityType: SeverityType) {
        currentSeverity = severityType
        // A drawable that fails to resolve leaves the previous background in place.
        _backgroundIds[severityType]?.let {
            ContextCompat.getDrawable(context, it)?.let { background ->
                textView.background = background
            }
        }

        textView.setTextColor(getTextColour(severityType))

    }

    override fun setText(value: CharSequence?) {
        // Null becomes an empty string, so getText never returns null.
        textView.text = value ?: ""
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    override fun getVisibility(): Int {
        return super.getVisibility()
    }
}
