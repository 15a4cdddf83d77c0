/*
 * Inflates whatever layout resource id it was created with. newInstance stores the id in the
 * arguments bundle and onCreate reads it back, so the id survives fragment recreation by the
 * system.
 */
package com.syladex.fc.intro.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

class IntroCustomLayoutSlide: Fragment() {
    private var layoutResId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments give 0, which is not a valid layout resource, so the fragment must be
        // built through newInstance.
        layoutResId = arguments?.getInt(ARG_LAYOUT_RES_ID) ?: 0
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(layoutResId, container, false)
    }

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
