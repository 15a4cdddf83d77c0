/*
 * A vertical LinearLayout that inflates view_radio_buttons_panel, pads its inner container from
 * XML attributes, and turns its XML-declared children into a single-choice group of
 * RoundedRadioButton items. init inflates and caches the views before applyAttributes pads
 * constraintLayoutInner. After the declaring XML finishes, onFinishInflate moves every declared
 * child except constraintlayout_main into linearLayoutList and then wires the buttons found there.
 * There is no label, and padding falls back to 0 when no padding attribute is given.
 */
package com.syladex.fc.controls.buttons

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.syladex.fc.R

class RadioButtonsPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Set by initLayout; each of these throws if read before init has called it.
     */
    private lateinit var constraintLayoutMain: ConstraintLayout
    private lateinit var constraintLayoutInner: ConstraintLayout

    private lateinit var linearLayoutList: LinearLayout

    init {
        orientation = VERTICAL
        // Order matters: applyAttributes writes padding to constraintLayoutInner, which exists
        // only after this call.
        initLayout(context)
        applyAttributes(context, attrs, defStyleAttr)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.RadioButtonsPanel, defStyleAttr, 0
        )

        try {
            // Zero dp converts to zero pixels at any density, so the inner container has no
            // padding unless attributes supply it.
            val defaultPadding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                0f,
                resources.displayMetrics
            ).toInt()
            // panelPadding covers every side, and each side-specific attribute overrides only its
            // own side. For example, panelPaddingStart=12dp alone gives 12dp start and 0
            // elsewhere.
            val paddingAll =
                if (typedArray.hasValue(R.styleable.RadioButtonsPanel_panelPadding)) {
                    typedArray.getDimensionPixelOffset(
                        R.styleable.RadioButtonsPanel_panelPadding,
                        0
                    )
                } else defaultPadding
            val paddingStart =
                if (typedArray.hasValue(R.styleable.RadioButtonsPanel_panelPaddingStart)) {
                    typedArray.getDimensionPixelOffset(
                        R.styleable.RadioButtonsPanel_panelPaddingStart,
                        defaultPadding
                    )
                } else paddingAll
            val paddingEnd = if (typedArray.hasValue(R.styleable.RadioButtonsPanel_panelPaddingEnd)) {
                typedArray.getDimensionPixelOffset(
                    R.styleable.RadioButtonsPanel_panelPaddingEnd,
                    defaultPadding
                )
            } else paddingAll
            val paddingTop = if (typedArray.hasValue(R.styleable.RadioButtonsPanel_panelPaddingTop)) {
                typedArray.getDimensionPixelOffset(
                    R.styleable.RadioButtonsPanel_panelPaddingTop,
                    defaultPadding
                )
            } else paddingAll
            val paddingBottom =
                if (typedArray.hasValue(R.styleable.RadioButtonsPanel_panelPaddingBottom)) {
                    typedArray.getDimensionPixelOffset(
                        R.styleable.RadioButtonsPanel_panelPaddingBottom,
                        defaultPadding
                    )
                } else paddingAll
            // Relative padding: start and end follow the layout direction.
            constraintLayoutInner.setPaddingRelative(
                paddingStart,
                paddingTop,
                paddingEnd,
                paddingBottom
            )
        } finally {
            // Runs even when an attribute read throws, so the TypedArray is always returned.
            typedArray.recycle()
        }
    }

    private fun initLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_radio_buttons_panel, this, true)
        this.constraintLayoutMain = findViewById(R.id.constraintlayout_main)
        this.constraintLayoutInner = findViewById(R.id.constraintlayout_inner)
        this.linearLayoutList = findViewById(R.id.linearlayout_list)
    }


    /**
     * Each button's click listener closes over the same list, so a click unchecks every grouped
     * button through setChecked(false) and then marks only the clicked one with
     * setCheckedSilently(true).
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
                // Снимаем "checked" со всех RoundedRadioButton
                allRadioButtons.forEach { otherRadioButton ->
                    otherRadioButton.setChecked(false)
                }
                // Устанавливаем этот RadioButton как checked без триггера событий
                radioButton.setCheckedSilently(true)
            }
        }

        // Инициализация: отметить первый RadioButton списка
        if (allRadioButtons.isNotEmpty()) {
            // Only the first direct RoundedRadioButton starts checked; an empty group is left as
            // is.
            allRadioButtons[0].setChecked(true)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Собираем все дочерние Views, кроме constraintlayout_main, в отдельную коллекцию
        val children = mutableListOf<View>()
        // Views are gathered before any removal, because removing while indexing childCount would
        // skip the view after each one removed.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.id != R.id.constraintlayout_main) {
                children.add(child)
            }
        }

        // Перемещаем эти дочерние Views в linearLayoutList
        for (child in children) {
            removeView(child) // Удаляем из текущего родительского контейнера
            // Moved children keep their declared order inside linearLayoutList.
            linearLayoutList.addView(child) // Добавляем в linearLayoutList
        }

        // Called only after the move, since before it linearLayoutList holds none of the declared
        // buttons.
        setupSingleChoiceBehavior()
    }

}
