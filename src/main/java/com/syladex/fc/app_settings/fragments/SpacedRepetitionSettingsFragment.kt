/*
 * Runs a preference screen for spaced-repetition settings. It loads the layout from an XML
 * resource, binds five preferences by key and sends each tap or switch toggle to a view model. The
 * view model answers through streams. Value streams rewrite preference summaries. Request streams
 * open popup list dialogs, and an OK result from a dialog is passed back to the view model.
 * onCreatePreferences must bind the controls before it registers listeners and observers, because
 * both use the lateinit fields. It calls the view model's onCreate only after every subscription
 * is attached. Subscriptions are collected in one container that is cleared on destroy, and
 * onStart, onStop and onDestroy are forwarded to the view model.
 */
package com.syladex.fc.app_settings.fragments

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.syladex.fc.R
import com.syladex.fc.app_settings.dialogs.SpacedRepetitionDialog
import com.syladex.fc.app_settings.viewmodels.SpacedRepetitionSettingsViewModel
import com.syladex.fc.dialogs.SyladexPopupListDialog
import com.syladex.fc.domain.enums.RepeatBoxOrderType
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.mvp.base.PreferenceBaseFragment
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.viewadapter.strings.StringAdapter
import com.syladex.fc.presentation.viewadapter.strings.StringAdapterWithSummary
import com.syladex.fc.presentation.viewadapter.strings.providers.StringAdapterProvider
import com.syladex.fc.presentation.wrappers.BoxActionEnumWrapper
import com.syladex.fc.presentation.wrappers.RepeatBoxOrderTypeWrapper
import com.syladex.fc.presentation.wrappers.SimpleGameWordSelectionStringProvider
import com.syladex.fc.statistic.sqlite.impl.BoxAction

class SpacedRepetitionSettingsFragment : PreferenceBaseFragment() {
    /**
     * Set only in assignControls, so reading any of these fields before onCreatePreferences throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _notifications: SwitchPreference
    private lateinit var _preferenceLeitner: Preference
    private lateinit var _preferenceRepeatBoxOrder: Preference
    private lateinit var _ifNotRememberWordWhileRepeating: Preference
    private lateinit var _wordSelectionForSimpleMode: Preference
    /**
     * Built on first use and shared by showWordSelectionMenu and updateWordSelectionMode, so names
     * and descriptions come from one provider.
     */
    private val _simpleGameWordSelectionStringProvider by lazy {
        SimpleGameWordSelectionStringProvider(get_localizer())
    }
    /**
     * Fetched lazily from the view-model provider; the first real access happens in
     * attachObservers, since the listener lambdas only capture it.
     */
    private val _viewModel: SpacedRepetitionSettingsViewModel by lazy {
        get_viewModelProvider().spacedRepetitionSettingsViewModel
    }
    /**
     * Holds every subscription made in attachObservers so that onDestroy can release them
     * together.
     */
    private val _disposables = ClosableDisposables.factory.create()

    /**
     * The order of these steps matters: listeners and observers dereference the lateinit fields
     * that assignControls fills.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_spaced_repetition, rootKey)
        assignControls()
        assignListeners()
        attachObservers()
        _viewModel.onCreate()
    }

    private fun assignControls() {
        // Each key must exist in the settings XML; a missing key makes findPreference return null
        // and the !! throws at screen creation.
        _preferenceLeitner = findPreference("preferenceLeitner")!!
        _preferenceRepeatBoxOrder = findPreference("preferenceRepeatBoxOrder")!!
        _notifications = findPreference(NOTIFICATION)!!
        _ifNotRememberWordWhileRepeating = findPreference("preferenceCannotRememberLearnedWordWhileChecking")!!
        _wordSelectionForSimpleMode = findPreference("preferenceWordSelectionTypeForSimpleMode")!!
    }

    private fun assignListeners() {
        // Each click handler returns true to report the click as handled.
        _preferenceRepeatBoxOrder.setOnPreferenceClickListener {
            _viewModel.onRepeatBoxOrderPressed()
            true
        }
        _preferenceLeitner.setOnPreferenceClickListener {
            _viewModel.onBoxesPressed()
            true
        }
        // The new switch state arrives as Any and is cast to Boolean; returning true lets the
        // preference accept the new value.
        _notifications.setOnPreferenceChangeListener { _, value ->
            _viewModel.onNotificationPressed(value as Boolean)
            true
        }
        _ifNotRememberWordWhileRepeating.setOnPreferenceClickListener {
            _viewModel.onIfNotRememberWordWhileRepeatingPressed()
            true
        }
        _wordSelectionForSimpleMode.setOnPreferenceClickListener {
            _viewModel.onWordSelectionModePressed()
            true
        }
    }

    private fun attachObservers() {
        // Each subscription is tied to the fragment's lifecycleScope and is also kept in
        // _disposables.
        _disposables.add(_viewModel.spacedBoxes.subscribe({ boxes ->
            updateBoxes(boxes)
        }, lifecycleScope))
        _disposables.add(_viewModel.showRepeatBoxOrderDialog.subscribe({ boxOrder ->
            showRepeatBoxOrderDialog(boxOrder)
        }, lifecycleScope))
        // Only a true emission opens the dialog; false is ignored.
        _disposables.add(_viewModel.showSpacedBoxesDialog.subscribe({ isShow ->
            if (isShow) {
                showSpacedBoxesDialog()
            }
        }, lifecycleScope))
        _disposables.add(_viewModel.boxAction.subscribe({ ifNotRememberWordWhileRepeating ->
            updateIfNotRememberWordWhileRepeating(ifNotRememberWordWhileRepeating)
        }, lifecycleScope))
        _disposables.add(_viewModel.repeatBoxOrder.subscribe({ repetitionBoxOrder ->
            updateRepeatBoxOrder(repetitionBoxOrder)
        }, lifecycleScope))
        _disposables.add(_viewModel.wordSelectionMode.subscribe({ wordSelectionMode ->
            updateWordSelectionMode(wordSelectionMode)
        }, lifecycleScope))
        // A null emission opens nothing, so the popup appears only for a concrete current action.
        _disposables.add(_viewModel.selectIfNotRememberWordWhileRepeating.subscribe({ repetitionCannotRememberLearnedWordWhileChecking ->
            repetitionCannotRememberLearnedWordWhileChecking?.let {
                showRepetitionCannotRememberLearnedWordWhileChecking(it)
            }
        }, lifecycleScope))
        _disposables.add(_viewModel.selectWordSelectionMode.subscribe({ wordSelectionMode ->
            wordSelectionMode?.let {
                showWordSelectionMenu(it)
            }
        }, lifecycleScope))
    }

    private fun showRepeatBoxOrderDialog(repeatBoxOrder: RepeatBoxOrderType) {
        // toString returns the localized name from the wrapper's resources, or "<empty>" when the
        // wrapper has none for the constant.
        data class RepeatBoxOrderItem(val repeatBoxItem: RepeatBoxOrderType) {
            override fun toString(): String {
                val res = RepeatBoxOrderTypeWrapper.getResources(repeatBoxItem)
                if (res != null) {
                    return get_localizer().d(res.resId)
                }
                return "<empty>"
            }
        }

        // Dimension resource read as a float; the same coefficient limits the width of all three
        // popups.
        val widthRestrictionCoeff = requireActivity().R(R.dimen.popupGameModeDialogSize).float

        // Items are built in enum declaration order, so an adapter position equals the constant's
        // index in values().
        val adapter =
            StringAdapter(
                requireActivity(),
                R.layout.item_popup_sorting,
                StringAdapterProvider(RepeatBoxOrderType.values().map { RepeatBoxOrderItem(it) }.toMutableList()),
                true)
        // The argument is a constant of the same enum, so indexOfFirst finds it and the matching
        // row is preselected.
        val selectedPosition = RepeatBoxOrderType.values().indexOfFirst { it == repeatBoxOrder }
        adapter.selectedItemId = selectedPosition
        SyladexPopupListDialog.Builder(requireActivity(), adapter)
            .setModal(false)
            .setWidthRestrictionCoeff(widthRestrictionCoeff)
            .showCancelButton(false)
            .setResultListener {
                if (it.type == DialogResultType.OK) {
                    // The result's itemId is used as the adapter position; a null item sends
                    // nothing to the view model.
                    val item = adapter.getItem(it.itemId) as RepeatBoxOrderItem?
                    if (item != null) {
                        _viewModel.onRepeatBoxSelected(item.repeatBoxItem)
                    }
                }
            }
            .show()
    }

    private fun showRepetitionCannotRememberLearnedWordWhileChecking(currentBoxAction: BoxAction) {
        val widthRestrictionCoeff = requireActivity().R(R.dimen.popupGameModeDialogSize).float

        var selectedItemId = -1
        val adapter =
            StringAdapterWithSummary(
                requireActivity(),
                R.layout.item_popup_string_with_summary,
                arrayListOf())

        // NOTHING is never offered. The selected index is recorded as adapter.count before the
        // add, which is the position the item is about to take. If NOTHING came first and the
        // current action were the third constant, one item would already be in the adapter, so the
        // index would be 1.
        BoxAction.values().forEach {
            if (it != BoxAction.NOTHING) {
                // Matches by the numeric value field rather than by constant identity.
                if (currentBoxAction.value == it.value) {
                    selectedItemId = adapter.count
                }
                val res = BoxActionEnumWrapper.getResources(it)
                if (res != null) {
                    adapter.add(
                        StringAdapterWithSummary.TElement(
                            title = get_localizer().d(res.resId),
                            summaryText = get_localizer().d(res.descriptionId),
                            tag = it))
                }
            }
        }
        // If nothing matched, for example when the current action is NOTHING, no row is
        // highlighted.
        if (selectedItemId > -1) {
            adapter.selectedItemId = selectedItemId
        }

        SyladexPopupListDialog.Builder(requireActivity(), adapter)
            .setModal(false)
            .setWidthRestrictionCoeff(widthRestrictionCoeff)
            .showCancelButton(false)
            .setResultListener {
                if (it.type == DialogResultType.OK) {
                    // The tag stored for each row is the BoxAction itself, so the cast recovers
                    // the chosen constant.
                    val item = adapter.getItem(it.itemId)!!
                    val wordSelectionMode = item.tag as BoxAction?
                    if (wordSelectionMode != null) {
                        _viewModel.onIfNotRememberWordWhileRepeating(wordSelectionMode)
                    }
                }
            }
            .show()
    }

    private fun showSpacedBoxesDialog() {
        // Shown through the parent fragment manager under a fixed tag.
        val dialog = SpacedRepetitionDialog.newInstance()
        dialog.show(parentFragmentManager, "SpacedRepetitionDialog")
    }

    private fun showWordSelectionMenu(currentSelectMode: SimpleGameWordSelectionMode) {
        val widthRestrictionCoeff = requireActivity().R(R.dimen.popupGameModeDialogSize).float

        var selectedItemId = -1
        val adapter =
            StringAdapterWithSummary(
                requireActivity(),
                R.layout.item_popup_string_with_summary,
                arrayListOf())
        SimpleGameWordSelectionMode.values().forEach {
            // Mirrors the box-action menu: NONE is skipped and the preselected index is taken from
            // adapter.count before each add. The provider must return a name and a description for
            // every listed mode, or the !! throws.
            if (it != SimpleGameWordSelectionMode.NONE) {
                if (it == currentSelectMode) {
                    selectedItemId = adapter.count
                }
                adapter.add(
                    StringAdapterWithSummary.TElement(
                        title = _simpleGameWordSelectionStringProvider.getName(it)!!,
                        summaryText = _simpleGameWordSelectionStringProvider.getDescription(it)!!,
                        tag = it))
            }
        }
        if (selectedItemId > -1) {
            adapter.selectedItemId = selectedItemId
        }

        SyladexPopupListDialog.Builder(requireActivity(), adapter)
            .setModal(false)
            .setWidthRestrictionCoeff(widthRestrictionCoeff)
            .showCancelButton(false)
            .setResultListener {
                if (it.type == DialogResultType.OK) {
                    val item = adapter.getItem(it.itemId)!!
                    val wordSelectionMode = item.tag as SimpleGameWordSelectionMode?
                    if (wordSelectionMode != null) {
                        _viewModel.onWordSelection(wordSelectionMode)
                    }
                }
            }
            .show()
    }

    /**
     * The summary is formatted with two less than the emitted count; for example, 7 boxes produce
     * 5.
     */
    private fun updateBoxes(boxes: Int) {
        _preferenceLeitner.summary =
            get_localizer().e(R.string.preference_leitner_summary, boxes - 2)
    }

    private fun updateIfNotRememberWordWhileRepeating(boxAction: BoxAction) {
        // The !! throws if the wrapper has no resources for the emitted action.
        val boxActionResources = BoxActionEnumWrapper.getResources(boxAction)!!

        _ifNotRememberWordWhileRepeating.summary =
            get_localizer()
                .e(
                    R.string.preference_word_selection_for_simple_mode_summary,
                    get_localizer().d(boxActionResources.resId))
    }

    private fun updateRepeatBoxOrder(repetitionBoxOrder: RepeatBoxOrderType) {
        val res = RepeatBoxOrderTypeWrapper.getResources(repetitionBoxOrder)
        // When the wrapper has no resources for the order type, the previous summary stays in
        // place.
        if (res != null) {
            _preferenceRepeatBoxOrder.summary = get_localizer().d(res.resId)
        }
    }

    private fun updateWordSelectionMode(wordSelectionMode: SimpleGameWordSelectionMode) {
        _wordSelectionForSimpleMode.summary =
            get_localizer()
                .e(
                    R.string.preference_word_selection_for_simple_mode_summary,
                    _simpleGameWordSelectionStringProvider.getName(wordSelectionMode))
    }

    /**
     * The view model is notified first, then the subscriptions collected in attachObservers are
     * cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        _viewModel.onDestroy()
        _disposables.clear()
    }

    /**
     * Start and stop are forwarded to the view model after the superclass runs its own handling.
     */
    override fun onStart() {
        super.onStart()
        _viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        _viewModel.onStop()
    }

    companion object {
        /**
         * The preference key of the notifications switch; it must match the key in the settings
         * XML.
         */
        private const val NOTIFICATION = "SPACED_NOTIFICATIONS_ENABLED"
    }
}
