/*
 * Shows a Google Drive sync consent dialog that the user cannot cancel, in which Continue is
 * enabled only while the agreement checkbox is ticked. onCreateView inflates the layout.
 * onViewCreated then prepares the view model, binds the views, wires the listeners, sets the
 * initial state, subscribes to the view model and only then calls onCreate. The view model sends
 * back the agreement links, shown as tappable text, and a close signal that dismisses the dialog.
 * Button presses and the start and destroy lifecycle events are forwarded to it.
 */
package com.syladex.fc.dialogfragments.views

import U2.b_2

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.syladex.fc.R
import com.syladex.fc.controls.buttons.RoundedCheckbox
import com.syladex.fc.controls.views.GeneralButton
import com.syladex.fc.dialogfragments.view_models.GoogleDriveIntroViewModel
import com.syladex.fc.mvp.base.BaseDialogFragment

class GoogleDriveIntroDialog : BaseDialogFragment() {
	companion object {
		const val TAG = "GoogleDriveIntroDialog"

		fun show( fragmentManager: FragmentManager ) {
			GoogleDriveIntroDialog().also { dialog ->
				dialog.show( fragmentManager, TAG )
			}
		}
	}

	/**
	 * Lazy, so viewModelProvider is read only on first use, which is the init call in
	 * onViewCreated.
	 */
	private val viewModel by lazy { viewModelProvider.googleDriveIntroViewModel }

	private lateinit var scrollViewText: ScrollView
	private lateinit var bottomLinearLayout: LinearLayout
	private lateinit var agreementCheckBoxTextView: TextView
	private lateinit var agreementTextView: TextView
	private lateinit var checkBox: RoundedCheckbox
	private lateinit var continueButton: GeneralButton
	private lateinit var cancelButton: GeneralButton

	private fun adjustControls() {

		// Keep the scrolling text clear of the bottom panel
		bottomLinearLayout.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
			val newHeight = bottomLinearLayout.height
			// Only the bottom padding changes, and it tracks every relayout: if the panel grows
			// from 120 to 160 px, the padding becomes 160.
			scrollViewText.setPadding( scrollViewText.paddingLeft, scrollViewText.paddingTop, scrollViewText.paddingRight, newHeight )
		}

		agreementTextView.text = localizer.l( R.string.dialog_synchronization_intro )

		with( agreementCheckBoxTextView ) {
			// Without this movement method, links inside the agreement text would not react to
			// taps.
			movementMethod = LinkMovementMethod.getInstance()
			linksClickable = true
		}

		// Continue starts disabled with the box unchecked; the checkbox listener keeps isEnabled
		// equal to isChecked from then on.
		continueButton.isEnabled = false
		checkBox.isChecked = false
	}

	private fun assignControls( contentView: View ) {
		scrollViewText = contentView.findViewById( R.id.scrollview_text )
		bottomLinearLayout = contentView.findViewById( R.id.linearlayout_bottom )
		agreementTextView = contentView.findViewById( R.id.textview_message )
		agreementCheckBoxTextView = contentView.findViewById( R.id.textview_agreement_link )
		checkBox = contentView.findViewById( R.id.checkbox_accept_agreement )
		continueButton = contentView.findViewById( R.id.button_continue )
		cancelButton = contentView.findViewById( R.id.button_cancel )
	}

	private fun assignListeners() {
		checkBox.setOnCheckedChangeListener { _, isChecked ->
			continueButton.isEnabled = isChecked
		}
		continueButton.setOnClickListener { viewModel.onContinuePressed() }
		cancelButton.setOnClickListener { viewModel.onCancelPressed() }
	}

	private fun attachObservers() {
		subscribe( viewModel.agreementLink ) { it.runIfActed { info -> updateAgreement( info ) } }
		subscribe( viewModel.closeSignal ) { it.runIfActed { close() } }
	}

	private fun close() {
		dismiss()
	}

	private fun updateAgreement( info: GoogleDriveIntroViewModel.AgreementInfo ) {
		agreementCheckBoxTextView.text = localizer.m( R.string.dialog_synchronization_accept_agreement, info.privacyPolicyLink, info.termsOfUseLink )
	}

	override fun onViewCreated( view: View, savedInstanceState: Bundle? ) {
		super.onViewCreated( view, savedInstanceState )
		viewModel.init()
		assignControls( view )
		assignListeners()
		adjustControls()
		attachObservers()

		// Called after attachObservers, so the agreement link and close signal emitted here
		// already have subscribers.
		viewModel.onCreate()
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View? {
		return inflater.inflate( R.layout.dialog_google_drive_accept, container, false )
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// The view model learns of teardown only after the base class has destroyed the view.
		viewModel.onDestroy()
	}

	override fun onCreateDialog( savedInstanceState: Bundle? ): Dialog {
		return Dialog( requireContext(), theme ).apply {
			window?.requestFeature( Window.FEATURE_NO_TITLE )
			// The transparent window background lets the inflated layout draw its own shape.
			window?.setBackgroundDrawable( ColorDrawable( Color.TRANSPARENT ) )
			// Back presses and outside touches no longer dismiss the dialog, so this code closes
			// it only through the close signal.
			this@GoogleDriveIntroDialog.setCancelable( false )
		}
	}

	override fun onStart() {
		super.onStart()
		val width =
			( b_2.R( requireActivity(), R.dimen.popupImageGalleryDialogSize ).float * b_2.T( requireActivity() ) ).toInt()
		// The width is computed through b_2 from a dimension resource, while the height wraps the
		// content.
		dialog?.window?.setLayout( width, WindowManager.LayoutParams.WRAP_CONTENT )
		viewModel.onStart()
	}
}
