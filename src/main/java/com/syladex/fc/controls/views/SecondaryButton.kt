/*
 * A compound button that inflates a layout holding one TextView and forwards text, enabled state,
 * click listener and severity styling to that inner view, so the outer ConstraintLayout acts only
 * as a container. Construction inflates first, then copies the XML attributes onto the TextView,
 * then makes the container clickable and focusable. A severity selects both a background drawable
 * and a theme text-colour attribute. The enabled state decides whether that severity colour or the
 * background colour attribute is shown, so both setters recompute the text colour.
 */
package com.syladex.fc.controls.views

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.syladex.fc.R
import com.syladex.fc.presentation.enums.SeverityType

class SecondaryButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), GeneralButton {
    /**
     * Assigned by assignControls inside init; because it is lateinit, any read before inflation
     * throws.
     */
    private lateinit var textView: TextView

    /**
     * Starts as NORMAL so setEnabled has a severity to colour with even when neither the
     * severityType attribute nor setSeverity has supplied one.
     */
    private var currentSeverity: SeverityType = SeverityType.NORMAL

    companion object {
        /**
         * Drawable resource per severity; setSeverity leaves the current background untouched for
         * any severity missing from this map.
         */
        private val _backgroundIds =
            mapOf(
                Pair(SeverityType.NORMAL, R.drawable.secondary_button_background),
                Pair(SeverityType.SUCCESS, R.drawable.secondary_success_button_background),
                Pair(SeverityType.WARNING, R.drawable.secondary_warning_button_background),
                Pair(SeverityType.ERROR, R.drawable.secondary_error_button_background),
            )

        /**
         * Yields a theme attribute, not a colour, so the real colour depends on the context's
         * theme when getTextColour resolves it. The when has no else branch, so every SeverityType
         * must be listed here for it to compile.
         */
        private val SeverityType.textColorId
            get() =
                when (this) {
                    SeverityType.NORMAL -> R.attr.text_brand_strong
                    SeverityType.SUCCESS -> R.attr.text_success_strong
                    SeverityType.WARNING -> R.attr.text_warning_strong
                    SeverityType.ERROR -> R.attr.text_error_strong
                }
    }

    override var text: CharSequence?
        get() = textView.text
        set(value) {
            // A null value is stored as an empty string.
            textView.text = value ?: ""
        }

    override fun isEnabled(): Boolean = textView.isEnabled

    /**
     * The inner view's flag must change before the colour is computed, because getTextColour reads
     * isEnabled, which delegates to that view; disabling under WARNING, for example, switches from
     * text_warning_strong to background_color.
     */
    override fun setEnabled(enabled: Boolean) {
        textView.isEnabled = enabled
        textView.setTextColor(getTextColour(currentSeverity))
    }

    /**
     * Inflation must run first because applyAttributes writes to textView.
     */
    init {
        assignControls()
        applyAttributes(context, attrs, defStyleAttr)
        adjustControls()

        this.isClickable = true
        this.isFocusable = true
    }

    /**
     * The listener goes to the inner TextView, so taps that view consumes reach it rather than the
     * container.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        textView.setOnClickListener(listener)
    }

    override fun setSeverity(severityType: SeverityType) {
        currentSeverity = severityType
        // If the severity is unmapped or the drawable lookup returns null, the previous background
        // stays; the text colour below is still updated.
        _backgroundIds[severityType]?.also {
            ContextCompat.getDrawable(context, it)?.also {
                textView.background = it
            }
        }
        textView.setTextColor(getTextColour(severityType))
    }

    private fun adjustControls() {
    }

    private fun applyAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) {
        // Reads the custom styleable with defStyleAttr and no default style resource; the array is
        // recycled at the end of this method.
        val a =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.SecondaryButton,
                defStyleAttr,
                0,
            )

        // Severity is applied before the enabled attribute, so that later setEnabled call colours
        // the text with the XML severity.
        if (a.hasValue(R.styleable.SecondaryButton_severityType)) {
            val severityTypeIndex =
                a.getInt(
                    R.styleable.SecondaryButton_severityType,
                    SeverityType.NORMAL.id,
                )

            val severity = SeverityType.fromIdOrNormal(severityTypeIndex)
            setSeverity(severity)
        }

        // Without android:text the label becomes the literal "default".
        textView.text =
            if (a.hasValue(R.styleable.SecondaryButton_android_text)) {
                a.getText(R.styleable.SecondaryButton_android_text)
            } else {
                "default"
            }

        if (a.hasValue(R.styleable.SecondaryButton_android_enabled)) {
            this.isEnabled = a.getBoolean(R.styleable.SecondaryButton_android_enabled, true)
        }

        // getDimension returns pixels already scaled from sp or dp, so the size is set in px to
        // avoid scaling twice.
        if (a.hasValue(R.styleable.SecondaryButton_android_textSize)) {
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                a.getDimension(
                    R.styleable.SecondaryButton_android_textSize,
                    textView.textSize,
                ),
            )
        }

        if (a.hasValue(R.styleable.SecondaryButton_android_textAlignment)) {
            textView.textAlignment =
                a.getInt(
                    R.styleable.SecondaryButton_android_textAlignment,
                    textView.textAlignment,
                )
        }

        if (a.hasValue(R.styleable.SecondaryButton_android_textFontWeight)) {
            val fontWeight = a.getInt(R.styleable.SecondaryButton_android_textFontWeight, 700)
            // From API 28 the numeric weight is applied as given; on earlier versions only 700 and
            // above turns bold, so 600 renders normal.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                textView.typeface = Typeface.create(textView.typeface, fontWeight, false)
            } else {
                val style = if (fontWeight >= 700) Typeface.BOLD else Typeface.NORMAL
                textView.setTypeface(textView.typeface, style)
            }
        }

        // Each side starts from the padding the inflated layout gave the TextView and is replaced
        // only when that side is set in XML.
        var paddingStart = textView.paddingStart
        var paddingTop = textView.paddingTop
        var paddingEnd = textView.paddingEnd
        var paddingBottom = textView.paddingBottom

        if (a.hasValue(R.styleable.SecondaryButton_android_paddingStart)) {
            paddingStart =
                a.getDimensionPixelSize(
                    R.styleable.SecondaryButton_android_paddingStart,
                    paddingStart,
                )
        }
        if (a.hasValue(R.styleable.SecondaryButton_android_paddingTop)) {
            paddingTop =
                a.getDimensionPixelSize(
                    R.styleable.SecondaryButton_android_paddingTop,
                    paddingTop,
                )
        }
        if (a.hasValue(R.styleable.SecondaryButton_android_paddingEnd)) {
            paddingEnd =
                a.getDimensionPixelSize(
                    R.styleable.SecondaryButton_android_paddingEnd,
                    paddingEnd,
                )
        }
        if (a.hasValue(R.styleable.SecondaryButton_android_paddingBottom)) {
            paddingBottom =
                a.getDimensionPixelSize(
                    R.styleable.SecondaryButton_android_paddingBottom,
                    paddingBottom,
                )
        }

        // android:padding overrides every side, even one set separately: padding 8dp with
        // paddingStart 16dp gives 8dp on all four sides.
        if (a.hasValue(R.styleable.SecondaryButton_android_padding)) {
            paddingStart = a.getDimensionPixelSize(R.styleable.SecondaryButton_android_padding, 0)
            paddingTop = a.getDimensionPixelSize(R.styleable.SecondaryButton_android_padding, 0)
            paddingEnd = a.getDimensionPixelSize(R.styleable.SecondaryButton_android_padding, 0)
            paddingBottom = a.getDimensionPixelSize(R.styleable.SecondaryButton_android_padding, 0)
        }

        textView.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
        // The container also receives the XML padding attributes as its own View padding, so
        // zeroing it keeps the inset only on the inner TextView.
        this.setPaddingRelative(0, 0, 0, 0)

        a.recycle()
    }

    private fun assignControls() {
        LayoutInflater.from(context).inflate(R.layout.secondary_button, this, true)
        textView = findViewById<TextView>(R.id.textView)
    }

    @ColorInt
    private fun getTextColour(severityType: SeverityType): Int {
        // A disabled button uses the background_color attribute in place of the severity's text
        // attribute; ThemeColorResolver turns the chosen attribute into a colour int.
        val colorResId =
            if (this.isEnabled) {
                severityType.textColorId
            } else {
                R.attr.background_color
            }
        return ThemeColorResolver.resolveColor(context, colorResId)
    }
}
