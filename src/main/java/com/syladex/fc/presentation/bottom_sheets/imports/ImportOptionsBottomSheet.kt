/*
 * Shows a bottom sheet that lists the import choices a view model supplies, and routes row taps
 * and view-model signals to dialogs or to dismissal. After the view is created, the items
 * container is looked up, the observers are attached and then the view model's onCreate runs.
 * onStart expands the sheet and calls the view model's onStart, and onDestroyView calls its
 * onDestroy. Each emitted list of option types becomes item models with localized text, an icon
 * and a themed icon background, which are inflated as rows in the container, while the premium and
 * remote-path dialogs report their button presses back to the view model.
 */
package com.syladex.fc.presentation.bottom_sheets.imports

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.dpToPx
import app.util2.getResourceValue
import app.util2.getThemeColor
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.syladex.fc.R
import com.syladex.fc.app.base.BottomSheetDialogBaseFragment
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType

class ImportOptionsBottomSheet : BottomSheetDialogBaseFragment() {
    /**
     * Lazy, so the provider is first read in attachObservers during onViewCreated.
     */
    private val viewModel by lazy { _viewModelProvider.importOptionsViewModel }

    /**
     * Set in assignControls; update and createItems rely on it, and reading it before
     * assignControls throws UninitializedPropertyAccessException.
     */
    private lateinit var linearLayoutItemsContainer: LinearLayout

    companion object {
        fun newInstance(): ImportOptionsBottomSheet = ImportOptionsBottomSheet()

        const val TAG = "ImportOptionsBottomSheet"
    }

    /**
     * Row model: type is sent back to the view model on tap, an iconId of 0 hides the icon, and a
     * null iconBackgroundColor leaves the icon's background as the layout defines it.
     */
    data class ImportOptionItem(
        val type: ImportOptionsType,
        val title: String,
        val summary: String? = null,
        val iconId: Int = 0,
        val iconBackgroundColor: Int? = null,
    )

    /**
     * Every option type shown needs an entry here and in summaries, because fillItems looks both
     * up with !! and a missing key throws NullPointerException.
     */
    private val titles = mapOf(
        ImportOptionsType.ImportLocal to R.string.menu_item_import_local,
        ImportOptionsType.ImportWithRemote to R.string.menu_item_import_with_remote,
        ImportOptionsType.ImportGoogleSheets to R.string.menu_item_import_google_sheets
    )

    private val summaries = mapOf(
        ImportOptionsType.ImportLocal to R.string.menu_item_import_local_summary,
        ImportOptionsType.ImportWithRemote to R.string.menu_item_import_with_remote_summary,
        ImportOptionsType.ImportGoogleSheets to R.string.menu_item_import_google_sheets_summary
    )

    private fun adjustControls() {}

    /**
     * Builds a fresh rounded rectangle filled with the given color; the 12 dp radius is converted
     * to pixels for the current screen density.
     */
    private fun applyIconBackground(iconView: ImageView, color: Int) {
        iconView.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 12.dpToPx.toFloat()

            setColor(color)
        }
    }

    private fun assignControls(mainView: View) {
        linearLayoutItemsContainer = mainView.findViewById(R.id.linear_layout_items_container)
    }

    private fun assignListeners() {}

    /**
     * The options list rebuilds the rows; each dialog is opened inside the event's runIfVisible
     * callback, and dismissal happens only through runIfActed on the close signal.
     */
    private fun attachObservers() {
        subscribe(viewModel.importOptions) { update(it) }
        subscribe(viewModel.showRemotePathRequirementsDialog) { it.runIfVisible { showRemotePathRequirementsDialog() } }
        subscribe(viewModel.showPremiumImportWithRemote) { it.runIfVisible { showPremiumImportRemoteDialog() } }
        subscribe(viewModel.showPremiumImportGoogleSheets) { it.runIfVisible { showPremiumImportGoogleSheetsDialog() } }
        subscribe(viewModel.showPremiumDialog) { it.runIfVisible { showPremiumDialog() } }
        subscribe(viewModel.closeSignal) { it.runIfActed { dismiss() } }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        return inflater.inflate(R.layout.bottom_sheet_dialog_contact_support, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the onCreate call in onViewCreated, so the view model is notified once per
        // created view.
        viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Customize the bottom sheet
        bottomSheetView?.apply {
            setBackgroundResource(R.drawable.bottom_sheet_rounded_background)
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            // Clips content to the outline of the rounded background set above.
            clipToOutline = true
        }

        // The BottomSheetBehavior is attached to the parent of this fragment's root view, so it is
        // looked up there; STATE_EXPANDED opens the sheet fully instead of at peek height.
        val parentView = requireView().parent as View
        BottomSheetBehavior.from(parentView).setState(BottomSheetBehavior.STATE_EXPANDED)

        viewModel.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        adjustControls()
        assignListeners()
        // Subscriptions are in place before viewModel.onCreate runs.
        attachObservers()
        viewModel.onCreate()
    }

    /**
     * Each row is inflated with the container as parent for layout params but not attached; update
     * adds it. The click listener captures that row's item.type.
     */
    private fun createItems(importOptions: List<ImportOptionsType>): List<View> {
        val views = mutableListOf<View>()
        val inflater = LayoutInflater.from(requireContext())
        val viewItems = fillItems(importOptions)
        for (item in viewItems) {
            val view = inflater.inflate(R.layout.item_import_options, linearLayoutItemsContainer, false)
            updateItem(view, item)
            view.setOnClickListener { viewModel.onImportOptionPressed(item.type) }
            views.add(view)
        }
        return views
    }

    private fun updateItem(item: View, model: ImportOptionItem) {
        val itemLayout = item.findViewById<LinearLayout>(R.id.linearlayout)
        val iconView = item.findViewById<ImageView>(R.id.icon)
        val titleText = item.findViewById<TextView>(R.id.title)
        val summaryText = item.findViewById<TextView>(R.id.summary)

        titleText.text = model.title

        // The summary starts hidden and becomes visible only for non-blank text, so "" or "  "
        // keeps it GONE.
        summaryText.visibility = View.GONE
        if (model.summary != null && !model.summary.isNullOrBlank()) {
            summaryText.text = model.summary
            summaryText.visibility = View.VISIBLE
        }

        // Valid resource ids are positive, so the default of 0 hides the icon and skips
        // setImageResource.
        iconView.visibility = if (model.iconId > 0) View.VISIBLE else View.GONE
        if (model.iconId > 0){
            iconView.setImageResource(model.iconId)
        }

        // Runs only when a color was given; fillItems always supplies one.
        model.iconBackgroundColor?.let { applyIconBackground(iconView, it) }
    }

    private fun getIconBackgroundColor(importOptionType: ImportOptionsType): Int {
        // Resolves the theme attribute against the current activity's theme, so the color follows
        // the active theme; requireActivity throws if the fragment is detached.
        return requireActivity().getThemeColor(getBackgroundIconId(importOptionType))
    }

    private fun getBackgroundIconId(importOptionType: ImportOptionsType): Int {
        // The when is used as an expression, so a new ImportOptionsType value fails to compile
        // until it is mapped here and in getIconId.
        return when (importOptionType) {
            ImportOptionsType.ImportLocal -> R.attr.stroke_warning_weak
            ImportOptionsType.ImportWithRemote -> R.attr.stroke_brand_weak
            ImportOptionsType.ImportGoogleSheets -> R.attr.stroke_success_weak
        }
    }

    private fun getIconId(model: ImportOptionsType): Int {
        return when (model) {
            ImportOptionsType.ImportLocal -> {
                R.drawable.ic_import_from_local
            }

            ImportOptionsType.ImportWithRemote -> {
                R.drawable.ic_import_from_clouds
            }

            ImportOptionsType.ImportGoogleSheets -> {
                R.drawable.ic_import_from_google_sheet
            }
        }
    }

    /**
     * Resolves strings and theme colors for every option, so it needs an attached fragment; the
     * output keeps the input order, which becomes the row order.
     */
    private fun fillItems(importOptions: List<ImportOptionsType>): List<ImportOptionItem> {
        return importOptions.map {
            ImportOptionItem(
                type = it,
                title = _localizer.getString(this.titles[it]!!),
                summary = _localizer.getString(this.summaries[it]!!),
                iconId = getIconId(it),
                iconBackgroundColor = getIconBackgroundColor(it),
            )
        }
    }

    /**
     * Explore forwards to onShowPremiumImportWithRemotePressed, and the tertiary button offers
     * importing from this device through onImportLocallyPressed.
     */
    private fun showPremiumImportRemoteDialog() {
        UnlockPremiumFeatureDialog.Builder(requireActivity())
            .content(this@ImportOptionsBottomSheet._localizer.getString(R.string.dialog_message_premium_cloud_import))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .changePremiumImage(R.drawable.premium_function_remote_cloud_import)
            .setExploreButtonText(this@ImportOptionsBottomSheet._localizer.getString(R.string.dialog_explore_premium_features_button_text))
            .setExploreButtonListener { dialog ->
                viewModel.onShowPremiumImportWithRemotePressed()
            }
            .setTertiaryButton(this@ImportOptionsBottomSheet._localizer.getString(R.string.dialog_button_import_from_this_device))
            .setTertiaryButtonListener { dialog ->
                viewModel.onImportLocallyPressed()
            }
            .build().show()
    }

    private fun showPremiumDialog() {
        // Starts the purchase flow with the activity's fragment manager rather than this
        // fragment's own manager.
        this@ImportOptionsBottomSheet.purchaseDialogManager.start(requireActivity().supportFragmentManager)
    }

    /**
     * Same layout as the remote premium dialog, but with Google Sheets text and image and the
     * onShowPremiumImportGoogleSheetsPressed callback.
     */
    private fun showPremiumImportGoogleSheetsDialog() {
        UnlockPremiumFeatureDialog.Builder(requireActivity())
            .content(this@ImportOptionsBottomSheet._localizer.getString(R.string.dialog_message_premium_google_sheets_import))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .changePremiumImage(R.drawable.premium_function_google_sheets_import)
            .setExploreButtonText(this@ImportOptionsBottomSheet._localizer.getString(R.string.dialog_explore_premium_features_button_text))
            .setExploreButtonListener { dialog ->
                viewModel.onShowPremiumImportGoogleSheetsPressed()
            }
            .setTertiaryButton(this@ImportOptionsBottomSheet._localizer.getString(R.string.dialog_button_import_from_this_device))
            .setTertiaryButtonListener { dialog ->
                viewModel.onImportLocallyPressed()
            }
            .build().show()
    }

    private fun update(importOptions: List<ImportOptionsType>) {
        // An empty list leaves the current rows on screen; a non-empty list replaces all of them,
        // so repeated emissions never duplicate rows.
        if (importOptions.isNotEmpty()) {
            linearLayoutItemsContainer.removeAllViews()
            createItems(importOptions).forEach {
                linearLayoutItemsContainer.addView(it)
            }
        }
    }

    /**
     * Opens a warning dialog that has a checkbox and a close button, with its HTML-formatted title
     * and text resolved through the localizer's context.
     */
    fun showRemotePathRequirementsDialog() {
        OneButtonDialog.Builder(requireActivity())
            .title(
                _localizer.getStringFromHtml(
                _localizer.context, R.string.dialog_remote_import_provider_title))
            .content(_localizer.getStringFromHtml(
                _localizer.context, R.string.dialog_remote_import_provider_text
            ))
            .showCheckBox(true)
            .severity(SeverityType.WARNING)
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupLikeUsDialogSize).float)
            .showCloseButton(true)
            .setListener(object : OneButtonDialog.Listener {
                override fun onDismiss(
                    type: DialogResultType,
                    isCheckBoxSelected: Boolean
                ) {
                    // Only an OK result is forwarded along with the checkbox state; any other
                    // result, such as closing the dialog, is ignored.
                    if (type == DialogResultType.OK) {
                        viewModel.onShowRemotePathRequirementsOkPressed(isCheckBoxSelected)
                    }
                }
            })
            .show()
    }
}
