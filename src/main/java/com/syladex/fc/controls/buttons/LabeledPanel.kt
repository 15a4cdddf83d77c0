/*
 * A vertical LinearLayout that inflates a labeled container, styles its label and inner padding
 * from XML attributes, and moves its own XML-declared children into an inner list. init inflates
 * the layout and caches its views before applyAttributes reads the styled attributes, so every
 * lateinit field is set before it is touched. When the declaring XML finishes inflating,
 * onFinishInflate moves the declared children into linearLayoutList and then wires the
 * RoundedRadioButton children there into a single-choice group. setLabel lets code change or hide
 * the label later.
 */
package com.syladex.fc.controls.buttons

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.syladex.fc.R

class LabeledPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Cached in initLayout; every field here stays uninitialized until that call, so any access
     * before it throws.
     */
    private lateinit var constraintLayoutMain: ConstraintLayout
    private lateinit var constraintLayoutInner: ConstraintLayout
    private lateinit var textViewLabel: TextView

    /**
     * Receives the children declared inside this panel in XML; only its direct RoundedRadioButton
     * children join the single-choice group.
     */
    private lateinit var linearLayoutList: LinearLayout

    init {
        orientation = VERTICAL
        // Must run before applyAttributes, which writes to textViewLabel and
        // constraintLayoutInner.
        initLayout(context)
        applyAttributes(context, attrs, defStyleAttr)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.LabeledPanel, defStyleAttr, 0
        )

        try {
            if (typedArray.hasValue(R.styleable.LabeledPanel_android_textColor)) {
                textViewLabel.setTextColor(
                    typedArray.getColor(
                        R.styleable.LabeledPanel_android_textColor, textViewLabel.currentTextColor
                    )
                )
            }

            if (typedArray.hasValue(R.styleable.LabeledPanel_android_textSize)) {
                // getDimensionPixelSize already yields pixels, so the size is passed as
                // COMPLEX_UNIT_PX to avoid scaling it a second time.
                textViewLabel.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(
                        R.styleable.LabeledPanel_android_textSize,
                        textViewLabel.textSize.toInt()
                    ).toFloat()
                )
            }

            if (typedArray.hasValue(R.styleable.LabeledPanel_android_fontFamily)) {
                val fontResId =
                    typedArray.getResourceId(R.styleable.LabeledPanel_android_fontFamily, 0)
                // A font resource reference gives a non-zero id and is loaded with
                // ResourcesCompat; a plain family name gives 0 and falls through to
                // Typeface.create by name.
                if (fontResId != 0) {
                    val typeface = ResourcesCompat.getFont(context, fontResId)
                    if (typeface != null) {
                        textViewLabel.typeface = typeface
                    }
                } else {
                    val fontName =
                        typedArray.getString(R.styleable.LabeledPanel_android_fontFamily)
                    if (!fontName.isNullOrEmpty()) {
                        textViewLabel.typeface =
                            android.graphics.Typeface.create(fontName, android.graphics.Typeface.NORMAL)
                    }
                }
            }

            // Runs after the font family step so the weight is applied to the chosen typeface, not
            // the default one.
            if (typedArray.hasValue(R.styleable.LabeledPanel_android_textFontWeight)) {
                val weight = typedArray.getInt(R.styleable.LabeledPanel_android_textFontWeight, 400)
                // Only two styles are possible: for example, 600 or 700 gives BOLD, while 500
                // gives NORMAL.
                val isBold = weight >= 600
                textViewLabel.setTypeface(
                    textViewLabel.typeface,
                    if (isBold) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL
                )
            }

            // The label shows only for non-blank text; a missing, empty or whitespace-only
            // attribute hides it with GONE, so it takes no space.
            if (typedArray.hasValue(R.styleable.LabeledPanel_android_text)) {
                val text = typedArray.getString(R.styleable.LabeledPanel_android_text)
                if (!text.isNullOrBlank()) {
                    textViewLabel.text = text
                    textViewLabel.visibility = VISIBLE
                } else {
                    textViewLabel.visibility = GONE
                }
            } else {
                textViewLabel.visibility = GONE
            }

            // 24dp converted to pixels for the current density; for example, 48px at density 2.0.
            val defaultPadding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                24f,
                resources.displayMetrics
            ).toInt()
            // panelPadding sets all four sides; an explicit side attribute overrides just that
            // side. For example, panelPadding=8dp and panelPaddingTop=16dp give 8dp on start, end
            // and bottom and 16dp on top.
            val paddingAll = if (typedArray.hasValue(R.styleable.LabeledPanel_panelPadding)) {
                typedArray.getDimensionPixelOffset(
                    R.styleable.LabeledPanel_panelPadding,
                    0
                )
            } else defaultPadding
            val paddingStart =
                if (typedArray.hasValue(R.styleable.LabeledPanel_panelPaddingStart)) {
                    typedArray.getDimensionPixelOffset(
                        R.styleable.LabeledPanel_panelPaddingStart,
                        defaultPadding
                    )
                } else paddingAll
            val paddingEnd = if (typedArray.hasValue(R.styleable.LabeledPanel_panelPaddingEnd)) {
                typedArray.getDimensionPixelOffset(
                    R.styleable.LabeledPanel_panelPaddingEnd,
                    defaultPadding
                )
            } else paddingAll
            val paddingTop = if (typedArray.hasValue(R.styleable.LabeledPanel_panelPaddingTop)) {
                typedArray.getDimensionPixelOffset(
                    R.styleable.LabeledPanel_panelPaddingTop,
                    defaultPadding
                )
            } else paddingAll
            val paddingBottom =
                if (typedArray.hasValue(R.styleable.LabeledPanel_panelPaddingBottom)) {
                    typedArray.getDimensionPixelOffset(
                        R.styleable.LabeledPanel_panelPaddingBottom,
                        defaultPadding
                    )
                } else paddingAll
            // Relative padding, so start and end swap sides in right-to-left layouts.
            constraintLayoutInner.setPaddingRelative(
                paddingStart,
                paddingTop,
                paddingEnd,
                paddingBottom
            )
        } finally {
            // Recycled in finally so the TypedArray is returned even if a lookup above throws.
            typedArray.recycle()
        }
    }

    private fun initLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_labeled_panel, this, true)
        this.constraintLayoutMain = findViewById(R.id.constraintlayout_main)
        this.constraintLayoutInner = findViewById(R.id.constraintlayout_inner)
        this.textViewLabel = findViewById(R.id.textview_name)
        this.linearLayoutList = findViewById(R.id.linearlayout_list)
    }


    /**
     * Looks only at the direct children of linearLayoutList, so buttons nested inside another
     * container are not grouped.
     */
    private fun setupSingleChoiceBehavior() {
        // Собираем все RoundedRadioButton внутри linearLayoutList
        val allRadioButtons = mutableListOf<RoundedRadioButton>()
        for (i in 0 until linearLayoutList.childCount) {
            val child = linearLayoutList.getChildAt(i)
            if (child is RoundedRadioButton) {
                allRadioButtons.add(child)
            }
        }

        // Для каждого RadioButton добавляем слушатель кликов
        allRadioButtons.forEach { radioButton ->
            radioButton.addClickListener {
                // Снимаем "checked" со всех RadioButton
                allRadioButtons.forEach { otherRadioButton ->
                    otherRadioButton.setChecked(false)
                }
                // Устанавливаем этот RadioButton как checked без триггера событий
                radioButton.setCheckedSilently(true)
            }
        }

        // Инициализация: отметить первый RadioButton списка
        if (allRadioButtons.isNotEmpty()) {
            // The first button found starts checked; with no RoundedRadioButton children, nothing
            // is changed.
            allRadioButtons[0].setChecked(true)
        }
    }

    /**
     * XML children are added to this view after init has already inflated the panel, so they sit
     * beside constraintlayout_main until they are moved here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        // Собираем все дочерние Views, кроме constraintlayout_main, в отдельную коллекцию
        val children = mutableListOf<View>()
        // Children are collected first and removed afterwards, because removing inside this loop
        // would shift the indexes and skip views.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.id != R.id.constraintlayout_main) {
                children.add(child)
            }
        }

        // Перемещаем эти дочерние Views в linearLayoutList
        for (child in children) {
            removeView(child) // Удаляем из текущего родительского контейнера
            linearLayoutList.addView(child) // Добавляем в linearLayoutList
        }

        // Must follow the move, since it scans linearLayoutList, which is empty of declared
        // children until now.
        setupSingleChoiceBehavior()
    }

    /**
     * Null, empty or blank text clears the label and hides it with GONE; any other text shows it.
     */
    fun setLabel(text: String?) {
        if (!text.isNullOrBlank()) {
            textViewLabel.text = text
            textViewLabel.visibility = View.VISIBLE
        } else {
            textViewLabel.text = ""
            textViewLabel.visibility = View.GONE
        }
    }
}
