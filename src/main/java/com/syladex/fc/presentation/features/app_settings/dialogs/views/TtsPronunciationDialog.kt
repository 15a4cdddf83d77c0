package com.syladex.fc.presentation.features.app_settings.dialogs.views

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.LinearLayout
import app.util2.getResourceValue
import app.util2.getScreenWidth
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseDialogFragment
import com.syladex.fc.presentation.features.app_settings.dialogs.viewmodels.TtsPronunciationViewModel
import pronunciation.BracketRule
import tts.data.TtsPronunciationRules

/**
 * Which bracketed text speech skips: one checkbox per bracket kind. OK saves the checked kinds,
 * Cancel drops the edits.
 */
class TtsPronunciationDialog : BaseDialogFragment() {

    private var _widthCoeff: Float = 0.80f
    private val _viewModel: TtsPronunciationViewModel by lazy {
        _viewModelProvider.ttsPronunciationSettingsViewModel
    }
    private lateinit var _checkBoxes: Map<BracketRule, CheckBox>
    private lateinit var _okButton: View
    private lateinit var _cancelButton: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_tts_pronunciation_settings, container, false)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _checkBoxes = mapOf(
            BracketRule.SKIP_ROUND_BRACKETS to view.findViewById(R.id.checkbox_skip_round_brackets),
            BracketRule.SKIP_BOX_BRACKETS to view.findViewById(R.id.checkbox_skip_box_brackets),
            BracketRule.SKIP_CURLY_BRACKETS to view.findViewById(R.id.checkbox_skip_curly_brackets),
            BracketRule.SKIP_ANGLE_BRACKETS to view.findViewById(R.id.checkbox_skip_angle_brackets),
        )
        _okButton = view.findViewById(R.id.btPositive)
        _cancelButton = view.findViewById(R.id.btNegative)

        _okButton.setOnClickListener {
            // The rules keep the declaration order of BracketRule.
            _viewModel.onOkButtonPressed(TtsPronunciationRules(_checkBoxes.filterValues { it.isChecked }.keys.toList()))
        }
        _cancelButton.setOnClickListener {
            _viewModel.onCloseButtonPressed()
        }

        subscribe(_viewModel.pronunciationRules) {
            it.runIfActed { rules ->
                _checkBoxes.forEach { (rule, checkBox) -> checkBox.isChecked = rule in rules.skipRules }
            }
        }
        subscribe(_viewModel.closeDialog) {
            it.runIfActed { dismiss() }
        }
        _viewModel.onViewCreate()
    }

    override fun onStart() {
        super.onStart()
        _widthCoeff = requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float
        val width = (requireActivity().getScreenWidth() * _widthCoeff).toInt()
        dialog?.window?.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
        _viewModel.onViewStarted()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _viewModel.onViewDestroy()
    }
}
