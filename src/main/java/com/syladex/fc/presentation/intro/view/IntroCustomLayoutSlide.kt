/*
 * Shows any given layout resource as an intro slide. The layout ID travels in the fragment
 * arguments, so it is still there when the fragment is recreated.
 */
package com.syladex.fc.presentation.intro.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class IntroCustomLayoutSlide : Fragment() {
    /**
     * Bundle.getInt returns 0 for a missing key, so 0 counts as absent and throws on the first
     * read in onCreateView.
     */
    private val layoutResId by lazy {
        requireArguments().getInt(ARG_LAYOUT_RES_ID).takeIf { it != 0 }
            ?: throw IllegalArgumentException("Layout resource ID must be provided")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(layoutResId, container, false)

    companion object {
        private const val ARG_LAYOUT_RES_ID = "layoutResId"

        @JvmStatic
        fun newInstance(layoutResId: Int): IntroCustomLayoutSlide {
            val fragment = IntroCustomLayoutSlide()
            val args = Bundle().apply {
                putInt(ARG_LAYOUT_RES_ID, layoutResId)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
