/*
 * Shows a bottom sheet of contact channels and passes the user's choices back to a view model. The
 * view model publishes a list of ContactOptionsType, and update() rebuilds one tappable row per
 * type; a tap reports that type back through onContactOptionPressed. The view model's other
 * streams open a clipboard-copy dialog, a premium-contacts dialog or the purchase flow, or dismiss
 * the sheet, and each dialog button reports back to the view model. onViewCreated starts the view
 * model with onCreate, onStart forwards to its onStart, and onDestroyView ends it with onDestroy.
 */
package com.syladex.fc.presentation.bottom_sheets.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.syladex.fc.R
import com.syladex.fc.app.base.BottomSheetDialogBaseFragment
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.enums.DialogButtonsConfigurationType

import ui.DialogButtonHelper

import app.util2.getResourceValue

class ContactOptionsBottomSheet : BottomSheetDialogBaseFragment() {

    /**
     * Row data; an iconId of 0 means no icon, because updateItem shows the icon only for values
     * above 0.
     */
    data class ContactOptionItem(
        val type: ContactOptionsType,
        val title: String,
        val summary: String? = null,
        val iconId : Int = 0
    )

    companion object {
        const val TAG = "SupportOptionsBottomSheet"

        fun newInstance(): ContactOptionsBottomSheet {
            return ContactOptionsBottomSheet()
        }
    }

    /**
     * Resolved from the provider on first access rather than when the fragment is constructed.
     */
    private val _viewModel by lazy { _viewModelProvider.contactOptionsViewModel }

    /**
     * Set in assignControls; update() and createItems() read it, so observers must not deliver a
     * list before assignControls has run.
     */
    private lateinit var _linearLayoutItemsContainer: LinearLayout

    /**
     * Every ContactOptionsType needs an entry here and in _icons, because fillItems looks both up
     * with !! and throws NullPointerException for a missing key.
     */
    private val _titles = mapOf(
        ContactOptionsType.Email to R.string.menu_item_support_email,
        ContactOptionsType.Telegram to R.string.menu_item_support_telegram,
        ContactOptionsType.WhatsApp to R.string.menu_item_support_whatsapp
    )

    private val _icons = mapOf(
        ContactOptionsType.Email to R.drawable.ic_write_email,
        ContactOptionsType.Telegram to R.drawable.ic_telegram,
        ContactOptionsType.WhatsApp to R.drawable.ic_whatsapp
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_dialog_contact_support, container, false)
    }

    override fun onStart() {
        super.onStart()

        // This runs on every start, so the rounded background is reapplied and the sheet is
        // expanded again each time it becomes visible; expansion uses the BottomSheetBehavior of
        // the root view's parent.
        bottomSheetView?.let {
            it.setBackgroundResource(R.drawable.bottom_sheet_rounded_background)
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, it.paddingBottom)
            // Clips child content to the outline of the rounded background.
            it.clipToOutline = true
        }

        (requireView().parent as View)
            .let { BottomSheetBehavior.from(it) }
            .setState(BottomSheetBehavior.STATE_EXPANDED)

        _viewModel.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the container is bound before the observers can call update(), and the
        // view model's onCreate comes last so anything it emits reaches the subscriptions.
        assignControls(view)
        adjustControls()
        assignListeners()
        attachObservers()
        _viewModel.onCreate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the onCreate call in onViewCreated.
        _viewModel.onDestroy()
    }

    private fun assignControls(view: View) {
        _linearLayoutItemsContainer = view.findViewById(R.id.linear_layout_items_container)
    }

    private fun adjustControls() {

    }

    private fun assignListeners() {

    }

    private fun attachObservers() {
        // Every list emission rebuilds all rows.
        subscribe(_viewModel.contactOptions) { update(it) }

        subscribe(_viewModel.showClipboardCopyDialog) {
            it.runIfVisible {
                showClipboardCopyDialog()
            }
        }

        subscribe(_viewModel.showPremiumContacts) {
            it.runIfVisible {
                showPremiumContactsDialog()
            }
        }

        subscribe(_viewModel.showPremiumDialog) {
            it.runIfVisible {
                showPremiumDialog()
            }
        }

        subscribe(_viewModel.closeSignal) {
            it.runIfActed {
                dismiss()
            }
        }
    }

    /**
     * Keeps the input order, so [Telegram, Email] yields the Telegram row first; summary is never
     * set here, so it stays null.
     */
    private fun fillItems(supportOptions: List<ContactOptionsType>) : List<ContactOptionItem> {
        return supportOptions.map { option ->
            ContactOptionItem(
                option,
                _localizer.getString(_titles[option]!!),
                iconId = _icons[option]!!
            )
        }
    }

    /**
     * Rows are inflated with the container as parent but not attached, so they get its layout
     * params, and update() adds them itself; each click listener captures its own item's type.
     */
    private fun createItems(contactOptions: List<ContactOptionsType>) : List<View> {
        val result = mutableListOf<View>()
        val inflater = LayoutInflater.from(requireContext())
        for (item in fillItems(contactOptions)) {
            val view = inflater.inflate(
                R.layout.item_support_options,
                _linearLayoutItemsContainer,
                false
            )

            updateItem(view, item)

            view.setOnClickListener {
                _viewModel.onContactOptionPressed(item.type)
            }

            result += view
        }

        return result
    }

    /**
     * The row layout must contain all four ids, or the !! throws. The summary view is hidden
     * first, and its text is set only when the summary is not blank.
     */
    private fun updateItem(view: View, item: ContactOptionItem) {
        val linearLayout = view.findViewById<LinearLayout>(R.id.linearlayout)!!
        val imageViewIcon = view.findViewById<ImageView>(R.id.icon)!!
        val textViewTitle = view.findViewById<TextView>(R.id.title)!!
        val textViewSummary = view.findViewById<TextView>(R.id.summary)!!

        textViewTitle.text = item.title
        textViewSummary.visibility = View.GONE
        if (!item.summary.isNullOrBlank()) {
            textViewSummary.text = item.summary
        }

        // An icon is shown only for a positive resource id; the default of 0 hides it.
        imageViewIcon.visibility = if (item.iconId > 0) View.VISIBLE else View.GONE
        if (item.iconId > 0) {
            imageViewIcon.setImageResource(item.iconId)
        }
    }

    /**
     * An empty list returns early and leaves any rows from an earlier emission on screen.
     * Otherwise the old rows are removed first, so repeated emissions do not stack duplicates.
     */
    private fun update(contactOptions: List<ContactOptionsType>) {
        // check list
        if (contactOptions.isEmpty())
            return

        // remove all views
        _linearLayoutItemsContainer.removeAllViews()

        // add corresponding views
        for (view in createItems(contactOptions)) {
            _linearLayoutItemsContainer.addView(view)
        }
    }

    private fun showPremiumDialog() {
        // Started on the activity's supportFragmentManager rather than on this fragment's own
        // manager.
        purchaseDialogManager.start(requireActivity().supportFragmentManager)
    }

    private fun showPremiumContactsDialog() {
        // Both actionable buttons only notify the view model; this code does not dismiss anything.
        UnlockPremiumFeatureDialog.Builder(requireActivity())
            .content(_localizer.getString(R.string.dialog_message_premium_contacts_text))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .disablePremiumImage()
            .setExploreButtonText(_localizer.getString(R.string.dialog_explore_premium_features_button_text))
            .setExploreButtonListener { _viewModel.onShowPremiumContactsExplorePremiumPressed() }
            .setTertiaryButton(_localizer.getString(R.string.dialog_button_email_us))
            .setTertiaryButtonListener { _viewModel.onShowPremiumContactsEmailUsPressed() }
            .build()
            .show()
    }

    private fun showClipboardCopyDialog() {
        val builder = SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.getString(R.string.dialog_copy_to_clipboard_information_text))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .setButtonConfiguration(DialogButtonsConfigurationType.VERTICAL_WITH_TERTIARY)
        // The helpers return the builder: the builder with the positive text set is passed to the
        // negative helper, and the result is chained to the button callbacks and shown.
        val builderWithPositive = DialogButtonHelper.setPositiveButtonText(
            _localizer, R.string.dialog_button_copy_and_continue, "getString(...)", builder
        )
        DialogButtonHelper.setNegativeButtonText(
            _localizer, R.string.dialog_cancel_button, "getString(...)", builderWithPositive
        )
            .onNegative { _viewModel.onsShowClipboardCopyDialogCancelPressed() }
            .onPositive { _viewModel.onsShowClipboardCopyDialogContinuePressed() }
            .show()
    }
}
