/*
 * Shows one category's subcategories and words as a sectioned, searchable and sortable list. From
 * it the user can open subcategories and climb back up, create or edit words, and act on a
 * multi-selection: delete, copy, move, hide/show or reset learning. onCreate reads the intent
 * extras into baseId, recordId and one-shot flags, binds views, then initializes the database.
 * initActivity(false), run from onAfterDatabaseCreation, resolves the category, builds the adapter
 * and wires list, search, sort and hints. updateSectionedWordList rebuilds the adapter from the
 * category, filtered by the search text and split into a normal and a hidden section. Bulk
 * operations go through the view model, whose signals are subscribed in onStart and dropped in
 * onStop. Those signals come back as confirmation dialogs, progress updates and list refreshes.
 */
package com.syladex.fc.presentation.features.category_navigation.screens

import android.text.TextUtils
import app.tts.TtsManager
import app.util2.getResourceValue
import app.util2.getThemeColor
import app.util2.isBlankString
import app.util2.setSoftInputAlwaysHidden
import app.util2.tintMenuIcon
import app.util2.Logger
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.google.android.ump.FormError
import com.google.common.collect.ImmutableList
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IId
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.services.billing.BillingNotifyListener
import com.syladex.fc.services.billing.GooglePlayBilling
import com.syladex.fc.data.repositories.LanguageRepository
import com.syladex.fc.presentation.mediators.TtsSettingsMediator
import com.syladex.fc.presentation.dialogfragments.views.tts_settings_dialog.TtsSettingsDialog
import com.syladex.fc.presentation.dialogs.ListOfCategories
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupEnumListDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.presentation.dialogs.info.ProgressDialogInfo
import com.syladex.fc.domain.enums.CategorySortingType
import com.syladex.fc.presentation.features.word_editing.WordEditActivity
import com.syladex.fc.presentation.features.games.player.activityhelper.PlayerActivityHelper
import com.syladex.fc.presentation.features.games.player.activityhelper.PlayerActivityRunner
import com.syladex.fc.presentation.features.main.helpers.ActivityGameHelper
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper
import com.syladex.fc.presentation.features.main.helpers.ActivitySortHelper
import com.syladex.fc.presentation.core.helpers.LikeUsHelper
import com.syladex.fc.data.coordinators.ReviewUsCoordinator
import com.syladex.fc.services.ads.AdsService
import com.syladex.fc.domain.config.remote.AdsIdType
import com.syladex.fc.services.ads.views.BannerAdView
import com.syladex.fc.presentation.core.screens.AbstractThemeActivityAppCompat
import com.syladex.fc.presentation.features.category_navigation.items.CategoryNavigationSelectedItems
import com.syladex.fc.presentation.features.category_navigation.view_models.CategoryNavigationViewModel
import com.syladex.fc.app.properties.disposables.containers.ClosableDisposables
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.infrastructure.managers.hints.HintManager.Types
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.enums.DialogButtonsConfigurationType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.viewadapter.sectioned.IStartPlayListener
import com.syladex.fc.presentation.viewadapter.sectioned.subcategorywordadapter.SectionedRecordInfo
import com.syladex.fc.presentation.viewadapter.sectioned.subcategorywordadapter.SectionedSimpleSubCategoryWordAdapter
import com.syladex.fc.presentation.viewadapter.sectioned.subcategorywordadapter.SectionedSubCategoryInfo
import com.syladex.fc.infrastructure.providers.configurations.remote_config.RemoteConfigProvider
import com.syladex.fc.infrastructure.configurations.remote_config.enums.ReviewAlgorithm
import com.syladex.fc.infrastructure.configurations.settings.visualization.WordVisualizationSettings
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.presentation.utils.AsyncJobMaker
import java.util.ArrayList
import java.util.Locale
import java.util.Stack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.syladex.core.languages.LanguageType
import app.grammar.LanguagePair2 as LanguagePair
import tts.TtsSettingsMode
import com.syladex.fc.base.sqlite.IndexType

/**
 * As a BillingNotifyListener it gets billing changes through changed(), which re-decides whether
 * the ad banner is shown.
 */
class CategoryNavigationActivity : AbstractThemeActivityAppCompat(), BillingNotifyListener {
    /**
     * Classification of the current multi-selection: NORMAL enables only the hide action, HIDDEN
     * only the show action, MIXED neither.
     */
    enum class ItemType {
        NORMAL,
        HIDDEN,
        MIXED,
    }

    /**
     * Lazily taken from the shared provider; receives the user's choices and publishes the signals
     * subscribed in attachObservers.
     */
    internal val _viewModel by lazy { viewModelsProvider.categoryNavigationViewModel }

    // Controls
    private var _mainToolbar: Toolbar? = null
    /**
     * Search field; its text watcher is added in initActivity and refilters the list on every
     * change.
     */
    private var mEditTextWordSearch: EditText? = null
    /**
     * Label inside the search area that shows how many records match; its gravity follows the
     * direction of the typed text.
     */
    private var mTextViewWordSearch: TextView? = null
    private var mImageViewSortType: ImageView? = null
    private var mBaseDirection: TextView? = null
    private var wordListView: ListView? = null
    /**
     * Trimmed search text, null until the first edit; when its normalized form is blank, every
     * subcategory and record is listed.
     */
    private var mWordSearchString: String? = null
    private var btAddWord: AppCompatImageButton? = null
    /**
     * Non-null only while the multi-choice action mode is open: set in onCreateActionMode, cleared
     * in onDestroyActionMode.
     */
    private var actionMode: ActionMode? = null
    private var _adBannerViewContainer: FrameLayout? = null
    private var _bannerAdView: BannerAdView? = null
    private var _linearLayoutAddSubcategory: LinearLayout? = null

    // Private vars
    var base: IBase? = null
    /**
     * Id of the category on screen; a negative value makes initActivity pick the first category
     * whose language pair contains both lang1 and lang2. It changes when entering a subcategory,
     * going back up, or when the word editor returns a CATEGORY_ID.
     */
    var baseId: Int = 0
    /**
     * Id of a record to scroll to after the next list rebuild, -1 for none; recordItemId is the
     * adapter position found for it.
     */
    private var recordId = 0
    private var recordItemId = 0
    /**
     * Id of a subcategory to scroll to (the one just left, or one just created), -1 for none;
     * subCategoryItemId is its adapter position.
     */
    private var subCategoryId = -1
    private var subCategoryItemId = -1
    /**
     * What happened in this screen, reported to the caller as a result extra in finishNormal.
     */
    private var _internalAction: InternalAction = InternalAction.NONE
    /**
     * Set when the intent carries AFTER_CATEGORY_IMPORTING; initActivity consumes it once and
     * turns it into IMPORTED_WORDS.
     */
    private var _afterCategoryCreation = false
    /**
     * One-shot values from the intent, consumed and reset to null in onStart.
     */
    private var _playedCategoryId: Int? = null
    private var _afterNotificationRecordId: Int? = null

    private var sectionedWordAdapter: SectionedSimpleSubCategoryWordAdapter? = null
    /**
     * Working lists refilled on every updateSectionedWordList: filtered by the search text, then
     * sorted before being added to the adapter.
     */
    private val mRecordsList = ArrayList<IRecord>()
    private val mSubCategoryList = ArrayList<IBase>()

    /**
     * Assigned in onCreate before any list build; supplies the sort type and the folded state of
     * the hidden section.
     */
    private lateinit var _categoryVisualizationSettings: WordVisualizationSettings
    private val _removeConfigService: RemoteConfigProvider
        get() = mainApplication.provider.infrastructure.configurations.remoteConfig
    private val _reviewUsHelper: ReviewUsCoordinator
        get() = mainApplication.provider.data.coordinators.reviewUsCoordinator
    private val _languageRepository: LanguageRepository
        get() = languageRepository
    private val _adsService: AdsService
        get() = mainApplication.provider.services.adsService
    private val _defaultCategoryManager by lazy { mainApplication.provider.data.coordinators.defaultCategoriesCoordinator }
    /**
     * Holds the closeSignal subscription; cleared in onStop and onDestroy, so it is re-added on
     * each onStart.
     */
    private val _disposables = ClosableDisposables.factory.create()
    private val _progressDialogs by lazy { CategoryNavigationProgressDialogs(this) }
    private val _popupStatusDialogs by lazy { CategoryNavigationPopupStatusDialogs(this) }
    /**
     * Created on first use in onStart; getEntireDataseBase() must be non-null by then because of
     * the !!.
     */
    private val _playerServiceRunner by lazy {
        PlayerActivityRunner(this, getEntireDataseBase()!!, CategoryNavigationPlayerRunnerListener(this))
    }
    /**
     * The options menu lives on the toolbar, so it is read from there rather than kept from
     * onCreateOptionsMenu.
     */
    private val _menu: Menu? get() = _mainToolbar?.menu

    /**
     * Confirmation shown when the view model asks before deleting. Either answer is passed back
     * through onDeletingRecordsPressed, so the view model can continue or abandon; numberOfWords
     * picks the plural form and fills the message.
     */
    private fun askAboutDeletingRecords(numberOfWords: Int) {
        SyladexPopupDialog
            .Builder(this)
            .title(localizer.getString(R.string.dialog_caption_delete_words))
            .content(localizer.getQuantityString(R.plurals.dialog_message_delete_words, numberOfWords, numberOfWords))
            .setButtonConfiguration(DialogButtonsConfigurationType.HORIZONTAL)
            .positiveButtonSeverity(SeverityType.ERROR)
            .severity(SeverityType.ERROR)
            .setCancelable(true)
            .positiveButtonText(localizer.getString(R.string.dialog_yes_button))
            .negativeButtonText(localizer.getString(R.string.dialog_no_button))
            .onPositive(object : SyladexPopupDialog.OnDialogClickListener {
                override fun onClick(resultObject: SyladexPopupDialog.DialogResult) {
                    _viewModel.onDeletingRecordsPressed(true)
                }
            }).onNegative(object : SyladexPopupDialog.OnDialogClickListener {
            override fun onClick(resultObject: SyladexPopupDialog.DialogResult) {
                _viewModel.onDeletingRecordsPressed(false)
            }
        }).build().show()
    }

    /**
     * Second confirmation for copying, raised by the askAgainAboutCopyingRecords signal. The count
     * is words inside selected categories plus directly selected words; the answer goes back to
     * onAgainCopyingRecordsPressed.
     */
    private fun askAgainAboutCopyingRecords(numberOfWords: Int) {
        SyladexPopupDialog
            .Builder(this)
            .title(localizer.getString(R.string.dialog_caption_copying_words))
            .content(localizer.getQuantityString(R.plurals.dialog_ask_about_copying_words, numberOfWords, numberOfWords))
            .setCancelable(true)
            .setButtonConfiguration(DialogButtonsConfigurationType.HORIZONTAL)
            .positiveButtonText(localizer.getString(R.string.dialog_yes_button))
            .negativeButtonText(localizer.getString(R.string.dialog_no_button))
            .onPositive(object : SyladexPopupDialog.OnDialogClickListener {
                override fun onClick(resultObject: SyladexPopupDialog.DialogResult) {
                    _viewModel.onAgainCopyingRecordsPressed(true)
                }
            }).onNegative(object : SyladexPopupDialog.OnDialogClickListener {
            override fun onClick(resultObject: SyladexPopupDialog.DialogResult) {
                _viewModel.onAgainCopyingRecordsPressed(false)
            }
        }).build().show()
    }

    /**
     * Same flow as copying, for moving: the yes or no answer goes back through
     * onAgainMovingRecordsPressed.
     */
    private fun askAgainAboutMovingRecords(numberOfWords: Int) {
        SyladexPopupDialog
            .Builder(this)
            .title(localizer.getString(R.string.dialog_caption_moving_words))
            .content(localizer.getQuantityString(R.plurals.dialog_ask_about_moving_words, numberOfWords, numberOfWords))
            .setCancelable(true)
            .setButtonConfiguration(DialogButtonsConfigurationType.HORIZONTAL)
            .positiveButtonText(localizer.getString(R.string.dialog_yes_button))
            .negativeButtonText(localizer.getString(R.string.dialog_no_button))
            .onPositive(object : SyladexPopupDialog.OnDialogClickListener {
                override fun onClick(resultObject: SyladexPopupDialog.DialogResult) {
                    _viewModel.onAgainMovingRecordsPressed(true)
                }
            }).onNegative(object : SyladexPopupDialog.OnDialogClickListener {
            override fun onClick(resultObject: SyladexPopupDialog.DialogResult) {
                _viewModel.onAgainMovingRecordsPressed(false)
            }
        }).build().show()
    }

    /**
     * Goes one level up. The search is cleared first, and the child's id is kept in subCategoryId
     * so the rebuilt parent list scrolls back to it. Only called when base.parent is an IBase, so
     * the cast holds.
     */
    private fun backFromSubCategory() {
        mEditTextWordSearch?.setText("")
        subCategoryId = baseId
        val parent = base!!.parent as IBase
        baseId = parent.getId()
        initActivity()
        decideShowAdBanner()
        findPreviousSelectedSubCategory()
    }

    private fun clearDisposable() {
        clearHolder()
    }

    /**
     * ListView check states and the adapter's own selection are tracked separately, so both are
     * cleared; finishing the action mode then runs onDestroyActionMode, which nulls actionMode.
     * Needs initActivity to have built the adapter.
     */
    fun clearSelectedItems() {
        wordListView!!.clearChoices()
        sectionedWordAdapter!!.clearSelected()
        sectionedWordAdapter!!.notifyDataSetChanged()
        if (actionMode != null) {
            actionMode!!.finish()
        }
    }

    /**
     * Shows the banner only when the ads service says so; otherwise the container is collapsed
     * with GONE so it takes no space.
     */
    fun decideShowAdBanner() {
        if (_adsService.shouldWeShowAds()) {
            prepareAndShowAdBanner()
        } else {
            _adBannerViewContainer?.visibility = View.GONE
        }
    }

    /**
     * Acts on the adapter's current selection; the overload ignores an empty selection.
     */
    private fun deleteWords() {
        val selectedItems = getSelectedItems()
        deleteWords(selectedItems)
    }

    /**
     * Drops the closeSignal subscription and, via clearDisposable, calls clearHolder.
     */
    private fun detachObservers() {
        _disposables.clear()
        clearDisposable()
    }

    /**
     * Linear scan of adapter positions for the row holding recordId. For example, if record 42
     * sits at position 5 (after a section header), recordItemId becomes 5. If the id is absent,
     * the list is empty or recordId is -1, it stays -1.
     */
    private fun findPreviousSelectedRecord() {
        recordItemId = -1
        if (sectionedWordAdapter!!.count > 0 && recordId > -1) {
            for (i in 0..<sectionedWordAdapter!!.count) {
                val e = sectionedWordAdapter!!.getItemRecord(i)
                if (e != null && e.id == recordId) {
                    recordItemId = i
                    break
                }
            }
        }
    }


    /**
     * Same scan as findPreviousSelectedRecord, but over subcategory rows and subCategoryId.
     */
    private fun findPreviousSelectedSubCategory() {
        subCategoryItemId = -1
        if (sectionedWordAdapter!!.count > 0 && subCategoryId > -1) {
            for (i in 0..<sectionedWordAdapter!!.count) {
                val iSubCategory = sectionedWordAdapter!!.getItemSubCategory(i)
                if (iSubCategory != null && iSubCategory.id == subCategoryId) {
                    subCategoryItemId = i
                    break
                }
            }
        }
    }

    /**
     * Back, the home button and a true closeSignal all end here. Inside a subcategory it climbs
     * one level instead of closing. At top level it finishes with RESULT_OK and adds WORDS_ADDED
     * or WORDS_IMPORTED depending on _internalAction.
     */
    private fun finishNormal() {
        if (base?.parent is IBase) {
            backFromSubCategory()
        } else {
            val intent = Intent()
            when (_internalAction) {
                InternalAction.NONE, InternalAction.TRYING_ADDING_WORD -> {
                }

                InternalAction.WORDS_ADDED -> intent.putExtra("WORDS_ADDED", "")
                InternalAction.IMPORTED_WORDS -> intent.putExtra("WORDS_IMPORTED", "")
            }
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Name shown for the current category: the name at the FIRST index for the current direction,
     * prefixed with a bullet when it is the default category of the lang1/lang2 pair. For example,
     * "Animals" becomes "• Animals".
     */
    private fun getCategoryName(category: IBase): String {
        var result = String.format("%s", category.getName(IndexType.FIRST.getType(langDirection)))
        val defaultCategoryId = _defaultCategoryManager.getDefaultCategory(lang1, lang2)?.id
        if (defaultCategoryId != null && category.id == defaultCategoryId) {
            result = "\u2022 $result"
        }
        return result
    }

    /**
     * Selection is read from the adapter, not from the ListView, and unwrapped into plain records
     * and subcategories.
     */
    private fun getSelectedItems(): CategoryNavigationSelectedItems {
        val adapter = wordListView!!.adapter as SectionedSimpleSubCategoryWordAdapter
        val records = ArrayList<IRecord>()
        val categories = ArrayList<IBase>()
        val selectedRecords = adapter.getSelectedRecords()
        for (selectedRecord in selectedRecords) {
            records.add(selectedRecord.record)
        }
        val selectedSubCategories = adapter.getSelectedSubCategories()
        for (selectedSubCategory in selectedSubCategories) {
            categories.add(selectedSubCategory.subCategory)
        }
        return CategoryNavigationSelectedItems(categories, records)
    }

    /**
     * Language used for speaking. For a marked pair it is the match of the first side when that
     * side is special, otherwise of the second side. For an unmarked pair covering the native
     * language it is the native language's match. Otherwise, or with no base, it is the learning
     * language from the base class.
     */
    private fun getTTSLanguage(): LanguageType {
        val defaultLang: LanguageType = super.getLearningLanguage()
        val nativeLanguage = preferences.nativeLanguage
        val languagePair: LanguagePair? = base?.languagePair
        if (languagePair != null) {
            if (languagePair.isMarked) {
                return if (languagePair.first.isSpecial) {
                    languagePair.findMatch(languagePair.first)
                } else {
                    languagePair.findMatch(languagePair.second)
                }
            } else if (languagePair.isCovered(nativeLanguage)) {
                return languagePair.findMatch(nativeLanguage)
            }
        }
        return defaultLang
    }

    /**
     * With an empty category the search field is disabled and the soft keyboard kept hidden.
     * Otherwise focus moves to the list so the field can lose it, the field is re-enabled and the
     * keyboard is closed. base must be loaded.
     */
    fun hideKeyboard() {
        if (base!!.recordSize == 0) {
            mEditTextWordSearch?.isEnabled = false
            window.setSoftInputAlwaysHidden()
            return
        }
        wordListView?.requestFocus()
        mEditTextWordSearch?.isEnabled = true
        mEditTextWordSearch?.clearFocus()
        if (mEditTextWordSearch != null) {
            app.util2.hideKeyboard(this, mEditTextWordSearch!!)
            window.setSoftInputAlwaysHidden()
        }
    }

    /**
     * onJob does the database work off the UI and onAfterJob refreshes the screen. Each selected
     * record or subcategory gets the hidden or normal status and its progress reset. The writes
     * are bracketed by setUpdatability(false/true), with one statistics recalculation after all
     * saves. An empty selection does nothing.
     */
    private fun hideWords(mode: ActionMode, hide: Boolean) {
        val items = getSelectedItems()
        if (items.isNotEmpty()) {
            AsyncJobMaker(object : AsyncJobMaker.ICallback {
                override fun onAfterJob(result: Boolean?) {
                    clearSelectedItems()
                    updateSectionedWordList()
                    hideKeyboard()
                }

                override fun onJob() {
                    base!!.setUpdatability(false)
                    for (record in items.records) {
                        record.state.extraStatus =
                            if (hide) IState.ExtraStatus.EXCLUDED_FROM_LEARNING else IState.ExtraStatus.NORMAL
                        record.state.resetOnlyProgress()
                        record.save()
                    }
                    for (subCategory in items.subCategories) {
                        subCategory.extraStatus = if (hide) IBase.ExtraStatus.HIDED else IBase.ExtraStatus.NORMAL
                        subCategory.resetOnlyProgress()
                        subCategory.save()
                    }
                    base!!.recalculateStatistic(true)
                    base!!.setUpdatability(true)
                }
            }, this, localizer, R.string.progressdialog_update_words).execute()
        }
    }

    /**
     * Resolves base from baseId, shows the breadcrumb, then rebuilds adapter, list listeners,
     * search, sort and hints. Exceptions after updateCategoryName are only logged, so setup can
     * stop partway. selfCall is false only from onAfterDatabaseCreation, which also resets
     * _internalAction to NONE.
     */
    fun initActivity(selfCall: Boolean = true) {
        recoverLanguages()
        if (baseId < 0) {
            base = getDatabase().bases.firstOrNull { candidate -> candidate.languagePair.containsBoth(lang1, lang2) }
            if (base == null) {
                val message = "CategoryNavigationActivity::initActivity error, selfCall = $selfCall"
                log.error(message, java.lang.Exception(message))
            }
        } else {
            base = getDatabase().getBaseById(baseId)
        }
        updateCategoryName()
        try {
            // Tapping the direction label flips langDirection, stores it as the pair's reversed
            // flag, saves the pair and re-runs initActivity so names, sorting and speak buttons
            // follow the new direction.
            mBaseDirection!!.setOnClickListener {
                langDirection = !langDirection
                (languagePair as LanguagePair).reversed = langDirection
                _languageRepository.saveLanguagePair(languagePair as LanguagePair)
                initActivity()
            }

            // A new adapter is built on each call. The first callback persists the folded state
            // reported for section id 1, treated here as the hidden section, so the next rebuild
            // reads it back through getFoldHiddenSection.
            sectionedWordAdapter = SectionedSimpleSubCategoryWordAdapter(getSupportLanguageOperationActivity(), { adapter, data ->
                if (data != null && data.sectionId == 1 && data.headerInfo != null) {
                    _categoryVisualizationSettings.setFoldHiddenSection(data.headerInfo.mFolded)
                }
            }, object : IStartPlayListener<SectionedSimpleSubCategoryWordAdapter> {
                // The play control starts a game for the subcategory at this position, but only
                // when nothing is selected; during a selection it does nothing.
                override fun onStartPlayListener(parentAdapter: SectionedSimpleSubCategoryWordAdapter, position: Int) {
                    if (parentAdapter.selectedCount == 0) {
                        val item = sectionedWordAdapter?.getItemSubCategory(position)!!
                        ActivityGameHelper.Companion.startPlayCategory(
                            this@CategoryNavigationActivity, mainApplication.provider.domain.services.visibilityControlsProvider,
                            mainApplication.provider.services.billingService, item,
                            CategoryNavigationStartPlayAction(this@CategoryNavigationActivity, item),
                            mainApplication.provider.infrastructure.configurations.settings.gameSettings,
                            mainApplication.provider.infrastructure.configurations.settings.spacedRepetitionSettings, false)
                    }
                }
            }, this@CategoryNavigationActivity)

            // The list content, speak buttons and Cyrillic highlighting are set on the adapter
            // before it is attached to the ListView.
            updateSectionedWordList()
            updateSpeakButtonForWordsList()
            updateCyrillicHighlighting()

            wordListView!!.adapter = sectionedWordAdapter
            // In modal multi-choice mode a long press opens the action mode, and later check
            // changes are reported to the listener below.
            wordListView!!.choiceMode = ListView.CHOICE_MODE_MULTIPLE_MODAL
            wordListView!!.setMultiChoiceModeListener(object : AbsListView.MultiChoiceModeListener {
                // Example: one normal record plus one hidden subcategory gives MIXED, so both show
                // and hide are hidden. An empty selection gives NORMAL. Statuses other than the
                // two checked count as neither.
                private fun containsType(records: List<SectionedRecordInfo>, categories: List<SectionedSubCategoryInfo>): ItemType {
                    val containsNormalRecord = records.any { it.record.state.extraStatus == IState.ExtraStatus.NORMAL }
                    val containsExcludedRecord = records.any { it.record.state.extraStatus == IState.ExtraStatus.EXCLUDED_FROM_LEARNING }
                    val containsNormalCategory = categories.any { it.subCategory.extraStatus == IBase.ExtraStatus.NORMAL }
                    val containsHiddenCategory = categories.any { it.subCategory.extraStatus == IBase.ExtraStatus.HIDED }
                    val containsNormalItem = containsNormalRecord || containsNormalCategory
                    val containsHiddenItem = containsExcludedRecord || containsHiddenCategory
                    return if (containsNormalItem && containsHiddenItem) {
                        ItemType.MIXED
                    } else if (containsHiddenItem) {
                        ItemType.HIDDEN
                    } else {
                        ItemType.NORMAL
                    }
                }

                // Only view types 0 and 3 are selectable; checking any other row, such as a
                // header, ends the action mode. The adapter selection is synced first, then the
                // show/hide items and the "n selected" title are recomputed from it.
                override fun onItemCheckedStateChanged(mode: ActionMode, position: Int, id: Long, checked: Boolean) {
                    val itemType = sectionedWordAdapter!!.getItemViewType(position)
                    // 0 is a word row, 3 is a sub category row
                    if (itemType == 0 || itemType == 3) {
                        sectionedWordAdapter!!.setSelected(position, checked)
                        val showWordMenuItem: MenuItem? = actionMode!!.menu.findItem(R.id.menu_item_show_word)
                        val hideWordMenuItem: MenuItem? = actionMode!!.menu.findItem(R.id.menu_item_hide_word)
                        val selectedRecords = sectionedWordAdapter!!.selectedRecords
                        val selectedSubCategories = sectionedWordAdapter!!.selectedSubCategories
                        val type = containsType(selectedRecords, selectedSubCategories)
                        showWordMenuItem?.isVisible = type == ItemType.HIDDEN
                        hideWordMenuItem?.isVisible = type == ItemType.NORMAL
                        val count = sectionedWordAdapter!!.selectedCount
                        mode.title = localizer.getString(R.string.toolbar_selected, count)
                        Logger.log("setMultiChoice $count selected")
                    } else {
                        mode.finish()
                    }
                }

                // Each new action mode starts from an empty adapter selection.
                override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                    sectionedWordAdapter!!.clearSelected()
                    val inflater: MenuInflater = menuInflater
                    inflater.inflate(R.menu.edit_base_context_menu, menu)
                    actionMode = mode
                    return true
                }

                // Every action item is passed through updateMenuItem or updateSubMenuItem each
                // time the mode is prepared.
                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                    val showRecord = menu.findItem(R.id.menu_item_show_word)
                    val hideRecord = menu.findItem(R.id.menu_item_hide_word)
                    val learnAgain = menu.findItem(R.id.menu_item_learn_again)
                    val settings = menu.findItem(R.id.action_settings_item)
                    updateMenuItem(showRecord)
                    updateMenuItem(hideRecord)
                    updateMenuItem(learnAgain)
                    updateMenuItem(settings)
                    val copyRecordsSubItem = menu.findItem(R.id.menu_item_copy_words)
                    val moveRecordsSubItem = menu.findItem(R.id.menu_item_move_words)
                    val deleteSubItem = menu.findItem(R.id.menu_item_delete_word)
                    val selectAllSubItem = menu.findItem(R.id.menu_item_select_all)
                    updateSubMenuItem(copyRecordsSubItem, false)
                    updateSubMenuItem(moveRecordsSubItem, false)
                    updateSubMenuItem(deleteSubItem, false)
                    updateSubMenuItem(selectAllSubItem, false)
                    return true
                }

                // Copy and move only hand the current base and selection to the view model; the
                // destination dialog, confirmations and progress come back through the signals in
                // attachObservers.
                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                    val id = item.itemId
                    if (id == R.id.menu_item_delete_word) {
                        deleteWords()
                        return true
                    } else if (id == R.id.menu_item_copy_words) {
                        _viewModel.onCopyWordsPressed(base!!, getSelectedItems())
                        return true
                    } else if (id == R.id.menu_item_move_words) {
                        _viewModel.onMoveWordsPressed(base!!, getSelectedItems())
                        return true
                    } else if (id == R.id.menu_item_learn_again) {
                        learnWordAgain()
                        return true
                    } else if (id == R.id.menu_item_show_word) {
                        hideWords(mode, false)
                        return true
                    } else if (id == R.id.menu_item_hide_word) {
                        hideWords(mode, true)
                        return true
                    } else if (id == R.id.menu_item_select_all) {
                        selectAllWords()
                        return true
                    } else {
                        return false
                    }
                }

                override fun onDestroyActionMode(mode: ActionMode) {
                    actionMode = null
                }
            })

            // Plain taps go to onItemListClick, the same handler the companion's onItemClicked
            // uses.
            wordListView!!.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id -> this@CategoryNavigationActivity.onItemListClick(parent, view, position, id) }

            // Any change of scroll state closes the keyboard; individual scroll events are
            // ignored.
            wordListView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                    hideKeyboard()
                }

                override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                }
            })

            // Uses the positions found during updateSectionedWordList, so it must run after the
            // adapter is filled and attached.
            scrollToPosition()

            registerForContextMenu(wordListView)
            mEditTextWordSearch?.addTextChangedListener(object : TextWatcher {
                // Aligns the count label against the typed text. When the text's direction is
                // unknown (null) it falls back to the GUI direction. For example, on a
                // left-to-right GUI, null gives END, right-to-left text gives START, and
                // left-to-right text leaves the gravity unchanged.
                private fun updateHintPosition(wordSearchString: String?) {
                    val locale: Locale? = languageHelper.getGUILocale()
                    if (locale == null) {
                        return
                    }

                    var isRTL: Boolean? = textHelper.isRTL(wordSearchString)
                    val isGUIRTL: Boolean = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL

                    var isRTLChanged = false
                    if (isRTL == null) {
                        isRTL = isGUIRTL
                        isRTLChanged = true
                    } else if (isRTL != isGUIRTL) {
                        isRTLChanged = true
                    }

                    if (mTextViewWordSearch != null) {
                        if (isRTLChanged) {
                            Logger.log("---> updated isRTL = $isRTL")
                            val gravityLeft = Gravity.START
                            val gravityRight = Gravity.END


                            val gravityForGUI: Int = if (isGUIRTL) gravityRight else gravityLeft
                            val gravityForInput: Int = if (!isGUIRTL) gravityRight else gravityLeft

                            mTextViewWordSearch!!.gravity = if (!isRTL) gravityForInput else gravityForGUI
                        }
                    }
                }

                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // trim { it <= ' ' } strips leading and trailing spaces and control
                    // characters; every change refilters the whole list.
                    mWordSearchString = s.toString().trim { it <= ' ' }
                    updateSectionedWordList()
                    updateHintPosition(mWordSearchString)
                }
            })

            mImageViewSortType!!.setOnClickListener { showSortTypeDialog() }

            // The sort hint is offered until the hint manager reports it displayed. The
            // subcategory hint is shown when setDisplayedCounter allows it and is then marked
            // displayed, so it does not repeat.
            hideKeyboard()
            val hintManager = this@CategoryNavigationActivity.hintManager
            if (hintManager != null) {
                val textViewSortType: View? = this@CategoryNavigationActivity.findViewById(R.id.imageview_word_sort_type)
                if (textViewSortType != null && !hintManager.isDisplayed(Types.SORT_WORDS_IN_CATEGORY)) {
                    hintManager.checkHint(Types.SORT_WORDS_IN_CATEGORY, this@CategoryNavigationActivity, textViewSortType)
                }
                if (_linearLayoutAddSubcategory != null) {
                    if (!hintManager.isDisplayed(Types.SHOW_SUB_CATEGORY_HINT) && hintManager.setDisplayedCounter(Types.SHOW_SUB_CATEGORY_HINT)) {
                        ActivityHelper.showSubCategoryButtonHint(this@CategoryNavigationActivity)
                        hintManager.setDisplayed(Types.SHOW_SUB_CATEGORY_HINT, true)
                    }
                }
            }
            if (!selfCall) {
                _internalAction = InternalAction.NONE
            }
            // The import flag is consumed once, after the selfCall reset, so IMPORTED_WORDS
            // survives the initial database-driven call.
            if (_afterCategoryCreation) {
                _afterCategoryCreation = false
                _internalAction = InternalAction.IMPORTED_WORDS
            }
        } catch (e: Exception) {
            Logger.error("Exception", e)
        }
    }

    /**
     * The speech settings item is visible only when the TTS engine is ready and can speak the
     * current TTS language.
     */
    private fun isVisibleTtsMenuItem(): Boolean {
        val ttsLanguage = ttsLanguage
        val ttsLangIsExist = ttsManager.canSpeak(ttsLanguage)
        return ttsManager.isSpeakerReady() && ttsLangIsExist
    }

    private fun learnWordAgain() {
        learnWordAgain(getSelectedItems())
    }

    /**
     * A wrong adapter is only logged; handling continues with sectionedWordAdapter. Word rows
     * (type 0) open the word editor. Subcategory rows (type 3) drop that row's selection and open
     * the subcategory.
     */
    private fun onItemListClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        run {
            if (parent.adapter == null || parent.adapter is SectionedSimpleSubCategoryWordAdapter == false) {
                Logger.warning("SectionedSimpleSubCategoryWordAdapter: error adapter")
            }

            val itemType = sectionedWordAdapter!!.getItemViewType(position)
            // 0 is a word row, 3 is a sub category row
            if (itemType == 0) {
                val parentIRecord = sectionedWordAdapter!!.getItemRecord(position)
                if (parentIRecord != null) {
                    runWordEdit(parentIRecord.id)
                }
            } else if (itemType == 3) {
                val child: IId? = sectionedWordAdapter!!.getItemSubCategory(position)
                sectionedWordAdapter?.setSelected(position, false)
                if (child != null) {
                    runSubcategory(child.id)
                }
            }
        }
    }

    /**
     * With consent already allowing ad requests, ads are prepared and the banner shown. Otherwise
     * consent is gathered first; a form error is logged, but canRequestAds is still checked and
     * the banner shown if it now allows requests.
     */
    private fun prepareAndShowAdBanner() {
        val consentManager = _adsService.getConsentManager()
        if (consentManager.canRequestAds) {
            _adsService.prepareForAdsShowing({
                log.error("===> AdsConsentManager::prepareAds")
                showBanner()
            })
        } else {
            consentManager.gatherConsent(this, { e: FormError? ->
                if (e != null) {
                    log.error("Cannot initialize AdsConsentManager: " + e.message + " code: " + e.errorCode)
                }
                if (consentManager.canRequestAds) {
                    log.error("===> AdsConsentManager::getCanRequestAds == true")
                    _adsService.prepareForAdsShowing({ showBanner() })
                }
            })
        }
    }

    /**
     * Non-premium users may add subcategories only at hierarchy level 0; level 1 is assumed
     * without a base. Deeper than maxHierarchyLevel is refused for everyone. Example: a premium
     * user at level 3 may add, at level 4 gets the too-deep message; a non-premium user at level 1
     * gets the unlock dialog.
     */
    private fun runAddSubCategory() {
        val isPremium = _viewModel.isPremium
        val maxHierarchyLevel = 3

        val currentHierarchyLevel = if (base != null) base!!.isHierarchyLevel() else 1
        if (!(currentHierarchyLevel == 0 || isPremium)) {
            val popupView = UnlockPremiumFeatureDialog.Builder(this).content(localizer.getStringFromHtml(R.string.dialog_message_hierarchy_level_limit))
                .setExploreButtonText(localizer.getString(R.string.dialog_explore_premium_features_button_text))
                .restrictWidth(getResourceValue(R.dimen.popupInfoDialogSize).float)
                .setExploreButtonListener { purchaseDialogManager.start(supportFragmentManager) }.build()
            popupView.show()
            return
        }

        if (currentHierarchyLevel > maxHierarchyLevel) {
            val msg: CharSequence = localizer.getStringFromHtml(R.string.dialog_too_deep_category_hierarchy_level)
            SyladexPopupDialog.Builder(this).content(msg).positiveButtonText(localizer.getString(R.string.dialog_ok_button)).show()
        } else {
            base?.let { baseNotNull -> _viewModel.onCreateSubCategoryPressed(baseNotNull) }
        }
    }

    /**
     * Subcategories and top-level categories use different view-model entry points; nothing
     * happens without a base.
     */
    private fun runEditBase() {
        val isSubCategory = if (base != null) base!!.hasParentCategory() else false

        if (base != null) {
            if (isSubCategory) {
                _viewModel.onEditSubCategoryPressed(base!!)
            } else {
                _viewModel.onEditCategoryPressed(base!!)
            }
        }
    }

    /**
     * The switch to the subcategory happens 100 ms after the tap, on the main thread. Because it
     * runs in lifecycleScope, it is dropped if the activity is destroyed first.
     */
    private fun runSubcategory(subCategoryId: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            delay(100)
            lifecycleScope.launch {
                baseId = subCategoryId
                initActivity()
                decideShowAdBanner()
            }
        }
    }

    /**
     * RECORD_ID -1 with CREATE mode opens an empty editor. TRYING_ADDING_WORD is promoted to
     * WORDS_ADDED in onActivityResult when a RECORD_ID comes back, and reset to NONE otherwise.
     */
    private fun runWordCreation() {
        val intent = Intent(this@CategoryNavigationActivity, WordEditActivity::class.java)
        intent.putExtra("CATEGORY_ID", base!!.id)
        intent.putExtra("RECORD_ID", -1)
        intent.putExtra("MODE_ID", WordEditActivity.DIALOG_MODE.CREATE.id)
        _internalAction = InternalAction.TRYING_ADDING_WORD
        startActivityForResult(intent, WORD_EDIT_ACTIVITY_REQUEST_CODE)
    }

    /**
     * Opens the editor for an existing record in this category; the result returns through
     * onActivityResult with WORD_EDIT_ACTIVITY_REQUEST_CODE.
     */
    private fun runWordEdit(recordId: Int) {
        val intent = Intent(this@CategoryNavigationActivity, WordEditActivity::class.java)
        intent.putExtra("CATEGORY_ID", base!!.id)
        intent.putExtra("RECORD_ID", recordId)
        intent.putExtra("MODE_ID", WordEditActivity.DIALOG_MODE.EDIT.id)
        startActivityForResult(intent, WORD_EDIT_ACTIVITY_REQUEST_CODE)
    }

    /**
     * One-shot scrolling: after jumping, the ids and positions are reset to -1 so later rebuilds
     * do not scroll again. If both a record and a subcategory are pending, the subcategory jump
     * runs last.
     */
    private fun scrollToPosition() {
        if (recordId != -1) {
            with(wordListView!!) {
                setSelection(recordItemId)
                smoothScrollToPosition(recordItemId)
            }
            recordItemId = -1
            recordId = -1
        }
        if (subCategoryItemId != -1) {
            with(wordListView!!) {
                setSelection(subCategoryItemId)
                smoothScrollToPosition(subCategoryItemId)
            }
            subCategoryItemId = -1
            subCategoryId = -1
        }
    }

    /**
     * Checks every word and subcategory row through the ListView, so onItemCheckedStateChanged
     * runs for each and keeps the adapter selection and title in sync.
     */
    private fun selectAllWords() {
        Logger.warning(sectionedWordAdapter!!.selectedCount.toString())
        val count = wordListView!!.count
        for (i in 0..<count) {
            val itemType = sectionedWordAdapter!!.getItemViewType(i)
            if (itemType == 0 || itemType == 3) {
                wordListView?.setItemChecked(i, true)
            }
        }
    }

    private fun showBanner() {
        _adBannerViewContainer?.visibility = View.VISIBLE
        _bannerAdView?.show()
    }

    /**
     * Destination picker for copy or move: the icon reflects deleteSrcItems and the view model's
     * excluded categories are left out. The dialog opens only if findCategories succeeds. An OK
     * result sends the chosen id back with the original action type.
     */
    private fun showSelectDestinationCategoryPopupDialog(info: CategoryNavigationViewModel.SelectDestinationCategoryInfo) {
        val excludedCategories = info.excludedCategories.map { it -> it.id }.toList()
        val deleteSrcItems = info.deleteSrcItems

        val iconDrawableId = if (deleteSrcItems) R.drawable.ic_move else R.drawable.ic_copy
        val width = getResourceValue(R.dimen.featurePopupDialogSize).float
        val builder = ListOfCategories.Builder(
            getSupportLanguageOperationActivityInterface(), iconDrawableId, true)
            .restrictWidth(width).excludeCategories(excludedCategories)
        val buildSuccess = builder.findCategories()
        if (buildSuccess) {

            builder.setResultListener { dialog, result ->
                if (result.result == ListOfCategories.RESULT_ENUM.OK) {
                    _viewModel.onSrcCategorySelected(info.actionType, result.categoryId!!.toInt())
                }
            }

            builder.show()
        }
    }

    /**
     * Pre-selects the stored sort type, with ALPHABET_ASCENDING as the fallback. A new choice is
     * saved and the selection cleared before rebuilding, since row positions change with the
     * order.
     */
    private fun showSortTypeDialog() {
        SyladexPopupEnumListDialog
            .Builder(getSupportLanguageOperationActivityInterface(), _categoryVisualizationSettings.getSortingType(), CategorySortingType.ALPHABET_ASCENDING)
            .restrictWidth(getResourceValue(R.dimen.popupSortingMenuSize).float)
            .setModal(false)
            .showCancelButton(false)
            .setResultListener { dialog, result ->
                if (result.resultCode == SyladexPopupEnumListDialog.ResultCode.OK) {
                    val checkedItem = result.result as CategorySortingType
                    _categoryVisualizationSettings.setSortingType(checkedItem)
                    clearSelectedItems()
                    updateSectionedWordList()
                }
            }
            .show()
    }

    /**
     * The current TTS language is stored on the shared mediator as GENERAL-mode check info before
     * the dialog is shown.
     */
    private fun showSpeechSettings() {
        val checkInfo = TtsSettingsMediator.CheckInfo(listOf(com.syladex.core.languages.LanguageType.getById(ttsLanguage.id)), TtsSettingsMode.GENERAL)
        mainApplication.provider.presentation.mediatorsProvider.ttsSettingsMediator.checkTtsLanguages = checkInfo

        val ttsDialog = TtsSettingsDialog()
        ttsDialog.show(supportFragmentManager, TtsSettingsDialog::class.java.getName())
    }

    private fun showToastAboutEmptySaying() {
        SyladexToast
            .makeText(this, localizer.getString(R.string.tts_say_word_disabled), Toast.LENGTH_SHORT, SeverityType.SUCCESS).show()
    }

    /**
     * Shared refresh after copy, move or delete finish.
     */
    private fun updateAfterDataTransferring() {
        clearSelectedItems()
        updateSectionedWordList()
        hideKeyboard()
    }


    /**
     * Tints only the icons listed in _menuItems with the theme's toolbar icon color; missing items
     * are skipped.
     */
    private fun updateAllMenuItems(menu: Menu?) {
        if (menu != null) {
            val color = getThemeColor(R.attr.toolbarIconColor)
            for (menuItemId in _menuItems) {
                val menuItem = menu.findItem(menuItemId)
                if (menuItem != null) {
                    tintMenuIcon(color, menuItem)
                }
            }
        }
    }

    /**
     * Builds a breadcrumb by pushing base and each IBase ancestor, then popping from the root
     * down. Only the current category shows its name; ancestors show "..", joined by a backslash.
     * Example: root > A > B gives "..\..\B"; a top-level category shows just its name.
     */
    private fun updateCategoryName() {
        val categoriesStack = Stack<IBase>()
        val name = StringBuilder()

        categoriesStack.push(base)
        while (categoriesStack.peek().parent != null && categoriesStack.peek().parent is IBase) {
            val parent = categoriesStack.peek().parent as IBase
            categoriesStack.push(parent)
        }
        while (!categoriesStack.isEmpty()) {
            if (name.length > 0) {
                name.append("\\")
            }
            val nextItem = categoriesStack.pop()
            if (categoriesStack.isEmpty()) {
                name.append(getCategoryName(nextItem))
            } else {
                name.append("..")
            }
        }
        updateToolbar(name.toString())
        updateLanguageDirection()
    }

    /**
     * The preference defaults to true, so highlighting is on unless turned off.
     */
    private fun updateCyrillicHighlighting() {
        if (sectionedWordAdapter != null) {
            sectionedWordAdapter!!.setHighlightCirillicChars(
                preferences.getParam(PreferenceParams.Types.WARNING_FOR_CIRILLIC_CHARS_IN_LATIN_FIELDS, true)
            )
            sectionedWordAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * With langDirection false the label reads "lang1 > lang2"; when true the two are swapped.
     */
    private fun updateLanguageDirection() {
        val learningLang = languageHelper.getExplanatoryLanguageName(if (!langDirection) lang1 else lang2, false)
        val nativeLang = languageHelper.getExplanatoryLanguageName(if (!langDirection) lang2 else lang1, false)
        mBaseDirection!!.text = String.format("%s > %s", learningLang, nativeLang)
    }

    /**
     * Only visibility and progress of the matching dialog are passed on.
     */
    private fun updateProgressDialog(type: DataTransferType, info: ProgressDialogInfo) {
        _progressDialogs.update(type, info.visible, info.progress)
    }

    /**
     * Rebuilds the adapter from scratch. A subcategory matches the search when either of its names
     * contains the normalized text, a record when either word does. The count label shows matching
     * records only, not subcategories. Example: with a blank search, 3 subcategories and 10
     * records, all 13 are listed and the label reads 10.
     */
    fun updateSectionedWordList() {
        sectionedWordAdapter!!.clear()

        mRecordsList.clear()
        mSubCategoryList.clear()

        val p1IsSpelling = (languagePair as LanguagePair).first
        val searchNormilized = textHelper.normilizeAndToLower(mWordSearchString, p1IsSpelling)
        if (base != null) {
            for (category in base!!.subCategories) {
                if (!isBlankString(searchNormilized)) {
                    val word1 = category.getName(IndexType.FIRST)
                    val word2 = category.getName(IndexType.SECOND)

                    val pos1 = textHelper.containedIgnoredCase(word1, searchNormilized, p1IsSpelling)
                    val pos2 = textHelper.containedIgnoredCase(word2, searchNormilized, p1IsSpelling)

                    if (pos1 || pos2) {
                        mSubCategoryList.add(category)
                    }
                } else {
                    mSubCategoryList.add(category)
                }
            }

            for (i in 0..<base!!.recordSize) {
                val record = base!!.getRecord(i)
                if (!isBlankString(searchNormilized)) {
                    val word1 = record.getWord(IndexType.FIRST).word
                    val word2 = record.getWord(IndexType.SECOND).word


                    val pos1 = textHelper.containedIgnoredCase(word1, searchNormilized, p1IsSpelling)
                    val pos2 = textHelper.containedIgnoredCase(word2, searchNormilized, p1IsSpelling)

                    if (pos1 || pos2) {
                        mRecordsList.add(record)
                    }
                } else {
                    mRecordsList.add(record)
                }
            }
        }
        if (mTextViewWordSearch != null) {
            mTextViewWordSearch!!.text = String.format(Locale.getDefault(), "%d", mRecordsList.size)
        }

        // Records and subcategories are sorted separately with the same sort type and direction.
        val sortType = _categoryVisualizationSettings.getSortingType()
        ActivitySortHelper.Companion.sortRecords(mRecordsList, sortType, langDirection)
        ActivitySortHelper.Companion.sortCategories(mSubCategoryList, sortType, langDirection)

        val addSectionAddDelimiter: Boolean = true
        val addSectionNoAddDelimiter: Boolean = false

        // Two sections are added: the normal one at weight 1f, and the hidden one at 0.6f, whose
        // third argument is the stored fold state.
        val normalSection: Int = sectionedWordAdapter!!.addSection(localizer.getString(R.string.dialog_editwords_normal_words_section), 1f, addSectionNoAddDelimiter, addSectionAddDelimiter)
        val hiddenSection: Int = sectionedWordAdapter!!.addSection(localizer.getString(R.string.dialog_editwords_excluded_words_section), 0.6f, _categoryVisualizationSettings.getFoldHiddenSection(), addSectionNoAddDelimiter)

        // Subcategories go in before records; status HIDED sends a subcategory, and
        // EXCLUDED_FROM_LEARNING a record, to the hidden section.
        for (subCategory in mSubCategoryList) {
            val selectTargetSection = when (subCategory.extraStatus) {
                IBase.ExtraStatus.HIDED -> hiddenSection
                else -> {
                    normalSection
                }
            }
            sectionedWordAdapter?.addSubCategory(selectTargetSection, subCategory, langDirection, false)
        }
        for (record in mRecordsList) {
            val selectTargetSection = when (record.state.extraStatus) {
                IState.ExtraStatus.EXCLUDED_FROM_LEARNING -> hiddenSection
                else -> {
                    normalSection
                }
            }
            sectionedWordAdapter?.addItem(selectTargetSection, record, langDirection, false)
        }

        // Positions for pending scroll targets are recomputed on every rebuild because sorting,
        // search and hiding move rows.
        findPreviousSelectedRecord()
        findPreviousSelectedSubCategory()
        sectionedWordAdapter!!.notifyDataSetChanged()
    }


    /**
     * Both speak buttons stay off without a TTS manager, a language pair or a voice. With a voice,
     * a marked pair enables both buttons. Otherwise only the side whose language id equals the TTS
     * language is enabled; for example, a TTS language equal to the SECOND language sets only
     * isRTActive.
     */
    private fun updateSpeakButtonForWordsList() {
        var isETActive = false
        var isRTActive = false

        val ttsManager = ttsManager

        if (ttsManager != null && languagePair != null) {
            val ttsLanguage: LanguageType = getTTSLanguage()
            val hasVoice = ttsManager.canSpeak(ttsLanguage)
            val language1 = (languagePair as LanguagePair).getLanguage(IndexType.FIRST)
            val language2 = (languagePair as LanguagePair).getLanguage(IndexType.SECOND)

            if (hasVoice) {
                if ((languagePair as LanguagePair).isMarked) {
                    isETActive = true
                    isRTActive = true
                } else {
                    isETActive = ttsLanguage.id == language1.id
                    isRTActive = ttsLanguage.id == language2.id
                }
            }
        }
        sectionedWordAdapter?.setSpeakButtons(isETActive, isRTActive)
        sectionedWordAdapter?.notifyDataSetChanged()
    }

    private fun updateTtsMenuItemVisibility() {
        if (_menu != null) {
            _menu?.findItem(R.id.edit_base_speech_rate_menu_item)?.setVisible(isVisibleTtsMenuItem())
        }
    }

    /**
     * Needs assignControls first, because the banner container is dereferenced with !!.
     */
    fun adjustControls() {
        _bannerAdView = BannerAdView(_adsService.getAdId(AdsIdType.CategoriesBanner), this, _adBannerViewContainer!!, this.log)
    }

    fun assignControls() {
        _mainToolbar = findViewById(R.id.main_toolbar)
        mBaseDirection = findViewById(R.id.textview_base_direction)
        mEditTextWordSearch = findViewById(R.id.edittext_word_search)
        mTextViewWordSearch = findViewById(R.id.textview_word_search_hint)
        mImageViewSortType = findViewById(R.id.imageview_word_sort_type)
        wordListView = findViewById(R.id.words_list_id)
        _adBannerViewContainer = findViewById(R.id.ad_banner_view_container)
        btAddWord = findViewById(R.id.button_add_word)
        _linearLayoutAddSubcategory = findViewById(R.id.linearlayout_add_sub_category)
    }

    /**
     * The back callback is always enabled, so system back goes through finishNormal: one level up,
     * or finish with a result.
     */
    fun assignListeners() {
        btAddWord?.setOnClickListener(View.OnClickListener { runWordCreation() })

        _linearLayoutAddSubcategory?.setOnClickListener(View.OnClickListener { runAddSubCategory() })

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finishNormal()
                }
            }
        )
    }

    /**
     * Subscriptions are made in onStart and dropped in onStop, so view-model signals are handled
     * only while the activity is started. A newly created subcategory sets subCategoryId so the
     * rebuilt list scrolls to it.
     */
    fun attachObservers() {
        _disposables.add(_viewModel.closeSignal.subscribe({ result -> if (result) finishNormal() }, lifecycleScope))

        subscribe(_viewModel.showToastAboutEmptySaying) { it.runIfVisible { showToastAboutEmptySaying() } }
        subscribe(_viewModel.showSelectDestinationCategoryPopupDialog) { it.runIfVisible { data -> showSelectDestinationCategoryPopupDialog(data) } }
        subscribe(_viewModel.showCopyRecordsErrorDialog) { it.runIfVisible { _popupStatusDialogs.show(DataTransferType.COPY_WORDS) } }
        subscribe(_viewModel.showMoveRecordsErrorDialog) { it.runIfVisible { _popupStatusDialogs.show(DataTransferType.MOVE_WORDS) } }
        subscribe(_viewModel.showDeleteRecordsErrorDialog) { it.runIfVisible { _popupStatusDialogs.show(DataTransferType.DELETE_WORDS) } }
        subscribe(_viewModel.showAutoBackupErrorDialog) { it.runIfVisible { _popupStatusDialogs.show(DataTransferType.AUTO_BACKUP) } }
        subscribe(_viewModel.actAfterCopyRecords) { it.runIfActed { updateAfterDataTransferring() } }
        subscribe(_viewModel.actAfterMoveRecords) { it.runIfActed { updateAfterDataTransferring() } }
        subscribe(_viewModel.actAfterDeleteRecords) { it.runIfActed { updateAfterDataTransferring() } }
        subscribe(_viewModel.updateCopyProgressDialog) { it.runIfActed { info -> updateProgressDialog(DataTransferType.COPY_WORDS, info) } }
        subscribe(_viewModel.updateMoveProgressDialog) { it.runIfActed { info -> updateProgressDialog(DataTransferType.MOVE_WORDS, info) } }
        subscribe(_viewModel.updateDeleteProgressDialog) { it.runIfActed { info -> updateProgressDialog(DataTransferType.DELETE_WORDS, info) } }
        subscribe(_viewModel.updateAutoBackupProgressDialog) { it.runIfActed { info -> updateProgressDialog(DataTransferType.AUTO_BACKUP, info) } }
        subscribe(_viewModel.askAgainAboutMovingRecords) { it.runIfActed { info -> askAgainAboutMovingRecords(info.numberOfAffectedWordsInCategories + info.numberOfAffectedWords) } }
        subscribe(_viewModel.askAgainAboutCopyingRecords) { it.runIfActed { info -> askAgainAboutCopyingRecords(info.numberOfAffectedWordsInCategories + info.numberOfAffectedWords) } }
        subscribe(_viewModel.askAboutDeletingRecords) { it.runIfActed { recordsCount -> askAboutDeletingRecords(recordsCount) } }
        subscribe(_viewModel.updateAfterUserSubCategoryCreation) {
            it.runIfActed { subCategory ->
                subCategoryId = subCategory.id
                updateSectionedWordList()
                scrollToPosition()
            }
        }
        subscribe(_viewModel.updateAfterUserCategoryRename) {
            it.runIfActed {
                updateCategoryName()
                updateSectionedWordList()
            }
        }
    }

    /**
     * Billing state changed, for example after a purchase, so the banner decision is re-evaluated.
     */
    override fun changed() {
        decideShowAdBanner()
    }

    /**
     * After the word editor returns OK the list and breadcrumb are refreshed. NEED_TO_BUY set to
     * PRO_VERSION finishes with a buying sign, using the SKU named in SKU_TO_BUY when known, else
     * PREMIUM_VERSION_2021. Otherwise a returned RECORD_ID becomes the scroll target and a
     * CATEGORY_ID reloads that category.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == WORD_EDIT_ACTIVITY_REQUEST_CODE) {
            updateSectionedWordList()
            updateCategoryName()
            hideKeyboard()
            if (data != null) {
                if (data.hasExtra("NEED_TO_BUY")) {
                    if (data.getStringExtra("NEED_TO_BUY") == "PRO_VERSION") {
                        var skuId: GooglePlayBilling.SkuProductId = GooglePlayBilling.SkuProductId.PREMIUM_VERSION_2021
                        val skuToBuy = data.getStringExtra("SKU_TO_BUY")
                        if (skuToBuy != null) {
                            val skuByName = GooglePlayBilling.SkuProductId.getSkuByName(skuToBuy)
                            if (skuByName != null) {
                                skuId = skuByName
                            }
                        }
                        ActivityHelper.finishWithBuyingSign(this, skuId)
                    }
                } else {
                    if (data.hasExtra("RECORD_ID")) {
                        recordId = data.getIntExtra("RECORD_ID", -1)
                        if (_internalAction == InternalAction.TRYING_ADDING_WORD) {
                            _internalAction = InternalAction.WORDS_ADDED
                        }
                    }
                    if (data.hasExtra("CATEGORY_ID")) {
                        baseId = data.getIntExtra("CATEGORY_ID", baseId)
                        initActivity()
                    }
                }
            }
            // If no RECORD_ID promoted the pending add, the attempt is dropped back to NONE.
            if (_internalAction == InternalAction.TRYING_ADDING_WORD) {
                _internalAction = InternalAction.NONE
            }
        }

        // Results for any of these four request codes refresh the list and title. On RESULT_OK the
        // rate-us flow chosen by the remote review config runs.
        if (arrayOf(200, 120, 140, 180).contains(requestCode)) {
            updateSectionedWordList()
            updateCategoryName()
            if (resultCode == RESULT_OK) {
                when (_removeConfigService.remoteReviewConfig.reviewAlgorithm) {
                    ReviewAlgorithm.OLD_ONE -> LikeUsHelper.checkForRateUsDialog(this) { _viewModel.onEmailPressed() }
                    ReviewAlgorithm.GOOGLE_REVIEW_MANAGER -> {
                        _reviewUsHelper.checkForRateUsDialog(getSupportLanguageOperationActivity()!!)
                    }
                }
            }
        }
    }

    /**
     * selfCall = false makes initActivity reset _internalAction before applying the import flag.
     */
    override fun onAfterDatabaseCreation() {
        super.onAfterDatabaseCreation()
        initActivity(false)
    }

    /**
     * Defaults are set before the extras are read: baseId -1, so with no extras initActivity picks
     * the first matching category. If extras exist but lack BASE_ID, Bundle.getInt returns 0.
     * Views are bound and listeners set before the database is initialized.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.action_edit_words_of_base)
        _viewModel.onCreate(intent.hasExtra(ACTIVITY_PARAM.AFTER_CATEGORY_IMPORTING.name))

        initToolbar(resourceTitleId)

        val extras = intent.extras
        baseId = -1
        recordId = -1
        _afterCategoryCreation = false
        _categoryVisualizationSettings = mainApplication.provider.infrastructure.configurations.settings.visualizationSettings.wordSettings
        if (extras == null) {
            val msg = "CategoryNavigationActivity::onCreate Error create base edit form"
            log.error(msg, Exception(msg))
        } else {
            baseId = extras.getInt(ACTIVITY_PARAM.BASE_ID.name)
            if (intent.hasExtra(ACTIVITY_PARAM.RECORD_ID.name)) {
                recordId = extras.getInt(ACTIVITY_PARAM.RECORD_ID.name)
            }
            if (intent.hasExtra(ACTIVITY_PARAM.AFTER_CATEGORY_IMPORTING.name)) {
                _afterCategoryCreation = true
            }
            if (intent.hasExtra(ACTIVITY_PARAM.INCOME_PLAYER_CATEGORY_ID.name)) {
                _playedCategoryId = intent.getIntExtra(ACTIVITY_PARAM.INCOME_PLAYER_CATEGORY_ID.name, -1)
            }
            if (intent.hasExtra(ACTIVITY_PARAM.AFTER_NOTIFICATION_PRESS_RECORD_ID.name)) {
                _afterNotificationRecordId = extras.getInt(ACTIVITY_PARAM.AFTER_NOTIFICATION_PRESS_RECORD_ID.name)
            }
        }

        assignControls()
        assignListeners()
        adjustControls()

        initializeDatabase()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.edit_base_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Releases the banner, drops all subscriptions and tells the view model the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        _bannerAdView?.destroy()
        _disposables.clear()
        clearDisposable()
        _viewModel.onDestroy()
    }

    /**
     * Home behaves like system back; unknown items fall through to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.edit_base_item) {
            runEditBase()
            return true
        } else if (id == R.id.edit_base_speech_rate_menu_item) {
            showSpeechSettings()
            return true
        } else if (id == android.R.id.home) {
            finishNormal()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        _bannerAdView?.pause()
    }

    /**
     * Runs on each menu preparation, so icon tint and speech item visibility follow the current
     * TTS state.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        updateAllMenuItems(menu)
        updateTtsMenuItemVisibility()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        _bannerAdView?.resume()
    }

    /**
     * Speech events from the list and the TTS manager are forwarded to the view model.
     */
    override fun onSpeak(word: IWord, muteBasedOnSettings: Boolean) {
        _viewModel.onSpeak(word)
    }

    override fun onSpeakByButton(word: IWord) {
        _viewModel.onSpeakPressed(word)
    }

    override fun onSpeakSkipped(manager: TtsManager, utteranceId: String?) {
        _viewModel.onSpeakSkipped()
    }

    /**
     * Once the TTS engine reports readiness, speak buttons and the speech menu item are
     * recomputed.
     */
    override fun onSpeakerInited(manager: TtsManager, ready: Boolean) {
        super.onSpeakerInited(manager, ready)
        updateSpeakButtonForWordsList()
        updateTtsMenuItemVisibility()
    }

    /**
     * Observers are attached first and the view model is started last, so signals raised during
     * its start are received. Then one one-shot action runs: a notification record opens the
     * editor, else a played category reopens the player if base is loaded, else the player service
     * is checked. Each one-shot id is cleared after use.
     */
    override fun onStart() {
        super.onStart()
        attachObservers()
        setTitle(resources.getString(resourceTitleId))
        decideShowAdBanner()
        updateSectionedWordList()
        hideKeyboard()

        if (_afterNotificationRecordId != null) {
            runWordEdit(_afterNotificationRecordId!!)
            _afterNotificationRecordId = null
        } else if (_playedCategoryId != null) {
            if (base != null) {
                PlayerActivityHelper.runPlayerActivityWhilePlayerRunning(this, _playedCategoryId!!)
            }
            _playedCategoryId = null
        } else {
            _playerServiceRunner.checkPlayerService()
        }
        _viewModel.onStart()
    }

    /**
     * Subscriptions end and open dialogs close. The selection is cleared, which also ends the
     * action mode, and the list is rebuilt before the view model stops.
     */
    override fun onStop() {
        super.onStop()

        detachObservers()
        _progressDialogs.hideAll()
        _popupStatusDialogs.hideAll()

        clearSelectedItems()
        updateSectionedWordList()
        hideKeyboard()
        _viewModel.onStop()
    }

    /**
     * An empty selection is ignored; otherwise deletion is handed to the view model with the
     * current base.
     */
    fun deleteWords(items: CategoryNavigationSelectedItems) {
        if (items.isNotEmpty()) {
            _viewModel.onDeleteWordsPressed(base!!, items)
        }
    }

    /**
     * Asks for confirmation with the item count. On yes, progress of the selected items is reset
     * by CategoryNavigationLearnWordAgainJob, run under a progress dialog.
     */
    fun learnWordAgain(items: CategoryNavigationSelectedItems) {
        if (items.isNotEmpty()) {
            SyladexPopupDialog
                .Builder(this)
                .title(localizer.getString(R.string.dialog_caption_resetstatistic))
                .content(localizer.getQuantityString(R.plurals.dialog_message_resetstatistic_words, items.size, items.size))
                .setButtonConfiguration(DialogButtonsConfigurationType.HORIZONTAL)
                .positiveButtonText(localizer.getString(R.string.dialog_yes_button))
                .negativeButtonText(localizer.getString(R.string.dialog_no_button))
                .onPositive { _ ->
                    val job = CategoryNavigationLearnWordAgainJob(this, items)
                    AsyncJobMaker(job, this, localizer, R.string.progressdialog_update_words).execute()
                }.show()
        }
    }

    /**
     * Entry names are used as the intent extra keys read in onCreate.
     */
    enum class ACTIVITY_PARAM {
        BASE_ID,
        RECORD_ID,
        AFTER_NOTIFICATION_PRESS_RECORD_ID,
        AFTER_CATEGORY_IMPORTING,
        INCOME_PLAYER_CATEGORY_ID
    }

    /**
     * Chooses which progress or status dialog a view-model signal refers to.
     */
    enum class DataTransferType {
        COPY_WORDS,
        MOVE_WORDS,
        MERGE_WORDS,
        DELETE_WORDS,
        AUTO_BACKUP
    }

    /**
     * Outcome reported to the caller by finishNormal: WORDS_ADDED and IMPORTED_WORDS add a result
     * extra, NONE and TRYING_ADDING_WORD add none.
     */
    enum class InternalAction {
        NONE,
        TRYING_ADDING_WORD,
        WORDS_ADDED,
        IMPORTED_WORDS
    }

    companion object {
        /**
         * Toolbar menu items whose icons are tinted in updateAllMenuItems.
         */
        private val _menuItems = ImmutableList.of(R.id.edit_base_speech_rate_menu_item, R.id.edit_base_item)
        /**
         * Request code that marks results from the word editor in onActivityResult.
         */
        private const val WORD_EDIT_ACTIVITY_REQUEST_CODE = 30
        private val resourceTitleId = R.string.action_base_words_title

        /**
         * Item click handler of the words list, reachable from the shared DialogItemClickListener.
         */
        @JvmStatic
        fun onItemClicked(activity: CategoryNavigationActivity, parent: AdapterView<*>, view: View, position: Int, id: Long) {
            activity.onItemListClick(parent, view, position, id)
        }
    }
}
