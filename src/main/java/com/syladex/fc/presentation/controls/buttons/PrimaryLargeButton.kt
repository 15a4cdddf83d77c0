/*
 * Builds a large button by inflating a layout into this ConstraintLayout and putting the text,
 * padding, background and colours on the inner TextView rather than on the outer view. The
 * constructor inflates the layout, reads the XML attributes, then makes the view clickable and
 * focusable. A SeverityType chooses the background drawable, the text colour and the wave
 * animation colours. The enabled state is stored on the TextView, so the text colour is recomputed
 * whenever the severity or the enabled state changes. When waveAnimation is set, an animator is
 * created on first attach, started on attach and stopped on detach.
 */
package com.syladex.fc.presentation.controls.buttons

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout

import app.util2.getThemeColor

import com.syladex.fc.R
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.utils.WaveBackgroundAnimator

import androidx.appcompat.content.res.AppCompatResources

import androidx.core.graphics.ColorUtils

class PrimaryLargeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), GeneralButton {

    /**
     * The animator is built only when first used, so it picks up the severity that is current at
     * that moment; a later setSeverity does not change its colours.
     */
    private val waveAnimator: WaveBackgroundAnimator by lazy {
        createWaveAnimator(this)
    }

    private lateinit var textView: TextView
    private var waveAnimation: Boolean = false
    private var severityType: SeverityType = SeverityType.NORMAL

    /**
     * assignControls must run first because applyAttributes writes to textView, which is lateinit
     * until the layout has been inflated.
     */
    init {
        assignControls()
        applyAttributes(context, attrs, defStyleAttr)
        adjustControls()
        isClickable = true
        isFocusable = true
    }

    private fun adjustControls() {
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val styledAttributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.PrimaryLargeButton,
            defStyleAttr,
            0
        )
        with(styledAttributes) {

            // Each attribute overrides the current value only when the XML actually sets it;
            // otherwise the field defaults above stay in place.
            if (hasValue(R.styleable.PrimaryLargeButton_waveAnimation)) {
                waveAnimation = getBoolean(R.styleable.PrimaryLargeButton_waveAnimation, waveAnimation)
            }

            if (hasValue(R.styleable.PrimaryLargeButton_severityType)) {
                val id = getInt(R.styleable.PrimaryLargeButton_severityType, SeverityType.NORMAL.id)
                // Severity is applied before android:enabled. If enabled is set here, setEnabled
                // then recomputes the text colour from this severity.
                setSeverity(SeverityType.fromIdOrNormal(id))
            }

            // Without android:text the button shows the literal "default".
            textView.text = if (hasValue(R.styleable.PrimaryLargeButton_android_text)) {
                getText(R.styleable.PrimaryLargeButton_android_text)
            } else {
                "default"
            }

            if (hasValue(R.styleable.PrimaryLargeButton_android_enabled)) {
                isEnabled = getBoolean(R.styleable.PrimaryLargeButton_android_enabled, true)
            }

            if (hasValue(R.styleable.PrimaryLargeButton_android_textSize)) {
                // getDimension returns pixels, so the size is set in PX to avoid scaling it a
                // second time.
                val textSize = getDimension(
                    R.styleable.PrimaryLargeButton_android_textSize,
                    textView.textSize
                )
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }

            if (hasValue(R.styleable.PrimaryLargeButton_android_textAlignment)) {
                val alignment = getInt(
                    R.styleable.PrimaryLargeButton_android_textAlignment,
                    textView.textAlignment
                )
                textView.textAlignment = alignment
            }

            // From API 28 the exact weight is applied. Older versions only have normal or bold,
            // split at 700: for example, 600 gives NORMAL and 700 gives BOLD.
            if (hasValue(R.styleable.PrimaryLargeButton_android_textFontWeight)) {
                val fontWeight = getInt(R.styleable.PrimaryLargeButton_android_textFontWeight, 700)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    textView.typeface = Typeface.create(textView.typeface, fontWeight, false)
                } else {
                    val boldStyle = if (fontWeight < 700) Typeface.NORMAL else Typeface.BOLD
                    textView.setTypeface(textView.typeface, boldStyle)
                }
            }

            // Padding starts from the TextView's inflated padding. Each side attribute can replace
            // it, and android:padding replaces all four sides. For example, paddingStart=8dp with
            // padding=16dp gives 16dp on every side.
            var paddingStart = textView.paddingStart
            var paddingTop = textView.paddingTop
            var paddingEnd = textView.paddingEnd
            var paddingBottom = textView.paddingBottom

            if (hasValue(R.styleable.PrimaryLargeButton_android_paddingStart)) {
                paddingStart = getDimensionPixelSize(
                    R.styleable.PrimaryLargeButton_android_paddingStart,
                    paddingStart
                )
            }

            if (hasValue(R.styleable.PrimaryLargeButton_android_paddingTop)) {
                paddingTop = getDimensionPixelSize(
                    R.styleable.PrimaryLargeButton_android_paddingTop,
                    paddingTop
                )
            }

            if (hasValue(R.styleable.PrimaryLargeButton_android_paddingEnd)) {
                paddingEnd = getDimensionPixelSize(
                    R.styleable.PrimaryLargeButton_android_paddingEnd,
                    paddingEnd
                )
            }

            if (hasValue(R.styleable.PrimaryLargeButton_android_paddingBottom)) {
                paddingBottom = getDimensionPixelSize(
                    R.styleable.PrimaryLargeButton_android_paddingBottom,
                    paddingBottom
                )
            }

            if (hasValue(R.styleable.PrimaryLargeButton_android_padding)) {
                paddingStart = getDimensionPixelSize(R.styleable.PrimaryLargeButton_android_padding, 0)
                paddingTop = getDimensionPixelSize(R.styleable.PrimaryLargeButton_android_padding, 0)
                paddingEnd = getDimensionPixelSize(R.styleable.PrimaryLargeButton_android_padding, 0)
                paddingBottom = getDimensionPixelSize(R.styleable.PrimaryLargeButton_android_padding, 0)
            }

            textView.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
            // Padding read from this view's attributes is moved onto the TextView, so the outer
            // layout's own padding is cleared to avoid applying it twice.
            this@PrimaryLargeButton.setPaddingRelative(0, 0, 0, 0)
        }

        styledAttributes.recycle()
    }

    private fun assignControls() {
        val baseLayout = R.layout.primary_large_button

        LayoutInflater.from(context).inflate(baseLayout, this, true)

        textView = findViewById(R.id.textView)
    }

    /**
     * Disabled always gives background_color. Enabled NORMAL gives background_color, and other
     * severities combine their fill colour with background_color through ColorUtils.compositeColors.
     */
    @get:ColorInt
    @get:JvmName("getTextColour")
    private val SeverityType.textColour: Int
        get() {
            // isEnabled reads the TextView's state, so setEnabled must update the TextView before
            // this getter is evaluated.
            if (isEnabled) {
                val backgroundColor = context.getThemeColor(R.attr.background_color)
                val textColorId = getTextColorId(this)
                // For example, with WARNING the colour of the fill_warning theme attribute is
                // composited over background_color, so a translucent fill is blended with the
                // background.
                val textColor = context.getThemeColor(textColorId)

                return when (this) {
                    SeverityType.NORMAL -> backgroundColor
                    else -> ColorUtils.compositeColors(textColor, backgroundColor)
                }
            }

            return context.getThemeColor(R.attr.background_color)
        }

    /**
     * Returns null for a severity that has no entry in _backgroundIds, and setSeverity then keeps
     * the existing background.
     */
    private fun getButtonBackground(severityType: SeverityType): Drawable? {
        val drawableId = _backgroundIds[severityType]
        return if (drawableId != null) {
            AppCompatResources.getDrawable(context, drawableId)
        } else {
            null
        }
    }

    override fun getText(): CharSequence = textView.text

    /**
     * Enabled state is taken from the inner TextView and not from this layout.
     */
    override fun isEnabled(): Boolean = textView.isEnabled

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (waveAnimation) {
            waveAnimator.start()
        }
    }

    /**
     * The animator is stopped before super so it stops before the detach is passed on to the
     * parent class.
     */
    override fun onDetachedFromWindow() {
        if (waveAnimation) {
            waveAnimator.stop()
        }
        super.onDetachedFromWindow()
    }

    /**
     * The text colour is recomputed from the current severity and the new state.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // This has to run before the next line, because textColour checks isEnabled, which reads
        // the TextView.
        textView.isEnabled = enabled
        textView.setTextColor(severityType.textColour)
    }

    /**
     * Click listeners are attached to the inner TextView, so clicks are handled there and not on
     * the outer layout.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        textView.setOnClickListener(l)
    }

    override fun setSeverity(severityType: SeverityType) {
        this.severityType = severityType

        // The field is assigned first so that a later setEnabled recomputes the colour for this
        // severity.
        getButtonBackground(severityType)?.let {
            textView.background = it
        }

        textView.setTextColor(severityType.textColour)
    }

    override fun setText(value: CharSequence?) {
        textView.text = value ?: ""
    }

    /**
     * The ids passed are theme attribute ids resolved from the severity, and the animator draws on
     * the TextView with the large corner radius.
     */
    private fun createWaveAnimator(button: PrimaryLargeButton): WaveBackgroundAnimator {
        return WaveBackgroundAnimator(
            button.resources.getDimension(R.dimen.button_big_corner_radius),
            button.severityType.backgroundColorId,
            button.severityType.waveColorId,
            1500L,
            3000L
        ).also { it.attach(button.textView) }
    }

    companion object {
        /**
         * Maps each severity to its background drawable, which getButtonBackground looks up.
         */
        private val _backgroundIds = mapOf(
            SeverityType.NORMAL to R.drawable.primary_large_button_background,
            SeverityType.SUCCESS to R.drawable.primary_large_success_button_background,
            SeverityType.WARNING to R.drawable.primary_large_warning_button_background,
            SeverityType.ERROR to R.drawable.primary_large_error_button_background,
            SeverityType.PURCHASE to R.drawable.primary_large_purchase_button_background
        )

        @AttrRes
        private fun getTextColorId(severity: SeverityType): Int = when (severity) {
            SeverityType.NORMAL -> R.attr.background_color
            SeverityType.SUCCESS -> R.attr.fill_success
            SeverityType.WARNING -> R.attr.fill_warning
            SeverityType.ERROR -> R.attr.fill_error
            SeverityType.PURCHASE -> R.attr.fill_purchase
        }

        @AttrRes
        private fun getAnimationWaveColorId(severity: SeverityType): Int = when (severity) {
            SeverityType.NORMAL -> R.attr.text_brand_weak
            SeverityType.SUCCESS -> R.attr.text_success_weak
            SeverityType.WARNING -> R.attr.text_warning_weak
            SeverityType.ERROR -> R.attr.text_error_weak
            SeverityType.PURCHASE -> R.attr.text_purchase_weak
        }

        @AttrRes
        private fun getAnimationBackgroundColorId(severity: SeverityType): Int = when (severity) {
            SeverityType.NORMAL -> R.attr.text_brand_strong
            SeverityType.SUCCESS -> R.attr.text_success_strong
            SeverityType.WARNING -> R.attr.text_warning_strong
            SeverityType.ERROR -> R.attr.text_error_strong
            SeverityType.PURCHASE -> R.attr.text_purchase_strong
        }

        private val SeverityType.backgroundColorId: Int get() = getAnimationBackgroundColorId(this)
        private val SeverityType.waveColorId: Int get() = getAnimationWaveColorId(this)

    }
}
