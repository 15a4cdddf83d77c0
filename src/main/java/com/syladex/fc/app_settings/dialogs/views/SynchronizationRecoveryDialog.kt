/*
 * Shows a dialog for restoring data from a backup file, leaving all decisions to a view model
 * taken from the application's provider chain. The view model is obtained in onAttach. The view is
 * inflated in onCreateView, and onViewCreated binds controls, listeners and subscriptions before
 * calling the view model's onCreate. Signals from the view model drive the UI: the label, the file
 * menu, the confirmation and Google Drive notices, the progress dialog, toasts and closing. User
 * actions go back through the view model's on... callbacks, and onStart, onStop and onDestroyView
 * are forwarded to it.
 */
package com.syladex.fc.app_settings.dialogs.views

import U2.Localizer
import U2.Utils
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.syladex.fc.R
import com.syladex.fc.app_settings.dialogs.viewmodels.SynchronizationRecoveryViewModel
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.SyladexPopupListDialog
import com.syladex.fc.dialogs.SyladexProgressDialog
import com.syladex.fc.dialogs.OneButtonDialog
import com.syladex.fc.helpers.data_format.DateFormatHelper
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.presentation.dialogs.utils.MessageDialog
import com.syladex.fc.presentation.dialogs.utils.MessageToast
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.viewadapter.strings.StringAdapterWithSummary

class SynchronizationRecoveryDialog : DialogFragment() {

    companion object {
        const val TAG: String = "SynchronizationRecoveryDialog"

        /**
         * Takes no arguments and sets no bundle, so the dialog's state comes from the view model
         * rather than from fragment arguments.
         */
        fun newInstance(): SynchronizationRecoveryDialog {
            return SynchronizationRecoveryDialog()
        }
    }

    private lateinit var _imageViewCloseButton: ImageView
    private lateinit var _textViewRecovery: TextView
    private lateinit var _textViewRecoveryInfo: TextView
    /**
     * Lazy because requireActivity only works once the fragment is attached; the first access
     * happens in onAttach.
     */
    private val application: MainApplication by lazy { requireActivity().application as MainApplication }
    /**
     * A getter, so the helper is looked up through the provider chain on every access instead of
     * being cached.
     */
    private val dateFormatHelper: DateFormatHelper
        get() = application.generalProvider.helpersProvider.dateFormatHelper
    private val localizer: Localizer by lazy { application.localizer }
    private lateinit var _viewModel: SynchronizationRecoveryViewModel
    /**
     * One container per fragment instance; every subscription made in attachObservers is added
     * here and cleared in onDestroyView.
     */
    private val _disposables: ClosableDisposables = ClosableDisposables.factory.create()
    /**
     * Holds at most one progress dialog; null whenever none is showing.
     */
    private var _progressDialog: SyladexProgressDialog? = null
    /**
     * The 0.80 default is replaced in onStart by a value read from a dimension resource.
     */
    private var _widthCoeff: Float = 0.80f

    /**
     * Must run after assignControls; the file name set here stays until recoveryLabel emits and
     * updateRecoveryInformation overwrites it.
     */
    private fun adjustControls() {
        _textViewRecovery.text = Utils.currentBackupFileName()
        _textViewRecoveryInfo.text = localizer.getStringFromHtml(R.string.dialog_synchronization_recovery_text)
    }

    /**
     * Has to run first in onViewCreated, because the lateinit fields are read by every later setup
     * step.
     */
    private fun assignControls(view: View) {
        _imageViewCloseButton = view.findViewById(R.id.imageview_close)
        _textViewRecovery = view.findViewById(R.id.textview_backup_file)
        _textViewRecoveryInfo = view.findViewById(R.id.textview_recovery_info)

    }

    private fun assignListeners() {
        // The close button does not dismiss directly; the view model decides, and dismissal
        // arrives through closeSignal.
        _imageViewCloseButton.setOnClickListener {
            _viewModel.onPositiveButtonPressed()
        }
        // The view model answers this tap through showRecoveryFilesMenu, which carries the list of
        // files to offer.
        _textViewRecovery.setOnClickListener {
            _viewModel.onRecoveryFilesPressed()

        }
    }

    /**
     * Each subscription is bound to lifecycleScope and collected in _disposables, so onDestroyView
     * can cancel them together.
     */
    private fun attachObservers() {
        _disposables.add(
            _viewModel.recoveryLabel.subscribe(::updateRecoveryInformation, lifecycleScope)
        )
        _disposables.add(
            _viewModel.closeSignal.subscribe( { this.dismiss() }, lifecycleScope)
        )
        _disposables.add(
            _viewModel.showRecoveryFilesMenu.subscribe(::showRecoveryFilesMenu, lifecycleScope)
        )
        _disposables.add(
            _viewModel.showDialogRestoreFromBackup.subscribe( { this.showDialogRestoreFromBackup() }, lifecycleScope)
        )
        _disposables.add(
            _viewModel.progressDialogSignal.subscribe( {
                // true opens a fresh progress dialog and false closes the current one.
                if (it) {
                    showProgressDialog()
                } else {
                    closeProgressDialog()
                }
            }, lifecycleScope)
        )
        _disposables.add(
            _viewModel.showDialogForDetachingFromGoogleDrive.subscribe( { this.showDialogForDetachingFromGoogleDrive() }, lifecycleScope)
        )
        _disposables.add(
            _viewModel.showToastSignal.subscribe( { showToast(it) }, lifecycleScope)
        )
    }

    /**
     * Also works when nothing is showing: the safe call skips dismiss and the field is simply
     * reset to null.
     */
    private fun closeProgressDialog() {
        _progressDialog?.dismiss()
        _progressDialog = null
    }

    private fun showDialogForDetachingFromGoogleDrive() {
        OneButtonDialog.Builder(requireActivity())
            .content(localizer.getStringFromHtml(R.string.dialog_detach_from_google_drive_after_restore_backup_file))
            .restrictWidth( Utils.getDimenValue(requireActivity(), R.dimen.popupInfoDialogSize ).float)
            .setButtonText( localizer.getString(R.string.dialog_ok_button ))
            .setListener(object : OneButtonDialog.Listener {
                // The view model is notified whatever result or checkbox state the dismissal
                // reports.
                override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                    _viewModel.onDialogForDetachingFromGoogleDriveDismissed()
                }
            })
            .build().show()
    }

    private fun showDialogRestoreFromBackup() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(localizer.getStringFromHtml(R.string.dialog_synchronization_restore_from_backup))
            .negativeButton()
            .restrictWidth(Utils.getDimenValue(requireContext(), R.dimen.popupInfoDialogSize).float)
            .onPositive(object: SyladexPopupDialog.OnDialogClickListener {
                // Only the OK result accepts the chosen backup; a negative or any other result is
                // ignored.
                override fun onClick(resultObject: SyladexPopupDialog.DialogResult) {
                    if( resultObject.result == SyladexPopupDialog.DialogClickResultEnum.OK) {
                        _viewModel.onAcceptBackupFileSelected()
                    }
                }
            })
            .build().show()
    }

    private fun showProgressDialog() {
        // Closing first keeps a repeated true signal from leaving an earlier dialog open without a
        // reference.
        closeProgressDialog()
        val progressDialog = SyladexProgressDialog.Builder(requireActivity())
            .content(localizer.getString(R.string.progressdialog_loading_data))
            .build()
        // Not cancelable, so only a false progress signal or onDestroyView can remove it.
        progressDialog.setCancelable(false)
        _progressDialog = progressDialog
        progressDialog.show()
    }

    /**
     * Builds one menu row per file. The filename is the title, and a three-line summary holds the
     * relative age, the formatted date and the short file size. The info object is stored as the
     * row's tag so a selection maps back to it.
     */
    private fun showRecoveryFilesMenu(information: List<SynchronizationRecoveryViewModel.RecoveryFileInformation>) {
        val popupWidth = Utils.getDimenValue(requireActivity(), R.dimen.popupGameModeDialogSize).float
        val stringAdapter = StringAdapterWithSummary(requireActivity(), R.layout.item_popup_sync_file_recovery, ArrayList())
        val elements = information.map {
            val lastModifiedText = Utils.formatDate(Utils.toDate(it.lastModified))
            val dateText = dateFormatHelper.getTimeDiffAsDuration(it.lastModified)
            val fileSizeText = Formatter.formatShortFileSize(requireActivity(), it.fileSize)
            // The summary lines follow the format order: duration text first, then the absolute
            // date, then the size.
            StringAdapterWithSummary.TElement(it.filename, "%s\n%s\n%s".format(dateText, lastModifiedText, fileSizeText), it)
        }
        elements.forEach { stringAdapter.add(it) }
        SyladexPopupListDialog
            .Builder(requireActivity(), stringAdapter)
            .setWidthRestrictionCoeff(Utils.getDimenValue(requireActivity(), R.dimen.roundGameDialogSize).float)
            .setModal(false)
            .setDimLevel(0.8f)
            .setDividerVisibility(false)
            .setWidthRestrictionCoeff(popupWidth)
            .setPadding( Utils.dpToPx(6), Utils.dpToPx(6))
            .setResultListener {
                // Only OK picks a file; the row is looked up by itemId, a null row is skipped, and
                // its tag is cast back to the info type.
                if (it.type == DialogResultType.OK) {
                    (stringAdapter.getItem(it.itemId) as StringAdapterWithSummary.TElement?)?.let { element ->
                        _viewModel.onRecoveryFileSelected(element.tag as SynchronizationRecoveryViewModel.RecoveryFileInformation)
                    }
                }
            }
            .build().show()
    }

    private fun showToast(toastType: SynchronizationRecoveryViewModel.ToastType) {
        // Both error types show the same wrong-file message; only DONE shows a success toast.
        when (toastType) {

            SynchronizationRecoveryViewModel.ToastType.DONE -> {
                MessageToast.success(requireActivity(), localizer.getString(R.string.dialog_restore_whole_db_file_done))
            }

            SynchronizationRecoveryViewModel.ToastType.FILE_WRONG_OR_CORRUPTED,
            SynchronizationRecoveryViewModel.ToastType.NOT_ALL_PARAMETERS_SET-> {
                MessageDialog.error(
                    requireActivity(),
                    localizer.getString(R.string.dialog_import_file_wrong)
                )
            }
        }

    }
    private fun updateRecoveryInformation(information: List<SynchronizationRecoveryViewModel.RecoveryFileInformation>) {
        // The label only reflects whether any recovery files exist; it replaces the backup file
        // name shown by adjustControls.
        if (information.isEmpty()) {
            _textViewRecovery.text = localizer.getString(R.string.dialog_synchronization_nothing_to_recovery_button)
        } else {
            _textViewRecovery.text = localizer.getString(R.string.dialog_synchronization_recovery_button)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view model is fetched, not constructed here, and must be set before onViewCreated
        // and onStart use it.
        _viewModel = application
            .generalProvider
            .presentationProvider
            .viewModelsProvider
            .synchronizationRecoveryViewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_synchronization_recovery_settings, container, false)
        // Drops the title bar and makes the window background transparent so only the inflated
        // layout is drawn; cancelable allows dismissal by back press or an outside tap.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(true)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model is told first, then subscriptions are cancelled and any progress dialog
        // is closed, so no window outlives the view.
        _viewModel.onDestroy()
        _disposables.clear()
        closeProgressDialog()
    }

    override fun onStart() {
        super.onStart()
        _widthCoeff = Utils.getDimenValue(requireActivity(), R.dimen.timePickerPopupDialogSize).float
        // Width is screen width times the coefficient; for example a 1080 px screen with 0.8 gives
        // 864 px, while height wraps content.
        val width = (Utils.screenWidth(requireActivity()) * _widthCoeff).toInt()
        dialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        // Called after the window size is set, each time the dialog becomes visible.
        _viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        _viewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        assignControls(view)
        adjustControls()
        assignListeners()
        attachObservers()

        // Runs last, so views, listeners and subscriptions are all in place before the view model
        // starts.
        _viewModel.onCreate()
    }

}
