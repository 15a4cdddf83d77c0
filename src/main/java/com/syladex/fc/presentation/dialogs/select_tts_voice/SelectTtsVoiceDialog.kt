/*
 * Shows a non-cancelable dialog with the current TTS voice. From it the user can open a voice
 * picker, open TTS settings or the FAQ, and see which active modes (airplane, battery saver, data
 * saver) can block voice use. Every click is forwarded to the view model. The dialog redraws
 * itself through four subscriptions, whose callbacks go through companion functions back to
 * private methods. onViewCreated wires the views before it subscribes and calls
 * viewModel.onViewCreate. onStart sizes the window, calls viewModel.onStart and registers two
 * broadcast receivers that onStop removes; each broadcast asks the view model to recompute the
 * blocking modes.
 */
package com.syladex.fc.presentation.dialogs.select_tts_voice

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseDialogFragment
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.ExtendedVisibleState
import com.syladex.fc.domain.enums.BlockingModes
import com.syladex.fc.presentation.controls.buttons.SecondaryButton
import com.syladex.fc.presentation.controls.buttons.TertiaryButton
import com.syladex.fc.presentation.dialogfragments.infos.VoiceListDialogInfo
import com.syladex.fc.presentation.dialogfragments.infos.VoiceTuningInfo
import com.syladex.fc.presentation.dialogs.TtsVoicesDialog
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper
import app.util2.getResourceValue
import app.util2.getScreenWidth
import tts.data.TtsVoice

class SelectTtsVoiceDialog : BaseDialogFragment() {
    /**
     * Fetched from _viewModelProvider on first access and then reused for the life of the
     * fragment.
     */
    private val viewModel: SelectTtsVoiceViewModel by lazy { _viewModelProvider.selectTtsVoiceViewModel }

    private lateinit var _textViewVoiceName: TextView
    private lateinit var _textViewDescription: TextView
    private lateinit var _textViewBlockedList: TextView
    private lateinit var _flowBlockingModes: Flow
    /**
     * Filled by assignControls with one label for each of the three modes; updateBlockedModes
     * walks these entries, so a mode without an entry here is never shown.
     */
    private val _blockingModes = mutableMapOf<BlockingModes, TextView>()
    private lateinit var _textViewDownloadVoiceManually: SecondaryButton
    private lateinit var _buttonVisitFAQ: TertiaryButton
    private lateinit var _imageViewClose: ImageView

    /**
     * Only the voice name is refreshed; the data arrives through the updateLanguages subscription.
     */
    private fun updateVoice(data: VoiceTuningInfo) {
        _textViewVoiceName.text = data.currentVoice.info.ttsVoiceName
    }

    /**
     * Opens a non-modal picker with the current voice preselected and its width limited by
     * popupInfoDialogSize; the picker's choice goes back to the view model rather than being
     * applied here.
     */
    private fun showVoiceListDialog(dialogInfo: VoiceListDialogInfo) {
        val builder = TtsVoicesDialog.Builder(
            requireActivity(),
            dialogInfo.voices,
            dialogInfo.currentVoice.info.ttsVoice
        )

        builder.restrictWidth(
            requireActivity()
                .getResourceValue(R.dimen.popupInfoDialogSize).float
        )
            .setModal(false)
            .setListener(object : TtsVoicesDialog.Listener {
                // Plays the test phrase in the dialog's language for the voice being previewed,
                // without selecting it.
                override fun onSay(voice: TtsVoice) {
                    viewModel.onSayTestPhrase(dialogInfo.language, voice)
                }

                override fun onClick(dialog: Dialog, resultObject: TtsVoicesDialog.DialogResult) {
                    // Any result code other than OK is treated as a cancel.
                    if (resultObject.resultCode == TtsVoicesDialog.ResultCode.OK) {
                        viewModel.onVoiceTuningFinishedAccepted(resultObject.result)
                    } else {
                        viewModel.onVoiceTuningFinishedCanceled()
                    }
                }
            })
            .show()
    }

    /**
     * Both receivers ignore the intent's contents and only ask the view model to recompute; they
     * are registered in onStart and removed in onStop, so updates arrive only while the dialog is
     * started.
     */
    private val airplaneReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewModel.onBlockingModesChanged()
        }
    }
    private val batteryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewModel.onBlockingModesChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A theme of 0 keeps the default theme for STYLE_NORMAL.
        setStyle(STYLE_NORMAL, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), theme)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background is
        // visible.
        dialog.window?.let { it.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0)) }
        // Back presses and outside taps don't dismiss the dialog; it closes through the close icon
        // or the closeApp state.
        this.isCancelable = false
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, view: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_select_tts_voice, view, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.onViewDestroy()
    }

    override fun onStart() {
        super.onStart()

        // Width is a fraction of the screen width, e.g. a dimen of 0.6 on a 1080 px screen gives
        // 648 px; height wraps the content. Landscape and portrait read different dimens.
        if (ActivityHelper.isLandscape(context)) {
            val width = (requireActivity()
                .getResourceValue(R.dimen.popupInfoDialogSize).float * requireActivity().getScreenWidth()).toInt()
            dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            val width = (requireActivity()
                .getResourceValue(R.dimen.fragmentPopupDialogSize).float * requireActivity().getScreenWidth()).toInt()
            dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // Each registration here is paired with an unregister in onStop; unregistering a receiver
        // that isn't registered throws, so the two must stay in step.
        viewModel.onStart()
        requireContext().registerReceiver(
            airplaneReceiver,
            IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED)
        )
        requireContext().registerReceiver(
            batteryReceiver,
            IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
        )
    }

    override fun onStop() {
        super.onStop()
        requireContext().unregisterReceiver(airplaneReceiver)
        requireContext().unregisterReceiver(batteryReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: the lateinit views must be assigned before listeners, text setup and
        // subscriptions touch them. viewModel.onViewCreate runs last so any state it emits finds
        // the views ready.
        assignControls(view)
        assignListeners()
        adjustControls()
        attachObservers()

        viewModel.onViewCreate()
    }

    private fun handleVoiceClick(view: View) {
        viewModel.onVoicePressed()
    }

    private fun handleTtsSettingsClick(view: View) {
        viewModel.onOpenVoicesTtsSettingsPressed()
    }

    private fun handleFaqClick(view: View) {
        viewModel.onOpenFaqSection()
    }

    private fun handleOkClick(view: View) {
        viewModel.onOkButtonPressed()
    }

    private fun handleAirplaneModeClick(view: View) {
        viewModel.onAirplaneModePressed()
    }

    private fun handleBatterySaverClick(view: View) {
        viewModel.onBatterySaverPressed()
    }

    private fun handleDataSaverClick(view: View) {
        // Calls onDateSaverPressed as the view model names it.
        viewModel.onDateSaverPressed()
    }

    private fun adjustControls() {
        _textViewDescription.text = _localizer.getString(_localizer.locale, R.string.dialog_select_tts_voice_description)

        // The header stays hidden until activeBlockingModes reports at least one mode; the flow is
        // left as the layout sets it.
        _textViewBlockedList.visibility = View.GONE
    }

    private fun assignControls(view: View) {
        _textViewVoiceName = view.findViewById<View>(R.id.textview_language_voice) as TextView
        _textViewDescription = view.findViewById<View>(R.id.textview_description) as TextView

        _textViewBlockedList = view.findViewById<View>(R.id.textview_can_block_text) as TextView
        _flowBlockingModes = view.findViewById<View>(R.id.flow_active_blocking_modes) as Flow
        // The generic type of findViewById is inferred as TextView from the map's value type.
        _blockingModes[BlockingModes.AirplaneMode] = view
            .findViewById(R.id.textview_airplane_mode)
        _blockingModes[BlockingModes.BatterySaver] = view
            .findViewById(R.id.textview_battery_saver_mode)
        _blockingModes[BlockingModes.DataSaver] = view
            .findViewById(R.id.textview_data_saver_mode)
        _textViewDownloadVoiceManually = view
            .findViewById<View>(R.id.textview_download_voices_manually) as SecondaryButton
        _buttonVisitFAQ = view.findViewById<View>(R.id.textview_visit_faq) as TertiaryButton

        _imageViewClose = view.findViewById<View>(R.id.imageview_close) as ImageView
    }

    private fun assignListeners() {
        _textViewVoiceName.setOnClickListener { handleVoiceClick(it) }

        _textViewDownloadVoiceManually.setOnClickListener { handleTtsSettingsClick(it) }

        _buttonVisitFAQ.setOnClickListener { handleFaqClick(it) }

        // The close icon goes through the OK handler; since the dialog is not cancelable, this is
        // the user's way out.
        _imageViewClose.setOnClickListener { handleOkClick(it) }

        // Map lookups are nullable, hence the safe calls, even though assignControls fills all
        // three keys.
        _blockingModes[BlockingModes.AirplaneMode]?.setOnClickListener { handleAirplaneModeClick(it) }
        _blockingModes[BlockingModes.BatterySaver]?.setOnClickListener { handleBatterySaverClick(it) }
        _blockingModes[BlockingModes.DataSaver]?.setOnClickListener { handleDataSaverClick(it) }
    }

    private fun updateBlockedModes(modes: List<BlockingModes>) {
        // For example, [BatterySaver] shows the header and the flow, makes the battery label
        // visible and hides the airplane and data labels. An empty list hides the header and the
        // flow but leaves each label's visibility as it was.
        if (modes.isNotEmpty()) {
            _textViewBlockedList.visibility = View.VISIBLE
            _flowBlockingModes.visibility = View.VISIBLE
            for (entry in _blockingModes.entries) {
                entry.value.visibility = if (modes.contains(entry.key)) View.VISIBLE else View.GONE
            }
        } else {
            _textViewBlockedList.visibility = View.GONE
            _flowBlockingModes.visibility = View.GONE
        }
    }

    private fun attachObservers() {
        // Each callback passes this dialog and the state wrapper to a companion function, which
        // then calls back into the dialog's private members.
        subscribe(viewModel.closeApp) { observeCloseApp(this, it) }
        subscribe(viewModel.showVoiceListDialog) { observeVoiceList(this, it) }
        subscribe(viewModel.updateLanguages) { observeVoiceTuning(this, it) }
        subscribe(viewModel.activeBlockingModes) { observeBlockedModes(this, it) }
    }

    companion object {
        /**
         * Dismisses only if runIfActed runs its block for this action state.
         */
        fun observeCloseApp(dialog: SelectTtsVoiceDialog, actionData: ActionState.Data) {
            actionData.runIfActed { dismissDialog(dialog) }
        }

        private fun dismissDialog(dialog: SelectTtsVoiceDialog) {
            dialog.dismiss()
        }

        fun observeVoiceList(
            dialog: SelectTtsVoiceDialog,
            visibleData: ExtendedVisibleState.Data<VoiceListDialogInfo>
        ) {
            // The picker opens only when runIfVisible runs its block with the VoiceListDialogInfo
            // payload.
            visibleData.runIfVisible { showVoiceList(dialog, it) }
        }

        /**
         * A companion object may call the outer class's private members, so these forwarders can
         * reach showVoiceListDialog, updateVoice and updateBlockedModes.
         */
        fun showVoiceList(dialog: SelectTtsVoiceDialog, voiceTunings: VoiceListDialogInfo) {
            dialog.showVoiceListDialog(voiceTunings)
        }

        fun observeVoiceTuning(
            dialog: SelectTtsVoiceDialog,
            actionData: ExtendedActionState.Data<VoiceTuningInfo>
        ) {
            // Updates the shown voice name with the payload when runIfActed runs its block.
            actionData.runIfActed { applyVoiceTuning(dialog, it) }
        }

        fun applyVoiceTuning(dialog: SelectTtsVoiceDialog, voiceTunings: VoiceTuningInfo) {
            dialog.updateVoice(voiceTunings)
        }

        fun observeBlockedModes(
            dialog: SelectTtsVoiceDialog,
            actionData: ExtendedActionState.Data<List<BlockingModes>>
        ) {
            // The mode list from the view model drives which labels updateBlockedModes shows.
            actionData.runIfActed { applyBlockedModes(dialog, it) }
        }

        fun applyBlockedModes(dialog: SelectTtsVoiceDialog, modes: List<BlockingModes>) {
            dialog.updateBlockedModes(modes)
        }
    }
}
