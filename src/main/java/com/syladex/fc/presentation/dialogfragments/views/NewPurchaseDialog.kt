/*
 * Shows a purchase dialog with three offers (monthly, annual and lifetime) and passes the buyer's
 * choice to NewPurchaseDialogViewModel. onViewCreated binds the views, moves a separately inflated
 * features list into the scroll view, wires the click and scroll listeners, applies the initial
 * styling, subscribes to the view model's streams and only then calls viewModel.onCreate. From
 * then on the view model pushes prices, section visibility, exit signals, popup requests and
 * progress state, and the fragment only renders them. The one piece of selection state kept here
 * is _selectedButton. It drives the option highlights and the purchase button label, and it is
 * turned into a PurchaseType only when the purchase button is tapped.
 */
package com.syladex.fc.presentation.dialogfragments.views

import android.app.Dialog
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseEdgeToEdgeDialogFragment
import com.syladex.fc.presentation.controls.buttons.PrimaryLargeButton
import com.syladex.fc.presentation.dialogfragments.view_models.NewPurchaseDialogViewModel
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.progress.SyladexProgressDialog
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper
import com.syladex.fc.services.billing.auxiliary.PriceRangeInformation
import com.syladex.fc.services.billing.auxiliary.PurchaseType
import com.syladex.fc.services.billing.auxiliary.SalesOfferInformation
import app.util2.getResourceValue

/**
 * The fragment is made non-cancelable, so back presses and outside taps do not dismiss it; it is
 * dismissed only through close(), which runs on the view model's exitSignal.
 */
class NewPurchaseDialog : BaseEdgeToEdgeDialogFragment() {

    private lateinit var _constraintLayoutRoot: ConstraintLayout
    private lateinit var _linearLayoutPremiumFeatures: LinearLayout
    private lateinit var _linearlayoutAdditionalFeatures: LinearLayout
    /**
     * Despite its name this is a ConstraintLayout, shown or hidden as a whole section by the
     * translationFunction stream.
     */
    private lateinit var _textViewTranslations: ConstraintLayout
    /**
     * This view and _textViewNotifications are hidden only by tuneForSecondWaveUsers.
     */
    private lateinit var _textViewMoreLanguages: View
    private lateinit var _textViewNotifications: View
    private lateinit var _textViewMonthlyFinalPrice: TextView
    private lateinit var _textViewMonthlyFullPrice: TextView
    private lateinit var _textViewAnnualFinalPrice: TextView
    private lateinit var _textViewAnnualFullPrice: TextView
    private lateinit var _textViewLifetimeFinalPrice: TextView
    private lateinit var _textViewLifetimeFullPrice: TextView
    private lateinit var _imageViewCloseButton: ImageView
    private lateinit var _textViewPurchaseButton: PrimaryLargeButton
    private lateinit var _constraintLayoutMonthly: ConstraintLayout
    private lateinit var _constraintLayoutAnnual: ConstraintLayout
    private lateinit var _constraintLayoutLifetime: ConstraintLayout
    private lateinit var _textViewMonthlySaveLabel: TextView
    private lateinit var _textViewAnnualSaveLabel: TextView
    private lateinit var _textViewLifetimeSaveLabel: TextView
    private lateinit var _scrollView: ScrollView
    /**
     * Overlay whose alpha adjustScrollFading recalculates on every scroll change.
     */
    private lateinit var _viewFade: View
    /**
     * Resolved on first access, which happens in attachObservers after the views are bound.
     */
    private val viewModel: NewPurchaseDialogViewModel by lazy {
        _viewModelProvider.newPurchaseDialogViewModel
    }

    /**
     * Starts as ANNUAL, so the annual option is highlighted first. It is not written to
     * savedInstanceState, so a recreated fragment falls back to ANNUAL.
     */
    private var _selectedButton: PurchaseButtonType = PurchaseButtonType.ANNUAL

    /**
     * Holds the progress dialog currently shown so the next call can dismiss it; it is null
     * whenever none is showing.
     */
    private var _progressDialog: Dialog? = null

    /**
     * The title feature must be requested before any content is set on the window. The transparent
     * window background leaves only the layout's own background visible.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            this@NewPurchaseDialog.setCancelable(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_purchase_premium, container, false)

    /**
     * Runs every time the fragment becomes started again, not only once.
     */
    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    /**
     * The order matters: the lateinit fields must be assigned before listeners or styling touch
     * them, and the observers are attached before viewModel.onCreate so that values emitted from
     * onCreate already have subscribers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        assignListeners(view)
        adjustControls()
        attachObservers()
        viewModel.onCreate()
    }

    /**
     * Paired with onCreate in onViewCreated, so the view model hooks follow the view's lifetime,
     * not the fragment's.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.onDestroy()
    }

    /**
     * featuresView is inflated with no parent, so it is attached nowhere. Only
     * linearlayout_purchase_features is moved into the scroll view, and the other feature views
     * are reachable on screen only if they sit inside that list.
     */
    private fun assignControls(view: View) {
        val featuresView = LayoutInflater.from(requireContext()).inflate(
            R.layout.dialog_purchase_premium_features,
            null
        )

        _constraintLayoutRoot = view.findViewById(R.id.feature_id)
        _linearLayoutPremiumFeatures =
            featuresView.findViewById(R.id.linearlayout_purchase_features)
        _linearlayoutAdditionalFeatures = featuresView.findViewById(
            R.id.linearlayout_additional_features
        )
        _imageViewCloseButton = view.findViewById(R.id.ivCloseButton)
        _scrollView  = view.findViewById(R.id.scrollView)
        _viewFade  = view.findViewById(R.id.view_fading)

        // addView throws if the child already has a parent, which requires
        // linearlayout_purchase_features to be the root of its layout. ScrollView also accepts a
        // single direct child, so the scroll view must be empty in dialog_purchase_premium.
        // adjustScrollFading later reads this child as getChildAt(0).
        _scrollView.addView(_linearLayoutPremiumFeatures);

        _textViewTranslations =
            featuresView.findViewById(R.id.constraintlayout_unlimited_translations)
        _textViewMoreLanguages = featuresView.findViewById(R.id.textview_more_languages)
        _textViewNotifications = featuresView.findViewById(R.id.textview_notifications)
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
        _imageViewCloseButton.setOnClickListener { viewModel.onCloseButtonPressed() }
        // Only the local selection is sent, mapped here: MONTHLY to SUBSCRIPTION_ONE_MONTH, ANNUAL
        // to SUBSCRIPTION_ONE_YEAR, LIFETIME to LIFE_TIME.
        _textViewPurchaseButton.setOnClickListener {
            viewModel.onPurchaseButtonClicked(
                when (_selectedButton) {
                    PurchaseButtonType.MONTHLY -> PurchaseType.SUBSCRIPTION_ONE_MONTH
                    PurchaseButtonType.ANNUAL -> PurchaseType.SUBSCRIPTION_ONE_YEAR
                    PurchaseButtonType.LIFETIME -> PurchaseType.LIFE_TIME
                }
            )
        }

        // Tapping an option only changes the local selection and repaints it; the view model hears
        // nothing until the purchase button is pressed.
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

        // The tree observer reports scrolls anywhere in the view tree, but adjustScrollFading
        // recomputes everything from the scroll view's own state on each call.
        _scrollView.viewTreeObserver.addOnScrollChangedListener {
            adjustScrollFading()
        }
    }

    private fun adjustControls() {
        // In landscape the root gets the normal dialog background in place of the one set by the
        // layout.
        if (ActivityHelper.isLandscape(context)) {
            _constraintLayoutRoot.background = requireContext().getDrawable(R.drawable.normal_dialog_background)
        }
        updateAfterSelection()

        // Full prices are struck through to set them apart from the final price. The flag is OR-ed
        // in so the text view's existing paint flags are kept.
        val paintFlag = Paint.STRIKE_THRU_TEXT_FLAG
        _textViewMonthlyFullPrice.paintFlags = _textViewMonthlyFullPrice.paintFlags or paintFlag
        _textViewAnnualFullPrice.paintFlags = _textViewAnnualFullPrice.paintFlags or paintFlag
        _textViewLifetimeFullPrice.paintFlags = _textViewLifetimeFullPrice.paintFlags or paintFlag

        updateAfterSelection()
    }

    private fun attachObservers() {
        // Both exit types currently lead to the same dismissal.
        subscribe(viewModel.exitSignal) { result ->
            result.runIfActed {
                when (it.type) {
                    NewPurchaseDialogViewModel.ExitType.NORMAL -> close()
                    NewPurchaseDialogViewModel.ExitType.BUYING -> close()
                }
            }
        }
        // hide() and show() only toggle the window; unlike close(), they keep the dialog and
        // fragment alive.
        subscribe(viewModel.showMainWindow) {
            it.runIfVisible { requireDialog().show() }
            it.runIfHidden { requireDialog().hide() }
        }
        subscribe(viewModel.showDialog) {
            showDialog(it)
        }
        // A true value replaces any showing progress dialog with a new one; a false value only
        // dismisses it.
        subscribe(viewModel.showProgressDialog) {
            showProgressDialog(it)
        }
        subscribe(viewModel.translationFunction) {
            // A null value is treated as false, which hides the translations section.
            updateTranslationSection(it ?: false)
        }
        subscribe(viewModel.prices) {
            // A null price set is ignored, so whatever prices are already shown stay on screen.
            if (it != null) {
                updatePrices(it)
            }
        }
        subscribe(viewModel.secondWaveUsers) {
            // Only a true value changes anything: the two features are hidden, and a later false
            // does not show them again.
            tuneForSecondWaveUsers(it)
        }
    }

    private fun close() {
        dismiss()
    }

    private fun showDialog(dialogType: NewPurchaseDialogViewModel.DialogType) {
        when (dialogType) {
            NewPurchaseDialogViewModel.DialogType.BILLING_NOT_SUPPORTED -> showGooglePlayNotSupportInAppAndSubscriptionDialog()
            NewPurchaseDialogViewModel.DialogType.SUBSCRIPTION_NOT_SUPPORTED -> showGooglePlayNotSupportSubscriptionDialog()
        }
    }

    /**
     * Dismissing first keeps at most one progress dialog open. The new dialog is built on the
     * activity and cannot be cancelled by the user.
     */
    private fun showProgressDialog(show: Boolean) {
        dismissProgressDialog()
        if (show) {
            SyladexProgressDialog.Builder(
                requireActivity()
            ).build().apply {
                setCancelable(false)
                show()
            }.also { _progressDialog = it }
        }
    }

    private fun dismissProgressDialog() {
        _progressDialog?.dismiss()
        _progressDialog = null
    }

    private fun getDrawable(isSelected: Boolean): Drawable? {
        if (isSelected) {
            return getSelectedDrawable()
        } else {
            return getUnSelectedDrawable()
        }
    }

    /**
     * Each call loads a fresh Drawable from the activity's resources, so the three options never
     * share one drawable instance.
     */
    private fun getSelectedDrawable(): Drawable? {
        return requireActivity().getDrawable(R.drawable.purchase_option_button_selected_background)
    }

    private fun getUnSelectedDrawable(): Drawable? {
        return requireActivity().getDrawable(R.drawable.purchase_option_button_background)
    }

    private fun updateTranslationSection(visible: Boolean) {
        _textViewTranslations.visibility = if (visible) VISIBLE else GONE
    }

    private fun tuneForSecondWaveUsers(secondWaveUsers: Boolean) {
        if (secondWaveUsers) {
            _textViewMoreLanguages.visibility = GONE
            _textViewNotifications.visibility = GONE
        }
    }

    /**
     * Call this after every change to _selectedButton so the highlights and the button label stay
     * in step with it.
     */
    private fun updateAfterSelection() {
        updateButtonDrawable()
        updatePurchaseButton()
    }

    /**
     * Exactly one of the three comparisons is true, so exactly one option gets the selected
     * background.
     */
    private fun updateButtonDrawable() {
        _constraintLayoutMonthly.background = getDrawable(_selectedButton == PurchaseButtonType.MONTHLY)
        _constraintLayoutAnnual.background = getDrawable(_selectedButton == PurchaseButtonType.ANNUAL)
        _constraintLayoutLifetime.background = getDrawable(_selectedButton == PurchaseButtonType.LIFETIME)
    }

    /**
     * Monthly and annual both use the subscribe label; only lifetime uses the pay-once label.
     */
    private fun getPurchaseButtonText(): String {
        return when (_selectedButton) {
            PurchaseButtonType.LIFETIME -> _localizer.getString(R.string.dialog_purchase_pay_once)
            PurchaseButtonType.ANNUAL -> _localizer.getString(R.string.dialog_purchase_subscribe_now)
            PurchaseButtonType.MONTHLY -> _localizer.getString(R.string.dialog_purchase_subscribe_now)
        }
    }

    private fun updatePurchaseButton() {
        _textViewPurchaseButton.setText(getPurchaseButtonText())
    }

    /**
     * Each offer row is hidden when its PriceRangeInformation is empty. The final price is hidden
     * when getFinalPrice returns null, and both the struck-through full price and the save label
     * show only when isDiscountExist is true. Texts are set only for values that exist, so a
     * missing price leaves the previous text in its hidden view.
     */
    private fun updatePrices(priceInformation: SalesOfferInformation) {
        _constraintLayoutMonthly.visibility = if (priceInformation.monthlySubscription.isNotEmpty()) VISIBLE else GONE
        _constraintLayoutAnnual.visibility = if (priceInformation.annualSubscription.isNotEmpty()) VISIBLE else GONE
        _constraintLayoutLifetime.visibility = if (priceInformation.lifetime.isNotEmpty()) VISIBLE else GONE

        val monthlyExtPrice = priceInformation.monthlySubscription.getFinalPrice()
        _textViewMonthlyFinalPrice.visibility = if (monthlyExtPrice != null) VISIBLE else GONE
        _textViewMonthlyFullPrice.visibility = if (priceInformation.monthlySubscription.isDiscountExist()) VISIBLE else GONE
        _textViewMonthlySaveLabel.visibility = if (priceInformation.monthlySubscription.isDiscountExist()) VISIBLE else GONE
        monthlyExtPrice?.let { _textViewMonthlyFinalPrice.text = it.price }
        priceInformation.monthlySubscription.fullPrice?.let { _textViewMonthlyFullPrice.text = it.price }

        // The save label text is replaced only for a positive percentage. If isDiscountExist is
        // true but the percentage is 0, the label is visible and keeps its previous text.
        if (priceInformation.monthlySubscription.getDiscountInPercents() > 0) {
            _textViewMonthlySaveLabel.text = getDiscountLabel(priceInformation.monthlySubscription)
        }

        // The annual block follows the same rules as the monthly one above.
        val annualExtPrice = priceInformation.annualSubscription.getFinalPrice()
        _textViewAnnualFinalPrice.visibility = if (annualExtPrice != null) VISIBLE else GONE
        _textViewAnnualFullPrice.visibility = if (priceInformation.annualSubscription.isDiscountExist()) VISIBLE else GONE
        _textViewAnnualSaveLabel.visibility = if (priceInformation.annualSubscription.isDiscountExist()) VISIBLE else GONE
        annualExtPrice?.let { _textViewAnnualFinalPrice.text = it.price }
        priceInformation.annualSubscription.fullPrice?.let { _textViewAnnualFullPrice.text = it.price }

        if (priceInformation.annualSubscription.getDiscountInPercents() > 0) {
            _textViewAnnualSaveLabel.text = getDiscountLabel(priceInformation.annualSubscription)
        }

        // The lifetime block follows the same rules, using the in-app lifetime price.
        val lifetimeExtPrice = priceInformation.lifetime.getFinalPrice()
        _textViewLifetimeFinalPrice.visibility = if (lifetimeExtPrice != null) VISIBLE else GONE
        _textViewLifetimeFullPrice.visibility = if (priceInformation.lifetime.isDiscountExist()) VISIBLE else GONE
        _textViewLifetimeSaveLabel.visibility = if (priceInformation.lifetime.isDiscountExist()) VISIBLE else GONE
        lifetimeExtPrice?.let { _textViewLifetimeFinalPrice.text = it.price }
        priceInformation.lifetime.fullPrice?.let { _textViewLifetimeFullPrice.text = it.price }
        if (priceInformation.lifetime.getDiscountInPercents() > 0) {
            _textViewLifetimeSaveLabel.text = getDiscountLabel(priceInformation.lifetime)
        }
    }

    /**
     * The percentage is passed as a formatted argument; for example, a discount of 30 becomes
     * "30%" in the localized save label. A non-positive percentage returns an empty string,
     * although the callers in updatePrices already check for this.
     */
    private fun getDiscountLabel(priceRangeInformation: PriceRangeInformation): String {
        if (priceRangeInformation.getDiscountInPercents() > 0) {
            return _localizer.getString(R.string.dialog_purchase_discount_save_label, "${priceRangeInformation.getDiscountInPercents()}%")
        }
        return ""
    }

    /**
     * The popup is limited to the popupInfoDialogSize width. Its OK button tells the view model
     * which dialog type was acknowledged, so the view model decides what happens next.
     */
    private fun showGooglePlayNotSupportInAppAndSubscriptionDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(
                _localizer.getStringFromHtml(R.string.dialog_inapp_and_subscription_are_not_supported)
            )
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .neverShowCheckBox(false)
            .positiveButtonText(_localizer.getString(R.string.dialog_ok_button))
            .onPositive {
                viewModel.onModalDialogOkPressed(NewPurchaseDialogViewModel.DialogType.BILLING_NOT_SUPPORTED)
            }
            .build()
            .show()
    }

    /**
     * Same popup as above, but for devices where only subscriptions are unsupported; it reports
     * SUBSCRIPTION_NOT_SUPPORTED when OK is pressed.
     */
    private fun showGooglePlayNotSupportSubscriptionDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_subscription_is_not_supported))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .neverShowCheckBox(false)
            .positiveButtonText(_localizer.getString(R.string.dialog_ok_button))
            .onPositive {
                viewModel.onModalDialogOkPressed(NewPurchaseDialogViewModel.DialogType.SUBSCRIPTION_NOT_SUPPORTED)
            }.build().show()
    }

    /**
     * The overlay stays fully opaque until the last 20% of the scroll range and then fades out
     * linearly. For example, with content 1000 px high and a scroll view 600 px high the range is
     * 400. At scrollY 360 progress is 0.9, giving alpha (1 - 0.9) / 0.2 = 0.5; at scrollY 400
     * alpha is 0, and at 200 the raw value 2.5 is clamped to 1.
     */
    private fun adjustScrollFading() {
        // With no child there is nothing to measure, so the alpha is left unchanged.
        val contentHeight = _scrollView.getChildAt(0)?.height ?: return
        val scrollRange = contentHeight - _scrollView.height
        // Content that fits without scrolling counts as fully scrolled, so the overlay is hidden
        // with alpha 0.
        val progress = if (scrollRange <= 0) {
            1f
        } else {
            _scrollView.scrollY / scrollRange.toFloat()
        }
        _viewFade.alpha = ((1f - progress) / 0.2f).coerceIn(0f, 1f) // чем ближе к низу → тем меньше
    }

    companion object {
        const val TAG = "NewPurchaseDialog"
    }

}
