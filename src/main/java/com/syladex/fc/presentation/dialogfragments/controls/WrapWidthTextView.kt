/*
 * Shrinks a TextView's measured width to its widest laid-out line plus compound padding, so
 * wrapped multi-line text does not keep the full width it was offered.
 */
package com.syladex.fc.presentation.dialogfragments.controls

import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class WrapWidthTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private fun getMaxLineWidth(layout: Layout): Float {
        var maxLineWidth = 0F
        for (n in 0 until layout.lineCount) {
            if (layout.getLineWidth(n) > maxLineWidth) {
                maxLineWidth = layout.getLineWidth(n)
            }
        }
        return maxLineWidth
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Before any text layout exists, the size measured by super stands unchanged.
        val layout = layout ?: return
        // The width is the widest line rounded up plus left and right compound padding: for
        // example, 120.3 px with 8 + 8 padding gives 137. The height from super is kept.
        setMeasuredDimension(
            kotlin.math.ceil(getMaxLineWidth(layout).toDouble()).toFloat().toInt() + compoundPaddingLeft + compoundPaddingRight,
            measuredHeight
        )
    }
}
