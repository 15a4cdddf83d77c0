/*
 * A non-cancelable dialog that shows text-to-speech tuning controls for each language and passes
 * every user edit to TtsSettingsViewModel, which drives the screen back through the streams it
 * exposes. In onViewCreated the views are bound, listeners attached, the premium warning text set
 * and observers subscribed, and only then is viewModel.onViewCreate called, so anything it emits
 * already has a handler. The first languages update builds one TtsLanguageItem row per
 * VoiceTuningInfo and records it in _languageSection. Later updates go to the row with the
 * matching language. Child dialogs (voice list, premium info, profile info) report their results
 * to the view model instead of changing state here.
 */
package com.syladex.fc.presentation.dialogfragments.views.tts_settings_dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.syladex.core.languages.LanguageType
import app.util2.getResourceValue
import app.util2.getScreenWidth
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseDialogFragment
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedVisibleState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.dialogfragments.infos.UpdateVoiceInformation
import com.syladex.fc.presentation.dialogfragments.infos.VoiceListDialogInfo
import com.syladex.fc.presentation.dialogfragments.infos.VoiceTuningInfo
import com.syladex.fc.presentation.dialogfragments.view_models.TtsSettingsViewModel
import com.syladex.fc.presentation.dialogs.TtsVoicesDialog
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper
import tts.data.TtsVoice
import tts.TtsSettingsMode

class TtsSettingsDialog : BaseDialogFragment() {
    /**
     * Pairs each language with its row view. It also serves as the "rows already built" flag in
     * updateLanguageSections, which is why onDestroyView clears it: a recreated view then rebuilds
     * its rows instead of updating rows that no longer exist.
     */
    private val _languageSection = mutableListOf<ItemInfo>()
    private lateinit var _textViewProfileName: TextView
    private lateinit var _imageViewMoreInformation: ImageView
    private lateinit var _linearLayout: LinearLayout
    private lateinit var _textViewPremiumSettingsWarning: TextView
    private lateinit var _buttonApply: GeneralButton
    private lateinit var _scrollViewRoot: ScrollView

    /**
     * Resolved on first use rather than when the fragment is constructed; in the normal lifecycle
     * that first use is in onViewCreated.
     */
    private val viewModel : TtsSettingsViewModel by lazy {
        provideViewModel()
    }

    private fun provideViewModel() = _viewModelProvider.ttsSettingsViewModel

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A theme of 0 lets DialogFragment pick its default theme for STYLE_NORMAL.
        setStyle(STYLE_NORMAL, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), theme)
        // The title feature must be requested before any content is set on the window, so it is
        // done here while the dialog is still empty.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // Color 0 is fully transparent, so only the inflated layout's own background is visible
        // around the content.
        dialog.window?.let { it.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0)) }
        // Back presses and outside taps do not close the dialog; it only goes away when the
        // closeApp stream reports an action.
        isCancelable  = false
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_tts_settings, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, the non-empty list would make the next view skip createSections and leave
        // the new layout without rows.
        _languageSection.clear()
        viewModel.onViewDestroy()
    }

    override fun onStart() {
        super.onStart()

        // Width is set in onStart, once the dialog window exists, as a fraction of screen width
        // read from a dimension resource. For example, a 1080 px screen and a factor of 0.8 give
        // 864 px. Height always wraps the content.
        if (ActivityHelper.isLandscape(context)) {
            val scaleFactor = requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float
            val width = (requireActivity().getScreenWidth() *  scaleFactor).toInt()
            dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            val scaleFactor = requireActivity().getResourceValue(R.dimen.fragmentPopupDialogSize).float
            val width = (requireActivity().getScreenWidth() *  scaleFactor).toInt()
            dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The controls must be bound before listeners and observers touch them, because the
        // lateinit fields would otherwise throw on access.
        assignControls(view)
        assignListeners()
        adjustControls()
        attachObservers()

        viewModel.onViewCreate()
    }

    private fun adjustControls() {
        _textViewPremiumSettingsWarning.text = _localizer.getStringFromHtml(R.string.dialog_message_premium_sound_settings_in_free_version)
    }

    private fun assignControls(view: View) {
        _scrollViewRoot = view.findViewById(R.id.scroll_view_root)
        _textViewProfileName = view.findViewById(R.id.textview_profile)
        _linearLayout = view.findViewById(R.id.linear_layout_root)
        _imageViewMoreInformation = view.findViewById(R.id.imageview_more_profile_information)
        _textViewPremiumSettingsWarning= view.findViewById(R.id.textview_premium_settings_warning)
        _buttonApply = view.findViewById(R.id.btPositive)
    }

    private fun assignListeners() {
        _textViewProfileName.setOnClickListener {
            handleMoreProfileInfoPressed()
        }

        _imageViewMoreInformation.setOnClickListener {
            handleMoreProfileInfoPressed()
        }

        _buttonApply.setOnClickListener {
            handleOkPressed()
        }
    }

    private fun handleMoreProfileInfoPressed() {
        viewModel.onMoreProfileInformationPressed()
    }

    private fun handleOkPressed() {
        viewModel.onOkButtonPressed()
    }

    private fun attachObservers() {
        // Each stream from the view model maps to one handler. subscribe comes from the base
        // class.
        subscribe(viewModel.closeApp,::handleActionState)
        subscribe(viewModel.updateLanguages,::handleUpdateLanguages)
        subscribe(viewModel.updateMode,::handleSettingsMode)
        subscribe(viewModel.showVoiceListDialog,::handleVoiceListVisible)
        subscribe(viewModel.showPremiumInfoDialog,::handlePremiumInfoVisible)
        subscribe(viewModel.showPremiumDialog,::handlePremiumVisible)
        subscribe(viewModel.showMoreProfileInformationDialog, ::handleMoreProfileInfoVisible)
        subscribe(viewModel.showPremiumSettingsInFreeVersion, ::handlePremiumSettingsVisibility)
    }

    private fun handleActionState(data: ActionState.Data) {
        data.runIfActed(::dismissAction)
    }

    private fun dismissAction() {
        dismiss()
    }

    private fun handleUpdateLanguages(data: UpdateVoiceInformation) = updateLanguageSections(data)

    private fun handleSettingsMode(data: TtsSettingsMode) = updateSettingsMode(data)

    private fun handleVoiceListVisible(data: ExtendedVisibleState.Data<VoiceListDialogInfo>) {
        data.runIfVisible(::showVoiceListDialog)
    }

    private fun handlePremiumInfoVisible(data: VisibleState.Data) {
        data.runIfVisible(::showPremiumInfoAction)
    }

    private fun showPremiumInfoAction() {
        showPremiumInfoDialog()
    }

    private fun handlePremiumVisible(data: VisibleState.Data) {
        data.runIfVisible(::showPremiumDialogAction)
    }

    private fun showPremiumDialogAction() {
        showPremiumDialog()
    }

    private fun handleMoreProfileInfoVisible(data: VisibleState.Data) {
        data.runIfVisible(::showMoreProfileInfoAction)
    }

    private fun showMoreProfileInfoAction() {
        showMoreProfileInformationDialog()
    }

    /**
     * Unlike the other visibility handlers, this one applies both states, so the warning can be
     * hidden again as well as shown.
     */
    private fun handlePremiumSettingsVisibility(data: VisibleState.Data) {
        updatePremiumSettingsInFreeVersion(data.visible)
    }

    /**
     * Each row's callbacks capture their own voiceInfo, so the view model always receives the
     * language of the row that changed. isPremiumIndex is passed unchanged to every row.
     */
    private fun createSections(supportedLanguages: List<VoiceTuningInfo>,isPremiumIndex: Boolean) {
        for (voiceInfo in supportedLanguages) {
            val item1 = TtsLanguageItem(requireContext(), _localizer,voiceInfo,isPremiumIndex).also {
                it.setVoicePressed { onVoicePressedAction(voiceInfo) }
                it.setSayWordTimesChanged { count -> onSayWordTimesChanged(voiceInfo, count) }
                it.setSaySampleTimesChanged { count -> onSaySampleTimesChangedAction(voiceInfo, count) }
                it.setSpeechRateChanges { speech -> onSpeechRateChangedAction(voiceInfo, speech) }
                it.setDecreasePause { pause -> onDecreasePauseChanged(voiceInfo, pause) }
                it.setIncreasePause { pause -> onIncreasePauseChanged(voiceInfo, pause) }
            }
            // Rows go into the list and the layout in the same order, so the list index matches
            // the on-screen position.
            _languageSection.add(ItemInfo(voiceInfo.language,item1))
            _linearLayout.addView(item1)
        }
    }

    private fun onVoicePressedAction(info: VoiceTuningInfo) {
        viewModel.onVoicePressed(info.language)
    }

    private fun onSayWordTimesChanged(info: VoiceTuningInfo, count: Int) {
        viewModel.onSayWordTimesChanges(info.language, count)
    }

    private fun onSaySampleTimesChangedAction(info: VoiceTuningInfo, count: Int) {
        viewModel.onSaySampleTimesChanges(info.language, count)
    }

    private fun onSpeechRateChangedAction(info: VoiceTuningInfo, speech: Float) {
        viewModel.onSpeechRateChanged(info.language, speech)
    }

    private fun onDecreasePauseChanged(info: VoiceTuningInfo, pause: Float) {
        viewModel.onDecreasePauseBetweenRepeats(info.language,pause)
    }

    private fun onIncreasePauseChanged(info: VoiceTuningInfo, pause: Float) {
        viewModel.onIncreasePauseBetweenRepeats(info.language,pause)
    }

    /**
     * Invoked by the explore button of the premium info dialog; the view model decides what
     * follows.
     */
    private fun handlePremiumInfoShown(dialog: Dialog) {
        viewModel.onPremiumInfoDialogShowPressed()
    }

    /**
     * Links a language to its row, so later updates can find the row by language.
     */
    data class ItemInfo(val language: LanguageType,val item: TtsLanguageItem) {
    }

    private fun showMoreProfileInformationDialog() {
        OneButtonDialog
            .Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_message_more_sound_profile_information))
            .setButtonText(_localizer.getString(R.string.dialog_ok_button))
            .setListener(object : OneButtonDialog.Listener {
                // Every dismissal, whatever its result or checkbox state, is reported as the OK
                // press.
                override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                    viewModel.onMoreProfileInformationOkPressed()
                }
            }).show()
    }

    private fun showPremiumDialog() {
        purchaseDialogManager.start(requireActivity().supportFragmentManager)
    }

    private fun showPremiumInfoDialog() {
        // Width uses the same popupInfoDialogSize factor that onStart applies in landscape.
        UnlockPremiumFeatureDialog.Builder(requireActivity())
            .content(_localizer.getString(R.string.dialog_unlock_extended_tts_settings_text))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .changePremiumImage(R.drawable.premium_feature_text_to_speech)
            .setExploreButtonText(_localizer.getString(R.string.dialog_explore_premium_features_button_text))
            .setExploreButtonListener(this :: handlePremiumInfoShown)
            .build()
            .show()
    }

    private fun showVoiceListDialog(info: VoiceListDialogInfo) {
        // Opens with the language's current voice preselected and is non-modal.
        TtsVoicesDialog
                .Builder(requireActivity(), info.voices,info.currentVoice.info.ttsVoice)
                .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
                .setModal(false)
                .setListener(object: TtsVoicesDialog.Listener {
                    override fun onClick(dialog: Dialog, resultObject: TtsVoicesDialog.DialogResult) {
                        // Only an OK result passes the chosen voice on. Any other result code is
                        // reported as a cancel for that language.
                        if (resultObject.resultCode == TtsVoicesDialog.ResultCode.OK) {
                            viewModel.onVoiceTuningFinishedAccepted(info.language,resultObject.result)
                        } else {
                            viewModel.onVoiceTuningFinishedCanceled(info.language)
                        }
                    }

                    override fun onSay(voice: TtsVoice) {
                        // Previews a voice from the list without accepting it.
                        viewModel.onSayTestPhrase(info.language,voice)
                    }
                })
                .show()
    }

    private fun updateLanguageSections(supportedLanguages: UpdateVoiceInformation) {
        val voiceInfo = supportedLanguages.voiceInfo
        // Sections are built once; later updates go to the existing item of each language
        if (_languageSection.isEmpty()) {
            createSections(voiceInfo, supportedLanguages.isPremium)
        } else for (voiceInfo in supportedLanguages.voiceInfo) {
            // Languages that were not present when the rows were first built are skipped silently.
            // isPremium is read only at that first build, so later changes to it do not reach
            // existing rows.
            val info = _languageSection.firstOrNull { it.language == voiceInfo.language }
            info?.item?.updateVoiceInfo(voiceInfo)
        }
    }

    private fun updatePremiumSettingsInFreeVersion(visibility: Boolean) {
        // GONE rather than INVISIBLE, so the hidden warning takes up no space in the layout.
        _textViewPremiumSettingsWarning.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    private fun updateSettingsMode(ttsSettingsMode: TtsSettingsMode) {
        // A new provider is created on each mode change to map the mode to its localized label.
        _textViewProfileName.text = TtsSettingsModeStringProvider(_localizer).getString(ttsSettingsMode)
    }
}
