/*
 * Lets child views declared inside this panel in XML appear in an inflated inner list, and makes
 * them act as a single-choice group. The init block inflates the panel layout, caches its
 * containers and applies the panel padding attributes to the inner ConstraintLayout. When XML
 * inflation finishes, onFinishInflate moves the declared children into the list, then links every
 * RoundedRadioButton among them. Clicking one of them unchecks all of them and checks the clicked
 * one, and the first button starts checked.
 */
package com.syladex.fc.presentation.controls.buttons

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

    private lateinit var constraintLayoutMain: ConstraintLayout
    private lateinit var constraintLayoutInner: ConstraintLayout
    private lateinit var linearLayoutList: LinearLayout

    init {
        orientation = VERTICAL
        initLayout(context)
        applyAttributes(context, attrs, defStyleAttr)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonsPanel, defStyleAttr, 0)
        try {
            // This converts 0dp to pixels, so the fallback padding is 0.
            val defPaddingPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics
            ).toInt()
            // A specific side wins, then panelPadding, then 0. For example, panelPadding=12dp with
            // panelPaddingTop=4dp gives 4dp at the top and 12dp on the other sides.
            var pMain = if (a.hasValue(R.styleable.RadioButtonsPanel_panelPadding)) {
                a.getDimensionPixelOffset(R.styleable.RadioButtonsPanel_panelPadding, 0)
            } else defPaddingPx
            var pStart = if (a.hasValue(R.styleable.RadioButtonsPanel_panelPaddingStart)) {
                a.getDimensionPixelOffset(R.styleable.RadioButtonsPanel_panelPaddingStart, defPaddingPx)
            } else pMain
            var pEnd = if (a.hasValue(R.styleable.RadioButtonsPanel_panelPaddingEnd)) {
                a.getDimensionPixelOffset(R.styleable.RadioButtonsPanel_panelPaddingEnd, defPaddingPx)
            } else pMain
            var pTop = if (a.hasValue(R.styleable.RadioButtonsPanel_panelPaddingTop)) {
                a.getDimensionPixelOffset(R.styleable.RadioButtonsPanel_panelPaddingTop, defPaddingPx)
            } else pMain
            var pBottom = if (a.hasValue(R.styleable.RadioButtonsPanel_panelPaddingBottom)) {
                a.getDimensionPixelOffset(R.styleable.RadioButtonsPanel_panelPaddingBottom, defPaddingPx)
            } else pMain

            constraintLayoutInner.setPaddingRelative(pStart, pTop, pEnd, pBottom)
        } finally {
            a.recycle()
        }
    }

    private fun initLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_radio_buttons_panel, this, true)

        constraintLayoutMain = findViewById(R.id.constraintlayout_main)
        constraintLayoutInner = findViewById(R.id.constraintlayout_inner)
        linearLayoutList = findViewById(R.id.linearlayout_list)
    }

    private fun setupSingleChoiceBehavior() {
        // Only direct children of the list that are RoundedRadioButton are included, and only
        // those present when this runs.
        val radioButtons = mutableListOf<RoundedRadioButton>()
        for (i in 0 until linearLayoutList.childCount) {
            val view = linearLayoutList.getChildAt(i)
            if (view is RoundedRadioButton) radioButtons.add(view)
        }

        radioButtons.forEach { b ->
            b.addClickListener {
                // Clearing every button first means only the clicked one stays checked.
                radioButtons.forEach {
                    it.isChecked = false
                }

                b.setCheckedSilently(true)
            }
        }

        // An empty list leaves nothing checked.
        radioButtons.firstOrNull()?.isChecked = true
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Children are collected first and moved afterwards, because removing views while
        // iterating would shift the indices.
        val childrenToMove = mutableListOf<View>()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The inflated root container is skipped, so only views declared in XML are moved into
            // the list.
            if (child.id != R.id.constraintlayout_main) {
                childrenToMove.add(child)
            }
        }
        childrenToMove.forEach { child ->
            removeView(child)
            linearLayoutList.addView(child)
        }

        setupSingleChoiceBehavior()
    }
}
