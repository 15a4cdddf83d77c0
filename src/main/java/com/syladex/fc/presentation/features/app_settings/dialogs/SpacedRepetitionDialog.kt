/*
 * Shows the spaced-repetition box settings as a non-cancelable dialog whose buttons and rows only
 * forward events to a shared view model, while the dialog reacts to what the view model publishes.
 * onViewCreated binds the views, wires the click handlers, subscribes to the view model's streams
 * and then calls its onCreate. onStart sizes the window and calls onStart, and onDestroyView calls
 * onDestroy. Each emission of boxes replaces the whole list adapter. A box tap opens
 * LeitnerBoxDialog, whose OK result goes back with the new delay, and other signals open the
 * premium-feature dialogs or dismiss this one.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ListView
import app.util2.getResourceValue
import app.util2.getScreenWidth
import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseDialogFragment
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.dialogs.LeitnerBoxDialog
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.presentation.features.app_settings.viewmodels.SpacedRepetitionViewModel

class SpacedRepetitionDialog : BaseDialogFragment() {
    companion object {

        const val TAG = "SpacedRepetitionDialog"

        fun newInstance(): SpacedRepetitionDialog {
            return SpacedRepetitionDialog()
        }
    }

    private lateinit var _imageViewCloseButton: ImageView
    private lateinit var _okButton: GeneralButton
    private lateinit var _listView: ListView

    /**
     * A single object, so every adapter built in updateBoxes reports row taps to the same handler,
     * which identifies the box by its order.
     */
    private val _adapterListener = object : BoxAdapter.Listener {
        override fun onEditClicked(order: Int) {
            _viewModel.onBoxPressed(order)
        }
    }

    /**
     * Created on first access from the base class provider and reused for the life of this
     * fragment instance.
     */
    private val _viewModel by lazy {
        _viewModelProvider.spacedRepetitionViewModel
    }

    private var _adapter: BoxAdapter? = null

    private fun assignControls(view: View) {
        _imageViewCloseButton = view.findViewById(R.id.imageview_close)
        _okButton = view.findViewById(R.id.btPositive)
        _listView = view.findViewById(R.id.listview_boxes)
    }

    private fun assignListeners() {
        _imageViewCloseButton.setOnClickListener {
            _viewModel.onCloseButtonPressed()
        }

        _okButton.setOnClickListener {
            _viewModel.onOkButtonPressed()
        }

        // When the view is first created, _adapter is still null here, so this call does nothing.
        // updateBoxes sets the listener on each adapter it builds.
        _adapter?.setListener(_adapterListener)
    }

    private fun attachObservers() {
        // The Boolean signals act only on true and the box signal only on a non-null value, so
        // false and null emissions leave the dialog as it is.
        subscribe(_viewModel.closeSignal) { close ->
            if (close) {
                dismiss()
            }
        }
        subscribe(_viewModel.showPurchaseDescriptionDialog) {
            showPurchaseDescriptionDialog()
        }
        subscribe(_viewModel.boxes) {
            updateBoxes(it)
        }
        subscribe(_viewModel.showPurchaseDialogSignal) { show ->
            if (show) {
                showPurchasedDialog()
            }
        }
        subscribe(_viewModel.showBoxSettingsDialogSignal) {
                box ->
            if (box != null) {
                showBoxSettingsDialog(box)
            }
        }
    }

    private fun showBoxSettingsDialog(boxSettings: SpacedRepetitionViewModel.BoxSettings) {
        val dialog = LeitnerBoxDialog.Builder(requireActivity(), _localizer, boxSettings)
            .setListener(object : LeitnerBoxDialog.Listener {
                override fun onResult(resultObject: LeitnerBoxDialog.DialogResult) {
                    // Only an OK result is forwarded, paired with the box settings that opened the
                    // dialog; any other result is ignored here.
                    if (resultObject.result == LeitnerBoxDialog.ResultEnum.OK) {
                        _viewModel.onLeitnerBoxOkPressed(boxSettings , resultObject.delay)
                    }
                }
            }).build()
        dialog.show()
    }

    private fun showPurchaseDescriptionDialog() {
            val dialog: Dialog =
                UnlockPremiumFeatureDialog
                    .Builder(requireActivity())
                    .content(_localizer.getString(R.string.dialog_message_changing_box_setting))
                    .setExploreButtonText(_localizer.getString(R.string.dialog_explore_premium_features_button_text))
                    .changePremiumImage(R.drawable.premium_feature_changing_box_settings)
                    .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
                    .setExploreButtonListener {
                        // The explore button only notifies the view model; opening the purchase
                        // flow waits for showPurchaseDialogSignal to emit true.
                        _viewModel.onShowPurchaseDialogPressed()
                    }
                    .build()

        dialog.show()
    }

    private fun showPurchasedDialog() {
        purchaseDialogManager.start(parentFragmentManager)
    }

    /**
     * Builds a fresh adapter for every emission instead of updating the old one. Its listener is
     * set before it goes into the ListView, so every row inflated from it gets the handler.
     */
    private fun updateBoxes(boxesInfo: SpacedRepetitionViewModel.BoxesInfo) {
        val adapter = BoxAdapter(requireActivity(), _localizer, boxesInfo.boxInfo)
        adapter.setListener(_adapterListener)
        _adapter = adapter
        this._listView.adapter = _adapter
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must be called before the dialog's content is set, which is why it runs
        // in onCreateDialog. ColorDrawable(0) is a fully transparent color, so only the inflated
        // layout's own background shows.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.let { it.setBackgroundDrawable(ColorDrawable(0)) }
        // Back presses and outside taps do not dismiss the dialog; it closes only through
        // dismiss() when closeSignal emits true.
        dialog.setCancelable(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_space_repetition, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The width is a fraction of the screen width: a dimen value of 0.8 on a 1080-pixel-wide
        // screen gives 864 pixels, and the height wraps the content.
        val dialogWidth: Int = (requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float * requireActivity().getScreenWidth()).toInt()
        dialog?.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        _viewModel.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Controls must be assigned before assignListeners touches the lateinit views. The
        // observers are in place before the view model's onCreate, so emissions it triggers have a
        // receiver.
        assignControls(view)
        assignListeners()
        attachObservers()
        _viewModel.onCreate()
    }
}
