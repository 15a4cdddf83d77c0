/*
 * Shows a non-cancellable SyladexProgressDialog for an Activity with one of three texts: the fixed
 * progress message, a percentage built from it, or a free status text. The optional warning and
 * premium hint are reapplied on every rebuild. The public show overloads always dismiss and
 * rebuild the dialog. The update overloads build and show one only when none exists, and otherwise
 * just replace the message of the existing dialog. hide clears the reference, so the next update
 * starts a fresh dialog.
 */
package com.syladex.fc.presentation.dialogs.progress

import android.app.Activity
import android.app.Dialog

/**
 * Holds at most one SyladexProgressDialog at a time. Every create path dismisses the current one
 * before replacing it, so repeated show calls never stack windows.
 */
class ExtendedProgressDialog {
	private val _activity: Activity
	/**
	 * Null until a show or update builds a dialog, and null again after hide; isVisible and the
	 * update paths branch on this.
	 */
	private var _dialog: SyladexProgressDialog? = null
	private val _progressMessage: String?
	private var _warningMessage: String? = null
	private var _showPremiumHint: Boolean = false
	private var _customPremiumHint: String? = null
	
	constructor(
		activity: Activity,
		progressMessage: String? = null,
		warningMessage: String? = null
	) {
		this._activity = activity
		this._progressMessage = progressMessage
		this._warningMessage = warningMessage
	}
	
	constructor(
		activity: Activity,
		progressMessage: String? = null,
		warningMessage: String? = null,
		showPremiumHint: Boolean = false,
		customPremiumHint: String? = null
	) {
		this._activity = activity
		this._progressMessage = progressMessage
		this._warningMessage = warningMessage
		this._showPremiumHint = showPremiumHint
		this._customPremiumHint = customPremiumHint
	}
	
	/**
	 * Status text is passed through unchanged; only the Int overload further down formats a
	 * percentage.
	 */
	private fun buildExtendedProgressDialogMessage(status: String): String {
		return status
	}
	
	/**
	 * Each optional builder step is applied only when its value is set, otherwise the builder
	 * passes through as is. The built dialog is made non-cancellable, so the user cannot close it;
	 * it closes only through hide or a rebuild.
	 */
	private fun createExtendedProgressDialog(progress: Int) {
		this._dialog?.dismiss()
		this._dialog = SyladexProgressDialog.Builder(this._activity)
			.content(this.buildExtendedProgressDialogMessage(progress))
			.let { builder ->
				if (_warningMessage != null) {
					builder.warningMessage(_warningMessage!!)
				} else {
					builder
				}
			}
			.let { builder ->
				if (_showPremiumHint) {
					if (_customPremiumHint != null) {
						// If the builder returns null for the custom hint, the elvis falls back to
						// the default hint.
						builder.showPremiumHint(_customPremiumHint!!) ?: builder.showPremiumHint()
					} else {
						builder.showPremiumHint()
					}
				} else {
					builder
				}
			}
			.build()
			.also {
				it?.setCancelable(false)
			}
	}
	
	private fun createExtendedProgressDialog(status: String) {
		this._dialog?.dismiss()
		this._dialog = SyladexProgressDialog.Builder(this._activity)
			.content(this.buildExtendedProgressDialogMessage(status))
			.let { builder ->
				if (_warningMessage != null) {
					builder.warningMessage(_warningMessage!!)
				} else {
					builder
				}
			}
			.let { builder ->
				if (_showPremiumHint) {
					if (_customPremiumHint != null) {
						builder.showPremiumHint(_customPremiumHint!!) ?: builder.showPremiumHint()
					} else {
						builder.showPremiumHint()
					}
				} else {
					builder
				}
			}
			.build()
			.also {
				it?.setCancelable(false)
			}
	}
	
	/**
	 * Builds with the plain _progressMessage, so calling show() after update(progress) drops the
	 * percentage text.
	 */
	private fun createProgressDialog() {
		this._dialog?.dismiss()
		this._dialog = SyladexProgressDialog.Builder(this._activity)
			.content(_progressMessage)
			.let { builder ->
				if (_warningMessage != null) {
					builder.warningMessage(_warningMessage!!)
				} else {
					builder
				}
			}
			.let { builder ->
				if (_showPremiumHint) {
					if (_customPremiumHint != null) {
						builder.showPremiumHint(_customPremiumHint!!) ?: builder.showPremiumHint()
					} else {
						builder.showPremiumHint()
					}
				} else {
					builder
				}
			}
			.build()
			.also {
				it?.setCancelable(false)
			}
	}
	
	/**
	 * Creates and shows a dialog only when none exists. Otherwise the existing dialog, whichever
	 * overload built it, gets its message swapped for the formatted percentage.
	 */
	private fun updateExtendedProgressDialog(progress: Int) {
		if (_dialog == null) {
			this.createExtendedProgressDialog(progress)
			this._dialog?.show()
		} else if (this._dialog != null) {
			_dialog?.updateMessage(buildExtendedProgressDialogMessage(progress))
		}
	}
	
	private fun updateExtendedProgressDialog(status: String) {
		if (_dialog == null) {
			this.createExtendedProgressDialog(status)
			this._dialog?.show()
		} else if (this._dialog != null) {
			_dialog?.updateMessage(buildExtendedProgressDialogMessage(status))
		}
	}
	
	/**
	 * Clearing the field makes the next update overload build a new dialog instead of updating a
	 * dismissed one.
	 */
	fun hide() {
		this._dialog?.dismiss()
		this._dialog = null
	}
	
	fun isVisible(): Boolean {
		return this._dialog?.isShowing ?: false
	}
	
	fun show() {
		this.createProgressDialog()
		this._dialog?.show()
	}
	
	/**
	 * Only shows when no dialog exists; an existing dialog is left untouched.
	 */
	fun update() {
		if (_dialog == null) {
			this.show()
		}
	}
	
	/**
	 * With _progressMessage null and progress 42 this yields "... 42 %"; with "Saving" it yields
	 * "Saving 42 %".
	 */
	private fun buildExtendedProgressDialogMessage(progress: Int): String {
		val progressText = _progressMessage ?: "..."
		return "$progressText $progress %"
	}
	
	/**
	 * Unlike update(progress), always dismisses the current dialog and builds a new one.
	 */
	fun show(progress: Int) {
		this.createExtendedProgressDialog(progress)
		this._dialog?.show()
	}
	
	fun update(progress: Int) {
		this.updateExtendedProgressDialog(progress = progress)
	}
	
	fun update(status: String) {
		this.updateExtendedProgressDialog(status = status)
	}
	
	fun show(status: String) {
		this.createExtendedProgressDialog(status = status)
		this._dialog?.show()
	}
}
