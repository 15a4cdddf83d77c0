/*
 * Builds a static intro slide whose feature list comes from one localized string. onCreateView
 * inflates the slide layout. onViewCreated then finds the feature container, and adjustControls
 * fills it with one inflated row per non-blank line of that string. No listeners or observers are
 * wired, so the list does not change after the view is built.
 */
package com.syladex.fc.presentation.intro.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseFragment

class IntroCreateCategoriesFragment : BaseFragment() {

    private lateinit var _linearlayoutFeatures: LinearLayout

    /**
     * Removes every bullet character anywhere in a line, not only a leading one, then trims; e.g.
     * "◍ Sort\n\n◍ Review" yields ["Sort", "Review"].
     */
    private fun parseIntroList(stringRes: String): List<String> {
        return stringRes.split("\n").map { it.replace("◍", "").trim() }.filter { it.isNotEmpty() }
    }

    private fun assignControls(view: View) {
        _linearlayoutFeatures = view.findViewById(R.id.linearlayout_features)
    }

    private fun assignListeners() {
    }

    private fun adjustControls() {
        val stringRes = _localizer.getString(R.string.intro_app_create_categories_middle)!!
        parseIntroList(stringRes).forEach { item ->
            val view = layoutInflater.inflate(R.layout.item_features, _linearlayoutFeatures, false)
            view.findViewById<TextView>(R.id.featureText).text = item
            _linearlayoutFeatures.addView(view)
        }
    }

    private fun attachObservers() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_intro_app_create_categories_slide, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        assignListeners()
        adjustControls()
        attachObservers()
    }

    companion object {
        @JvmStatic
        fun newInstance(): IntroCreateCategoriesFragment {
            return IntroCreateCategoriesFragment()
        }
    }
}
