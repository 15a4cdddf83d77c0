/*
 * Builds a vertical panel that shows an optional label above a list container and moves the views
 * declared inside it in XML into that list. The constructor inflates view_labeled_panel and binds
 * its views. It then applies the XML attributes to the label and to the inner container's padding.
 * Later, onFinishInflate reparents the XML children and links any RoundedRadioButton children so
 * that one of them is checked at a time. setLabel can change the label afterwards, using the same
 * show or hide rule as the text attribute.
 */
package com.syladex.fc.presentation.controls.buttons

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syladex.fc.R
import androidx.core.content.res.ResourcesCompat

/**
 * A LinearLayout with a label and a list container
 * that receives the children declared in XML.
 */
class LabeledPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Bound in initLayout from the inflated layout; each must be assigned before applyAttributes
     * or onFinishInflate touch it, or the lateinit access throws.
     */
    private lateinit var constraintLayoutMain: ConstraintLayout
    private lateinit var constraintLayoutInner: ConstraintLayout
    /**
     * The label whose text, colour, size, font and visibility come from the android: attributes
     * read in applyAttributes.
     */
    private lateinit var textViewLabel: TextView
    /**
     * Receives the children declared in XML once onFinishInflate moves them;
     * setupSingleChoiceBehavior scans only this container.
     */
    private lateinit var linearLayoutList: LinearLayout

    init {
        orientation = VERTICAL
        // Inflation must come first, since applyAttributes writes to the views it binds.
        initLayout(context)
        applyAttributes(context, attrs, defStyleAttr)
    }

    /**
     * Reads custom attributes (label text, label color, etc.).
     */
    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Retrieve the custom attribute array
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabeledPanel, defStyleAttr, 0)

        // The finally block recycles the array even when a getter throws, for example on a value
        // of the wrong type.
        try {
            // --- Text color ---
            if (typedArray.hasValue(R.styleable.LabeledPanel_android_textColor)) {
                val defaultColor = textViewLabel.currentTextColor
                textViewLabel.setTextColor(
                    typedArray.getColor(R.styleable.LabeledPanel_android_textColor, defaultColor)
                )
            }

            // --- Text size ---
            if (typedArray.hasValue(R.styleable.LabeledPanel_android_textSize)) {
                // The current size only serves as a fallback; getDimensionPixelSize rounds to
                // whole pixels, so 14sp at density 2.0 and font scale 1.0 gives 28 px, which is
                // applied as pixels so it is not scaled a second time.
                val defaultSize = textViewLabel.textSize.toInt()
                textViewLabel.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    typedArray.getDimensionPixelSize(
                        R.styleable.LabeledPanel_android_textSize,
                        defaultSize
                    ).toFloat()
                )
            }

            // --- Font family resource or name ---
            if (typedArray.hasValue(R.styleable.LabeledPanel_android_fontFamily)) {
                // A reference to a font resource yields a non-zero id; a plain family name yields
                // 0 and is read as a string instead.
                val fontId = typedArray.getResourceId(R.styleable.LabeledPanel_android_fontFamily, 0)
                if (fontId != 0) {
                    val font = ResourcesCompat.getFont(context, fontId)
                    if (font != null) {
                        textViewLabel.typeface = font
                    }
                } else {
                    val fontFromStyleOrString = typedArray.getString(R.styleable.LabeledPanel_android_fontFamily)
                    if (!fontFromStyleOrString.isNullOrEmpty()) {
                        // The name goes to Typeface.create, which resolves a system family name
                        // such as sans-serif-medium.
                        textViewLabel.typeface = Typeface.create(fontFromStyleOrString, Typeface.NORMAL)
                    }
                }
            }

            // --- Text font weight ---
            if (typedArray.hasValue(R.styleable.LabeledPanel_android_textFontWeight)) {
                val weight = typedArray.getInt(
                    R.styleable.LabeledPanel_android_textFontWeight,
                    400
                )
                // Only two outcomes exist here: weights of 600 and above become bold, and anything
                // lower, including the default 400, stays normal. The style is applied on top of
                // the current typeface, so a font chosen above is kept.
                val style = if (weight >= 600) Typeface.BOLD else Typeface.NORMAL
                textViewLabel.setTypeface(textViewLabel.typeface, style)
            }

            // --- Label text ---
            if (typedArray.hasValue(R.styleable.LabeledPanel_android_text)) {
                val labelText = typedArray.getString(R.styleable.LabeledPanel_android_text)
                // Blank text counts as no label, so a text of only spaces hides the label just
                // like a missing attribute.
                if (!labelText.isNullOrBlank()) {
                    textViewLabel.text = labelText
                    textViewLabel.visibility = View.VISIBLE
                } else {
                    textViewLabel.visibility = View.GONE
                }
            } else {
                // If 'android:text' is missing, hide the label
                textViewLabel.visibility = View.GONE
            }

            // --- Panel padding ---
            val defaultPaddingPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                24f,
                resources.displayMetrics
            ).toInt()

            // If no explicit padding attrs, use the default panel padding
            var paddingAll = if (typedArray.hasValue(R.styleable.LabeledPanel_panelPadding)) {
                // When panelPadding is present it sets the shared value; otherwise 24dp converted
                // to pixels is used, for example 72 px at density 3.0.
                typedArray.getDimensionPixelOffset(R.styleable.LabeledPanel_panelPadding, 0)
            } else defaultPaddingPx

            // Each side attribute wins over panelPadding for its own side, and sides without one
            // fall back to paddingAll. For example, panelPadding 8dp with panelPaddingTop 16dp
            // gives 8dp on start, end and bottom and 16dp on top.
            var paddingStart = if (typedArray.hasValue(R.styleable.LabeledPanel_panelPaddingStart)) {
                typedArray.getDimensionPixelOffset(R.styleable.LabeledPanel_panelPaddingStart, defaultPaddingPx)
            } else paddingAll

            var paddingEnd = if (typedArray.hasValue(R.styleable.LabeledPanel_panelPaddingEnd)) {
                typedArray.getDimensionPixelOffset(R.styleable.LabeledPanel_panelPaddingEnd, defaultPaddingPx)
            } else paddingAll

            var paddingTop = if (typedArray.hasValue(R.styleable.LabeledPanel_panelPaddingTop)) {
                typedArray.getDimensionPixelOffset(R.styleable.LabeledPanel_panelPaddingTop, defaultPaddingPx)
            } else paddingAll

            var paddingBottom = if (typedArray.hasValue(R.styleable.LabeledPanel_panelPaddingBottom)) {
                typedArray.getDimensionPixelOffset(R.styleable.LabeledPanel_panelPaddingBottom, defaultPaddingPx)
            } else paddingAll

            // Padding goes on the inner container rather than on the panel itself, and the
            // relative sides follow the layout direction.
            constraintLayoutInner.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Inflates the layout containing:
     * - A TextView for the "title" label
     * - A ConstraintLayout container that holds the child list
     */
    private fun initLayout(context: Context) {
        // With attachToRoot true, the inflated tree becomes this panel's first child, which
        // onFinishInflate later recognises by its id.
        LayoutInflater.from(context).inflate(R.layout.view_labeled_panel, this, true)

        constraintLayoutMain = findViewById(R.id.constraintlayout_main)
        constraintLayoutInner = findViewById(R.id.constraintlayout_inner)
        textViewLabel = findViewById(R.id.textview_name)
        linearLayoutList = findViewById(R.id.linearlayout_list)
    }

    /**
     * Collects the RoundedRadioButton direct children of the list and makes them act as a group in
     * which one is checked at a time, then checks the first. Nested buttons and other views are
     * ignored.
     */
    private fun setupSingleChoiceBehavior() {
        val roundedRadioButtons = ArrayList<RoundedRadioButton>()
        for (i in 0 until linearLayoutList.childCount) {
            val child = linearLayoutList.getChildAt(i)
            if (child is RoundedRadioButton) {
                roundedRadioButtons.add(child)
            }
        }
        roundedRadioButtons.forEach { radioButton ->
            radioButton.addClickListener { _ ->
                // Only the clicked button stays checked
                roundedRadioButtons.forEach { it.isChecked = false }
                // The loop above unchecks the clicked button along with the others, and it is then
                // checked again through setCheckedSilently.
                radioButton.setCheckedSilently(true)
            }
        }
        // With no radio buttons nothing is checked; otherwise the first in child order starts
        // selected.
        if (roundedRadioButtons.isNotEmpty()) {
            roundedRadioButtons[0].isChecked = true
        }
    }


    /**
     * After the inflation is done and children are added in XML,
     * we reparent them into the list container.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        // Move all children except the inflated main layout into the list container
        val childrenToMove = mutableListOf<View>()
        // Children are gathered first and moved afterwards, because removing views while indexing
        // up to childCount would shift the indices and skip some.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The inflated layout is skipped by its id; every other child at this point is one
            // declared in XML, and XML order is kept.
            if (child.id != R.id.constraintlayout_main) {
                childrenToMove.add(child)
            }
        }
        for (child in childrenToMove) {
            // A view still attached to a parent cannot be added to another, so it is removed
            // first. Views added from code after inflation are not moved by this step.
            removeView(child)
            linearLayoutList.addView(child)
        }

        // Runs only after the move, since it looks for buttons inside linearLayoutList.
        setupSingleChoiceBehavior()
    }

    /**
     * Allows updating the label text dynamically from code.
     */
    fun setLabel(text: String?) {
        if (!text.isNullOrBlank()) {
            textViewLabel.text = text
            textViewLabel.visibility = View.VISIBLE
        } else {
            // Clearing the text as well keeps a later read of the label empty while it is hidden.
            textViewLabel.text = ""
            textViewLabel.visibility = View.GONE
        }
    }
}
