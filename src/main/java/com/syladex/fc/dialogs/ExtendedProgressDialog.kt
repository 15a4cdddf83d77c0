/*
 * Keeps at most one SyladexProgressDialog for an activity at a time. It can show a percentage line
 * built from the progress message, a free status text, or the plain progress message, each with an
 * optional warning line. Every show call dismisses the current dialog and builds a new one that
 * can't be cancelled. Update calls build and show a dialog only when none is held, and otherwise
 * just replace its text. hide dismisses the dialog and clears the reference, so the next update
 * creates a fresh one.
 */
package com.syladex.fc.dialogs

import android.app.Activity

class ExtendedProgressDialog(activity: Activity, progressMessage: String? = null, warningMessage: String? = null) {

    private val _activity: Activity = activity
    private val _progressMessage: String? = progressMessage
    private var _warningMessage: String? = warningMessage;
    private var _dialog: SyladexProgressDialog? = null

    private fun buildExtendedProgressDialogMessage(status: String): String {
        return status
    }

    private fun buildExtendedProgressDialogMessage(progress: Int): String {
        // With no progress message the prefix falls back to "...", so progress 42 gives "... 42
        // %".
        return "${_progressMessage ?: "..."} $progress %"
    }

    private fun createExtendedProgressDialog(progress: Int) {
        // Dismissing the previous dialog first keeps this wrapper from leaving an older dialog
        // open behind the new one.
        _dialog?.dismiss()
        _dialog = SyladexProgressDialog.Builder(_activity)
                .content(buildExtendedProgressDialogMessage(progress))
                .let {
                    // The warning line is added only when a warning message was given; otherwise
                    // the builder passes through unchanged.
                    if (_warningMessage != null )
                        it.warningMessage(_warningMessage!!)
                    else
                        it
                }
                .build()
        // The user can't cancel the dialog, so closing it is left to hide or a later create call.
        _dialog?.setCancelable(false)
    }

    private fun createExtendedProgressDialog(status: String) {
        _dialog?.dismiss()
        _dialog = SyladexProgressDialog.Builder(_activity)
                .content(buildExtendedProgressDialogMessage(status))
                .let {
                    if (_warningMessage != null )
                        it.warningMessage(_warningMessage!!)
                    else
                        it
                }
                .build()
        _dialog?.setCancelable(false)
    }
    private fun createProgressDialog() {
        _dialog?.dismiss()
        _dialog = SyladexProgressDialog.Builder(_activity)
                .content(_progressMessage)
                .let {
                    if (_warningMessage != null )
                        it.warningMessage(_warningMessage!!)
                    else
                        it
                }
                .build()
        _dialog?.setCancelable(false)
    }

    private fun updateExtendedProgressDialog(progress: Int) {
        if (_dialog == null){
            createExtendedProgressDialog(progress)
            if (_dialog != null)
                _dialog!!.show()
        }
        else{
            // An existing dialog keeps its warning and only has its text replaced, so no new
            // window is created.
            _dialog!!.updateMessage(buildExtendedProgressDialogMessage(progress))
        }
    }

    private fun updateExtendedProgressDialog(status: String) {
        if(_dialog == null){
            createExtendedProgressDialog(status)
            if (_dialog != null)
                _dialog!!.show()
        }
        else{
            _dialog!!.updateMessage(buildExtendedProgressDialogMessage(status))
        }
    }

    fun hide(){
        _dialog?.dismiss()
        _dialog = null
    }

    fun show(progress: Int){
        createExtendedProgressDialog(progress)
        _dialog?.show()
    }

    fun show(status: String){
        createExtendedProgressDialog(status)
        _dialog?.show()
    }

    fun update(progress: Int){
        updateExtendedProgressDialog(progress)
    }

    fun update(status: String){
        updateExtendedProgressDialog(status)
    }

    fun show(){
        createProgressDialog()
        _dialog?.show()
    }

    /**
     * Unlike the other updates, this one leaves an existing dialog untouched and only shows one
     * when none is held.
     */
    fun update(){
        if (_dialog == null) show()
    }

    fun isVisible():Boolean{
        // Reports false when no dialog is held, for example after hide.
        if (_dialog != null) return _dialog!!.isShowing
        return false
    }

}
