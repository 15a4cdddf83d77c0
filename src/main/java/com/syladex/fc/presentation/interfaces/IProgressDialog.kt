/*
 * Progress dialog contract: show, with or without text, then dismiss.
 */
package com.syladex.fc.presentation.interfaces

interface IProgressDialog {
	fun show()
	fun show(text: CharSequence?)
	fun dismiss()
}
