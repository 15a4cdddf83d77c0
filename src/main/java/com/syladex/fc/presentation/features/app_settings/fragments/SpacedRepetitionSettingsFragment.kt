/*
 * Shows the spaced-repetition settings as a preference screen built from an XML resource. Clicks
 * and switch changes go to a view model, and view-model streams either update preference summaries
 * or open choosers. onViewCreated first looks up the five preferences, then sets their listeners,
 * then subscribes to the streams, and only then calls viewModel.onCreate. The fragment's onStart,
 * onStop and onDestroy are passed on to the view model. Each chooser popup is filled from an enum,
 * marks the current value, and turns the user's pick back into the enum for the view model.
 */
package com.syladex.fc.presentation.features.app_settings.fragments

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import app.util2.getResourceValue
import com.syladex.fc.R
import com.syladex.fc.app.base.PreferenceBaseFragment
import com.syladex.fc.domain.enums.RepeatBoxOrderType
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupListDialog
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.features.app_settings.dialogs.SpacedRepetitionDialog
import com.syladex.fc.presentation.features.app_settings.viewmodels.SpacedRepetitionSettingsViewModel
import com.syladex.fc.presentation.viewadapter.strings.StringAdapter
import com.syladex.fc.presentation.viewadapter.strings.StringAdapterWithSummary
import com.syladex.fc.presentation.viewadapter.strings.providers.StringAdapterProvider
import com.syladex.fc.presentation.wrappers.BoxActionDescriptor
import com.syladex.fc.presentation.wrappers.RepeatBoxOrderDescriptor
import com.syladex.fc.presentation.wrappers.SimpleGameWordSelectionStringProvider
import com.syladex.fc.statistic.sqlite.impl.BoxAction

class SpacedRepetitionSettingsFragment: PreferenceBaseFragment() {
    /**
     * Set in assignControls during onViewCreated; reading any of these lateinit fields before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var _preferenceLeitner: Preference
    private lateinit var _preferenceRepeatBoxOrder: Preference
    private lateinit var _notifications: SwitchPreference
    private lateinit var _ifNotRememberWordWhileRepeating: Preference
    private lateinit var _wordSelectionForSimpleMode: Preference

    /**
     * Lazy, so _viewModelProvider is first read when the view model is first used, which is in
     * onViewCreated.
     */
    private val viewModel: SpacedRepetitionSettingsViewModel by lazy { createViewModel(this) }

    /**
     * Built on first use from the base fragment's _localizer; both word-selection methods below
     * read it.
     */
    private val simpleGameWordSelectionStringProvider: SimpleGameWordSelectionStringProvider by lazy {
        createWordSelectionStringProvider(this)
    }

    /**
     * The handlers take the fragment as an explicit argument, so the listener and observer lambdas
     * only forward to these functions.
     */
    companion object {
        private fun createViewModel(fragment: SpacedRepetitionSettingsFragment): SpacedRepetitionSettingsViewModel {
            return fragment._viewModelProvider.spacedRepetitionSettingsViewModel
        }

        private fun createWordSelectionStringProvider(fragment: SpacedRepetitionSettingsFragment):  SimpleGameWordSelectionStringProvider {
            return SimpleGameWordSelectionStringProvider(
                fragment._localizer,
            )
        }

        /**
         * The preference argument is unused but kept so the handler matches the listener's
         * parameters; returning true marks the click as handled.
         */
        @Suppress("UNUSED_PARAMETER")
        private fun onRememberPreferenceClick(
            fragment: SpacedRepetitionSettingsFragment,
            preference: Preference
        ): Boolean {
            fragment.viewModel.onIfNotRememberWordWhileRepeatingPressed()
            return true
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onWordSelectionModeClick(
            fragment: SpacedRepetitionSettingsFragment,
            preference: Preference
        ): Boolean {
            fragment.viewModel.onWordSelectionModePressed()
            return true
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onRepeatBoxOrderClick(
            fragment: SpacedRepetitionSettingsFragment,
            preference: Preference
        ): Boolean {
            fragment.viewModel.onRepeatBoxOrderPressed()
            return true
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onBoxesClick(
            fragment: SpacedRepetitionSettingsFragment,
            preference: Preference
        ): Boolean {
            fragment.viewModel.onBoxesPressed()
            return true
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onNotificationChanged(
            fragment: SpacedRepetitionSettingsFragment,
            preference: Preference,
            newValue: Any?
        ): Boolean {
            // A SwitchPreference passes its new checked state as a Boolean; returning true lets
            // the preference keep the new state.
            fragment.viewModel.onNotificationPressed(newValue as Boolean)
            return true
        }

        private fun onBoxesCountChanged(
            fragment: SpacedRepetitionSettingsFragment,
            value: Int
        ) {
            // The count goes straight to updateBoxes, which rewrites the Leitner summary.
            fragment.updateBoxes(value)
        }

        private fun onShowRepeatBoxOrderDialog(
            fragment: SpacedRepetitionSettingsFragment,
            value: RepeatBoxOrderType
        ) {
            fragment.showRepeatBoxOrderDialog(value)
        }

        private fun onShowSpacedBoxes(
            fragment: SpacedRepetitionSettingsFragment,
            value: Boolean
        ) {
            // Only a true value opens the dialog, so a false emission on this stream does nothing.
            if (value) {
                fragment.showSpacedBoxesDialog()
            }
        }

        private fun onBoxActionChanged(
            fragment: SpacedRepetitionSettingsFragment,
            value: BoxAction
        ) {
            fragment.updateIfNotRememberWordWhileRepeating(value)
        }

        private fun onRepeatBoxOrderChanged(
            fragment: SpacedRepetitionSettingsFragment,
            value: RepeatBoxOrderType
        ) {
            fragment.updateRepeatBoxOrder(value)
        }

        private fun onWordSelectionModeChanged(
            fragment: SpacedRepetitionSettingsFragment,
            value: SimpleGameWordSelectionMode
        ) {
            fragment.updateWordSelectionMode(value)
        }

        private fun onRememberActionChanged(
            fragment: SpacedRepetitionSettingsFragment,
            value: BoxAction?
        ) {
            // A null emission is skipped, so the popup only opens for a real current action.
            value?.let {
                fragment.showRepetitionCannotRememberLearnedWordWhileChecking(value)
            }
        }

        private fun onShowWordSelectionMenu(
            fragment: SpacedRepetitionSettingsFragment,
            value: SimpleGameWordSelectionMode?
        ) {
            // Same null filtering as the box-action stream: a null mode opens no menu.
            value?.let {
                fragment.showWordSelectionMenu(value)
            }
        }

        private fun onRepeatBoxOrderResult(
            adapter: StringAdapter<RepeatBoxOrderItem>,
            fragment: SpacedRepetitionSettingsFragment,
            result: SyladexPopupListDialog.DialogResult
        ) {
            // Results other than OK are ignored. If getItem finds nothing for itemId, no selection
            // reaches the view model.
            if (result.type == DialogResultType.OK) {
                adapter.getItem(result.itemId)?.let {
                    fragment.viewModel.onRepeatBoxSelected(it.repeatBoxItem)
                }
            }
        }

        private fun onRememberActionResult(
            adapter: StringAdapterWithSummary<StringAdapterWithSummary.TElement>,
            fragment: SpacedRepetitionSettingsFragment,
            result: SyladexPopupListDialog.DialogResult
        ) {
            if (result.type == DialogResultType.OK) {
                // The !! throws if itemId has no item in the adapter. The tag was filled with a
                // BoxAction when the list was built, so the cast matches; a null tag sends
                // nothing.
                adapter.getItem(result.itemId)!!.tag?.let { action ->
                    fragment.viewModel.onIfNotRememberWordWhileRepeating(action as BoxAction)
                }
            }
        }

        private fun onWordSelectionResult(
            adapter: StringAdapterWithSummary<StringAdapterWithSummary.TElement>,
            fragment: SpacedRepetitionSettingsFragment,
            result: SyladexPopupListDialog.DialogResult
        ) {
            if (result.type == DialogResultType.OK) {
                // Works like the box-action result: the tag holds the SimpleGameWordSelectionMode
                // stored when the menu was built.
                adapter.getItem(result.itemId)!!.tag?.let { selectMode ->
                    fragment.viewModel.onWordSelection(selectMode as SimpleGameWordSelectionMode)
                }
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Inflates the preference tree; every key looked up in assignControls must exist in this
        // resource.
        setPreferencesFromResource(R.xml.settings_spaced_repetition, rootKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: listeners and observers need the fields set first, and
        // viewModel.onCreate comes last so any value it emits finds the observers attached.
        assignControls()
        assignListeners()
        attachObservers()

        viewModel.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    private fun assignControls() {
        // Each lookup uses !!, so a key missing from the XML crashes the screen at startup.
        _preferenceLeitner = findPreference("preferenceLeitner")!!
        _preferenceRepeatBoxOrder = findPreference("preferenceRepeatBoxOrder")!!
        _notifications = findPreference<SwitchPreference>("SPACED_NOTIFICATIONS_ENABLED")!!
        _ifNotRememberWordWhileRepeating = findPreference("preferenceCannotRememberLearnedWordWhileChecking")!!
        _wordSelectionForSimpleMode = findPreference("preferenceWordSelectionTypeForSimpleMode")!!
    }

    private fun assignListeners() {
        // The notifications switch uses a change listener, so the new value arrives; the other
        // four preferences react to clicks only.
        _preferenceRepeatBoxOrder.onPreferenceClickListener = Preference.OnPreferenceClickListener { onRepeatBoxOrderClick(this, it) }
        _preferenceLeitner.onPreferenceClickListener = Preference.OnPreferenceClickListener { onBoxesClick(this, it) }
        _notifications.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue -> onNotificationChanged(this, preference, newValue) }
        _ifNotRememberWordWhileRepeating.onPreferenceClickListener = Preference.OnPreferenceClickListener { onRememberPreferenceClick(this, it) }
        _wordSelectionForSimpleMode.onPreferenceClickListener = Preference.OnPreferenceClickListener { onWordSelectionModeClick(this, it) }
    }

    private fun attachObservers() {
        // Each stream is routed through a companion handler; the two selection streams open
        // popups, and the rest update summaries or open the boxes dialog.
        subscribe(viewModel.spacedBoxes) { onBoxesCountChanged(this, it) }
        subscribe(viewModel.showRepeatBoxOrderDialog) { onShowRepeatBoxOrderDialog(this, it) }
        subscribe(viewModel.showSpacedBoxesDialog) { onShowSpacedBoxes(this, it) }
        subscribe(viewModel.boxAction) { onBoxActionChanged(this, it) }
        subscribe(viewModel.repeatBoxOrder) { onRepeatBoxOrderChanged(this, it) }
        subscribe(viewModel.wordSelectionMode) { onWordSelectionModeChanged(this, it) }
        subscribe(viewModel.selectIfNotRememberWordWhileRepeating) { onRememberActionChanged(this, it) }
        subscribe(viewModel.selectWordSelectionMode) { onShowWordSelectionMenu(this, it) }
    }

    private fun showRepeatBoxOrderDialog(boxOrder: RepeatBoxOrderType) {
        // A width coefficient read as a float from a dimen resource limits the popup's width.
        val coeff = requireActivity().getResourceValue(R.dimen.popupGameModeDialogSize).float
        val adapter: StringAdapter<RepeatBoxOrderItem> = StringAdapter(requireActivity(), R.layout.item_popup_sorting,
            StringAdapterProvider(RepeatBoxOrderType.entries.map { RepeatBoxOrderItem(it) }.toMutableList()), true)

        // The adapter list is built from RepeatBoxOrderType.entries in the same order, so the
        // index in entries is also the item's position in the adapter.
        val selectedId = RepeatBoxOrderType.entries.indexOf(boxOrder)
        adapter.setSelectedItemId(selectedId)
        // The popup is not modal and has no cancel button. Its listener captures the adapter so
        // the result id can be mapped back to an item.
        SyladexPopupListDialog.Builder(requireActivity(), adapter)
            .setModal(false)
            .setWidthRestrictionCoeff(coeff)
            .showCancelButton(false)
            .setResultListener { result -> onRepeatBoxOrderResult(adapter, this, result) }
            .show()
    }

    // The popup list shows each item through toString()
    private inner class RepeatBoxOrderItem(
        val repeatBoxItem: RepeatBoxOrderType
    ) {
        /**
         * Uses the localized name from RepeatBoxOrderDescriptor, or "<empty>" when the order type
         * has no descriptor.
         */
        override fun toString(): String {
            return RepeatBoxOrderDescriptor.getResources(repeatBoxItem)?.let {
                _localizer.getString(it.resId)
            }?: "<empty>"
        }
    }

    private fun showRepetitionCannotRememberLearnedWordWhileChecking(
        currentBoxAction: BoxAction,
    ) {
        // Starts with an empty list; items are added below in the order of BoxAction.entries.
        val coeff = requireActivity().getResourceValue(R.dimen.popupGameModeDialogSize).float
        val adapter = StringAdapterWithSummary<StringAdapterWithSummary.TElement>(requireActivity(), R.layout.item_popup_string_with_summary, ArrayList())
        var selectedId = -1
        // BoxAction.NOTHING is never offered. The current action's position is read from
        // adapter.count before its item is added. For example, if A and then B follow NOTHING and
        // B is current, A takes position 0 and selectedId becomes 1.
        BoxAction.entries.forEach { action ->
            if (action != BoxAction.NOTHING) {
                // Actions are matched by their value field rather than by identity.
                if (action.value == currentBoxAction.value) {
                    selectedId = adapter.count
                }

                // An action with no descriptor is left out of the list.
                BoxActionDescriptor.getResources(action)?.let {
                    val name = _localizer.getString(it.resId)
                    val description = _localizer.getString(it.descriptionId)

                    adapter.add(StringAdapterWithSummary.TElement(name, description, action))
                }
            }
        }

        // selectedId stays -1 when no offered action matched, for example when the current action
        // is NOTHING; then no item is marked.
        if (selectedId > -1) {
            adapter.setSelectedItemId(selectedId)
        }

        SyladexPopupListDialog.Builder(requireActivity(), adapter)
            .setModal(false)
            .setWidthRestrictionCoeff(coeff)
            .showCancelButton(false)
            .setResultListener { result -> onRememberActionResult(adapter, this, result) }
            .show()
    }

    private fun showSpacedBoxesDialog() {
        // Shown through the parent fragment manager under a fixed tag.
        SpacedRepetitionDialog.newInstance()
            .show(parentFragmentManager, "SpacedRepetitionDialog")
    }

    private fun showWordSelectionMenu(currentSelectMode: SimpleGameWordSelectionMode) {
        val coeff = requireActivity().getResourceValue(R.dimen.popupGameModeDialogSize).float
        val adapter = StringAdapterWithSummary<StringAdapterWithSummary.TElement>(requireActivity(), R.layout.item_popup_string_with_summary, ArrayList())
        var selectedId = -1
        // The same scheme as the box-action list, with SimpleGameWordSelectionMode.NONE excluded
        // and modes compared with ==.
        SimpleGameWordSelectionMode.entries.forEach { selectMode ->
            if (selectMode != SimpleGameWordSelectionMode.NONE) {
                if (selectMode == currentSelectMode) {
                    selectedId = adapter.count
                }

                // Both !! calls throw if the string provider has no name or description for an
                // offered mode.
                val name = simpleGameWordSelectionStringProvider.getName(selectMode)!!
                val description = simpleGameWordSelectionStringProvider.getDescription(selectMode)!!

                adapter.add(StringAdapterWithSummary.TElement(name, description, selectMode))
            }
        }

        // With no match, for example when the current mode is NONE, no item is marked.
        if (selectedId > -1) {
            adapter.setSelectedItemId(selectedId)
        }

        SyladexPopupListDialog.Builder(requireActivity(), adapter)
            .setModal(false)
            .setWidthRestrictionCoeff(coeff)
            .showCancelButton(false)
            .setResultListener { result -> onWordSelectionResult(adapter, this, result) }
            .show()
    }

    private fun updateBoxes(boxes:Int) {
        // The format argument is the box count minus two; with boxes = 7, the string gets 5.
        _preferenceLeitner.summary = _localizer.getString(R.string.preference_leitner_summary, boxes - 2)
    }

    private fun updateIfNotRememberWordWhileRepeating(boxAction: BoxAction) {
        // The !! throws a NullPointerException when BoxActionDescriptor has no resources for the
        // given action.
        _ifNotRememberWordWhileRepeating.summary = _localizer.getString(
            R.string.preference_word_selection_for_simple_mode_summary,
            _localizer.getString(BoxActionDescriptor.getResources(boxAction)!!.resId)
        )
    }

    private fun updateRepeatBoxOrder(boxOrder: RepeatBoxOrderType) {
        // When the order type has no descriptor, the old summary stays in place.
        RepeatBoxOrderDescriptor.getResources(boxOrder)?.let { resource ->
            _preferenceRepeatBoxOrder.summary = _localizer.getString(resource.resId)
        }
    }

    private fun updateWordSelectionMode(wordSelectionMode: SimpleGameWordSelectionMode) {
        // The mode's localized name from the string provider fills the summary format.
        _wordSelectionForSimpleMode.summary = _localizer.getString(
            R.string.preference_word_selection_for_simple_mode_summary,
            simpleGameWordSelectionStringProvider.getName(wordSelectionMode)
        )
    }
}
