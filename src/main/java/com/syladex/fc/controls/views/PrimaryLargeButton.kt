/*
 * The larger variant of the primary button: a ConstraintLayout that inflates the
 * primary_large_button layout and forwards text, enabled state, clicks and styling to its one
 * TextView. It reads the PrimaryLargeButton attribute set but shares the severity drawables and
 * colour rules of PrimaryButton. Attributes are read once, during construction, after inflation;
 * later calls to setSeverity and setEnabled recolour the text from the stored severity and the
 * inner view's enabled flag.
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

class PrimaryLargeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), GeneralButton {

    companion object {
        /**
         * Gives the theme attribute of the fill colour for a severity; for NORMAL the result goes
         * unused, because getTextColour returns the background colour directly.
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
         * The same four drawables PrimaryButton uses; the exhaustive when above shows the enum has
         * only these values, so lookups never miss.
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
     * Remembered so setEnabled can recolour without being passed a severity; stays NORMAL when no
     * severityType attribute is given.
     */
    private var currentSeverity: SeverityType = SeverityType.NORMAL

    init {
        // Must run before applyAttributes, because textView is lateinit and the attribute steps
        // write to it.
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
            R.styleable.PrimaryLargeButton,
            defStyleAttr,
            0
        )

        if (typedArray.hasValue(R.styleable.PrimaryLargeButton_severityType)) {
            val severityId = typedArray.getInt(R.styleable.PrimaryLargeButton_severityType,  SeverityType.NORMAL.id)
            val severity  = SeverityType.fromIdOrNormal(severityId )
            setSeverity(severity)
        }

        // A button declared without android:text shows "default".
        textView.text = if (typedArray.hasValue(R.styleable.PrimaryLargeButton_android_text))
            typedArray.getText(R.styleable.PrimaryLargeButton_android_text)
        else
            "default"

        // setEnabled recomputes the text colour from the current severity, so it runs after
        // setSeverity.
        if (typedArray.hasValue(R.styleable.PrimaryLargeButton_android_enabled)) {
            isEnabled = typedArray.getBoolean(R.styleable.PrimaryLargeButton_android_enabled, true)
        }

        if (typedArray.hasValue(R.styleable.PrimaryLargeButton_android_textSize)) {
            // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
            // second time.
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                typedArray.getDimension(R.styleable.PrimaryLargeButton_android_textSize, textView.textSize)
            )
        }

        if (typedArray.hasValue(R.styleable.PrimaryLargeButton_android_textAlignment)) {
            textView.textAlignment = typedArray.getInt(
                R.styleable.PrimaryLargeButton_android_textAlignment,
                textView.textAlignment
            )
        }

        if (typedArray.hasValue(R.styleable.PrimaryLargeButton_android_textFontWeight)) {
            val fontWeight = typedArray.getInt(R.styleable.PrimaryLargeButton_android_textFontWeight, 700)
            // Below API 28 only bold or normal is possible: a weight of 700 or more gives bold,
            // anything lower, such as 500, gives normal.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                textView.typeface = Typeface.create(textView.typeface, fontWeight, false)
            } else {
                textView.setTypeface(textView.typeface, if (fontWeight >= 700) Typeface.BOLD else Typeface.NORMAL)
            }
        }

        // Starting values are the text view's layout padding, so only sides set in XML change.
        var paddingLeft = textView.paddingStart
        var paddingTop = textView.paddingTop
        var paddingRight = textView.paddingEnd
        var paddingBottom = textView.paddingBottom

        if (typedArray.hasValue(R.styleable.PrimaryLargeButton_android_paddingStart)) {
            paddingLeft = typedArray.getDimensionPixelSize(
                R.styleable.PrimaryLargeButton_android_paddingStart,
                paddingLeft
            )
        }
        if (typedArray.hasValue(R.styleable.PrimaryLargeButton_android_paddingTop)) {
            paddingTop = typedArray.getDimensionPixelSize(
                R.styleable.PrimaryLargeButton_android_paddingTop,
                paddingTop
            )
        }
        if (typedArray.hasValue(R.styleable.PrimaryLargeButton_android_paddingEnd)) {
            paddingRight = typedArray.getDimensionPixelSize(
                R.styleable.PrimaryLargeButton_android_paddingEnd,
                paddingRight
            )
        }
        if (typedArray.hasValue(R.styleable.PrimaryLargeButton_android_paddingBottom)) {
            paddingBottom = typedArray.getDimensionPixelSize(
                R.styleable.PrimaryLargeButton_android_paddingBottom,
                paddingBottom
            )
        }
        // Applied after the individual sides, so it wins: padding 4dp with paddingEnd 12dp leaves
        // every side at 4dp.
        if (typedArray.hasValue(R.styleable.PrimaryLargeButton_android_padding)) {
            val padding = typedArray.getDimensionPixelSize(R.styleable.PrimaryLargeButton_android_padding, 0)
            paddingLeft = padding
            paddingRight = padding
            paddingTop = padding
            paddingBottom = padding
        }

        // Padding lives only on the inner text view, which carries the severity background; the
        // container's padding is cleared.
        textView.setPaddingRelative(paddingLeft, paddingTop, paddingRight, paddingBottom)
        this.setPaddingRelative(0, 0, 0, 0)

        typedArray.recycle()
    }

    private fun assignControls() {
        LayoutInflater.from(context).inflate(R.layout.primary_large_button, this, true)

        textView = findViewById(R.id.textView)
    }

    private fun getTextColour(severityType: SeverityType): Int {
        // isEnabled here is the override that reads the text view's flag.
        if (isEnabled) {
            val backgroundColor = ThemeColors.resolveColor(context, R.attr.background_color)
            val textColor = ThemeColors.resolveColor(context, getTextColorId(severityType))
            // NORMAL text uses the background colour; other severities blend their fill colour
            // with it through ColorUtils.blend.
            return when(severityType){
                SeverityType.NORMAL -> backgroundColor
                else -> ColorUtils.blend(textColor, backgroundColor)
            }
        } else {
            // Disabled text is background_color whatever the severity.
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
        // Uses currentSeverity, so the colour reflects the last severity set.
        textView.setTextColor(getTextColour(currentSeverity))
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        // The listener is attached to the inner text view, not to this container.
        textView.setOnClickListener(listener)
    }

    override fun setSeverity(severityType: SeverityType) {
        currentSeverity = severityType
        // If the drawable resolves to null the old background stays.
        _backgroundIds[severityType]?.let {
            ContextCompat.getDrawable(context, it)?.let { background ->
                textView.background = background
            }
        }

        textView.setTextColor(getTextColour(severityType))

    }

    override fun setText(value: CharSequence?) {
        // Null is stored as an empty string, keeping getText non-null.
        textView.text = value ?: ""
    }
}
