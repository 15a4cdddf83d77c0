/*
 * Shows dialog fragments full screen in portrait and as a wide, full-height window in landscape,
 * with a transparent window background and edge-to-edge drawing. The style is chosen in onCreate,
 * window size and background are set in onStart once the dialog window exists, and system-bar
 * padding is applied to the content view.
 */
package com.syladex.fc.app.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R
import com.syladex.fc.presentation.core.utils.EdgeToEdgeHelper
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper

import app.util2.getResourceValue
import app.util2.getScreenWidth

open class BaseEdgeToEdgeDialogFragment : BaseDialogFragment() {
    private fun applyWindowLayout() {
        dialog?.window?.apply {
            // In landscape the width is the screen width times the fragmentPopupDialogSize
            // dimension read as a float, truncated to an int; e.g. a screen width of 2400 px and a
            // factor of 0.5 gives 1200 px, always with full height.
            if (ActivityHelper.isLandscape(this@BaseEdgeToEdgeDialogFragment.context)) {
                val fragmentPopupDialogSize =
                    requireActivity().getResourceValue(R.dimen.fragmentPopupDialogSize).float
                setLayout(
                    (requireActivity().getScreenWidth() * fragmentPopupDialogSize).toInt(),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            } else {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle has to come before super.onCreate, since the dialog is built later from this
        // style and theme.
        if (!ActivityHelper.isLandscape(context)) {
            setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment)
        } else {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Dialog)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Done after super.onStart, when the dialog window is available, and again on each start.
        applyWindowLayout()
        dialog?.window?.apply {
            // A colour of zero is fully transparent, so only the fragment's own layout is drawn.
            this.setBackgroundDrawable(ColorDrawable(0))
            EdgeToEdgeHelper.enable(this, requireContext())
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        EdgeToEdgeHelper.applySystemBarsPadding(view)
    }
}
