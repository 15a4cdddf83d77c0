/*
 * Renders a radio button as an inflated layout of a circle image and a text label inside a
 * FrameLayout. A tap only ever checks it, and unchecking happens only through the isChecked setter
 * or setCheckedSilently. Checking through isChecked redraws the circle and then calls every
 * listener added with addClickListener, in the order they were added. Unchecking and
 * setCheckedSilently only redraw. Construction inflates the layout, draws the unchecked circle,
 * wires the tap and finally applies XML text, font and padding attributes.
 */
package com.syladex.fc.controls.buttons

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.syladex.fc.R

class RoundedRadioButton : FrameLayout {
    constructor(context: Context) : this(context, null, 0)
    
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Child views are looked up before updateState and applyAttributes, since both of them use
        // these views.
        View.inflate(context, R.layout.view_rounded_radio_button, this)
        main = findViewById(R.id.linearlayout_main)
        circle = findViewById(R.id.roundedRadioButtonCircle)
        label = findViewById(R.id.roundedRadioButtonLabel)
        updateState()
        // This sets the state rather than toggling it, so tapping a checked button leaves it
        // checked but still runs the listeners again.
        setOnClickListener { isChecked = true }
        applyAttributes(context, attrs, defStyleAttr)
    }

    private val main: LinearLayout
    private val circle: ImageView
    private val label: TextView
    private var _isChecked = false
    /**
     * Listeners are only ever added, and one added twice is called twice.
     */
    private val _clickListeners: MutableList<OnClickListener> = mutableListOf()

    private fun applyAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) {
        val typedArray =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.RoundedRadioButton,
                defStyleAttr,
                0,
            )
        try {
            if (typedArray.hasValue(R.styleable.RoundedRadioButton_android_textColor)) {
                label.setTextColor(
                    typedArray.getColor(
                        R.styleable.RoundedRadioButton_android_textColor,
                        label.currentTextColor,
                    ),
                )
            }

            // The size is rounded to whole pixels and then applied in px units, with the current
            // size as the default.
            if (typedArray.hasValue(R.styleable.RoundedRadioButton_android_textSize)) {
                label.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    typedArray
                        .getDimensionPixelSize(
                            R.styleable.RoundedRadioButton_android_textSize,
                            label.textSize.toInt(),
                        ).toFloat(),
                )
            }

            if (typedArray.hasValue(R.styleable.RoundedRadioButton_android_fontFamily)) {
                val fontRes = typedArray.getResourceId(R.styleable.RoundedRadioButton_android_fontFamily, 0)
                if (fontRes != 0) {
                    val tf = ResourcesCompat.getFont(context, fontRes)
                    if (tf != null) {
                        label.typeface = tf
                    }
                } else {
                    val family = typedArray.getString(R.styleable.RoundedRadioButton_android_fontFamily)
                    if (!family.isNullOrEmpty()) {
                        label.typeface = Typeface.create(family, Typeface.NORMAL)
                    }
                }
            }

            if (typedArray.hasValue(R.styleable.RoundedRadioButton_android_text)) {
                // This is assigned without an emptiness check, so whatever the attribute resolves
                // to replaces the inflated label text.
                label.text = typedArray.getString(R.styleable.RoundedRadioButton_android_text)
            }

            // paddings
            val defaultDp8 = TypedValue
                .applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f,
                    resources.displayMetrics,
                ).toInt()
            // The base padding is android:padding when present, else 8dp in pixels, and each side
            // attribute then overrides its own side. At density 3.0 with no padding attributes,
            // all four sides get 24px.
            val basePadding =
                if (typedArray.hasValue(R.styleable.RoundedRadioButton_android_padding)) {
                    typedArray.getDimensionPixelOffset(R.styleable.RoundedRadioButton_android_padding, 0)
                } else {
                    defaultDp8
                }
            val start =
                typedArray.getDimensionPixelOffset(R.styleable.RoundedRadioButton_android_paddingStart, basePadding)
            val top =
                typedArray.getDimensionPixelOffset(R.styleable.RoundedRadioButton_android_paddingTop, basePadding)
            val end =
                typedArray.getDimensionPixelOffset(R.styleable.RoundedRadioButton_android_paddingEnd, basePadding)
            val bottom =
                typedArray.getDimensionPixelOffset(R.styleable.RoundedRadioButton_android_paddingBottom, basePadding)
            // The padding is applied to the inner layout, leaving this FrameLayout's own padding
            // untouched.
            main.setPaddingRelative(start, top, end, bottom)
        } finally {
            typedArray.recycle()
        }
    }

    var isChecked: Boolean
        get() = _isChecked
        set(value) {
            _isChecked = value
            updateState()
            // Only a value of true notifies listeners; setting false just redraws.
            if (_isChecked) {
                updateListeners()
            }
        }

    // Updates the state without notifying the click listeners
    internal fun setCheckedSilently(checked: Boolean) {
        _isChecked = checked
        updateState()
    }

    fun setText(text: CharSequence) {
        label.text = text
    }

    fun addClickListener(listener: OnClickListener) {
        _clickListeners.add(listener)
    }

    /**
     * Each listener receives this button as the clicked view.
     */
    private fun updateListeners() {
        _clickListeners.forEach { l ->
            l.onClick(this)
        }
    }

    /**
     * This only swaps the circle image and never calls listeners, which is why setCheckedSilently
     * can reuse it.
     */
    private fun updateState() {
        val res = if (_isChecked) R.drawable.rounded_radio_button_checked else R.drawable.rounded_radio_button_unchecked
        circle.setImageResource(res)
    }
}
