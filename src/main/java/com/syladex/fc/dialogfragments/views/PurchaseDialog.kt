/*
 * Shows a purchase offer as a full-screen dialog in portrait or a narrower window in landscape,
 * and fills the monthly, annual and lifetime buttons from data pushed by PurchaseDialogViewModel.
 * The fragment gets the view model in onAttach. In onViewCreated it binds views, click listeners
 * and subscriptions, then calls the view model's onCreate; onStart sizes the window and calls its
 * onStart. Button taps and popup OK presses go to the view model, which answers through its
 * streams: exit, main window visibility, modal popups, progress, translation row, prices and
 * second-wave layout. Subscriptions are kept in _disposables and cleared, together with the view
 * model's onDestroy, in onDestroyView.
 */
package com.syladex.fc.dialogfragments.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.syladex.fc.R
import com.syladex.fc.services.billing.auxiliary.PurchaseType
import com.syladex.fc.services.billing.auxiliary.SalesOfferInformation
import com.syladex.fc.dialogfragments.view_models.PurchaseDialogViewModel
import com.syladex.fc.dialogs.BaseDialogBuilder
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.SyladexProgressDialog
import com.syladex.fc.helpers.ActivityHelper
import com.syladex.fc.helpers.FirebaseEventsHelper
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables

class PurchaseDialog : DialogFragment() {
	/**
	 * Resolved lazily because requireActivity throws until the fragment is attached; it is first
	 * read in onAttach, after super.onAttach.
	 */
	private val _application: MainApplication by lazy { requireActivity().application as MainApplication }
	private val _localizer: s2.e_2 by lazy { _application.localizer }
	/**
	 * Created once per fragment instance and holds every subscription from attachObservers;
	 * onDestroyView clears it, so a recreated view starts with an empty set.
	 */
	private val _disposables: ClosableDisposables = ClosableDisposables.factory.create()
	/**
	 * Assigned in onAttach, so it exists before any listener or observer set up in onViewCreated
	 * uses it.
	 */
	private lateinit var _viewModel: PurchaseDialogViewModel
	/**
	 * Non-null only while a progress dialog from showProgressDialog is on screen;
	 * dismissProgressDialog resets it.
	 */
	private var _progressDialog: Dialog? = null

	// views
	private lateinit var _imageViewCloseButton: ImageView
	private lateinit var _scrollView: ScrollView
	private lateinit var _tableRowTranslations: View
	private lateinit var _textViewTranslations: TextView
	private lateinit var _textViewPerMonth: TextView
	private lateinit var _textViewPerYear: TextView
	private lateinit var _textViewPaymentDescription: TextView
	private lateinit var _constrainLayoutMonthly: ConstraintLayout
	private lateinit var _constrainLayoutAnnual: ConstraintLayout
	private lateinit var _constrainLayoutLifetime: ConstraintLayout
	private lateinit var _textViewMonthlyDiscount: TextView
	private lateinit var _textViewAnnualDiscount: TextView
	private lateinit var _textViewLifetimeDiscount: TextView
	private lateinit var _textViewBuyButtonLifetimePrice: TextView
	private lateinit var _textViewBuyButtonLifetimeFullPrice: TextView
	private lateinit var _textViewBuyButtonLifetimeLabel: TextView
	private lateinit var _textViewBuyButtonAnnualPrice: TextView
	private lateinit var _textViewBuyButtonAnnualFullPrice: TextView
	private lateinit var _textViewBuyButtonMonthlyPrice: TextView
	private lateinit var _textViewBuyButtonMonthlyFullPrice: TextView

	companion object {
		const val TAG = "PurchaseDialog"
	}

	//region initializing
	private fun assignControls(view: View) {
		// Binds every lateinit view field. This runs first in onViewCreated because listeners,
		// adjustControls and the observers all read these fields and would throw
		// UninitializedPropertyAccessException otherwise.
		_imageViewCloseButton = view.findViewById(R.id.id_image_view_button_close)
		_scrollView = view.findViewById(R.id.id_scroll_view_purchase_dialog)
		_tableRowTranslations = view.findViewById(R.id.id_table_row_translations)
		_textViewTranslations = view.findViewById(R.id.id_text_view_label_can_be_translated)
		_textViewPerMonth = view.findViewById(R.id.id_text_view_price_per_month)
		_textViewPerYear = view.findViewById(R.id.id_text_view_price_per_year)
		_textViewPaymentDescription = view.findViewById(R.id.id_text_view_payment_description)
		_constrainLayoutMonthly = view.findViewById(R.id.id_constraint_layout_button_monthly)
		_constrainLayoutAnnual = view.findViewById(R.id.id_constraint_layout_button_annual)
		_constrainLayoutLifetime = view.findViewById(R.id.id_constraint_layout_button_lifetime)
		_textViewMonthlyDiscount = view.findViewById(R.id.id_text_view_one_month_discount)
		_textViewAnnualDiscount = view.findViewById(R.id.id_text_view_one_year_discount)
		_textViewLifetimeDiscount = view.findViewById(R.id.id_text_view_life_time_discount)
		_textViewBuyButtonLifetimePrice = view.findViewById(R.id.id_text_view_buy_button_price_life_time)
		_textViewBuyButtonLifetimeFullPrice = view.findViewById(R.id.id_text_view_buy_button_full_price_life_time)
		_textViewBuyButtonLifetimeLabel = view.findViewById(R.id.id_text_view_buy_button_label_life_time)
		_textViewBuyButtonAnnualPrice = view.findViewById(R.id.id_text_view_buy_button_price_one_year)
		_textViewBuyButtonAnnualFullPrice = view.findViewById(R.id.id_text_view_buy_button_full_price_one_year)
		_textViewBuyButtonMonthlyPrice = view.findViewById(R.id.id_text_view_buy_button_price_one_month)
		_textViewBuyButtonMonthlyFullPrice = view.findViewById(R.id.id_text_view_buy_button_full_price_one_month)
	}

	private fun assignListeners(view: View) {
		// Closing goes through the view model instead of dismissing directly; the dialog is
		// dismissed when the exit signal arrives in attachObservers.
		_imageViewCloseButton.setOnClickListener { _viewModel.onCloseButtonPressed() }

		// One shared listener per plan, so tapping the price text, the caption or the surrounding
		// layout of a plan sends the same PurchaseType.
		val onMonthlyClickListener = View.OnClickListener { _viewModel.onPurchaseButtonClicked(PurchaseType.SUBSCRIPTION_ONE_MONTH) }
		val onAnnualClickListener = View.OnClickListener { _viewModel.onPurchaseButtonClicked(PurchaseType.SUBSCRIPTION_ONE_YEAR) }
		val onLifetimeClickListener = View.OnClickListener { _viewModel.onPurchaseButtonClicked(PurchaseType.LIFE_TIME) }

		view.findViewById<View>(R.id.id_text_view_buy_button_price_one_month).setOnClickListener(onMonthlyClickListener)
		view.findViewById<View>(R.id.id_text_view_price_per_month).setOnClickListener(onMonthlyClickListener)
		view.findViewById<View>(R.id.id_constraint_layout_button_monthly).setOnClickListener(onMonthlyClickListener)

		view.findViewById<View>(R.id.id_text_view_buy_button_full_price_one_year).setOnClickListener(onAnnualClickListener)
		view.findViewById<View>(R.id.id_text_view_buy_button_price_one_year).setOnClickListener(onAnnualClickListener)
		view.findViewById<View>(R.id.id_text_view_price_per_year).setOnClickListener(onAnnualClickListener)
		view.findViewById<View>(R.id.id_constraint_layout_button_annual).setOnClickListener(onAnnualClickListener)

		view.findViewById<View>(R.id.id_text_view_buy_button_full_price_life_time).setOnClickListener(onLifetimeClickListener)
		view.findViewById<View>(R.id.id_text_view_buy_button_price_life_time).setOnClickListener(onLifetimeClickListener)
		view.findViewById<View>(R.id.id_text_view_price_per_life_time).setOnClickListener(onLifetimeClickListener)
		view.findViewById<View>(R.id.id_constraint_layout_button_lifetime).setOnClickListener(onLifetimeClickListener)
	}

	private fun attachObservers() {
		// A null signal or a null type is ignored; NORMAL and BUYING both end in close().
		_disposables.add(_viewModel.getExitSignal().subscribe({
			val type = it?.type ?: return@subscribe
			when (type) {
				PurchaseDialogViewModel.ExitType.NORMAL -> close()
				PurchaseDialogViewModel.ExitType.BUYING -> close()
			}
		}, lifecycleScope))
		_disposables.add(_viewModel.getShowMainWindow().subscribe({
			// hide() keeps the dialog and its views alive, so a later true shows the same window
			// again.
			val dialog = requireDialog()
			if (it) {
				dialog.show()
			} else {
				dialog.hide()
			}
		}, lifecycleScope))
		_disposables.add(_viewModel.getShowDialog().subscribe({ showDialog(it) }, lifecycleScope))
		_disposables.add(_viewModel.getShowProgressDialog().subscribe({ showProgressDialog(it) }, lifecycleScope))
		// A null value counts as false and hides the translations row.
		_disposables.add(_viewModel.getTranslationFunction().subscribe({ updateTranslationSection(it ?: false) }, lifecycleScope))
		// Null price data is skipped, so the buttons keep whatever they showed before.
		_disposables.add(_viewModel.getPrices().subscribe({ it?.let { updatePrices(it) } }, lifecycleScope))
		_disposables.add(_viewModel.getSecondWaveUsers().subscribe({ tuneForSecondWaveUsers(it) }, lifecycleScope))
	}

	private fun adjustControls() {
		// LinkMovementMethod lets link spans in the payment description react to taps; the text
		// itself is not set here.
		_textViewPaymentDescription.movementMethod = LinkMovementMethod.getInstance()
		_textViewPaymentDescription.isLinksClickable = true
		_textViewPerMonth.text = "${_localizer.l(R.string.your_new_lowest_price_per_month)} *"
		_textViewPerYear.text = "${_localizer.l(R.string.your_annual_price)} *"

		// Full prices are struck through once here; updatePrices only changes their visibility and
		// text, so the flag stays across price updates. OR-ing keeps any flags the layout already
		// set.
		_textViewBuyButtonMonthlyFullPrice.paintFlags = _textViewBuyButtonMonthlyFullPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
		_textViewBuyButtonAnnualFullPrice.paintFlags = _textViewBuyButtonAnnualFullPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
		_textViewBuyButtonLifetimeFullPrice.paintFlags = _textViewBuyButtonLifetimeFullPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
	}
	//endregion

	//region disposing
	private fun close() {
		// dismiss() removes the fragment, which runs onDestroyView and so ends the view model and
		// the subscriptions.
		dismiss()
	}

	private fun dismissProgressDialog() {
		// Does nothing when no progress dialog is showing; clearing the field stops a later call
		// from dismissing the same dialog twice.
		_progressDialog?.dismiss()
		_progressDialog = null
	}
	//endregion

	private fun getButtonDrawable(isDiscounted: Boolean) =
		if (isDiscounted) ContextCompat.getDrawable(requireContext(), R.drawable.ic_active_button_background) else ContextCompat.getDrawable(requireContext(), R.drawable.ic_passive_button_background)

	private fun showDialog(dialogType: PurchaseDialogViewModel.DialogType) {
		// The OK press of each popup reports the same DialogType back, so the view model knows
		// which popup was acknowledged.
		when (dialogType) {
			PurchaseDialogViewModel.DialogType.BILLING_NOT_SUPPORTED -> showGooglePlayNotSupportInAppAndSubscriptionDialog()
			PurchaseDialogViewModel.DialogType.SUBSCRIPTION_NOT_SUPPORTED -> showGooglePlayNotSupportSubscriptionDialog()
		}
	}

	private fun showGooglePlayNotSupportInAppAndSubscriptionDialog() {
		// Same width restriction, check box setting and button text as the subscription popup
		// below; only the content text and the type reported on OK differ.
		val dialog = SyladexPopupDialog.Builder(requireActivity()).content(_localizer.l(R.string.no_google_play_dialog_description)).restrictWidth(s2.a_2.U(requireActivity(), R.dimen.popup_dialog_width).float).neverShowCheckBox(false).positiveButtonText(_localizer.d(com.syladex.fc.helpers.R.string.ok))
			.onPositive(object : BaseDialogBuilder.OnDialogClickListener<SyladexPopupDialog.DialogResult>() {
				override fun onClick(dialog: Dialog, resultObject: SyladexPopupDialog.DialogResult) {
					_viewModel.onModalDialogOkPressed(PurchaseDialogViewModel.DialogType.BILLING_NOT_SUPPORTED)
				}
			}).build()

		dialog.show()
	}

	private fun showGooglePlayNotSupportSubscriptionDialog() {
		// Same popup as above with the subscription text; OK reports SUBSCRIPTION_NOT_SUPPORTED.
		val dialog = SyladexPopupDialog.Builder(requireActivity()).content(_localizer.l(R.string.subscription_not_support_description)).restrictWidth(s2.a_2.U(requireActivity(), R.dimen.popup_dialog_width).float).neverShowCheckBox(false).positiveButtonText(_localizer.d(com.syladex.fc.helpers.R.string.ok))
			.onPositive(object : BaseDialogBuilder.OnDialogClickListener<SyladexPopupDialog.DialogResult>() {
				override fun onClick(dialog: Dialog, resultObject: SyladexPopupDialog.DialogResult) {
					_viewModel.onModalDialogOkPressed(PurchaseDialogViewModel.DialogType.SUBSCRIPTION_NOT_SUPPORTED)
				}
			}).build()

		dialog.show()
	}

	private fun showProgressDialog(show: Boolean) {
		// Dismisses first, so at most one progress dialog exists and a repeated true replaces it
		// instead of stacking a second.
		dismissProgressDialog()

		if (show) {
			_progressDialog = SyladexProgressDialog.Builder(requireActivity()).build()
			// Not cancelable, so the back press cannot remove it; it goes away on a false value or
			// on the next call.
			_progressDialog!!.setCancelable(false)
			_progressDialog!!.show()
		}
	}

	private fun tuneForSecondWaveUsers(secondWaveUsers: Boolean) {
		// False leaves both cards as laid out; true hides them with GONE so they take no space,
		// and a later false does not bring them back.
		if (!secondWaveUsers) return

		// content for second wave users
		val dialogView = requireView()
		dialogView.findViewById<View>(R.id.id_claim_card_view).visibility = View.GONE
		dialogView.findViewById<View>(R.id.id_discount_card_view).visibility = View.GONE
	}

	private fun updatePrices(salesOfferInformation: SalesOfferInformation) {
		// Throws IllegalStateException when the fragment has no view, instead of writing into
		// views of a destroyed layout.
		requireView()

		// Each plan gets the same treatment. Example: a monthly offer with a discount shows its
		// final price, the struck-through full price and the discount badge on the active
		// background, while an annual offer without a discount hides the full price and badge and
		// gets the passive background.
		_textViewBuyButtonMonthlyPrice.visibility = if (salesOfferInformation.monthlySubscription.isPriceExist()) View.VISIBLE else View.GONE
		_textViewBuyButtonAnnualPrice.visibility = if (salesOfferInformation.annualSubscription.isPriceExist()) View.VISIBLE else View.GONE
		_textViewBuyButtonLifetimePrice.visibility = if (salesOfferInformation.lifetime.isPriceExist()) View.VISIBLE else View.GONE

		_textViewBuyButtonMonthlyFullPrice.visibility = if (salesOfferInformation.monthlySubscription.isDiscountExist()) View.VISIBLE else View.GONE
		_textViewBuyButtonAnnualFullPrice.visibility = if (salesOfferInformation.annualSubscription.isDiscountExist()) View.VISIBLE else View.GONE
		_textViewBuyButtonLifetimeFullPrice.visibility = if (salesOfferInformation.lifetime.isDiscountExist()) View.VISIBLE else View.GONE

		// The lifetime label uses INVISIBLE, not GONE, so it keeps its space in the layout when a
		// discount hides it.
		_textViewBuyButtonLifetimeLabel.visibility = if (salesOfferInformation.lifetime.isDiscountExist()) View.INVISIBLE else View.VISIBLE

		// A missing final price shows "---"; the text is set even when isPriceExist has hidden the
		// view.
		_textViewBuyButtonMonthlyPrice.text = salesOfferInformation.monthlySubscription.finalPrice?.price ?: "---"
		_textViewBuyButtonAnnualPrice.text = salesOfferInformation.annualSubscription.finalPrice?.price ?: "---"
		_textViewBuyButtonLifetimePrice.text = salesOfferInformation.lifetime.finalPrice?.price ?: "---"

		// Unlike the final price, a null full price leaves the previous text unchanged.
		salesOfferInformation.monthlySubscription.fullPrice?.let { _textViewBuyButtonMonthlyFullPrice.text = it.price }
		salesOfferInformation.annualSubscription.fullPrice?.let { _textViewBuyButtonAnnualFullPrice.text = it.price }
		salesOfferInformation.lifetime.fullPrice?.let { _textViewBuyButtonLifetimeFullPrice.text = it.price }

		_textViewMonthlyDiscount.visibility = if (salesOfferInformation.monthlySubscription.isDiscountExist()) View.VISIBLE else View.GONE
		_textViewAnnualDiscount.visibility = if (salesOfferInformation.annualSubscription.isDiscountExist()) View.VISIBLE else View.GONE
		_textViewLifetimeDiscount.visibility = if (salesOfferInformation.lifetime.isDiscountExist()) View.VISIBLE else View.GONE

		_constrainLayoutMonthly.background = getButtonDrawable(salesOfferInformation.monthlySubscription.isDiscountExist())
		_constrainLayoutAnnual.background = getButtonDrawable(salesOfferInformation.annualSubscription.isDiscountExist())
		_constrainLayoutLifetime.background = getButtonDrawable(salesOfferInformation.lifetime.isDiscountExist())
	}

	private fun updateTranslationSection(visible: Boolean) {
		_tableRowTranslations.visibility = if (visible) View.VISIBLE else View.GONE
	}

	//region lifecycle
	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The view model comes from the application's provider, so its lifecycle follows the calls
		// this fragment makes: onCreate, onStart and onDestroy.
		_viewModel = _application.generalProvider.viewModelsProvider.purchaseDialogViewModel
		// Logged on every attach, so a recreated fragment reports the event again.
		FirebaseEventsHelper.selectContent(_application, FirebaseEventsHelper.Event.PREMIUM_DIALOG)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Portrait uses a full-screen theme without a title; landscape uses the platform Material
		// dialog theme, which onStart then narrows.
		if (!ActivityHelper.isLandscape(context))
			setStyle(STYLE_NO_TITLE, R.style.DialogFullScreenTheme)
		else
			setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Dialog)
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog = super.onCreateDialog(savedInstanceState)
		// Window features must be requested before the window gets content, and the content view
		// is attached after onCreateDialog returns.
		dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
		// A transparent window background lets the inflated layout's own background show instead
		// of the theme's frame.
		dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		// The back press and outside touches do not dismiss the dialog; leaving goes through the
		// close button and the view model's exit signal.
		setCancelable(false)
		return dialog
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		// The layout comes from the phone module's R class, not this package's R.
		return inflater.inflate(com.syladex.fc.phone.R.layout.activity_purchase, container, false)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Ends the view model, then clears the subscriptions from attachObservers so no observer
		// writes into the destroyed views.
		_viewModel.onDestroy()
		_disposables.clear()
	}

	override fun onStart() {
		super.onStart()
		if (ActivityHelper.isLandscape(context)) {
			// in landscape the dialog takes only a part of the screen width
			val widthPercent = s2.a_2.U(requireActivity(), R.dimen.dialog_width_percent).float
			// toInt truncates: if W gives 1080 and widthPercent is 0.6, the window is 648 wide at
			// full height.
			val width = (s2.a_2.W(requireActivity()) * widthPercent).toInt()
			dialog?.window?.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT)
		} else {
			// In portrait the window fills the screen in both directions.
			dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
		}

		// Called only after the window size has been set.
		_viewModel.onStart()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Order matters: views are bound first, then the listeners and observers that use them,
		// and the view model's onCreate comes last, after every subscriber is attached.
		assignControls(view)
		assignListeners(view)
		adjustControls()
		attachObservers()
		_viewModel.onCreate()
	}
	//endregion
}
