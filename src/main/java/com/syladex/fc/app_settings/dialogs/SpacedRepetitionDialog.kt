/*
 * A settings dialog that lists Leitner boxes and passes every user action to
 * SpacedRepetitionViewModel, whose signals then decide what the dialog does next. Setup happens in
 * onViewCreated: it finds the views, wires the click listeners and subscribes to the signals, and
 * only then calls viewModel.onCreate. Signals either dismiss the dialog, open the premium
 * description or purchase flow, open a per-box settings dialog, or rebuild the box list. onStart
 * sizes the window and calls viewModel.onStart. onDestroyView calls viewModel.onDestroy and drops
 * every subscription.
 */
package com.syladex.fc.app_settings.dialogs

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ListView

import androidx.lifecycle.lifecycleScope

import com.syladex.fc.R
import com.syladex.fc.app_settings.viewmodels.SpacedRepetitionViewModel
import com.syladex.fc.controls.views.GeneralButton
import com.syladex.fc.dialogfragments.views.PurchaseDialogHelper
import com.syladex.fc.dialogs.LeitnerBoxDialog
import com.syladex.fc.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.mvp.base.BaseDialogFragment
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables

import U2.b_2 as DisplayUtils

class SpacedRepetitionDialog : BaseDialogFragment() {
    companion object {
        const val TAG = "SpacedRepetitionDialog"
        fun newInstance() = SpacedRepetitionDialog()
    }

    private val purchaseDialogHelper: PurchaseDialogHelper
        get() = application.generalProvider.helpersProvider.purchaseDialogHelper

    /**
     * Resolved lazily on first use and then reused, so the lifecycle callbacks, listeners and
     * observers all talk to one view model instance.
     */
    private val viewModel: SpacedRepetitionViewModel by lazy {
        application
            .generalProvider
            .presentationProvider
            .viewModelsProvider
            .spacedRepetitionViewModel
    }

    /**
     * One listener object is shared by every adapter that updateBoxes builds, so tapping edit on a
     * box in any rebuilt list sends that box's order to onBoxPressed.
     */
    private val adapterListener = object : BoxAdapter.Listener {
        override fun onEditClicked(order: Int) {
            viewModel.onBoxPressed(order)
        }
    }

    /**
     * Holds the subscriptions made in attachObservers; onDestroyView clears them so signals stop
     * reaching views that no longer exist.
     */
    private val disposables: ClosableDisposables = ClosableDisposables.factory.create()

    /** Creates a non-cancelable dialog without a title and with a transparent background. */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dlg = super.onCreateDialog(savedInstanceState)

        // requestFeature has to run before the dialog receives its content view, which is why it
        // is called here before onCreateView inflates the layout.
        dlg.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dlg.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        // Back presses and outside touches do not close the dialog, so here it is dismissed only
        // when closeSignal emits true.
        dlg.setCancelable(false)

        return dlg
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_space_repetition,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.onDestroy()
        disposables.clear()
    }

    override fun onStart() {
        super.onStart()
        // The dialog width is set here as a fraction given by the popupInfoDialogSize dimension.
        val refWidth = DisplayUtils.R(requireActivity(), R.dimen.popupInfoDialogSize).float
        // Multiplies the value from DisplayUtils.T by the fraction and truncates to an Int; for
        // example, 1000 × 0.8 gives 800, while the height follows the content.
        val width = (DisplayUtils.T(requireActivity()) * refWidth).toInt()
        dialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        viewModel.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        assignListeners()
        attachObservers()

        // Called after the observers are attached, so the subscriptions already exist when the
        // view model is told to start.
        viewModel.onCreate()
    }

    /**
     * These lateinit views are set in assignControls; reading them before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imageViewCloseButton: ImageView
    private lateinit var okButton: GeneralButton
    private lateinit var listView: ListView
    /**
     * Stays null until the first boxes emission reaches updateBoxes.
     */
    private var adapter: BoxAdapter? = null

    private fun assignControls(view: View) {
        imageViewCloseButton = view.findViewById<ImageView>(R.id.imageview_close)
        okButton = view.findViewById(R.id.btPositive)
        listView = view.findViewById(R.id.listview_boxes)
    }

    private fun assignListeners() {
        imageViewCloseButton.setOnClickListener { _ ->
            viewModel.onCloseButtonPressed()
        }
        okButton.setOnClickListener { _ ->
            viewModel.onOkButtonPressed()
        }
        adapter?.setListener(adapterListener)
    }

    private fun attachObservers() {
        disposables.add(viewModel.closeSignal.subscribe({
            // A false value is ignored; only true closes the dialog.
            if (it) {
                dismiss()
            }
        }, lifecycleScope))
        disposables.add(viewModel.showPurchaseDescriptionDialog.subscribe({
            // The emitted value is not checked, so every emission opens the description dialog.
            showPurchaseDescriptionDialog()
        }, lifecycleScope))

        disposables.add(viewModel.showPurchaseDialogSignal.subscribe({
            if (it) {
                showPurchasedDialog()
            }
        }, lifecycleScope))
        disposables.add(viewModel.boxes.subscribe({
            updateBoxes(it)
        }, lifecycleScope))
        disposables.add(viewModel.showBoxSettingsDialogSignal.subscribe({
            // Null box settings are skipped, so no dialog opens.
            it?.let { boxSettings ->
                showBoxSettingsDialog(boxSettings = boxSettings)
            }
        }, lifecycleScope))
    }

    private fun showBoxSettingsDialog(boxSettings: SpacedRepetitionViewModel.BoxSettings) {
        LeitnerBoxDialog.Builder(
            context = requireActivity(),
            localizer = localizer,
            boxSettings = boxSettings
        ).setListener(
            object : LeitnerBoxDialog.Listener {
                override fun onResult(resultObject: LeitnerBoxDialog.DialogResult) {
                    // Any result other than OK is dropped; on OK, the same boxSettings is sent
                    // back together with the chosen delay.
                    if (resultObject.result == LeitnerBoxDialog.ResultEnum.OK) {
                        viewModel.onLeitnerBoxOkPressed(
                            boxSettings = boxSettings,
                            delay = resultObject.delay
                        )
                    }
                }
            }
        ).build()
            .show()
    }

    private fun showPurchaseDescriptionDialog() {
        // Its width is limited by the same dimension fraction used for this dialog, and its
        // explore button hands control back to the view model.
        UnlockPremiumFeatureDialog.Builder(requireActivity())
            .content(localizer.m(R.string.dialog_message_changing_box_setting))
            .setExploreButtonText(localizer.d(R.string.dialog_explore_premium_features_button_text))
            .restrictWidth(DisplayUtils.R(requireActivity(), R.dimen.popupInfoDialogSize).float)
            .setExploreButtonListener { viewModel.onShowPurchaseDialogPressed() }
            .build()
            .show()
    }

    private fun showPurchasedDialog() {
        // Starts the purchase flow through the parent fragment manager.
        purchaseDialogHelper.start(parentFragmentManager)
    }

    private fun updateBoxes(boxesInfo: SpacedRepetitionViewModel.BoxesInfo) {
        // A new adapter is built on every emission instead of updating the current one, and the
        // shared listener is set on it before it is attached, so edit taps keep reaching the view
        // model.
        val newAdapter = BoxAdapter(
            context = requireActivity(),
            localizer = localizer,
            list = boxesInfo.boxInfo
        )
        newAdapter.setListener(adapterListener)
        adapter = newAdapter
        listView.adapter = adapter
    }
}
