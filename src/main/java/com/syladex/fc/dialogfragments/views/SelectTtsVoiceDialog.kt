/*
 * Shows a dialog with the current text-to-speech voice and lets the user pick another voice, open
 * the system TTS settings, or confirm with OK. Clicks only call SelectTtsVoiceViewModel, and the
 * view changes only through subscriptions to its streams: dismissing, showing a voice list,
 * speaking a sample, opening settings and refreshing the voice name. onViewCreated binds views and
 * listeners before subscribing, and only then calls onViewCreate, so anything the view model emits
 * in response finds the views already bound. Results from spoken samples and from the voice list
 * go back to the view model through its callbacks.
 */
package com.syladex.fc.dialogfragments.views

import E2.TtsVoice

import H2.ScreenHelper

import G2.TtsSampleListener

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.syladex.fc.R
import com.syladex.fc.dialogfragments.infos.VoiceListDialogInfo
import com.syladex.fc.dialogfragments.infos.VoiceTuningInfo
import com.syladex.fc.dialogfragments.view_models.SelectTtsVoiceViewModel
import com.syladex.fc.dialogs.TtsVoicesDialog
import com.syladex.fc.helpers.ActivityHelper
import com.syladex.fc.mvp.base.BaseDialogFragment
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.mvp.states.ExtendedVisibleState
import com.syladex.fc.tts.utils.TtsUtils

import n2.Lang
import n2.TtsVoiceItem

class SelectTtsVoiceDialog : BaseDialogFragment() {
    private lateinit var _textViewDescription: TextView
    private lateinit var _textViewVoiceName: TextView
    private lateinit var _buttonOpenTtsSettings: Button
    private lateinit var _buttonOk: Button
    private lateinit var _textViewPossibleSolution: TextView
    /**
     * Lazy, so the provider from the base class is first read in onViewCreated rather than at
     * construction.
     */
    private val viewModel: SelectTtsVoiceViewModel by lazy { _viewModelProvider.selectTtsVoiceViewModel }

    // ---- Lifecycle methods ----
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 lets DialogFragment choose its default theme for STYLE_NORMAL, and
        // onCreateDialog passes the resulting this.theme to the Dialog.
        setStyle(STYLE_NORMAL, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.tts_select_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        assignListeners()
        adjustControls()
        attachObservers()
        // Called last, after views, listeners and subscriptions are in place; onDestroyView calls
        // onViewDestroy as its pair.
        viewModel.onViewCreate()
    }

    override fun onStart() {
        super.onStart()
        // Width is the screen width times a fraction read from a dimen, chosen by orientation; if
        // the dimen held 0.5 on a 2000 px wide screen, the dialog would be 1000 px wide. Height
        // always wraps its content. This is done in onStart, when the dialog window exists.
        if (ActivityHelper.isLandscape(context)) {
            val scale = ScreenHelper.readDimenValue(requireActivity(), R.dimen.half_screen_dialog_landscape_width).float
            val w = (ScreenHelper.screenWidth(requireActivity()) * scale).toInt()
            dialog?.let { d ->
                d.window?.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        } else {
            val scale = ScreenHelper.readDimenValue(requireActivity(), R.dimen.half_screen_dialog_portrait_width).float
            val w = (ScreenHelper.screenWidth(requireActivity()) * scale).toInt()
            dialog?.let { d ->
                d.window?.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.onViewDestroy()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = Dialog(requireContext(), this.theme)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the inflated layout draw the visible edges of the
        // dialog.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside touches do not close the dialog, so within this class only
        // closeApp dismisses it.
        this.isCancelable = false
        return dialog
    }

    // ---- Initialization ----
    private fun assignControls(inputView: View) {
        _buttonOpenTtsSettings = inputView.findViewById(R.id.btOpenTtsSettings)
        _textViewVoiceName = inputView.findViewById(R.id.selectedVoice)
        _textViewDescription = inputView.findViewById(R.id.textViewDescription)
        _textViewPossibleSolution = inputView.findViewById(R.id.textViewPossibleSolution)
        _buttonOk = inputView.findViewById(R.id.fallbackOkButton)
    }

    // ---- Set listeners to controls ----
    private fun assignListeners() {
        _textViewVoiceName.setOnClickListener {
            viewModel.onVoicePressed()
        }
        _buttonOpenTtsSettings.setOnClickListener {
            viewModel.onOpenTtsSettingsPressed()
        }
        _buttonOk.setOnClickListener {
            viewModel.onOkButtonPressed()
        }
    }

    // ---- Adjust controls style ----
    private fun adjustControls() {
        _textViewDescription.text = _localizer.l(R.string.tts_selectVoiceDialog_baseDescription)
        // Without LinkMovementMethod, links in the localized text would render but not respond to
        // taps.
        _textViewPossibleSolution.movementMethod = LinkMovementMethod.getInstance();
        _textViewPossibleSolution.setLinksClickable(true);
        _textViewPossibleSolution.text = _localizer.l(R.string.tts_selectVoiceDialog_possibleSolution);
    }

    // ---- Subscribe on view model---
    private fun attachObservers() {
        subscribe(viewModel.closeApp, ::closeApp)
        subscribe(viewModel.showVoiceListDialog, ::showVoiceListDialog)
        subscribe(viewModel.askForSamplePhrase, ::askForTestPhrase)
        subscribe(viewModel.openTtsSettings) { _: ActionState.Data -> openTtsSettings() }
        // updateLanguages delivers VoiceTuningInfo?, and updateVoice ignores null values.
        subscribe(viewModel.updateLanguages, ::updateVoice)
    }

    private fun closeApp(needClose: Boolean) {
        // False leaves the dialog open.
        if (needClose) {
            dismiss()
        }
    }

    private fun openTtsSettings() {
        TtsUtils.get().openTtsSettings(requireActivity())
    }

    private fun askForTestPhrase(extendedActionState: ExtendedActionState.Data<Lang>) {
        // The speech request is made only inside runIfActed's block, using the Lang it supplies.
        extendedActionState.runIfActed { actionState ->
            this._application
                .generalProvider
                .managersProvider
                .ttsManager
                .speakSample(requireActivity(), actionState, object : TtsSampleListener {
                    override fun onTtsSample(ttsVoice: TtsVoiceItem?, testPhrase: String?) {
                        // A null voice discards the result. Otherwise the phrase falls back to the
                        // voice's originalName, and the !! throws a NullPointerException if both
                        // are null.
                        if (ttsVoice != null) {
                            viewModel.onTestPhrase(
                                Lang.getLangById(ttsVoice.id),
                                (testPhrase ?: ttsVoice.originalName)!!
                            )
                        }
                    }
                })
        }
    }

    private fun showVoiceListDialog(extendedVisibleState: ExtendedVisibleState.Data<VoiceListDialogInfo>) {
        // The list is built from the info's voices, with the current voice's ttsVoice passed in.
        // Its width uses the landscape fraction in either orientation, and it is not modal.
        extendedVisibleState.runIfVisible { voiceListDialogInfo ->
            val builder = TtsVoicesDialog.Builder(
                requireActivity(), null, voiceListDialogInfo.voices,
                voiceListDialogInfo.currentVoice.info.ttsVoice
            )
            builder.restrictWidth(
                ScreenHelper.readDimenValue(
                    requireActivity(),
                    R.dimen.half_screen_dialog_landscape_width
                ).float
            ).setModal(false)
                .setListener(object : TtsVoicesDialog.Listener {
                    override fun onClick(
                        dialog: Dialog,
                        resultObject: TtsVoicesDialog.DialogResult
                    ) {
                        // Only ResultCode.OK counts as acceptance and passes the chosen result on;
                        // every other result code is treated as a cancel.
                        if (resultObject.resultCode == TtsVoicesDialog.ResultCode.OK) {
                            viewModel.onVoiceTuningFinishedAccepted(resultObject.result)
                        } else {
                            viewModel.onVoiceTuningFinishedCanceled()
                        }
                    }

                    override fun onSay(voice: TtsVoice) {
                        // The language is taken from the VoiceListDialogInfo the list was opened
                        // with, not from the voice.
                        viewModel.onSayTestPhrase(voiceListDialogInfo.language, voice)
                    }
                }).show()
        }
    }

    private fun updateVoice(extendedVisibleState: VoiceTuningInfo?) {
        // A null value keeps the previously shown voice name.
        if (extendedVisibleState != null) {
            _textViewVoiceName.text = extendedVisibleState.currentVoice.info.ttsVoiceName
        }
    }
}
