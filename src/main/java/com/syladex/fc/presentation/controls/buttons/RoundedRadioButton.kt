/*
 * Draws a radio-style control whose circle image shows a checked or unchecked drawable beside a
 * text label, with text, size, font, color and padding taken from XML attributes. Clicking the
 * view only ever sets it checked, and every assignment of true to isChecked redraws the circle and
 * then calls each listener added through addClickListener. Assigning false, or calling
 * setCheckedSilently, only redraws and notifies nobody.
 */
package com.syladex.fc.presentation.controls.buttons

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.syladex.fc.R

class RoundedRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Backing state read by isChecked and written by both its setter and setCheckedSilently, so
     * the two paths differ only in whether listeners run.
     */
    private var _isChecked: Boolean = false
    /**
     * Kept in insertion order with nothing ever removed; a listener added twice is called twice
     * per notification.
     */
    private val _clickListeners: MutableList<OnClickListener> = ArrayList()
    private val main: LinearLayout
    private val circle: ImageView
    private val label: TextView

    /**
     * Notifies whenever true is assigned, even if the button was already checked, so listeners
     * must tolerate repeat calls.
     */
    var isChecked: Boolean
        get() = _isChecked
        set(value) {
            _isChecked = value
            updateState()
            if (_isChecked) {
                updateListeners()
            }
        }

    /**
     * Views are bound before updateState and applyAttributes run, because both use main, circle
     * and label.
     */
    init {
        // Inflate XML layout
        inflate(context, R.layout.view_rounded_radio_button, this)

        // Bind views
        main = findViewById(R.id.linearlayout_main)
        circle = findViewById(R.id.roundedRadioButtonCircle)
        label = findViewById(R.id.roundedRadioButtonLabel)

        // Initialize state and click behavior
        updateState()
        // A click never unchecks; clicking an already checked button assigns true again and
        // re-fires the listeners.
        setOnClickListener { isChecked = true }

        // Apply custom attributes
        applyAttributes(context, attrs, defStyleAttr)
    }

    fun addClickListener(listener: OnClickListener) {
        _clickListeners.add(listener)
    }

    /**
     * Sets the internal checked state *without* triggering [updateListeners].
     */
    internal fun setCheckedSilently(checked: Boolean) {
        _isChecked = checked
        updateState()
    }

    fun setText(text: CharSequence) {
        label.text = text
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.RoundedRadioButton, defStyleAttr, 0)
        try {
            // Apply text color
            if (array.hasValue(R.styleable.RoundedRadioButton_android_textColor)) {
                label.setTextColor(
                    array.getColor(
                        R.styleable.RoundedRadioButton_android_textColor,
                        label.currentTextColor
                    )
                )
            }

            // Apply text size
            if (array.hasValue(R.styleable.RoundedRadioButton_android_textSize)) {
                val defSize = label.textSize.toInt()
                // getDimensionPixelSize already yields pixels, so the size is applied as
                // COMPLEX_UNIT_PX to avoid scaling it twice; defSize is used only if the value is
                // not a dimension.
                val sizePx = array.getDimensionPixelSize(R.styleable.RoundedRadioButton_android_textSize, defSize)
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx.toFloat())
            }

            // Apply font family (resource id or family name)
            if (array.hasValue(R.styleable.RoundedRadioButton_android_fontFamily)) {
                val fontResId = array.getResourceId(R.styleable.RoundedRadioButton_android_fontFamily, 0)
                when {
                    // Load from resource-based font
                    fontResId != 0 -> {
                        // If getFont returns null the label keeps its current typeface.
                        ResourcesCompat.getFont(context, fontResId)?.let { typeface ->
                            label.typeface = typeface
                        }
                    }

                    // Alternative: try loading from string (like "sans-serif-light")
                    else -> {
                        val fontName = array.getString(R.styleable.RoundedRadioButton_android_fontFamily)
                        if (!fontName.isNullOrEmpty()) {
                            label.typeface = Typeface.create(fontName, Typeface.NORMAL)
                        }
                    }
                }
            }

            // Apply text
            if (array.hasValue(R.styleable.RoundedRadioButton_android_text)) {
                label.text = array.getString(R.styleable.RoundedRadioButton_android_text)
            }

            // Padding logic (fallback hierarchy: side-specific padding > padding > default)
            val defaultPaddingDp = 8f
            // The 8dp default scales with screen density, for example 16px at a density of 2.0.
            val defaultPaddingPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                defaultPaddingDp,
                resources.displayMetrics
            ).toInt()

            // An explicit android:padding replaces the default for every side that has no
            // side-specific value.
            val paddingAll = if (array.hasValue(R.styleable.RoundedRadioButton_android_padding)) {
                array.getDimensionPixelOffset(R.styleable.RoundedRadioButton_android_padding, 0)
            } else {
                defaultPaddingPx
            }

            // Side-specific padding wins over paddingAll; with density 2.0, padding="4dp" and
            // paddingStart="12dp" give start 24px and top, end and bottom 8px each.
            val paddingStart = if (array.hasValue(R.styleable.RoundedRadioButton_android_paddingStart)) {
                array.getDimensionPixelOffset(R.styleable.RoundedRadioButton_android_paddingStart, defaultPaddingPx)
            } else {
                paddingAll
            }

            val paddingEnd = if (array.hasValue(R.styleable.RoundedRadioButton_android_paddingEnd)) {
                array.getDimensionPixelOffset(R.styleable.RoundedRadioButton_android_paddingEnd, defaultPaddingPx)
            } else {
                paddingAll
            }

            val paddingTop = if (array.hasValue(R.styleable.RoundedRadioButton_android_paddingTop)) {
                array.getDimensionPixelOffset(R.styleable.RoundedRadioButton_android_paddingTop, defaultPaddingPx)
            } else {
                paddingAll
            }

            val paddingBottom = if (array.hasValue(R.styleable.RoundedRadioButton_android_paddingBottom)) {
                array.getDimensionPixelOffset(R.styleable.RoundedRadioButton_android_paddingBottom, defaultPaddingPx)
            } else {
                paddingAll
            }

            // Apply padding to main layout
            main.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)

        } finally {
            // Recycling in finally returns the array even if an attribute lookup throws.
            array.recycle()
        }
    }

    // Notify all registered click listeners
    private fun updateListeners() {
        // Listeners run synchronously on the caller's thread, each receiving this view, after the
        // circle has already been redrawn.
        for (clickListener in _clickListeners) {
            clickListener.onClick(this)
        }
    }

    // Update the visual state of the radio button based on [isChecked]
    private fun updateState() {
        val img = if (_isChecked) {
            R.drawable.rounded_radio_button_checked
        } else {
            R.drawable.rounded_radio_button_unchecked
        }
        circle.setImageResource(img)
    }
}
