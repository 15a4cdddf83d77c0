package com.syladex.fc.presentation.controls.buttons

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.syladex.fc.R

/**
 * [RoundedCheckbox] is a custom-rendered checkbox with a label.
 *
 * It serves as a UI component where users can select a boolean value (checked/unchecked).
 * It includes an image box and a label inside its main layout.
 */
class RoundedCheckbox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Listener for changes in the checked state.
     */
    private var onCheckedChangeListener: OnCheckedChangeListener? = null

    /**
     * The root layout that contains the image box and label.
     */
    private val main: LinearLayout

    /**
     * Image view representing the checkbox state (checked/unchecked visual).
     */
    private val box: ImageView

    /**
     * Text label displayed next to the checkbox.
     */
    private val label: TextView

    /**
     * The current checked state of the checkbox.
     * Setting this value triggers a visual and logical update.
     */
    var isChecked: Boolean = false
        set(value) {
            // Every assignment notifies the listener, even when the value is unchanged or set from
            // code, so setting the same value twice calls it twice.
            field = value
            updateState()
        }

    /**
     * Whether links in the label are clickable.
     */
    private var _autoLinkSupport: Boolean = false

    /**
     * Makes links in the label clickable when enabled.
     */
    fun setAutoLinkSupport(enabled: Boolean) {
        _autoLinkSupport = enabled
        updateLinkMovement()
    }

    /**
     * Sets a text label next to the checkbox.
     */
    fun setText(text: CharSequence) {
        label.text = text
    }

    /**
     * Sets the label text size in the given unit.
     */
    fun setTextSize(unit: Int, size: Float) {
        label.setTextSize(unit, size)
    }

    /**
     * Registers a listener to be notified when the checked state changes.
     */
    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        // Only one listener is kept; a new one replaces the old and null removes it.
        this.onCheckedChangeListener = listener
    }

    /**
     * Convenience listener binding using a Kotlin lambda.
     */
    fun doOnCheckedChange(block: (RoundedCheckbox, Boolean) -> Unit) {
        // This replaces any listener set earlier, because it goes through
        // setOnCheckedChangeListener.
        this.setOnCheckedChangeListener { buttonView, selected ->
            block(buttonView, selected)
        }
    }

    /**
     * Inverts the current checked state.
     */
    fun toggle() {
        // Goes through the setter, so the icon updates and the listener is called.
        isChecked = !isChecked
    }

    // ----------------------------
    // Initialization & internals
    // ----------------------------

    init {
        inflate(context, R.layout.view_rounded_checkbox, this)

        // Bind layout references
        main = findViewById(R.id.linearlayout_main)
        box = findViewById(R.id.roundedCheckboxBox)
        label = findViewById(R.id.roundedCheckboxLabel)

        // Initialize state and click behavior
        updateState()
        // A tap anywhere on the frame toggles the state.
        setOnClickListener { toggle() }

        // Apply XML attributes
        applyAttributes(context, attrs, defStyleAttr)
    }

    /**
     * Parses and applies XML attributes such as text, size, color, padding, and font.
     */
    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.RoundedCheckBox, defStyleAttr, 0)
        try {
            if (array.hasValue(R.styleable.RoundedCheckBox_android_textColor)) {
                label.setTextColor(array.getColor(R.styleable.RoundedCheckBox_android_textColor, label.currentTextColor))
            }

            if (array.hasValue(R.styleable.RoundedCheckBox_android_textSize)) {
                // getDimensionPixelSize has already converted the value to pixels, so it is
                // applied in PX to avoid scaling it a second time. For example, 16sp at a scaled
                // density of 2.0 gives 32px.
                val defaultPx = label.textSize.toInt()
                val sizePx = array.getDimensionPixelSize(R.styleable.RoundedCheckBox_android_textSize, defaultPx)
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx.toFloat())
            }

            if (array.hasValue(R.styleable.RoundedCheckBox_android_fontFamily)) {
                // getResourceId returns 0 when fontFamily is a plain family name rather than a
                // font resource. In that case the name is passed to Typeface.create instead.
                val fontResId = array.getResourceId(R.styleable.RoundedCheckBox_android_fontFamily, 0)
                when {
                    fontResId != 0 -> ResourcesCompat.getFont(context, fontResId)?.let(label::setTypeface)
                    else -> {
                        val name = array.getString(R.styleable.RoundedCheckBox_android_fontFamily)
                        if (!name.isNullOrEmpty()) {
                            label.typeface = Typeface.create(name, Typeface.NORMAL)
                        }
                    }
                }
            }

            if (array.hasValue(R.styleable.RoundedCheckBox_android_text)) {
                val text = array.getString(R.styleable.RoundedCheckBox_android_text)
                // An empty or null text leaves the label's layout text in place.
                if (!text.isNullOrEmpty()) {
                    label.text = text
                }
            }

            // Used when no padding attribute is set. At a density of 2.0 this gives 16px, and
            // toInt drops any fraction.
            val defaultPaddingDp = 8f
            val defaultPaddingPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, defaultPaddingDp, context.resources.displayMetrics
            ).toInt()

            // The order of precedence is a per-side attribute, then android:padding, then 8dp. The
            // padding goes on the inner layout, not on this frame.
            val paddingAll = if (array.hasValue(R.styleable.RoundedCheckBox_android_padding))
                array.getDimensionPixelOffset(R.styleable.RoundedCheckBox_android_padding, 0)
            else defaultPaddingPx

            val paddingStart = if (array.hasValue(R.styleable.RoundedCheckBox_android_paddingStart))
                array.getDimensionPixelOffset(R.styleable.RoundedCheckBox_android_paddingStart, defaultPaddingPx)
            else paddingAll

            val paddingEnd = if (array.hasValue(R.styleable.RoundedCheckBox_android_paddingEnd))
                array.getDimensionPixelOffset(R.styleable.RoundedCheckBox_android_paddingEnd, defaultPaddingPx)
            else paddingAll

            val paddingTop = if (array.hasValue(R.styleable.RoundedCheckBox_android_paddingTop))
                array.getDimensionPixelOffset(R.styleable.RoundedCheckBox_android_paddingTop, defaultPaddingPx)
            else paddingAll

            val paddingBottom = if (array.hasValue(R.styleable.RoundedCheckBox_android_paddingBottom))
                array.getDimensionPixelOffset(R.styleable.RoundedCheckBox_android_paddingBottom, defaultPaddingPx)
            else paddingAll

            main.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
        } finally {
            // Recycled in finally so that the array is released even if applying an attribute
            // throws.
            array.recycle()
        }
    }

    /**
     * Applies link movement to the TextView if [_autoLinkSupport] is enabled.
     */
    private fun updateLinkMovement() {
        if (_autoLinkSupport) {
            // Links react only if the label text carries link spans.
            label.movementMethod = LinkMovementMethod.getInstance()
            label.linksClickable = true
            // A transparent highlight hides the colour flash on a tapped link.
            label.highlightColor = Color.TRANSPARENT
        } else {
            // Clearing the movement method stops link handling when support is turned off.
            label.movementMethod = null
        }
    }

    /**
     * Updates box imageResource based on [isChecked] and notifies the listener.
     */
    private fun updateState() {
        val iconRes = if (isChecked) R.drawable.rounded_checkbox_checked else R.drawable.rounded_checkbox_unchecked
        box.setImageResource(iconRes)
        // The listener receives the state that was just stored.
        onCheckedChangeListener?.onCheckedChanged(this, isChecked)
    }

    /**
     * Interface definition for a callback to be invoked when the checked state changes.
     */
    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(view: RoundedCheckbox, isChecked: Boolean)
    }
}
