/*
 * Builds a button from a ConstraintLayout that inflates primary_button and does its visible work
 * through a single TextView. Text, padding, enabled state and the click listener are all forwarded
 * to that view. Inflation runs before attributes are read, because every attribute lands on the
 * lateinit textView. The severity picks a background drawable from the companion map and a theme
 * colour for the text. currentSeverity is kept so that setEnabled can recompute the text colour
 * later.
 */
package com.syladex.fc.presentation.controls.buttons

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syladex.fc.R
import com.syladex.fc.presentation.enums.SeverityType
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.ColorUtils
import app.util2.*

/**
 * Button built from an inflated TextView whose background and text colour
 * follow a SeverityType.
 */
class PrimaryButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), GeneralButton {

    private lateinit var textView: TextView

    // Kept so that setEnabled can recompute the text colour for the current severity; it starts as
    // NORMAL and changes only through setSeverity.
    private var currentSeverity: SeverityType = SeverityType.NORMAL

    init {
        // Inflation comes first, because applyAttributes writes into textView.
        assignControls()
        applyAttributes(context, attrs, defStyleAttr)
        adjustControls()
        // Makes the container itself clickable and focusable, while setOnClickListener attaches
        // listeners to textView.
        setClickable(true)
        setFocusable(true)
    }

    private fun assignControls() {
        LayoutInflater.from(context).inflate(R.layout.primary_button, this, true)
        textView = findViewById(R.id.textView)
    }

    private fun adjustControls() {
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.PrimaryButton,
            defStyleAttr,
            0
        )

        // Without this attribute setSeverity is not called, so no severity background or text
        // colour is set at this point and currentSeverity stays NORMAL.
        if (typedArray.hasValue(R.styleable.PrimaryButton_severityType)) {
            val severityTypeInt = typedArray.getInt(
                R.styleable.PrimaryButton_severityType,
                SeverityType.NORMAL.id
            )
            setSeverity(SeverityType.fromIdOrNormal(severityTypeInt))
        }

        // Without android:text the label reads "default".
        textView.text = if (typedArray.hasValue(R.styleable.PrimaryButton_android_text)) {
            typedArray.getText(R.styleable.PrimaryButton_android_text)
        } else {
            "default"
        }

        if (typedArray.hasValue(R.styleable.PrimaryButton_android_enabled)) {
            // setEnabled recomputes the text colour from currentSeverity, so a severity read above
            // is respected.
            setEnabled(typedArray.getBoolean(R.styleable.PrimaryButton_android_enabled, true))
        }

        if (typedArray.hasValue(R.styleable.PrimaryButton_android_textSize)) {
            // getDimension keeps fractional pixels, and the value is applied as pixels so it is
            // not scaled a second time.
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                typedArray.getDimension(
                    R.styleable.PrimaryButton_android_textSize,
                    textView.textSize
                )
            )
        }

        if (typedArray.hasValue(R.styleable.PrimaryButton_android_textAlignment)) {
            textView.textAlignment = typedArray.getInt(
                R.styleable.PrimaryButton_android_textAlignment,
                textView.textAlignment
            )
        }

        if (typedArray.hasValue(R.styleable.PrimaryButton_android_textFontWeight)) {
            val weight = typedArray.getInt(
                R.styleable.PrimaryButton_android_textFontWeight,
                700
            )
            // From API 28 the weight is passed through exactly; below that only bold or normal
            // exists, with bold from 700, so a weight of 600 stays normal there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                textView.typeface = Typeface.create(textView.typeface, weight, false)
            } else {
                val style = if (weight >= 700) Typeface.BOLD else Typeface.NORMAL
                textView.setTypeface(textView.typeface, style)
            }
        }

        // Text paddings
        var tvStart = textView.paddingStart
        // Starts from the paddings of the inflated TextView, so sides without an attribute keep
        // them.
        var tvTop = textView.paddingTop
        var tvEnd = textView.paddingEnd
        var tvBottom = textView.paddingBottom

        if (typedArray.hasValue(R.styleable.PrimaryButton_android_paddingStart)) {
            tvStart = typedArray.getDimensionPixelSize(
                R.styleable.PrimaryButton_android_paddingStart,
                tvStart
            )
        }
        if (typedArray.hasValue(R.styleable.PrimaryButton_android_paddingTop)) {
            tvTop = typedArray.getDimensionPixelSize(
                R.styleable.PrimaryButton_android_paddingTop,
                tvTop
            )
        }
        if (typedArray.hasValue(R.styleable.PrimaryButton_android_paddingEnd)) {
            tvEnd = typedArray.getDimensionPixelSize(
                R.styleable.PrimaryButton_android_paddingEnd,
                tvEnd
            )
        }
        if (typedArray.hasValue(R.styleable.PrimaryButton_android_paddingBottom)) {
            tvBottom = typedArray.getDimensionPixelSize(
                R.styleable.PrimaryButton_android_paddingBottom,
                tvBottom
            )
        }
        // android:padding is checked last, so it overrides all four side attributes; for example,
        // padding 4dp with paddingTop 12dp gives 4dp on every side.
        if (typedArray.hasValue(R.styleable.PrimaryButton_android_padding)) {
            tvStart = typedArray.getDimensionPixelSize(R.styleable.PrimaryButton_android_padding, 0)
            tvTop = typedArray.getDimensionPixelSize(R.styleable.PrimaryButton_android_padding, 0)
            tvEnd = typedArray.getDimensionPixelSize(R.styleable.PrimaryButton_android_padding, 0)
            tvBottom = typedArray.getDimensionPixelSize(R.styleable.PrimaryButton_android_padding, 0)
        }

        textView.setPaddingRelative(tvStart, tvTop, tvEnd, tvBottom)
        // The View constructor also applies the padding attributes to this ConstraintLayout;
        // zeroing its own padding keeps them from counting twice, once around the TextView and
        // once inside it.
        setPaddingRelative(0, 0, 0, 0)
        typedArray.recycle()
    }

    override fun getText(): CharSequence? = textView.text

    // A null value becomes the empty string.
    override fun setText(value: CharSequence?) {
        textView.text = value ?: ""
    }

    // Both pass straight to the container, so hiding the button hides the text view with it.
    override fun getVisibility(): Int = super.getVisibility()

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    // The enabled state is read from textView, not from the container, and getTextColour relies on
    // this.
    override fun isEnabled(): Boolean = textView.isEnabled

    override fun setEnabled(enabled: Boolean) {
        textView.isEnabled = enabled
        textView.setTextColor(getTextColour(currentSeverity))
    }

    // The listener is attached to textView, so it fires on taps that textView receives; the
    // container's own listener stays unset.
    override fun setOnClickListener(listener: View.OnClickListener?) {
        textView.setOnClickListener(listener)
    }

    override fun setSeverity(severityType: SeverityType) {
        currentSeverity = severityType
        // A severity missing from the map, or a drawable that fails to load, leaves the background
        // unchanged, but the text colour is still updated.
        _backgroundIds[severityType]?.let { backgroundId ->
            AppCompatResources.getDrawable(context, backgroundId)?.let { background ->
                textView.background = background
            }
        }

        textView.setTextColor(getTextColour(severityType))
    }

    // Disabled buttons use the theme background colour whatever the severity. Enabled NORMAL also
    // uses the background colour, while other severities take their fill colour composited over
    // the background. A translucent fill therefore gives an opaque blend: 0x80FF0000 over opaque
    // white comes out at about 0xFFFF7F7F.
    private fun getTextColour(severityType: SeverityType): Int {
        if (isEnabled()) {
            val backgroundColor = context.getThemeColor(R.attr.background_color)
            val textColor = context.getThemeColor(getTextColorId(severityType))
            return when (severityType) {
                SeverityType.NORMAL -> {
                    backgroundColor
                }

                else -> {
                    ColorUtils.compositeColors(textColor, backgroundColor)
                }
            }
        } else {
            return context.getThemeColor(R.attr.background_color)
        }
    }

    companion object {
        /**
         * Holds one background drawable per severity, which setSeverity looks up.
         */
        private val _backgroundIds = mapOf(
            SeverityType.NORMAL to R.drawable.primary_button_background,
            SeverityType.SUCCESS to R.drawable.primary_success_button_background,
            SeverityType.WARNING to R.drawable.primary_warning_button_background,
            SeverityType.ERROR to R.drawable.primary_error_button_background,
            SeverityType.PURCHASE to R.drawable.primary_purchase_button_background
        )

        /**
         * A when expression without else must be exhaustive, so a new SeverityType value stops
         * this from compiling until it is given a colour attribute.
         */
        private fun getTextColorId(severityType: SeverityType): Int {
            return when (severityType) {
                SeverityType.NORMAL -> R.attr.background_color
                SeverityType.SUCCESS -> R.attr.fill_success
                SeverityType.WARNING -> R.attr.fill_warning
                SeverityType.ERROR -> R.attr.fill_error
                SeverityType.PURCHASE -> R.attr.fill_purchase
            }
        }
    }
}
