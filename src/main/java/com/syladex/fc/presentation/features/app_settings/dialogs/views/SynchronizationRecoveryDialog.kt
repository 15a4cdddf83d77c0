/*
 * Shows the synchronization recovery screen as a dialog: it lists recovery files and lets the user
 * restore one. The view model comes from the application provider in onAttach. onViewCreated binds
 * the views and listeners, subscribes to the view model's signals, then calls its onCreate. Each
 * signal drives one piece of UI here (the label, dismissal, the file menu, the restore
 * confirmation, the progress dialog, the Google Drive notice or a toast), and taps are passed back
 * to view model methods. The subscriptions and the progress dialog are released in onDestroyView.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.format.DateFormat
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.util2.Localizer
import app.util2.dpToPx
import app.util2.getResourceValue
import app.util2.getScreenWidth
import com.syladex.fc.R
import com.syladex.fc.app.properties.disposables.containers.ClosableDisposables
import com.syladex.fc.infrastructure.helpers.date_format.DateFormatHelper
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupListDialog
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog
import com.syladex.fc.presentation.dialogs.progress.SyladexProgressDialog
import com.syladex.fc.presentation.dialogs.utils.MessageDialog
import com.syladex.fc.presentation.dialogs.utils.MessageToast
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.app_settings.dialogs.viewmodels.SynchronizationRecoveryViewModel
import com.syladex.fc.presentation.viewadapter.strings.StringAdapterWithSummary
import java.util.Date

/**
 * Holds no logic of its own: it only turns view model signals into dialogs and toasts.
 */
class SynchronizationRecoveryDialog  : DialogFragment() {
    companion object {
        const val TAG = "SynchronizationRecoveryDialog"
        fun newInstance(): SynchronizationRecoveryDialog {
            return SynchronizationRecoveryDialog()
        }
    }

    /**
     * Collects subscription handles so onDestroyView can drop them all together, which stops
     * callbacks from touching views that are gone.
     */
    private val _disposables : ClosableDisposables = ClosableDisposables.factory.create()

    /**
     * These are set in assignControls; reading any of them before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _imageViewCloseButton : ImageView
    private lateinit var _textViewRecovery : TextView
    private lateinit var _textViewRecoveryInfo : TextView

    /**
     * Assigned in onAttach, so it is ready before any view callback or listener can use it.
     */
    private lateinit var _viewModel : SynchronizationRecoveryViewModel

    /**
     * This default is overwritten in onStart from a dimension resource before the width is used.
     */
    private var _widthCoeff : Float = 0.8f

    /**
     * Holds the one visible progress dialog, or null when none is shown.
     */
    private var _progressDialog : SyladexProgressDialog? = null

    /**
     * Recomputed on each access; requireActivity throws if the fragment is detached, so these
     * getters are only valid while attached.
     */
    private val mainApplication: MainApplication
        get() = requireActivity().application as MainApplication

    private val dateFormatHelper : DateFormatHelper
        get() = mainApplication.provider.infrastructure.helpers.dateFormatHelper

    private val localizer : Localizer
        get() = mainApplication.provider.infrastructure.cores.localizer

    private fun assignControls(view : View) {
        _imageViewCloseButton = view.findViewById(R.id.imageview_close)
        _textViewRecovery = view.findViewById(R.id.textview_backup_file)
        _textViewRecoveryInfo = view.findViewById(R.id.textview_recovery_info)
    }
    private fun adjustControls() {
        // Stays empty until recoveryLabel first emits and updateRecoveryInformation fills it.
        _textViewRecovery.text = ""
        _textViewRecoveryInfo.text = localizer.getStringFromHtml(R.string.dialog_synchronization_recovery_text)
    }
    private fun assignListeners() {
        // The close button does not call dismiss directly; the view model decides, and the dialog
        // closes only when closeSignal fires.
        _imageViewCloseButton.setOnClickListener { _viewModel.onPositiveButtonPressed() }
        _textViewRecovery.setOnClickListener { _viewModel.onRecoveryFilesPressed() }
    }
    private fun attachObservers() {
        // Every subscription is tied to lifecycleScope, and its handle goes into _disposables.
        _disposables.add(this._viewModel.recoveryLabel.subscribe({ information: List<SynchronizationRecoveryViewModel.RecoveryFileInformation> ->
            updateRecoveryInformation(information)
        }, lifecycleScope))

        _disposables.add(this._viewModel.closeSignal.subscribe({
            dismiss()
        }, lifecycleScope))

        _disposables.add(this._viewModel.showRecoveryFilesMenu.subscribe({ filesInfo: List<SynchronizationRecoveryViewModel.RecoveryFileInformation> ->
            showRecoveryFilesMenu(filesInfo)
        }, lifecycleScope))

        _disposables.add(this._viewModel.showDialogRestoreFromBackup.subscribe({
            showDialogRestoreFromBackup()
        }, lifecycleScope))

        _disposables.add(this._viewModel.progressDialogSignal.subscribe({ state : Boolean ->
            if ( state ) {
                showProgressDialog()
            } else {
                closeProgressDialog()
            }
        }, lifecycleScope))

        _disposables.add(this._viewModel.showDialogForDetachingFromGoogleDrive.subscribe({
            showDialogForDetachingFromGoogleDrive()
        }, lifecycleScope))

        _disposables.add(this._viewModel.showToastSignal.subscribe({ toastType ->
            showToast( toastType )
        }, lifecycleScope))
    }

    private fun closeProgressDialog() {
        _progressDialog?.dismiss()
        _progressDialog = null
    }

    private fun showDialogForDetachingFromGoogleDrive() {
        OneButtonDialog
            .Builder(requireActivity())
            .content( localizer.getStringFromHtml(R.string.dialog_detach_from_google_drive_after_restore_backup_file) )
            .restrictWidth( requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float )
            .setButtonText(localizer.getString(R.string.dialog_ok_button))
            .setListener(object : OneButtonDialog.Listener {
                // The dismiss result and the checkbox state are ignored; the view model is told in
                // every case.
                override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                    _viewModel.onDialogForDetachingFromGoogleDriveDismissed()
                }
            })
            .build().show()
    }

    private fun showDialogRestoreFromBackup() {
        SyladexPopupDialog
            .Builder(requireActivity())
            .content( localizer.getStringFromHtml(R.string.dialog_synchronization_restore_from_backup) )
            .negativeButton()
            .restrictWidth( requireContext().getResourceValue(R.dimen.popupInfoDialogSize).float )
            .onPositive { result: SyladexPopupDialog.DialogResult -> onRestoreBackupAccepted( this, result )  }
            .build().show()
    }

    private fun showProgressDialog() {
        // Closing first keeps at most one progress dialog, so a repeated true signal does not
        // leave an earlier dialog stranded on screen.
        this.closeProgressDialog()

        val content = localizer.getString(R.string.progressdialog_loading_data)
        val progressDialog = SyladexProgressDialog.Builder(requireActivity())
            .content(content)
            .build()
        // Not cancelable, so the user cannot dismiss it while data is loading; only a false
        // progress signal or onDestroyView removes it.
        progressDialog.setCancelable(false)
        _progressDialog = progressDialog
        progressDialog.show()
    }

    private fun showRecoveryFilesMenu(filesInfo: List<SynchronizationRecoveryViewModel.RecoveryFileInformation>) {
        val elements = arrayListOf<StringAdapterWithSummary.TElement>()
        // Popup width factor from resources.
        val coeff = requireActivity().getResourceValue(R.dimen.popupGameModeDialogSize).float
        val adapter = StringAdapterWithSummary<StringAdapterWithSummary.TElement>(requireActivity(), R.layout.item_popup_sync_file_recovery, arrayListOf())
        for( fileInfo in filesInfo ) {
            val lastModifiedInTimezone = Date(fileInfo.lastModified)
            // lastModified is read as epoch milliseconds and formatted in the device's default
            // time zone.
            val dateTime = DateFormat.format( "yyyy-MM-dd HH:mm:ss", lastModifiedInTimezone ).toString()
            val timeDiffInStr = dateFormatHelper.getTimeDiffAsDuration( fileInfo.lastModified )
            // The summary has three lines: relative age, absolute timestamp and size; for example,
            // 1536000 bytes appears as about 1.5 MB.
            val timeDiffAndDateTime = String.format("%s\n%s\n%s", timeDiffInStr, dateTime, Formatter.formatShortFileSize( requireActivity(), fileInfo.fileSize ) )
            // The original file info is stored as the tag so that a selection can be mapped back
            // to it.
            elements.add(StringAdapterWithSummary.TElement(fileInfo.filename, timeDiffAndDateTime, fileInfo))
        }
        for( element in elements ) {
            adapter.add(element)
        }
        val dialog = SyladexPopupListDialog.Builder(requireActivity(), adapter)
            .setWidthRestrictionCoeff(requireActivity().getResourceValue(R.dimen.roundGameDialogSize).float)
            .setModal(false)
            .setDimLevel(0.8f)
            .setDividerVisibility(false)
            .setWidthRestrictionCoeff(coeff)
            .setPadding(6.dpToPx, 6.dpToPx)
            .setResultListener { result: SyladexPopupListDialog.DialogResult ->
                if ( result.type == DialogResultType.OK ) {
                    // The item id is used as the adapter position, and a null item is skipped.
                    val item = adapter.getItem(result.itemId)
                    item?.let {
                        // This cast is sound because every element added above carries a
                        // RecoveryFileInformation tag.
                        _viewModel.onRecoveryFileSelected(it.tag as SynchronizationRecoveryViewModel.RecoveryFileInformation)
                    }
                }
            }.build()
        dialog.show()
    }

    private fun showToast(toastType: SynchronizationRecoveryViewModel.ToastType) {
        when ( toastType ) {
            // Both failure kinds show the same error message dialog, while DONE shows a success
            // toast.
            SynchronizationRecoveryViewModel.ToastType.FILE_WRONG_OR_CORRUPTED, SynchronizationRecoveryViewModel.ToastType.NOT_ALL_PARAMETERS_SET -> {
                MessageDialog.error(requireActivity(), localizer.getString(R.string.dialog_import_file_wrong))
            }
            SynchronizationRecoveryViewModel.ToastType.DONE -> {
                MessageToast.success(requireActivity(), localizer.getString(R.string.dialog_restore_whole_db_file_done))
            }
        }
    }

    private fun updateRecoveryInformation(information: List<SynchronizationRecoveryViewModel.RecoveryFileInformation>) {
        // An empty list shows the "nothing to recover" text instead of the recovery button text.
        if ( information.isEmpty() ) {
            _textViewRecovery.text = localizer.getString(R.string.dialog_synchronization_nothing_to_recovery_button)
        } else {
            _textViewRecovery.text = localizer.getString(R.string.dialog_synchronization_recovery_button)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreateView and onViewCreated, so the listeners and observers can
        // rely on this.
        _viewModel = mainApplication.provider.presentation.viewModelsProvider.synchronizationRecoveryViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_synchronization_recovery_settings, container, false)
        // The title feature must be requested before the dialog installs its content, which is why
        // this is done here and not later.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(true)
        // The !! throws if the dialog has no window; the transparent background lets the layout's
        // own shape show.
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model is notified first, then the subscriptions are cleared so no later signal
        // reaches the destroyed views, then any progress dialog is dismissed.
        _viewModel.onDestroy()
        _disposables.clear()
        closeProgressDialog()
    }

    override fun onStart() {
        super.onStart()
        _widthCoeff = requireActivity().getResourceValue(R.dimen.timePickerPopupDialogSize).float
        // For example, a 1080 px wide screen and a factor of 0.9 give a 972 px window, with the
        // height wrapping its content.
        val width = (requireActivity().getScreenWidth() * _widthCoeff).toInt()
        dialog?.window?.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
        // The view model is started only after the window has been sized.
        _viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        _viewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The steps run in order: the views must be bound before adjustControls and the listeners
        // use them.
        assignControls(view)
        adjustControls()
        assignListeners()
        attachObservers()
        // Observers are attached before onCreate, so any signal the view model sends while
        // creating already reaches a subscriber.
        _viewModel.onCreate()
    }

    /**
     * The fragment is passed in explicitly, and its view model is the one told that the user
     * accepted the backup file.
     */
    private fun onRestoreBackupAccepted(dialog: SynchronizationRecoveryDialog, result: SyladexPopupDialog.DialogResult) {
        dialog._viewModel.onAcceptBackupFileSelected()
    }

}
