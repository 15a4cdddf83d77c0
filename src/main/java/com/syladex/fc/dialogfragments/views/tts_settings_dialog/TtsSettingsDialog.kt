/*
 * Shows per-language text-to-speech settings in a dialog, sends every user action to
 * TtsSettingsViewModel and redraws itself from that view model's observable states. onViewCreated
 * binds the views, wires the click listeners, sets the warning text and subscribes to the view
 * model before it calls viewModel.onViewCreate, so the first state pushes find every view ready.
 * Language rows are built once into _languageSection and are later updated in place by matching
 * language. Sub-dialogs for choosing a voice, premium offers and profile information report their
 * outcomes back to the view model.
 */
package com.syladex.fc.dialogfragments.views.tts_settings_dialog

import R2.TtsVoice
import S2.TtsSettingsMode
import T2.SampleListener
import U2.DimensionUtils
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.syladex.fc.R
import com.syladex.fc.controls.views.GeneralButton
import com.syladex.fc.dialogfragments.infos.UpdateVoiceInformation
import com.syladex.fc.dialogfragments.infos.VoiceListDialogInfo
import com.syladex.fc.dialogfragments.infos.VoiceTuningInfo
import com.syladex.fc.dialogfragments.view_models.TtsSettingsViewModel
import com.syladex.fc.dialogfragments.views.PurchaseDialogHelper
import com.syladex.fc.dialogs.OneButtonDialog
import com.syladex.fc.dialogs.TtsVoicesDialog
import com.syladex.fc.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.helpers.ActivityHelper
import com.syladex.fc.mvp.base.BaseDialogFragment
import com.syladex.fc.presentation.enums.DialogResultType
import z2.Language
import z2.TtsLanguage

class TtsSettingsDialog : BaseDialogFragment() {
  private val viewModel: TtsSettingsViewModel by lazy {
    _viewModelProvider.ttsSettingsViewModel
  }

  private val purchaseDialogHelper: PurchaseDialogHelper by lazy {
    _application.generalProvider.helpersProvider.purchaseDialogHelper
  }

  private lateinit var _scrollViewRoot: ScrollView
  private lateinit var _textViewProfileName: TextView
  private lateinit var _imageViewMoreInformation: ImageView
  private lateinit var _linearLayout: LinearLayout
  private lateinit var _buttonApply: GeneralButton
  private lateinit var _textViewPremiumSettingsWarning: TextView

  /**
   * Rows now in _linearLayout, each paired with its language; an empty list tells
   * updateLanguageSections to build rows instead of updating them.
   */
  private val _languageSection: MutableList<ItemInfo> = mutableListOf()

  private data class ItemInfo(val language: Language, val item: TtsLanguageItem)

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
    inflater.inflate(R.layout.dialog_tts_settings, container, false)

  /**
   * The window has no title and a transparent background, so only the inflated layout's own
   * background shows. With isCancelable false, back presses and outside touches do not close it;
   * in this class, dismiss is called only from the closeApp observer.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = Dialog(requireContext(), theme)
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    isCancelable = false

    return dialog
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    assignControls(view)
    assignListeners()
    adjustControls()
    attachObservers()
    viewModel.onViewCreate()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Theme 0 lets the default theme for STYLE_NORMAL apply; that theme is what onCreateDialog
    // passes to its Dialog.
    setStyle(STYLE_NORMAL, 0)
  }

  /**
   * The list must be cleared here: after the view is recreated, a non-empty list would make
   * updateLanguageSections update rows that are no longer in any layout instead of building new
   * ones.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    _languageSection.clear()
    viewModel.onViewDestroy()
  }


  override fun onStart() {
    super.onStart()
    // The dimension is used as a fraction of screen width, so a factor of 0.8 on a 1080-pixel-wide
    // screen gives an 864-pixel dialog; the height wraps its content. Landscape and portrait read
    // different dimension resources.
    val dimValue: Float
    if (ActivityHelper.isLandscape(context)) {
      dimValue = DimensionUtils.getDimensionValue(requireActivity(), R.dimen.popupInfoDialogSize).float
      val width = DimensionUtils.getScreenWidth(requireActivity()) * dimValue
      dialog?.window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    } else {
      dimValue = DimensionUtils.getDimensionValue(requireActivity(), R.dimen.fragmentPopupDialogSize).float
      val width = DimensionUtils.getScreenWidth(requireActivity()) * dimValue
      dialog?.window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
  }

  private fun assignControls(view: View) {
    view.apply {
      _scrollViewRoot = findViewById(R.id.scroll_view_root)
      _textViewProfileName = findViewById(R.id.textview_profile)
      _linearLayout = findViewById(R.id.linear_layout_root)
      _imageViewMoreInformation = findViewById(R.id.imageview_more_profile_information)
      _textViewPremiumSettingsWarning = findViewById(R.id.textview_premium_settings_warning)
      _buttonApply = findViewById(R.id.btPositive)
    }
  }

  private fun assignListeners() {
    // The profile name text and the info icon both raise the same request.
    _textViewProfileName.setOnClickListener {
      viewModel.onMoreProfileInformationPressed()
    }

    _imageViewMoreInformation.setOnClickListener {
      viewModel.onMoreProfileInformationPressed()
    }

    _buttonApply.setOnClickListener {
      viewModel.onOkButtonPressed()
    }
  }

  private fun adjustControls() {
    _textViewPremiumSettingsWarning.text =
      _localizer.getText(R.string.dialog_message_premium_sound_settings_in_free_version)

  }

  private fun attachObservers() {
    // The data streams (languages, mode, warning visibility) are applied directly, while the
    // dialog-style streams act only when their state says so.
    subscribe(viewModel.closeApp) { state ->
      state.runIfActed { dismiss() }
    }

    subscribe(viewModel.updateLanguages) { state ->
      updateLanguageSections(state)
    }

    subscribe(viewModel.updateMode) { state ->
      updateSettingsMode(state)
    }

    subscribe(viewModel.showVoiceListDialog) { state ->
      state.runIfVisible {
        showVoiceListDialog(it)
      }
    }

    subscribe(viewModel.askForSamplePhrase) { state ->
      state.runIfActed {
        askForTestPhrase(it)
      }
    }

    subscribe(viewModel.showPremiumInfoDialog) { state ->
      state.runIfVisible { showPremiumInfoDialog() }
    }

    subscribe(viewModel.showPremiumDialog) { state ->
      state.runIfVisible {
        showPremiumDialog()
      }
    }

    subscribe(viewModel.showMoreProfileInformationDialog) { state ->
      state.runIfVisible { showMoreProfileInformationDialog() }
    }

    subscribe(viewModel.showPremiumSettingsInFreeVersion) { state ->
      updatePremiumSettingsInFreeVersion(state.visible)
    }
  }

  /**
   * Asks the TTS manager for a sample phrase in the given language. If the callback gives no
   * language, nothing is reported. If it gives no sample, the language's originalName is spoken
   * instead. The language id is mapped back through Language.fromId before it reaches the view
   * model.
   */
  private fun askForTestPhrase(language: Language) {
    val ttsManager = _application.generalProvider.managersProvider.ttsManager
    ttsManager.requestSample(requireActivity(), language, object : SampleListener {
      override fun onTtsSample(language: TtsLanguage?, sample: String?) {
        language?.apply {
          viewModel.onTestPhrase(Language.fromId(language.id), sample ?: language.originalName)
        }
      }
    })
  }

  /**
   * Builds one TtsLanguageItem per entry, in the input order. Each row's callbacks capture that
   * entry's language, so the view model learns which language changed. Each row is both recorded
   * in _languageSection and appended to the layout.
   */
  private fun createSections(supportedLanguages: List<VoiceTuningInfo>, isPremium: Boolean) {
    supportedLanguages.forEach { languageData ->
      val item =
        TtsLanguageItem(requireContext(), _localizer, languageData, isPremium)

      item.apply {
        voicePressed = {
          viewModel.onVoicePressed(languageData.language)
        }

        sayWordTimesChanged = {
          viewModel.onSayWordTimesChanges(languageData.language, it)
        }

        saySampleTimesChanged = {
          viewModel.onSaySampleTimesChanges(languageData.language, it)
        }

        speechRateChanges = {
          viewModel.onSpeechRateChanged(languageData.language, it)
        }

        decreasePause = {
          viewModel.onDecreasePauseBetweenRepeats(languageData.language, it)
        }

        increasePause = {
          viewModel.onIncreasePauseBetweenRepeats(languageData.language, it)
        }

        _languageSection.add(ItemInfo(languageData.language, this))
        _linearLayout.addView(this)
      }
    }
  }

  /**
   * Only the first delivery builds rows, and isPremium is read only then. Later deliveries update
   * rows by language: with rows for A and B, an update holding B and C refreshes B, drops C and
   * leaves A as it was.
   */
  private fun updateLanguageSections(supportedLanguages: UpdateVoiceInformation) {
    if (_languageSection.isEmpty()) {
      createSections(supportedLanguages.voiceInfo, supportedLanguages.isPremium)
    } else {
      supportedLanguages.voiceInfo.forEach { newData ->
        _languageSection.firstOrNull { it.language == newData.language }?.apply {
          this.item.updateVoiceInfo(newData)
        }
      }
    }
  }

  /**
   * Replaces the profile label with the text that TtsSettingsModeStringProvider gives for the
   * mode.
   */
  private fun updateSettingsMode(ttsSettingsMode: TtsSettingsMode) {
    val stringProvider = TtsSettingsModeStringProvider(_localizer)

    _textViewProfileName.text = stringProvider.getString(ttsSettingsMode)
  }

  private fun updatePremiumSettingsInFreeVersion(visibility: Boolean) {
    // GONE rather than INVISIBLE, so the hidden warning takes no space in the scroll view.
    _textViewPremiumSettingsWarning.visibility = if (visibility) View.VISIBLE else View.GONE
  }

  private fun showVoiceListDialog(info: VoiceListDialogInfo) {
    // The voice list opens with the current voice selected, a width limited by
    // popupInfoDialogSize, and modal set off.
    TtsVoicesDialog
      .Builder(requireActivity(), info.voices, info.currentVoice.info.ttsVoice)
      .restrictWidth(DimensionUtils.getDimensionValue(requireActivity(), R.dimen.popupInfoDialogSize).float)
      .setModal(false)
      .setListener(object : TtsVoicesDialog.Listener {
        override fun onClick(dialog: Dialog, resultObject: TtsVoicesDialog.DialogResult) {
          // Only the OK code passes the chosen result on; any other result code is reported as a
          // cancel for the same language.
          if (resultObject.resultCode == TtsVoicesDialog.ResultCode.OK) {
            viewModel.onVoiceTuningFinishedAccepted(info.language, resultObject.result)
          } else {
            viewModel.onVoiceTuningFinishedCanceled(info.language)
          }
        }

        // Plays a test phrase with the candidate voice while the list stays open.
        override fun onSay(voice: TtsVoice) {
          viewModel.onSayTestPhrase(info.language, voice)
        }
      }).show()
  }

  private fun showPremiumInfoDialog() {
    UnlockPremiumFeatureDialog.Builder(requireActivity())
      .content(_localizer.getStringFromHtml(R.string.dialog_unlock_extended_tts_settings_text))
      .setExploreButtonText(_localizer.getString(R.string.dialog_explore_premium_features_button_text))
      .setExploreButtonListener {
        // The view model decides what follows a press on the explore button.
        viewModel.onPremiumInfoDialogShowPressed()
      }.build().show()
  }

  private fun showPremiumDialog() {
    // The purchase flow is started on the activity's fragment manager, not on this fragment's
    // child manager.
    purchaseDialogHelper.start(requireActivity().supportFragmentManager)
  }

  private fun showMoreProfileInformationDialog() {
    OneButtonDialog.Builder(requireActivity())
      .content(_localizer.getStringFromHtml(R.string.dialog_message_more_sound_profile_information))
      .setButtonText(_localizer.getString(R.string.dialog_ok_button))
      .setListener(object : OneButtonDialog.Listener {
        // Any way of closing this dialog, whatever its result or checkbox state, is reported as
        // the OK press.
        override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
          viewModel.onMoreProfileInformationOkPressed()
        }
      }).show()
  }
}
