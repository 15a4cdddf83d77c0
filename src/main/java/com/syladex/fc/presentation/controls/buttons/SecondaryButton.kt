/*
 * Builds a compound button from a ConstraintLayout that inflates secondary_button and passes text,
 * enabled state, clicks and severity styling on to the inner TextView. Construction inflates first
 * and then reads the SecondaryButton styleable attributes, which may call setSeverity and
 * setEnabled, so textView must already be bound. setSeverity stores the severity in
 * currentSeverity, takes the background drawable from backgroundIds and takes the text colour from
 * a theme attribute. setEnabled later reuses currentSeverity to recolour the text. The padding
 * attributes end up on the inner TextView, and the container's own padding is zeroed.
 */
package com.syladex.fc.presentation.controls.buttons

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.resources.DrawableHelper
import app.util2.getThemeColor
import com.syladex.fc.R
import com.syladex.fc.presentation.enums.SeverityType

class SecondaryButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), GeneralButton {

    /**
     * Bound in assignControls, and every other member reads it, so nothing may touch it before
     * assignControls runs.
     */
    private lateinit var textView: TextView

    /**
     * Stays null until setSeverity runs, and setEnabled then falls back to text_neutral_strong.
     */
    private var currentSeverity: SeverityType? = null

    init {
        // Must come first, because applyAttributes writes to textView and calls setSeverity, and
        // both would throw on the unset lateinit.
        assignControls()
        applyAttributes(context, attrs, defStyleAttr)
        adjustControls()
        isClickable = true
        isFocusable = true
    }

    private fun assignControls() {
        LayoutInflater.from(context).inflate(R.layout.secondary_button, this, true)

        textView = findViewById(R.id.textView)
    }

    private fun adjustControls() {

    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.SecondaryButton, defStyleAttr, 0)

        // Severity is applied before android:enabled is read. A button disabled in XML is
        // therefore coloured as enabled first and then recoloured by setEnabled from the stored
        // severity.
        if (ta.hasValue(R.styleable.SecondaryButton_severityType)) {
            val severityId = ta.getInt(R.styleable.SecondaryButton_severityType, SeverityType.NORMAL.id)
            val severityType = SeverityType.fromIdOrNormal(severityId)
            setSeverity(severityType)
        }

        // Without android:text the label shows the literal default.
        textView.text = if (ta.hasValue(R.styleable.SecondaryButton_android_text)) {
            ta.getText(R.styleable.SecondaryButton_android_text)
        } else {
            "default"
        }

        if (ta.hasValue(R.styleable.SecondaryButton_android_enabled)) {
            isEnabled = ta.getBoolean(R.styleable.SecondaryButton_android_enabled, true)
        }

        // getDimension already returns pixels, so the size is set as COMPLEX_UNIT_PX. For example,
        // 16sp at a scaled density of 2 gives 32, which set as SP would grow to 64 px.
        if (ta.hasValue(R.styleable.SecondaryButton_android_textSize)) {
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ta.getDimension(R.styleable.SecondaryButton_android_textSize, textView.textSize)
            )
        }
        if (ta.hasValue(R.styleable.SecondaryButton_android_textAlignment)) {
            textView.textAlignment = ta.getInt(R.styleable.SecondaryButton_android_textAlignment, textView.textAlignment)
        }
        if (ta.hasValue(R.styleable.SecondaryButton_android_textFontWeight)) {
            val weight = ta.getInt(R.styleable.SecondaryButton_android_textFontWeight, 700)
            // From API 28 the numeric weight is used as given. Older versions only get bold at 700
            // or more, so 600 stays normal and 700 becomes bold.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                textView.typeface = Typeface.create(textView.typeface, weight, false)
            } else {
                // простой аналог по стилю
                val style = if (weight >= 700) Typeface.BOLD else Typeface.NORMAL
                textView.setTypeface(textView.typeface, style)
            }
        }

        // Starts from the padding the inflated layout gave the TextView, so any side not set in
        // XML keeps that value.
        var paddingStart = textView.paddingStart
        var paddingTop = textView.paddingTop
        var paddingEnd = textView.paddingEnd
        var paddingBottom = textView.paddingBottom

        if (ta.hasValue(R.styleable.SecondaryButton_android_paddingStart)) {
            paddingStart = ta.getDimensionPixelSize(
                R.styleable.SecondaryButton_android_paddingStart,
                paddingStart
            )
        }
        if (ta.hasValue(R.styleable.SecondaryButton_android_paddingTop)) {
            paddingTop = ta.getDimensionPixelSize(
                R.styleable.SecondaryButton_android_paddingTop,
                paddingTop
            )
        }
        if (ta.hasValue(R.styleable.SecondaryButton_android_paddingEnd)) {
            paddingEnd = ta.getDimensionPixelSize(
                R.styleable.SecondaryButton_android_paddingEnd,
                paddingEnd
            )
        }
        if (ta.hasValue(R.styleable.SecondaryButton_android_paddingBottom)) {
            paddingBottom = ta.getDimensionPixelSize(
                R.styleable.SecondaryButton_android_paddingBottom,
                paddingBottom
            )
        }
        // Read after the per-side values and overrides all four, so padding=8dp with
        // paddingStart=16dp gives 8dp on every side.
        if (ta.hasValue(R.styleable.SecondaryButton_android_padding)) {
            paddingStart = ta.getDimensionPixelSize(R.styleable.SecondaryButton_android_padding, 0)
            paddingTop = ta.getDimensionPixelSize(R.styleable.SecondaryButton_android_padding, 0)
            paddingEnd = ta.getDimensionPixelSize(R.styleable.SecondaryButton_android_padding, 0)
            paddingBottom =
                ta.getDimensionPixelSize(R.styleable.SecondaryButton_android_padding, 0)
        }
        textView.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)

        // The View constructor has already applied the padding attributes to this container.
        // Zeroing them stops the same space from being added again outside the TextView.
        setPaddingRelative(0, 0, 0, 0)

        // Comes after the last read of ta, because the array must not be read once recycled.
        ta.recycle()
    }

    override fun getText(): CharSequence? = textView.text

    override fun setText(value: CharSequence?) {
            // A null value is stored as an empty string.
            textView.text = value ?: ""
        }

    /**
     * The enabled state lives on the inner TextView, not on this container, and getTextColour
     * reads it through here.
     */
    override fun isEnabled(): Boolean {
        return textView.isEnabled
    }

    override fun setEnabled(enabled: Boolean) {
        // Only the TextView's state changes. The text is recoloured from currentSeverity, or with
        // text_neutral_strong if no severity was ever set.
        textView.isEnabled = enabled
        textView.setTextColor(
            currentSeverity?.let { getTextColour(it) } ?: context.getThemeColor(R.attr.text_neutral_strong)
        )
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        // Clicks are taken by the TextView, so onClick receives the TextView rather than this
        // button.
        textView.setOnClickListener(listener)
    }

    override fun setSeverity(severityType: SeverityType) {
        currentSeverity = severityType
        // A severity missing from backgroundIds, or a null drawable, leaves the current background
        // unchanged.
        backgroundIds[severityType]?.let { bg ->
            DrawableHelper.getDrawable(context, bg)?.let {
                textView.background = it
            }
        }

        textView.setTextColor(getTextColour(severityType))
    }

    private fun getTextColour(severityType: SeverityType): Int {
        // A disabled button uses background_color for its text, and isEnabled here is the
        // TextView's state.
        val toColourId = if (isEnabled) {
            severityType.getTextColorId()
        } else {
            R.attr.background_color
        }

        return context.getThemeColor(toColourId)
    }

    /**
     * The when has no else branch, so a new SeverityType value will not compile until it gets a
     * branch here. backgroundIds also needs a matching entry, because lookups there just return
     * null.
     */
    private fun SeverityType.getTextColorId(): Int = when (this) {
        SeverityType.NORMAL -> R.attr.text_brand_strong
        SeverityType.SUCCESS -> R.attr.text_success_strong
        SeverityType.WARNING -> R.attr.text_warning_strong
        SeverityType.ERROR -> R.attr.text_error_strong
        SeverityType.PURCHASE -> R.attr.text_purchase_strong
    }

    companion object {
        /**
         * Shared by all instances and maps each severity to the drawable that setSeverity applies.
         */
        private val backgroundIds = mapOf<SeverityType, Int>(
            SeverityType.NORMAL to R.drawable.secondary_button_background,
            SeverityType.SUCCESS to R.drawable.secondary_success_button_background,
            SeverityType.WARNING to R.drawable.secondary_warning_button_background,
            SeverityType.ERROR to R.drawable.secondary_error_button_background,
            SeverityType.PURCHASE to R.drawable.secondary_purchase_button_background
        )
    }
}
