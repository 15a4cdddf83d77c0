/*
 * Shows a premium purchase screen with three plan options (monthly, annual, lifetime), lets the
 * user pick one and passes the matching PurchaseType to NewPurchaseDialogViewModel when the
 * purchase button is tapped. The view model drives the rest of the screen through the signals
 * subscribed in attachObservers: prices and discounts, which feature rows are visible, error
 * popups, a progress dialog, hiding or showing the window, and closing. The lifecycle callbacks
 * need this order: onAttach fetches the view model, onCreate picks a style by orientation, and
 * onViewCreated binds views, listeners and the initial state before subscribing and calling
 * onCreate. After that, onStart sizes the window and calls onStart, and onDestroyView calls
 * onDestroy and drops every subscription. The chosen plan lives only in _selectedButton, which
 * decides the option backgrounds, the purchase button label and the PurchaseType sent.
 */
package com.syladex.fc.dialogfragments.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.syladex.fc.R
import com.syladex.fc.billing.auxiliary.PriceRangeInformation
import com.syladex.fc.billing.auxiliary.PurchaseType
import com.syladex.fc.billing.auxiliary.SalesOfferInformation
import com.syladex.fc.dialogfragments.view_models.NewPurchaseDialogViewModel
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.SyladexProgressDialog
import com.syladex.fc.helpers.ActivityHelper
import com.syladex.fc.helpers.FirebaseEventsHelper
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables

class NewPurchaseDialog : DialogFragment() {

    companion object {
        const val TAG = "NewPurchaseDialog"
    }

    /**
     * Set in onAttach, which runs before every other callback here, so each later use finds it
     * initialised.
     */
    private lateinit var _viewModel: NewPurchaseDialogViewModel

    /**
     * Lazy because requireActivity only works once the fragment is attached; the first access
     * happens inside onAttach.
     */
    private val _application by lazy { requireActivity().application as MainApplication }
    private val _localizer by lazy { _application.localizer }
    /**
     * Collects every subscription made in attachObservers; onDestroyView clears it so callbacks
     * stop once the view is gone.
     */
    private val _disposables = ClosableDisposables.factory.create()

    private lateinit var _scrollView: ScrollView
    private lateinit var _linearLayoutPremiumFeatures: LinearLayout

    private lateinit var _imageViewCloseButton: ImageView

    /**
     * Typed as plain View because only visibility is changed on these three feature rows.
     */
    private lateinit var _textViewTranslations: View
    private lateinit var _textViewMoreLanguages: View
    private lateinit var _textViewNotifications: View

    private lateinit var _constraintLayoutMonthly: ConstraintLayout
    private lateinit var _constraintLayoutAnnual: ConstraintLayout
    private lateinit var _constraintLayoutLifetime: ConstraintLayout

    private lateinit var _textViewMonthlyFinalPrice: TextView
    private lateinit var _textViewMonthlyFullPrice: TextView

    private lateinit var _textViewAnnualFinalPrice: TextView
    private lateinit var _textViewAnnualFullPrice: TextView

    private lateinit var _textViewLifetimeFinalPrice: TextView
    private lateinit var _textViewLifetimeFullPrice: TextView

    private lateinit var _textViewPurchaseButton: TextView

    private lateinit var _textViewMonthlySaveLabel: TextView
    private lateinit var _textViewAnnualSaveLabel: TextView
    private lateinit var _textViewLifetimeSaveLabel: TextView

    /**
     * Starts on ANNUAL, so the annual option is highlighted and the button reads "subscribe now"
     * until another option is tapped; it is not written to the saved-state bundle, so a recreated
     * fragment starts again on annual.
     */
    private var _selectedButton: PurchaseButtonType = PurchaseButtonType.ANNUAL

    /**
     * Holds the progress dialog currently on screen, or null when none is shown.
     */
    private var _progressDialog: Dialog? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Taken from the application's provider chain rather than created here.
        _viewModel = _application.generalProvider.presentationProvider.viewModelsProvider.newPurchaseDialogViewModel
        _application.apply {
            // Records an analytics event each time the fragment is attached.
            FirebaseEventsHelper.selectContent(this, FirebaseEventsHelper.Event.PREMIUM_DIALOG)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is built, and onCreate comes before onCreateDialog;
        // landscape gets a floating stock dialog theme, portrait a full-screen custom style.
        if(ActivityHelper.isLandscape(context)) {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Dialog)
        } else {
            setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature only takes effect before the window content is set, which has not
        // happened yet at this point.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside taps no longer dismiss; the dialog closes only through the view
        // model's exitSignal.
        isCancelable = false

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_purchase_premium, container, false)
        return view
    }

    override fun onStart() {
        super.onStart()
        if(ActivityHelper.isLandscape(context)) {
            // Width is a factor read from R.dimen.fragmentPopupDialogSize times the display width;
            // a factor of 0.6 on a 2000-pixel-wide display gives 1200 pixels, while height always
            // fills the screen.
            val dialogWidth = requireActivity().getDimension(R.dimen.fragmentPopupDialogSize).float * requireActivity().getDisplayWidth()
            val dialogHeight = WindowManager.LayoutParams.MATCH_PARENT
            dialog?.window?.setLayout(dialogWidth.toInt(), dialogHeight)
        } else {
            dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        // onStart runs after onViewCreated, so the observers are already attached when the view
        // model starts.
        _viewModel.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must be bound before listeners and initial adjustments touch them.
        assignControls(view)
        assignListeners(view)
        adjustControls()
        // Observers are attached before onCreate, so anything the view model publishes in response
        // reaches subscribers already in place.
        attachObservers()
        _viewModel.onCreate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model is told first, then the subscriptions are dropped, so no callback reaches
        // views that are being destroyed.
        _viewModel.onDestroy()
        _disposables.clear()
    }

    private fun assignControls(view: View) {
        val inflater = LayoutInflater.from(requireContext())
        // The feature list is inflated separately with no parent and then placed into the scroll
        // view, which can hold only one direct child.
        val premiumFeaturesLayout = inflater.inflate(R.layout.dialog_purchase_premium_features, null)

        _linearLayoutPremiumFeatures = premiumFeaturesLayout.findViewById(R.id.linearlayout_purchase_features)
        _imageViewCloseButton = view.findViewById(R.id.ivCloseButton)
        _scrollView = view.findViewById(R.id.scrollView)
        _scrollView.addView(_linearLayoutPremiumFeatures)

        // These rows are looked up in the separately inflated features layout, not in the dialog's
        // main view.
        _textViewTranslations = premiumFeaturesLayout.findViewById(R.id.textview_unlimited_translations)
        _textViewMoreLanguages = premiumFeaturesLayout.findViewById(R.id.textview_more_languages)
        _textViewNotifications = premiumFeaturesLayout.findViewById(R.id.textview_notifications)

        _constraintLayoutMonthly = view.findViewById(R.id.constraintlayout_monthly_subscription)
        _constraintLayoutAnnual = view.findViewById(R.id.constraintlayout_annual_subscription)
        _constraintLayoutLifetime = view.findViewById(R.id.constraintlayout_inapp_lifetime)

        _textViewMonthlyFinalPrice = view.findViewById(R.id.textview_monthly_final_price)
        _textViewMonthlyFullPrice = view.findViewById(R.id.textview_monthly_full_price)

        _textViewAnnualFinalPrice = view.findViewById(R.id.textview_annual_final_price)
        _textViewAnnualFullPrice = view.findViewById(R.id.textview_annual_full_price)

        _textViewLifetimeFinalPrice = view.findViewById(R.id.textview_lifetime_final_price)
        _textViewLifetimeFullPrice = view.findViewById(R.id.textview_lifetime_full_price)

        _textViewPurchaseButton = view.findViewById(R.id.textview_purchase_button)

        _textViewMonthlySaveLabel = view.findViewById(R.id.textview_subscription_monthly_discount)
        _textViewAnnualSaveLabel = view.findViewById(R.id.textview_subscription_annual_discount)
        _textViewLifetimeSaveLabel = view.findViewById(R.id.textview_lifetime_discount)
    }

    private fun assignListeners(view: View) {
        _imageViewCloseButton.setOnClickListener { _viewModel.onCloseButtonPressed() }
        _textViewPurchaseButton.setOnClickListener {
            // Maps the on-screen selection to the billing type; the when covers all three
            // PurchaseButtonType values.
            val purchaseType = when(_selectedButton) {
                PurchaseButtonType.MONTHLY -> PurchaseType.SUBSCRIPTION_ONE_MONTH
                PurchaseButtonType.ANNUAL -> PurchaseType.SUBSCRIPTION_ONE_YEAR
                PurchaseButtonType.LIFETIME -> PurchaseType.LIFE_TIME
            }
            _viewModel.onPurchaseButtonClicked(purchaseType)
        }
        // Tapping an option only changes the selection and its visuals; a purchase starts only
        // from the purchase button.
        _constraintLayoutMonthly.setOnClickListener {
            _selectedButton = PurchaseButtonType.MONTHLY
            updateAfterSelection()
        }
        _constraintLayoutAnnual.setOnClickListener {
            _selectedButton = PurchaseButtonType.ANNUAL
            updateAfterSelection()
        }
        _constraintLayoutLifetime.setOnClickListener {
            _selectedButton = PurchaseButtonType.LIFETIME
            updateAfterSelection()
        }
    }

    private fun adjustControls() {
        updateAfterSelection()
        // Full (non-discounted) prices are shown struck through
        _textViewMonthlyFullPrice.paintFlags = _textViewMonthlyFullPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        _textViewAnnualFullPrice.paintFlags = _textViewAnnualFullPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        _textViewLifetimeFullPrice.paintFlags = _textViewLifetimeFullPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // Runs before attachObservers, so the visibility checked here is the layout's initial
        // state, not what translationFunction or secondWaveUsers set later.
        for (i in 0 until _linearLayoutPremiumFeatures.childCount) {
            val view = _linearLayoutPremiumFeatures.getChildAt(i)
            if (view is TextView && view.visibility == VISIBLE) {
                addBulletPoint(view)
            }
        }
        updateAfterSelection()
    }

    private fun addBulletPoint(textView: TextView) {
        val text = textView.text.toString()
        textView.text = text
    }

    private fun attachObservers() {
        // Both exit types simply dismiss, and a null type is ignored; each subscription is passed
        // the fragment's lifecycleScope.
        _disposables.add(_viewModel.exitSignal.subscribe({ exitInformation ->
            when(exitInformation?.type) {
                null -> {}
                NewPurchaseDialogViewModel.ExitType.NORMAL -> close()
                NewPurchaseDialogViewModel.ExitType.BUYING -> close()
            }
        }, lifecycleScope))
        _disposables.add(_viewModel.showMainWindow.subscribe({ show ->
            val dialog = requireDialog()
            if(show) dialog.show()
            else dialog.hide()
        }, lifecycleScope))
        _disposables.add(_viewModel.showDialog.subscribe({ dialogType ->
            showDialog(dialogType)
        }, lifecycleScope))
        _disposables.add(_viewModel.showProgressDialog.subscribe({ show ->
            showProgressDialog(show)
        }, lifecycleScope))
        // A null value counts as unavailable and hides the translations row.
        _disposables.add(_viewModel.translationFunction.subscribe({ visible ->
            updateTranslationSection(visible ?: false)
        }, lifecycleScope))
        // A null price set is ignored, so the previously shown prices stay.
        _disposables.add(_viewModel.prices.subscribe({ prices ->
            if(prices != null) updatePrices(prices)
        }, lifecycleScope))
        // Only a true value has an effect; false never makes the hidden rows visible again.
        _disposables.add(_viewModel.secondWaveUsers.subscribe({ isSecondWave ->
            tuneForSecondWaveUsers(isSecondWave)
        }, lifecycleScope))
    }

    /**
     * Called at setup and after every option tap, keeping backgrounds and button text in step with
     * _selectedButton.
     */
    private fun updateAfterSelection() {
        updateButtonDrawable()
        updatePurchaseButton()
    }

    private fun updateTranslationSection(translationAvailable: Boolean) {
        _textViewTranslations.visibility = if(translationAvailable) VISIBLE else GONE
    }

    private fun updatePrices(priceInformation: SalesOfferInformation) {
        // An option whose price info reports empty is hidden entirely; hiding it does not change
        // _selectedButton.
        _constraintLayoutMonthly.visibility = if(priceInformation.monthlySubscription.isNotEmpty()) VISIBLE else GONE
        _constraintLayoutAnnual.visibility = if(priceInformation.annualSubscription.isNotEmpty()) VISIBLE else GONE
        _constraintLayoutLifetime.visibility = if(priceInformation.lifetime.isNotEmpty()) VISIBLE else GONE

        // The final price appears only when present; the struck-through full price and the save
        // label appear only when isDiscountExist is true.
        _textViewMonthlyFinalPrice.visibility = if(priceInformation.monthlySubscription.finalPrice == null) GONE else VISIBLE
        _textViewMonthlyFullPrice.visibility = if(priceInformation.monthlySubscription.isDiscountExist()) VISIBLE else GONE
        _textViewMonthlySaveLabel.visibility = if(priceInformation.monthlySubscription.isDiscountExist()) VISIBLE else GONE

        // Texts are written only for non-null prices, so a missing price leaves the old text in a
        // view that is hidden.
        priceInformation.monthlySubscription.finalPrice?.apply { _textViewMonthlyFinalPrice.text = price }
        priceInformation.monthlySubscription.fullPrice?.apply { _textViewMonthlyFullPrice.text = price }
        // The label text is rewritten only for a positive percentage; otherwise the view keeps
        // whatever text it had.
        if(priceInformation.monthlySubscription.discountInPercents > 0) _textViewMonthlySaveLabel.text = getDiscountLabel(priceInformation.monthlySubscription)

        _textViewAnnualFinalPrice.visibility = if(priceInformation.annualSubscription.finalPrice == null) GONE else VISIBLE
        _textViewAnnualFullPrice.visibility = if(priceInformation.annualSubscription.isDiscountExist()) VISIBLE else GONE
        _textViewAnnualSaveLabel.visibility = if(priceInformation.annualSubscription.isDiscountExist()) VISIBLE else GONE

        priceInformation.annualSubscription.finalPrice?.apply { _textViewAnnualFinalPrice.text = price }
        priceInformation.annualSubscription.fullPrice?.apply { _textViewAnnualFullPrice.text = price }
        if(priceInformation.annualSubscription.discountInPercents > 0) _textViewAnnualSaveLabel.text = getDiscountLabel(priceInformation.annualSubscription)

        _textViewLifetimeFinalPrice.visibility = if(priceInformation.lifetime.finalPrice == null) GONE else VISIBLE
        _textViewLifetimeFullPrice.visibility = if(priceInformation.lifetime.isDiscountExist()) VISIBLE else GONE
        _textViewLifetimeSaveLabel.visibility = if(priceInformation.lifetime.isDiscountExist()) VISIBLE else GONE

        priceInformation.lifetime.finalPrice?.apply { _textViewLifetimeFinalPrice.text = price }
        priceInformation.lifetime.fullPrice?.apply { _textViewLifetimeFullPrice.text = price }
        if(priceInformation.lifetime.discountInPercents > 0) _textViewLifetimeSaveLabel.text = getDiscountLabel(priceInformation.lifetime)
    }

    /**
     * Appends a percent sign before formatting, so a discount of 20 passes "20%" into the
     * localized save label; zero or negative gives an empty string.
     */
    private fun getDiscountLabel(priceRangeInformation: PriceRangeInformation): String {
        return if(priceRangeInformation.discountInPercents > 0) _localizer.getString(R.string.dialog_purchase_discount_save_label, "${priceRangeInformation.discountInPercents}" + "%")
        else ""
    }

    private fun updatePurchaseButton() {
        _textViewPurchaseButton.text = getPurchaseButtonText()
    }

    /**
     * Monthly and annual share the subscribe text; only lifetime gets the pay-once text.
     */
    private fun getPurchaseButtonText() = when(_selectedButton) {
        PurchaseButtonType.MONTHLY -> _localizer.getString(R.string.dialog_purchase_subscribe_now)
        PurchaseButtonType.ANNUAL -> _localizer.getString(R.string.dialog_purchase_subscribe_now)
        PurchaseButtonType.LIFETIME -> _localizer.getString(R.string.dialog_purchase_pay_once)
    }

    private fun close() {
        dismiss()
    }

    /**
     * The when covers both DialogType values, and each popup reports back the type it was opened
     * for.
     */
    private fun showDialog(dialogType: NewPurchaseDialogViewModel.DialogType) {
        when(dialogType) {
            NewPurchaseDialogViewModel.DialogType.BILLING_NOT_SUPPORTED -> showGooglePlayNotSupportInAppAndSubscriptionDialog()
            NewPurchaseDialogViewModel.DialogType.SUBSCRIPTION_NOT_SUPPORTED -> showGooglePlayNotSupportSubscriptionDialog()
        }
    }

    /**
     * Shows a width-limited popup whose OK button tells the view model that billing is not
     * supported at all.
     */
    private fun showGooglePlayNotSupportInAppAndSubscriptionDialog() {
        val content = _localizer.getStringFromHtml(R.string.dialog_inapp_and_subscription_are_not_supported)
        SyladexPopupDialog.Builder(requireActivity()).content(content)
            .restrictWidth(requireActivity().getDimension(R.dimen.popupInfoDialogSize).float).neverShowCheckBox(false)
            .positiveButtonText(_localizer.getString(R.string.dialog_ok_button))
            .onPositive {
                _viewModel.onModalDialogOkPressed(NewPurchaseDialogViewModel.DialogType.BILLING_NOT_SUPPORTED)
            }.build().show()
    }

    /**
     * Same popup shape as the billing one, but its OK reports SUBSCRIPTION_NOT_SUPPORTED.
     */
    private fun showGooglePlayNotSupportSubscriptionDialog() {
        val content = _localizer.getStringFromHtml(R.string.dialog_subscription_is_not_supported)
        SyladexPopupDialog.Builder(requireActivity()).content(content)
            .restrictWidth(requireActivity().getDimension(R.dimen.popupInfoDialogSize).float).neverShowCheckBox(false)
            .positiveButtonText(_localizer.getString(R.string.dialog_ok_button))
            .onPositive {
                _viewModel.onModalDialogOkPressed(NewPurchaseDialogViewModel.DialogType.SUBSCRIPTION_NOT_SUPPORTED)
            }.build().show()
    }

    /**
     * Any existing progress dialog is dismissed first, so at most one is on screen; false only
     * dismisses.
     */
    private fun showProgressDialog(show: Boolean) {
        dismissProgressDialog()
        if(show) {
            _progressDialog = SyladexProgressDialog.Builder(requireActivity()).build()
            _progressDialog?.apply {
                // Not cancelable, so only a later false signal removes it.
                setCancelable(false)
                show()
            }
        }
    }

    /**
     * The field is cleared after dismissing, so a second call does nothing.
     */
    private fun dismissProgressDialog() {
        _progressDialog?.dismiss()
        _progressDialog = null
    }

    /**
     * Picks the highlighted or plain option background.
     */
    private fun getDrawable(isSelected: Boolean) = if(isSelected) getSelectedDrawable()
    else getUnSelectedDrawable()

    private fun getSelectedDrawable() = requireActivity().getDrawable(R.drawable.purchase_option_button_selected_background)

    private fun getUnSelectedDrawable() = requireActivity().getDrawable(R.drawable.purchase_option_button_background)

    /**
     * _selectedButton equals exactly one value, so exactly one of the three options gets the
     * selected background.
     */
    private fun updateButtonDrawable() {
        _constraintLayoutMonthly.background = getDrawable(_selectedButton == PurchaseButtonType.MONTHLY)
        _constraintLayoutAnnual.background = getDrawable(_selectedButton == PurchaseButtonType.ANNUAL)
        _constraintLayoutLifetime.background = getDrawable(_selectedButton == PurchaseButtonType.LIFETIME)
    }

    /**
     * Hides the more-languages and notifications rows for these users; nothing here shows them
     * again.
     */
    private fun tuneForSecondWaveUsers(isSecondWave: Boolean) {
        if(isSecondWave) {
            _textViewMoreLanguages.visibility = GONE
            _textViewNotifications.visibility = GONE
        }
    }
}
