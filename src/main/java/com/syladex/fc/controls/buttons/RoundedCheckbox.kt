/*
 * Renders a checkbox as an inflated layout of an image box and a text label inside a FrameLayout,
 * with the checked state kept in one private flag. Construction inflates the layout, draws the
 * current state, makes a tap toggle it and then applies XML attributes to the label and to the
 * inner layout's padding. Every state change, whether from a tap, toggle or the isChecked setter,
 * goes through updateState, which swaps the box image and then reports the new value to the single
 * registered listener.
 */
package com.syladex.fc.controls.buttons

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.syladex.fc.R

class RoundedCheckbox : FrameLayout {
    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(view: RoundedCheckbox, isChecked: Boolean)
    }

    constructor(context: Context) : this(context, null, 0)
    
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The three child views must be looked up before updateState or applyAttributes run, since
        // both of them read these views.
        View.inflate(context, R.layout.view_rounded_checkbox, this)
        main = findViewById(R.id.linearlayout_main)
        box = findViewById(R.id.roundedCheckboxBox)
        label = findViewById(R.id.roundedCheckboxLabel)
        // This runs while the listener is still null, so construction draws the unchecked box
        // without firing any callback.
        updateState()
        setOnClickListener { toggle() }
        // Attributes are applied last, so XML text, colour, font and padding override whatever the
        // inflated layout set.
        applyAttributes(context, attrs, defStyleAttr)
    }    

    private val main: LinearLayout
    private val box: ImageView
    private val label: TextView

    private var _isChecked = false
    /**
     * Only one listener is held, and a new registration replaces the previous one.
     */
    private var onCheckedChangeListener: OnCheckedChangeListener? = null
    private var _autoLinkSupport = false

    private fun applyAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) {
        val typedArray =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.RoundedCheckBox,
                defStyleAttr,
                0,
            )
        try {
            if (typedArray.hasValue(R.styleable.RoundedCheckBox_android_textColor)) {
                val fallbackColor = label.currentTextColor
                val textColor =
                    typedArray.getColor(
                        R.styleable.RoundedCheckBox_android_textColor,
                        fallbackColor,
                    )
                label.setTextColor(textColor)
            }

            if (typedArray.hasValue(R.styleable.RoundedCheckBox_android_textSize)) {
                // The current size is only the default if the value cannot be resolved;
                // getDimensionPixelSize rounds to whole pixels, so the label is then sized in raw
                // pixels.
                val fallbackSize = label.textSize.toInt()
                val textSize =
                    typedArray.getDimensionPixelSize(
                        R.styleable.RoundedCheckBox_android_textSize,
                        fallbackSize,
                    )
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            }

            if (typedArray.hasValue(R.styleable.RoundedCheckBox_android_fontFamily)) {
                // A font resource gives a non-zero id and is loaded through ResourcesCompat; a
                // plain family name such as sans-serif gives 0 and falls through to the string
                // branch.
                val fontRes = typedArray.getResourceId(R.styleable.RoundedCheckBox_android_fontFamily, 0)
                if (fontRes != 0) {
                    val tf = ResourcesCompat.getFont(context, fontRes)
                    if (tf != null) {
                        label.typeface = tf
                    }
                } else {
                    val family = typedArray.getString(R.styleable.RoundedCheckBox_android_fontFamily)
                    if (!family.isNullOrEmpty()) {
                        label.typeface = Typeface.create(family, Typeface.NORMAL)
                    }
                }
            }

            if (typedArray.hasValue(R.styleable.RoundedCheckBox_android_text)) {
                val text = typedArray.getString(R.styleable.RoundedCheckBox_android_text)
                // An empty text attribute leaves the label's inflated text in place.
                if (!text.isNullOrEmpty()) {
                    label.text = text
                }
            }

            // paddings
            val defaultDp8 =
                TypedValue
                    .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        context.resources.displayMetrics,
                    ).toInt()
            // Padding resolves in two layers: android:padding, or 8dp when it is absent, is the
            // base, and each side attribute then overrides its own side. At density 2.0 with
            // padding=4dp and paddingTop=12dp, start, end and bottom get 8px and top gets 24px.
            val basePadding =
                if (typedArray.hasValue(R.styleable.RoundedCheckBox_android_padding)) {
                    typedArray.getDimensionPixelOffset(R.styleable.RoundedCheckBox_android_padding, 0)
                } else {
                    defaultDp8
                }
            val start = typedArray.getDimensionPixelOffset(R.styleable.RoundedCheckBox_android_paddingStart, basePadding)
            val top = typedArray.getDimensionPixelOffset(R.styleable.RoundedCheckBox_android_paddingTop, basePadding)
            val end = typedArray.getDimensionPixelOffset(R.styleable.RoundedCheckBox_android_paddingEnd, basePadding)
            val bottom = typedArray.getDimensionPixelOffset(R.styleable.RoundedCheckBox_android_paddingBottom, basePadding)
            // The padding goes on the inner layout, not on this FrameLayout itself.
            main.setPaddingRelative(start, top, end, bottom)
        } finally {
            // Recycling in finally releases the TypedArray even if a lookup throws.
            typedArray.recycle()
        }
    }
    
    fun setTextSize(unit: Int, size: Float) {
        label.setTextSize(unit, size)
    }

    /**
     * Installing LinkMovementMethod is what lets link spans in the label respond to taps, and a
     * transparent highlight hides the press colour on them; clearing the method turns this off.
     */
    private fun updateLinkMovement() {
        if (_autoLinkSupport) {
            label.movementMethod = LinkMovementMethod.getInstance()
            label.setLinksClickable(true)
            label.highlightColor = Color.TRANSPARENT
        } else {
            label.movementMethod = null
        }
    }

    /**
     * Assigning runs updateState, so the listener fires on every assignment, even one that keeps
     * the same value.
     */
    var isChecked: Boolean
        get() = _isChecked
        set(value) {
            _isChecked = value
            updateState()
        }

    fun setAutoLinkSupport(enabled: Boolean) {
        _autoLinkSupport = enabled
        updateLinkMovement()
    }

    fun setText(text: CharSequence) {
        label.text = text
    }

    /**
     * The constructor's click handler calls this, and it notifies the listener just as the setter
     * does.
     */
    fun toggle() {
        _isChecked = !_isChecked
        updateState()
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        onCheckedChangeListener = listener
    }

    /**
     * Wraps the lambda in the fun interface and takes the single listener slot, replacing any
     * listener set before.
     */
    fun doOnCheckedChange(block: (RoundedCheckbox, Boolean) -> Unit) {
        setOnCheckedChangeListener(OnCheckedChangeListener(block))
    }

    private fun updateState() {
        val drawableRes =
            if (_isChecked) R.drawable.rounded_checkbox_checked else R.drawable.rounded_checkbox_unchecked
        box.setImageResource(drawableRes)
        // The listener is called after the image has changed, so it sees the box already drawn in
        // the new state.
        onCheckedChangeListener?.onCheckedChanged(this, _isChecked)
    }
}
