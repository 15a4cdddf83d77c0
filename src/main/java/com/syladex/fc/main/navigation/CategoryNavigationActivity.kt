/*
 * Shows one category's sub categories and words in a sectioned list, and moves up and down the
 * category tree inside the same activity by changing baseId and calling initViews again. onCreate
 * reads the intent extras and creates the banner ad. The onLoadContent override calls
 * initViews(false), which resolves currentCategory, wires every view and listener, and fills the
 * adapter through updateSearchInput. After any action changes data, the list is rebuilt through
 * updateSearchInput. pendingResult records whether words were added or imported, and
 * finishWithResult turns it into result extras once the user leaves the top-level category.
 */
package com.syladex.fc.main.navigation

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.Gravity
import android.view.Menu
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
import androidx.appcompat.widget.Toolbar
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.syladex.fc.R
import com.syladex.fc.ads.consent.ConsentRegion
import com.syladex.fc.ads.consent.ConsentStatus
import com.syladex.fc.billing.BillingListener
import com.syladex.fc.billing.BillingProducts
import com.syladex.fc.dialogfragments.PurchaseDialogFragment
import com.syladex.fc.dialogs.CategoryChooserDialog
import com.syladex.fc.dialogs.CategoryChooserMode
import com.syladex.fc.dialogs.CategoryChooserResult
import com.syladex.fc.dialogs.CategoryChooserResultType
import com.syladex.fc.dialogs.CategoryDialog
import com.syladex.fc.dialogs.CategoryDialogMode
import com.syladex.fc.dialogs.CategoryDialogResult
import com.syladex.fc.dialogs.CategoryDialogResultType
import com.syladex.fc.dialogs.MessageDialog
import com.syladex.fc.dialogs.PopupResultType
import com.syladex.fc.dialogs.SortingPopupMenu
import com.syladex.fc.dialogs.SortingPopupResult
import com.syladex.fc.editing.WordEditActivity
import com.syladex.fc.enums.CategorySortingType
import com.syladex.fc.game.player.activityhelper.ActivityHelper
import com.syladex.fc.game.player.activityhelper.ActivityHelperListeners
import com.syladex.fc.helpers.ActivityUtils
import com.syladex.fc.helpers.AnalyticsHelper
import com.syladex.fc.helpers.CategoryHelper
import com.syladex.fc.helpers.LocaleHelper
import com.syladex.fc.helpers.PlayHelper
import com.syladex.fc.helpers.SortingHelper
import com.syladex.fc.helpers.StringHelper
import com.syladex.fc.main.BaseActivity
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.main.viewmodels.CategoryNavigationViewModel
import app.tts.TtsManager
import ads.AdConfig
import ads.ConsentOfferHelper
import banner.BannerAd
import database.IBase
import database.IRecord
import database.IWord
import disposables.DisposableBag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.syladex.core.languages.LanguageType as Language
import language.LanguageArea
import language.LanguageFormatter
import sectioned.SectionedAdapterClickListener
import settings.Settings
import settings.TipsManager
import speech.SpeechRatePopup
import statistics.RecordState
import tasks.ProgressTask
import app.util2.Logger
import utils.UiUtils
import visualization.CategoryVisualizationSettings
import wordadapter.RecordItem
import wordadapter.SectionedSimpleSubCategoryWordAdapter
import wordadapter.SubCategoryItem
import java.util.Locale
import java.util.Stack

/**
 * One instance serves every level of the category tree. Most of its fields describe the level now
 * on screen and are rebuilt by initViews whenever baseId changes.
 */
class CategoryNavigationActivity : BaseActivity(), BillingListener {

    companion object {
        /**
         * Request code passed to startActivityForResult for both creating and editing words.
         * onActivityResult runs its word-edit handling only when it sees this code together with
         * RESULT_OK.
         */
        private const val REQUEST_WORD_EDIT = 30
    }

    /**
     * Maps a toolbar action to its menu item id. showSpeechRateMenu uses SPEECH_SETTINGS.id to
     * find the toolbar item view that anchors the speech rate popup.
     */
    enum class ToolbarAction(val id: Int) {
        SPEECH_SETTINGS(R.id.edit_base_speech_rate_menu_item)
    }

    /**
     * Holds subscriptions such as the finish-event observer until onDestroy disposes them.
     */
    private val disposables = DisposableBag.factory().create()

    /**
     * Resolved from the application services on first access, which happens in onCreate when the
     * banner's ad unit id is read.
     */
    private val adConfig by lazy {
        mainApplication.services().ads().config()
    }

    /**
     * Built on first access, in onStart's checkState call. It gets the whole database and a
     * callback that rebuilds the list through updateSearchInput.
     */
    private val playerActivityHelper: ActivityHelperListeners by lazy {
        ActivityHelperListeners(
            this,
            getEntireDataBase(),
            { updateSearchInput() }
        )
    }

    /**
     * Assigned in onCreate. observeFinishEvent, addSubCategory and onDestroy all rely on it being
     * set.
     */
    private lateinit var viewModel: CategoryNavigationViewModel
    private var wordsListView: ListView? = null
    private var adCloseButton: ImageView? = null
    private var adBannerContainer: FrameLayout? = null
    /**
     * Id of the category on screen; -1 until onCreate reads BASE_ID. It is changed by
     * navigateToParentCategory, openSubCategory and a CATEGORY_ID result, and each of these then
     * calls initViews so currentCategory follows it.
     */
    private var baseId: Int = -1


    /**
     * Created in onCreate. It is loaded and attached in updateAdBanner and stopped in onStop.
     */
    private var bannerAd: BannerAd? = null

    private var sectionedAdapter: SectionedSimpleSubCategoryWordAdapter? = null

    /**
     * Record to scroll to after the next list rebuild, or -1. It comes from the RECORD_ID extra or
     * a word-edit result. findRecordPosition turns it into recordPosition, and setupSelection uses
     * both and resets them to -1.
     */
    private var selectedRecordId: Int = -1
    /**
     * Set from the intent extra. initViews clears it and sets pendingResult to IMPORTED_WORDS, so
     * this happens only once.
     */
    private var afterCategoryCreation: Boolean = false
    /**
     * Category to open in the player, used once by onStart and then cleared.
     */
    private var incomePlayerCategoryId: Int? = null
    /**
     * Record whose edit screen onStart opens once. It takes precedence over incomePlayerCategoryId
     * in the same onStart.
     */
    private var afterNotificationRecordId: Int? = null
    /**
     * The contextual multi-choice mode while it is active, otherwise null. onCreateActionMode and
     * onDestroyActionMode keep it in step.
     */
    private var actionMode: ActionMode? = null

    /**
     * Scratch lists refilled on every updateSearchInput call with the matching items, before they
     * are sorted and split into sections.
     */
    private val foundWords: ArrayList<IRecord> = ArrayList()
    private val foundCategories: ArrayList<IBase> = ArrayList()

    private var addWordButton: FloatingActionButton? = null
    private var addSubCategoryLayout: LinearLayout? = null

    private var purchaseDialogHelper: ConsentOfferHelper? = null
    /**
     * True once updateAdBanner has loaded the banner in the current start cycle, so
     * checkPurchaseAndAds does not load it again. onStart and onStop reset it.
     */
    private var resumed = false

    private var baseDirectionView: TextView? = null
    private var wordSearchInput: EditText? = null
    private var searchHintView: TextView? = null
    private var sortTypeIcon: ImageView? = null

    /**
     * Persisted sorting type and collapsed state of the excluded section. Assigned in onCreate,
     * before any list is built.
     */
    private lateinit var visualizationSettings: CategoryVisualizationSettings

    /**
     * Trimmed text of the search field, or null before the first edit.
     */
    private var searchText: String? = null

    /**
     * Category resolved from baseId in initViews. Many methods dereference it with !!, so they
     * depend on initViews having run with an id the database knows.
     */
    private var currentCategory : IBase? = null


    /**
     * Sub category to scroll to in the next list, and its adapter position, or -1. It is set when
     * going up to a parent, so the child just left is shown, and after a sub category is created.
     */
    private var previousCategoryId: Int = -1
    private var previousCategoryPosition: Int = -1

    /**
     * The open speech rate popup, or null; showSpeechRateMenu toggles it.
     */
    private var speechHelper: SpeechRatePopup? = null


    /**
     * What finishWithResult will report. Moves between values through openAddWordScreen,
     * onActivityResult and initViews.
     */
    private var pendingResult: PendingResult = PendingResult.NONE

    /**
     * Adapter position of selectedRecordId, or -1 when it is not found.
     */
    private var recordPosition = -1

    /**
     * Summary of the current selection, used to decide whether the show or the hide action is
     * offered. MIXED offers neither.
     */
    enum class SelectionState {
        NORMAL,
        HIDDEN,
        MIXED
    }

    /**
     * TRYING_ADDING_WORD is set when the word creation screen opens. It becomes WORDS_ADDED if the
     * result carries a RECORD_ID, and otherwise falls back to NONE.
     */
    enum class PendingResult {
        NONE,
        TRYING_ADDING_WORD,
        WORDS_ADDED,
        IMPORTED_WORDS
    }

    /**
     * Works as a toggle: a second tap dismisses the open popup. The dismiss listener clears the
     * reference, so the next tap builds a fresh popup. The popup is shown only if the toolbar item
     * view is found; if it is not, speechHelper stays set and the next tap merely clears it.
     */
    private fun showSpeechRateMenu()
    {
        if (speechHelper != null) {
            speechHelper!!.dismiss()
            speechHelper = null
        } else {
            val ttsContext = getActivityContext()
            val settings = (application as MainApplication).services().settings().speech()
            speechHelper = SpeechRatePopup(ttsContext, settings, null)
            speechHelper!!.setOnDismissListener {
                speechHelper?.dismiss()
                speechHelper = null
            }
            val toolbar = findViewById<Toolbar>(R.id.main_toolbar)
            val menuItemView = ActivityUtils.findToolbarItemView(toolbar, ToolbarAction.SPEECH_SETTINGS.id)
            if (menuItemView != null)
                speechHelper?.show(toolbar, menuItemView)
        }
    }

    /**
     * Walks up the parent chain onto a stack, so popping yields the root first. Only the last item
     * popped, the current category, shows its name; every ancestor becomes "..". Example: shown at
     * C under B under A, the stack holds C, B, A; popping gives "..", then "\..", then "\C", so
     * the title is "..\..\C". A top-level category shows just its name.
     */
    private fun updateCategoryPath() {
        val categoryStack = Stack<IBase>()
        val result = StringBuilder()

        // Сначала помещаем текущую категорию в стек
        categoryStack.push(currentCategory)

        // Идем вверх по иерархии до корня
        while (categoryStack.peek().parent != null && categoryStack.peek().parent is IBase) {
            // The climb stops at a null parent or at a parent that is not an IBase.
            categoryStack.push(categoryStack.peek().parent as IBase)
        }

        // Теперь формируем строку, последовательно вытаскивая категории из стека
        while (!categoryStack.isEmpty()) {
            if (result.isNotEmpty()) {
                result.append("\\")  // Добавляем разделитель между категориями
            }

            val category = categoryStack.pop()

            // Для последней категории в стеке выводим её имя
            if (categoryStack.isEmpty()) {
                result.append(formatCategoryName(category))
            } else {
                result.append("..")  // Для предыдущих категорий ставим ".."
            }
        }


        // Устанавливаем строку в title
        setTitleText(result.toString())


        // Обновляем метку направления языков
        updateBreadcrumbLabel()
    }

    /**
     * Reads the setting again on every call (default true) and redraws the list. It does nothing
     * before the adapter exists.
     */
    private fun updateCyrillicWarning() {
        if (sectionedAdapter != null) {
            sectionedAdapter!!.setCyrillicWarningEnabled(
                Settings.getInstance().getBoolean(
                    Settings.Key.WARNING_FOR_CIRILLIC_CHARS_IN_LATIN_FIELDS,
                    true
                )
            )
            sectionedAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Clears the search first, so the parent's list is not filtered by the child's query. The
     * child's id is kept in previousCategoryId before baseId switches, so that, during initViews,
     * updateSearchInput can find the child's row in the parent's list and setupSelection can
     * scroll to it.
     */
    private fun navigateToParentCategory() {
        wordSearchInput!!.setText(UiUtils.emptyText())
        previousCategoryId = baseId
        val parent = currentCategory!!.parent
        baseId = (parent as IBase).id
        initViews()
        showAdIfLoaded()
        findPreviousCategoryPosition()
    }

    /**
     * Builds the direction label as "source > target" from display names, swapping the two
     * languages when reversed is true.
     */
    private fun updateBreadcrumbLabel() {
        val directionText = String.format(
            "%s > %s",
            LanguageFormatter.getDisplayName(if (!reversed) firstLanguage else secondLanguage, false),
            LanguageFormatter.getDisplayName(if (!reversed) secondLanguage else firstLanguage, false)
        )
        baseDirectionView!!.text = directionText
    }

    /**
     * Subscribes on lifecycleScope to the view model's finish event and finishes the activity when
     * it emits true. The subscription lives in disposables until onDestroy.
     */
    fun observeFinishEvent() {
        val vm = viewModel
        val disposable =
            vm.finishEvent().observe({
                if (it) {
                    finish()
                }
            }, lifecycleScope)
        disposables.add(disposable)
    }

    /**
     * Takes the name from the first area, resolved for the current direction. The category that
     * CategoryHelper reports as active for this language pair gets a bullet prefix, so an active
     * category named "Animals" becomes "• Animals". The active id is looked up again on every
     * call.
     */
    private fun formatCategoryName(category: IBase): String {
        val original = String.format("%s", category.getName(LanguageArea.FIRST.resolve(reversed)))
        val activeId = CategoryHelper.findActiveCategoryId(
            firstLanguage,
            secondLanguage,
            getDatabaseProvider().getDatabase(),
            Settings.getInstance()
        )
        val isActive = activeId != null && category.id == activeId
        return if (isActive) "\u2022 $original" else original
    }


    /**
     * Reads the selection from the adapter rather than from the ListView's checked state, because
     * onItemCheckedStateChanged mirrors each check into the adapter through setItemSelected.
     */
    private fun getSelectedItems(): SelectedItems {
        val adapter = wordsListView!!.adapter as SectionedSimpleSubCategoryWordAdapter
        val words = ArrayList<IRecord>()
        val categories = ArrayList<IBase>()

        adapter.getSelectedRecords().map { it.record }.forEach { words += it }
        adapter.getSelectedSubCategories().map { it.category }.forEach { categories += it }

        return SelectedItems(categories, words)
    }

    /**
     * For a mixed pair, returns the language paired with the source when the source is supported,
     * otherwise the language paired with the target. For a pair that contains the native language,
     * returns the other side of the pair. In any other case, or with no current category, it keeps
     * the base class learningLanguage.
     */
    private fun resolveLearningLanguage(): Language {
        // returns the language used for speech of the words of the current category
        var result = super.learningLanguage
        val nativeLang = Settings.getInstance().getNativeLanguage()
        currentCategory?.getLanguagePair()?.let {
            if (it.isMixed()) {
                result = if (it.getSourceLanguage().isSupported())
                    it.getPairedLanguageIncludingLanguageGroup(it.getSourceLanguage())
                else
                    it.getPairedLanguageIncludingLanguageGroup(it.getTargetLanguage())
            } else if (it.containsLanguage(nativeLang)) {
                result = it.getPairedLanguageIncludingLanguageGroup(nativeLang)
            }
        }
        return result
    }

    private fun hideAdBanner() {
        adBannerContainer?.visibility = View.GONE
    }

    /**
     * Sizes and shows the container when ads are enabled, hides it otherwise, and hides the close
     * button in both cases. It is also the close button's click handler.
     */
    private fun updateAdBannerVisibility() {
        if (adConfig.isEnabled()) {
            showAdBannerLayout()
        } else {
            hideAdBanner()
        }
        adCloseButton?.visibility = View.GONE
    }

    /**
     * Marks the cycle as resumed before loading, so checkPurchaseAndAds will skip its own load.
     * With ads disabled it only updates visibility.
     */
    private fun updateAdBanner() {
        if (adConfig.isEnabled()) {
            resumed = true
            bannerAd?.load()
            bannerAd?.attachTo(adBannerContainer)
        } else {
            updateAdBannerVisibility()
        }
    }

    /**
     * For an empty category, disables the search field and hides the keyboard. Otherwise it
     * re-enables the field, moves focus to the list and hides the soft keyboard. It runs on every
     * scroll state change, so scrolling dismisses the keyboard.
     */
    private fun updateSearchInputState() {
        if (currentCategory!!.getRecordCount() == 0) {
            if (wordSearchInput != null)
                wordSearchInput!!.isEnabled = false
            UiUtils.hideKeyboard(window)
        } else {
            if (!wordSearchInput!!.isEnabled)
                wordSearchInput!!.isEnabled = true
            wordsListView!!.requestFocus()
            wordSearchInput?.apply {
                UiUtils.hideSoftKeyboard(this@CategoryNavigationActivity, this)
                UiUtils.hideKeyboard(window)
            }
        }
    }

    /**
     * hide=true marks records EXCLUDED_FROM_LEARNING and categories HIDED; hide=false sets both
     * back to NORMAL. The saves run in the background with auto commit off and are flushed by
     * setChanged and re-enabling auto commit. onFinished clears the selection and rebuilds the
     * list, so the items move between sections. An empty selection does nothing.
     */
    private fun updateWordsVisibility(mode: ActionMode, hide: Boolean) {
        val items = getSelectedItems()
        if (items.isNotEmpty()) {
            ProgressTask(
                object : ProgressTask.Listener {
                    override fun onFinished(result: Boolean?) {
                        clearSelection()
                        updateSearchInput()
                        updateSearchInputState()
                    }

                    override fun doInBackground() {
                        currentCategory!!.setAutoCommit(false)
                        items.words().forEach {
                            it.state.setStatus(if (hide) RecordState.Status.EXCLUDED_FROM_LEARNING else RecordState.Status.NORMAL)
                            it.state.save()
                            it.notifyChanged()
                        }
                        items.categories().forEach {
                            it.setVisibilityState(if (hide) IBase.VisibilityState.HIDED else IBase.VisibilityState.NORMAL)
                            it.save()
                            it.notifyChanged()
                        }

                        currentCategory!!.setChanged(true)
                        currentCategory!!.setAutoCommit(true)
                    }
                },
                this,
                localizer,
                R.string.progressdialog_update_words
            ).execute()
        }
    }

    /**
     * keepPendingResult is false only from onLoadContent, which resets pendingResult on the first
     * load. Navigation calls keep it, so a WORDS_ADDED set at a deeper level is still reported on
     * exit. currentCategory must be resolved before updateCategoryPath and initSpeakerLanguage,
     * and the adapter must exist before updateSearchInput.
     */
    private fun initViews(keepPendingResult: Boolean = true)
    {
        currentCategory = getDatabaseProvider().getDatabase().findCategory(baseId)
        initToolbar()



        baseDirectionView = findViewById(R.id.textview_base_direction)
        wordSearchInput = findViewById(R.id.edittext_word_search)
        searchHintView = findViewById(R.id.textview_word_search_hint)
        sortTypeIcon = findViewById(R.id.imageview_word_sort_type)

        updateCategoryPath()


        wordsListView = findViewById(R.id.words_list_id)
        adBannerContainer = findViewById(R.id.ad_banner_view_container)
        adCloseButton = findViewById(R.id.imageview_ad_close_button)
        adCloseButton?.setOnClickListener { updateAdBannerVisibility() }
        addWordButton = findViewById(R.id.button_add_word)
        addSubCategoryLayout = findViewById(R.id.linearlayout_add_sub_category)
        addWordButton?.setOnClickListener { openAddWordScreen() }
        addSubCategoryLayout?.setOnClickListener { addSubCategory() }

        initSpeakerLanguage()

        // Any exception thrown while wiring is logged and swallowed, so the screen can be left
        // only partly set up.
        try {
            baseDirectionView!!.setOnClickListener { onBaseDirectionClick() }

            // initialize SectionedSimpleSubCategoryWordAdapter
            sectionedAdapter = SectionedSimpleSubCategoryWordAdapter(
                getActivityContext(),
                { _, item ->
                    // the header of the excluded section has been collapsed or expanded
                    if (item != null && item.type == 1 && item.header != null) {
                        // Saves the collapsed state, so the next updateSearchInput creates the
                        // excluded section in the same state.
                        visualizationSettings.setExcludedSectionCollapsed(item.header.collapsed)
                    }
                },
                object : SectionedAdapterClickListener<SectionedSimpleSubCategoryWordAdapter> {
                    // Only while nothing is selected, tapping a sub category's action starts
                    // playing it, with opening the player for its id as the callback.
                    override fun onItemActionClick(parentAdapter: SectionedSimpleSubCategoryWordAdapter, position: Int) {
                        if (parentAdapter.getSelectedCount() == 0) {
                            val category = sectionedAdapter?.getSubCategory(position)
                            PlayHelper.startPlaying(
                                this@CategoryNavigationActivity,
                                mainApplication.services().billing().state(),
                                category!!,
                                { ActivityHelper.openPlayer(this@CategoryNavigationActivity, category.id) },
                                mainApplication.services().settings().player(),
                                false
                            )
                        }
                    }
                },
                this,
            )

            // The adapter is filled before it is attached to the list, and the speaker and
            // Cyrillic flags are applied to it.
            updateSearchInput()
            updateSpeakerState()
            updateCyrillicWarning()


            // set  adapter to the list
            wordsListView!!.adapter = sectionedAdapter


            // Additional menu initializing via implementing the AbsListView.MultiChoiceModeListener
            wordsListView!!.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE_MODAL
            wordsListView!!.setMultiChoiceModeListener(object : AbsListView.MultiChoiceModeListener {

                // Example: one normal word and one hidden sub category give MIXED; only hidden
                // items give HIDDEN; no items, or only normal ones, give NORMAL. Records with any
                // other status count as neither.
                private fun selectionState(words: List<RecordItem>, categories: List<SubCategoryItem>): SelectionState {
                    val hasNormalWord = words.any { it.record.state.getStatus() == RecordState.Status.NORMAL }
                    val hasHiddenWord = words.any { it.record.state.getStatus() == RecordState.Status.EXCLUDED_FROM_LEARNING }
                    val hasNormalCategory = categories.any { it.category.getVisibilityState() == IBase.VisibilityState.NORMAL }
                    val hasHiddenCategory = categories.any { it.category.getVisibilityState() == IBase.VisibilityState.HIDED }
                    val hasNormal = hasNormalWord || hasNormalCategory
                    val hasHidden = hasHiddenWord || hasHiddenCategory
                    return when {
                        hasNormal && hasHidden -> SelectionState.MIXED
                        hasHidden -> SelectionState.HIDDEN
                        else -> SelectionState.NORMAL
                    }
                }

                // Maps each context menu item to its bulk action. Unknown ids return false so the
                // click is not consumed.
                override fun onActionItemClicked(
                    mode: ActionMode,
                    item: MenuItem
                ): Boolean {
                    return when (item.itemId) {
                        R.id.menu_item_show_word -> {
                            updateWordsVisibility(mode, false)
                            true
                        }
                        R.id.menu_item_hide_word -> {
                            updateWordsVisibility(mode, true)
                            true
                        }
                        R.id.menu_item_delete_word -> {
                            confirmDeleteSelected()
                            true
                        }
                        R.id.menu_item_move_words -> {
                            showMoveWordsDialog()
                            true
                        }
                        R.id.menu_item_select_all -> {
                            selectAllItems()
                            true
                        }
                        R.id.menu_item_learn_again -> {
                            resetStatisticsOfSelected()
                            true
                        }
                        else -> false
                    }
                }

                // Clears any old adapter selection, so every new mode starts empty, and keeps the
                // mode so later code can read its menu and finish it.
                override fun onCreateActionMode(
                    mode: ActionMode,
                    menu: Menu
                ): Boolean {
                    sectionedAdapter!!.clearSelection()
                    menuInflater.inflate(R.menu.edit_base_context_menu, menu)
                    actionMode = mode
                    return true
                }

                override fun onDestroyActionMode(mode: ActionMode) {
                    actionMode = null
                }

                // Checking a row of any other type, such as a header, ends the whole mode.
                // Otherwise the check is mirrored into the adapter. Show is visible only when the
                // selection is all hidden, and hide only when it is all normal. Move, delete and
                // select all are enabled only when the count is above zero, and the title shows
                // that count.
                override fun onItemCheckedStateChanged(
                    mode: ActionMode, position: Int,
                    id: Long, checked: Boolean
                ) {
                    // only words (0) and sub categories (3) can be selected
                    val itemViewType = sectionedAdapter!!.getItemViewType(position)
                    if (itemViewType != 0 && itemViewType != 3) {
                        mode.finish()
                    } else {
                        sectionedAdapter!!.setItemSelected(position, checked)
                        val showWordItem = actionMode!!.menu.findItem(R.id.menu_item_show_word)
                        val hideWordItem = actionMode!!.menu.findItem(R.id.menu_item_hide_word)
                        actionMode!!.menu.findItem(R.id.menu_item_move_words)

                        val words = sectionedAdapter!!.getSelectedRecords()
                        val categories = sectionedAdapter!!.getSelectedSubCategories()

                        val state = selectionState(words, categories)
                        showWordItem?.isVisible = state == SelectionState.HIDDEN
                        hideWordItem?.isVisible = state == SelectionState.NORMAL

                        val selectedCount = sectionedAdapter!!.getSelectedCount()
                        val actionItems = arrayOf(
                            mode.menu.findItem(R.id.menu_item_move_words),
                            mode.menu.findItem(R.id.menu_item_delete_word),
                            mode.menu.findItem(R.id.menu_item_select_all)
                        )
                        for (actionItem in actionItems) setMenuItemEnabled(actionItem, selectedCount > 0)
                        mode.title = localizer.getFormattedString(R.string.toolbar_selected, selectedCount)
                        Logger.debug("setMultiChoice $selectedCount selected")
                    }
                }

                override fun onPrepareActionMode(
                    mode: ActionMode,
                    menu: Menu
                ): Boolean {

                    // set popup menu items to gray since they are all inactive
                    // (no checkboxes are selected initially)
                    val items = arrayOf(
                        menu.findItem(R.id.menu_item_move_words),
                        menu.findItem(R.id.menu_item_delete_word),
                        menu.findItem(R.id.menu_item_select_all)
                    )
                    for (item in items) setMenuItemEnabled(item, false)

                    return true
                }
            })

            // A plain tap is routed to onListItemClick, which opens the row.
            wordsListView!!.onItemClickListener =
                AdapterView.OnItemClickListener { adapterView, view, i, l -> onListItemClick(adapterView, view, i, l) }

            wordsListView!!.setOnScrollListener(object :  AbsListView.OnScrollListener
                {
                    // Every scroll state change hides the keyboard through updateSearchInputState.
                    override fun onScrollStateChanged(absListView: AbsListView, i: Int) {

                        updateSearchInputState()
                    }

                    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

                    }


                })

            // Runs after the adapter is attached, so the positions found by updateSearchInput can
            // be scrolled to.
            setupSelection()

            registerForContextMenu(wordsListView)


            wordSearchInput!!.addTextChangedListener(object : TextWatcher {
                // Aligns the hint that shows the match count against the direction of the typed
                // text. In a left-to-right locale, right-to-left text puts it at START, text with
                // no known direction puts it at END, and left-to-right text leaves the gravity
                // unchanged. It does nothing when no current locale is known.
                private fun updateSearchHintGravity(text: String?) {
                    val locale = LocaleHelper.currentLocale() ?: return
                    var textRtl = StringHelper.isRtl(text)
                    val localeRtl =
                        TextUtilsCompat.getLayoutDirectionFromLocale(locale) == ViewCompat.LAYOUT_DIRECTION_RTL
                    var changed = false
                    if (textRtl == null) {
                        textRtl = localeRtl
                        changed = true
                    } else if (textRtl != localeRtl) {
                        changed = true
                    }
                    if (searchHintView != null && changed) {
                        Logger.debug("---> updated$textRtl")
                        val gravityRight = if (localeRtl) Gravity.END else Gravity.START
                        val gravityLeft = if (localeRtl) Gravity.START else Gravity.END
                        searchHintView!!.gravity = if (!textRtl) gravityLeft else gravityRight
                    }
                }

                override fun onTextChanged(
                    s: CharSequence,
                    arg1: Int,
                    arg2: Int,
                    arg3: Int
                ) {
                    // Trims every character up to a space, including control characters, and then
                    // rebuilds the list on each keystroke.
                    searchText = s.toString().trim { it <= ' ' }
                    updateSearchInput()
                    updateSearchHintGravity(searchText)
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {}
            })

            // The sort icon opens the sorting popup, and its result goes to onSortDialogResult.
            sortTypeIcon!!.setOnClickListener { showSortDialog() }

            // detect empty base
            updateSearchInputState()

            // The sort tip is anchored to the sort icon and shown while TipsManager reports it
            // unshown. The sub category hint is shown once, when allowed, and then marked as
            // shown.
            val tipsManager = TipsManager.getInstance()
            if(tipsManager != null) {

                val anchor = findViewById<View>(R.id.imageview_word_sort_type)
                if(anchor != null) {
                    val tip = TipsManager.Tip.SORT_WORDS_IN_CATEGORY

                    if(!tipsManager.isShown(tip)) {
                        tipsManager.show(
                            tip,
                            this,
                            anchor
                        )
                    }
                }

                if(addSubCategoryLayout != null) {
                    val tip = TipsManager.Tip.SHOW_SUB_CATEGORY_HINT
                    if(!tipsManager.isShown(tip)) {
                        if(tipsManager.canShow(tip)) {
                            ActivityUtils.showSubCategoryHint(this)
                            tipsManager.setShown(tip, true)
                        }
                    }
                }
            }

            // Only the first load clears a pending result; loads from navigation keep it.
            if (!keepPendingResult) pendingResult = PendingResult.NONE

            // A screen opened right after a category was created reports IMPORTED_WORDS on exit.
            // The flag is cleared, so later initViews calls do not set it again.
            if (afterCategoryCreation) {
                afterCategoryCreation = false
                pendingResult = PendingResult.IMPORTED_WORDS
            }
        } catch (e: Exception) {
            Logger.exception("Exception", e)
        }
    }

    /**
     * Flips the direction, stores it on the language pair and tells the base class. It then
     * rebuilds everything, so names, sorting, the label and speech all follow the new direction.
     */
    private fun onBaseDirectionClick() {
        reversed = !reversed
        languagePair.setReversed(reversed)
        onDirectionChanged()
        initSpeakerLanguage()
        initViews()
    }

    /**
     * Reuses the scroll-to-category path: the new sub category's id goes into previousCategoryId,
     * and the rebuild in updateSearchInput finds its position for setupSelection. An id of -1, or
     * a result that is not OK, changes nothing.
     */
    private fun onSubCategoryCreated(dialogResult: CategoryDialogResult?) {
        if (dialogResult != null && dialogResult.type == CategoryDialogResultType.OK) {
            // the created sub category gets selected in the list
            val selectedRecordId = dialogResult.category.id
            if(-1 != selectedRecordId ) {

                this.previousCategoryId = selectedRecordId
                updateSearchInput()
                setupSelection()
            }
        }
    }

    fun setupViewState() {

    }

    /**
     * RECORD_ID -1 with CREATE mode asks for a new word in the current category. pendingResult is
     * set before launching, so onActivityResult can promote it to WORDS_ADDED.
     */
    private fun openAddWordScreen() {
        AnalyticsHelper.logEvent(application, AnalyticsHelper.Event.ADD_WORD_LIST)
        val intent = Intent(this@CategoryNavigationActivity, WordEditActivity::class.java)
        intent.putExtra(WordEditActivity.ExtraKey.CATEGORY_ID.name, currentCategory!!.id)
        intent.putExtra(WordEditActivity.ExtraKey.RECORD_ID.name, -1)
        intent.putExtra(WordEditActivity.ExtraKey.MODE_ID.name, WordEditActivity.Mode.CREATE.code())
        pendingResult = PendingResult.TRYING_ADDING_WORD
        startActivityForResult(intent, REQUEST_WORD_EDIT)
    }


    fun setupListeners() {

    }

    fun setupToolbar() {

    }

    private fun confirmDeleteSelected() {
        val i = getSelectedItems()
        showDeleteWordsDialog(i)
    }

    /**
     * Only when TTS is ready and speech is enabled. onTtsReady calls it again once the engine is
     * ready.
     */
    private fun initSpeakerLanguage() {
        if (getTtsManager().isReady() && isSpeechEnabled()) {
            getTtsManager().setLanguage(resolveLearningLanguage())
            Logger.debug("---> initSpeakerLanguage, inited: " + getTtsManager().isInitialized())
        }
    }

    /**
     * Container height is the banner's height converted to pixels plus the vertical padding.
     * Example: a 50 dp banner with 8 px padding at top and bottom gives dpToPx(50) + 16. It needs
     * both bannerAd and the container to exist.
     */
    private fun showAdBannerLayout() {
        val top = adBannerContainer!!.paddingTop
        val bottom = adBannerContainer!!.paddingBottom
        val layoutDimens = adBannerContainer?.layoutParams!!

        layoutDimens.height =
            UiUtils.dpToPx(bannerAd!!.getAdSize().getHeightDp()) + bottom + top

        adBannerContainer!!.layoutParams = layoutDimens
        adBannerContainer?.visibility = View.VISIBLE
    }

    /**
     * Opens the popup anchored on the sort icon with the saved sorting type preselected and
     * ALPHABET_ASCENDING passed as the last argument. The result goes to onSortDialogResult.
     */
    private fun showSortDialog() {

        val c = visualizationSettings.getSortingType()
        val dialogBuilder: SortingPopupMenu<CategorySortingType> =
            SortingPopupMenu<CategorySortingType>(
                getDialogHost(),
                sortTypeIcon,
                c,
                CategorySortingType.ALPHABET_ASCENDING
            )
                .setMenuWidth(UiUtils.getTypedValue(this, R.dimen.popupSortingMenuSize).float)
                .setShowHeader(false)
                .setOnResultListener({ dialog, result -> onSortDialogResult(dialog, result) })
        dialogBuilder.show()
    }

    /**
     * Reveals the container only if ads are enabled and the banner has already loaded. onAdLoaded
     * posts it to the UI thread.
     */
    private fun showAdIfLoaded() {
        if (adConfig.isEnabled()) {
            bannerAd?.let {
                if (it.isLoaded()) {
                    adBannerContainer?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Picks the sub category edit mode when the current category is a sub category, and the plain
     * edit mode otherwise.
     */
    private fun showEditCategoryDialog() {
        val isSubCategory = currentCategory?.isSubCategory() ?: false
        CategoryDialog(
            getDialogHost(),
            if (isSubCategory) {
                CategoryDialogMode.EDIT_SUB_CATEGORY
            } else {
                CategoryDialogMode.EDIT
            }
        )
            .setCategoryId(baseId)
            .setOnResultListener( { dialogResult -> onEditCategoryResult(dialogResult)})
            .show()
    }

    /**
     * Refreshes both the list and the title path, since the edit may have renamed the category.
     */
    private fun onEditCategoryResult(dialogResult: CategoryDialogResult?) {
        if (dialogResult != null && dialogResult.type == CategoryDialogResultType.OK) {
            updateSearchInput()
            updateCategoryPath()
        }
    }

    /**
     * Gates creation on hierarchy level, using 1 when there is no current category. At level 0
     * without premium it offers a purchase instead; above level 3 it shows a limit message.
     * Otherwise it opens the creation dialog with the language pair fixed. Example: level 2 opens
     * the dialog, and level 4 shows the message.
     */
    private fun addSubCategory() {
        AnalyticsHelper.logEvent(application, AnalyticsHelper.Event.ADD_SUB_CATEGORY)
        val premiumActive = viewModel.isPremium()

        // counting the hierarchy depth of the current category
        val catDepth = currentCategory?.getHierarchyLevel() ?: 1

        if (catDepth == 0 && !premiumActive) {
            // offer purchase premium
            MessageDialog(this).setMessage(localizer.getStringFromHtml(R.string.dialog_message_hierarchy_level_limit))
                .setPositiveButton(localizer.getString(R.string.dialog_button_next))
                .setNegativeButton(localizer.getString(R.string.dialog_later))
                .setOnPositiveClickListener { _, _ ->
                    PurchaseDialogFragment.newInstance()
                        .show(supportFragmentManager, "PurchaseDialog")
                }.show()
        } else if (catDepth > 3) {
            MessageDialog(this).setMessage(localizer.getStringFromHtml(R.string.dialog_too_deep_category_hierarchy_level))
                .setPositiveButton(localizer.getString(R.string.dialog_ok_button))
                .show()
        } else {
            // show sub category creation dialog
            CategoryDialog(getDialogHost(), languagePair, CategoryDialogMode.CREATE_SUB_CATEGORY).setCategoryId(baseId)
                .setLanguageEditable(false)
                .setOnResultListener( { dialogResult -> onSubCategoryCreated(dialogResult) })
                .show()
        }
    }

    /**
     * The plural message uses the combined count of words and sub categories. On confirmation the
     * records and sub categories are removed in the background with auto commit off and flushed at
     * the end. onFinished clears the selection and rebuilds the list. An empty selection shows
     * nothing.
     */
    private fun showDeleteWordsDialog(items: SelectedItems) {
        if (items.isNotEmpty()) {
            MessageDialog(this)
                .setCaption(localizer.getString(R.string.dialog_caption_delete_words))
                .setMessage(
                    localizer.getStringForPlurals(
                        R.plurals.dialog_message_delete_words,
                        items.size(),
                        items.size()
                    )
                ).setPositiveButton(localizer.getString(R.string.dialog_yes_button))
                .setNegativeButton(localizer.getString(R.string.dialog_no_button)).setOnPositiveClickListener { dialog, resultObject ->
                    ProgressTask(
                        object : ProgressTask.Listener {
                            override fun onFinished(result: Boolean?) {
                                clearSelection()
                                updateSearchInput()
                                updateSearchInputState()
                            }

                            override fun doInBackground() {
                                val category = currentCategory!!
                                category.setAutoCommit(false)
                                items.words().forEach { category.removeRecord(it) }
                                items.categories().forEach { category.removeSubCategory(it) }
                                category.setChanged(true)
                                category.setAutoCommit(true)
                            }
                        },
                        this,
                        localizer,
                        R.string.progressdialog_deleting_words).execute()
                }.show()
        }
    }

    /**
     * Linear scan over adapter positions, skipping rows where getRecord gives null. Example: a
     * header at 0 and the record with id 42 at position 3 give recordPosition 3. It stays -1 when
     * the list is empty, no id is set or the id is not found.
     */
    private fun findRecordPosition() {
        recordPosition = -1

        // search position of the record in adapter, i.e. index adapter has it in its data array
        if (sectionedAdapter!!.count > 0 && selectedRecordId > -1) {

            for (i in 0 until sectionedAdapter!!.count) {

                val word = sectionedAdapter!!.getRecord(i)

                if (word != null && word.id == selectedRecordId) {
                    recordPosition = i
                    return
                }

            }
        }
    }



    /**
     * Same scan as findRecordPosition, but for the sub category row whose id is
     * previousCategoryId.
     */
    private fun findPreviousCategoryPosition() {
        previousCategoryPosition = -1

        // search position of the category in adapter, i.e. index adapter has it in its data array
        if (sectionedAdapter!!.count > 0 && previousCategoryId > -1) {

            for (i in 0 until sectionedAdapter!!.count) {

                val category = sectionedAdapter!!.getSubCategory(i)

                if (category != null && category.id == previousCategoryId) {
                    previousCategoryPosition = i
                    return
                }

            }
        }
    }

    /**
     * Inside a sub category, back goes up one level instead of leaving. At the top level it
     * returns RESULT_OK with an extra that has an empty string value for WORDS_ADDED or
     * IMPORTED_WORDS; other states return no extra.
     */
    private fun finishWithResult()
    {

        if( currentCategory?.parent is IBase ) {
            navigateToParentCategory()
        } else {
            val data = Intent()
            when (pendingResult) {
                PendingResult.WORDS_ADDED -> data.putExtra(
                    ActivityUtils.Extra.WORDS_ADDED.name,
                    ""
                )
                PendingResult.IMPORTED_WORDS -> data.putExtra(
                    ActivityUtils.Extra.WORDS_IMPORTED.name,
                    ""
                )
                else -> {}
            }

            setResult(Activity.RESULT_OK, data)
            finish()
        }

    }

    /**
     * Opens the editor in EDIT mode for an existing record. Unlike creation, it leaves
     * pendingResult as it is.
     */
    private fun openEditWordScreen(id: Int) {
        val intent = Intent(this@CategoryNavigationActivity, WordEditActivity::class.java)
        intent.putExtra(WordEditActivity.ExtraKey.CATEGORY_ID.name, currentCategory!!.id)
        intent.putExtra(WordEditActivity.ExtraKey.RECORD_ID.name, id)
        intent.putExtra(WordEditActivity.ExtraKey.MODE_ID.name, WordEditActivity.Mode.EDIT.code())
        startActivityForResult(intent, REQUEST_WORD_EDIT)
    }

    private fun resetStatisticsOfSelected() {
        showResetStatisticsDialog(getSelectedItems())
    }

    /**
     * Resets and saves each selected record's statistics and calls resetStatistics on each
     * selected sub category, in one batch with auto commit off. onFinished does not call
     * updateSearchInputState, since no items are added or removed.
     */
    private fun showResetStatisticsDialog(items: SelectedItems) {
        if (items.isNotEmpty()) {
            MessageDialog(this)
                .setCaption(localizer.getString(R.string.dialog_caption_resetstatistic_words))
                .setMessage(
                    localizer.getStringForPlurals(
                        R.plurals.dialog_message_resetstatistic_words, items.size(), items.size()
                    )
                ).setPositiveButton(localizer.getString(R.string.dialog_yes_button))
                .setNegativeButton(localizer.getString(R.string.dialog_no_button))
                .setOnPositiveClickListener { _, _ ->
                    ProgressTask(
                        object : ProgressTask.Listener {
                            override fun onFinished(result: Boolean?) {
                                clearSelection()
                                updateSearchInput()
                            }

                            override fun doInBackground() {
                                currentCategory!!.setAutoCommit(false)
                                items.words().forEach {
                                    it.state.resetStatistics()
                                    it.state.save()
                                    it.notifyChanged()
                                }
                                items.categories().forEach { it.resetStatistics() }
                                currentCategory!!.setChanged(true)
                                currentCategory!!.setAutoCommit(true)
                            }
                        },
                        this,
                        localizer,
                        R.string.progressdialog_update_words
                    ).execute()
                }
                .show()
        }
    }

    /**
     * Stores the new sorting type and rebuilds the list. The selection is cleared first, because
     * row positions change.
     */
    private fun onSortDialogResult(dialog: Dialog?, result: SortingPopupResult) {
        if (result.type == PopupResultType.OK) {
            val sortingType = result.value as CategorySortingType
            visualizationSettings.setSortingType(sortingType)
            clearSelection()
            updateSearchInput()
        }
    }

    /**
     * Only an OK result with a non-negative category id starts the move.
     */
    private fun onMoveDialogResult(dialog: Dialog?, result: CategoryChooserResult) {
        if (result.type == CategoryChooserResultType.OK) {
            if (result.categoryId >= 0) {
                moveWordsToCategory(result.categoryId)
            }
        }
    }

    /**
     * A mismatched adapter is only logged; the sectionedAdapter field is used anyway. Row type 3
     * is deselected and then opened as a sub category, type 0 opens the word editor, and other
     * types are ignored.
     */
    private fun onListItemClick(
        adapterView: AdapterView<*>,
        v: View,
        position: Int,
        id: Long
    ) {
        if (adapterView.adapter !is SectionedSimpleSubCategoryWordAdapter) {
            Logger.error("SectionedSimpleSubCategoryWordAdapter: error adapter")
        }

        when (sectionedAdapter!!.getItemViewType(position)) {
            // sub category
            3 -> {
                val category = sectionedAdapter!!.getSubCategory(position)
                sectionedAdapter?.setItemSelected(position, false)
                category?.apply { openSubCategory(category.id) }

            }
            // word
            0 -> {
                val word = sectionedAdapter!!.getRecord(position)
                word?.apply {  openEditWordScreen(word.id) }

            }
        }
    }

    /**
     * Collects the ids of the selected records and sub categories and hands the move to
     * CategoryDialog in MOVE_WORDS mode, with the current category as source and the chosen
     * category as target. onMoveWordsResult refreshes the list when the dialog reports OK.
     */
    private fun moveWordsToCategory(categoryIDToMove: Int?) {

        val arg = getSelectedItems()
        val ids = ArrayList<Int>()
        val categoryIdsParameter = ArrayList<Int>()

        arg.words().forEach { ids.add(it.id) }
        arg.categories().forEach { categoryIdsParameter.add(it.id) }
        CategoryDialog(
            getDialogHost(),
            CategoryDialogMode.MOVE_WORDS
        )
            .setCategoryId(currentCategory!!.id)
            .setTargetCategoryId(categoryIDToMove)
            .setRecordIds(ids)
            .setSubCategoryIds(categoryIdsParameter)
            .setOnResultListener( { dialogResult -> onMoveWordsResult(dialogResult)})
            .show()
    }

    private fun onMoveWordsResult(dialogResult: CategoryDialogResult) {
        if (dialogResult.type == CategoryDialogResultType.OK) {
            clearSelection()
            updateSearchInput()
        }
    }

    /**
     * The selected sub categories and the current category are left out of the chooser's tree. The
     * dialog is shown only if some category remains; otherwise nothing happens.
     */
    private fun showMoveWordsDialog() {
        val arg = getSelectedItems()
        val excludeIds = ArrayList<Int>()

        arg.categories().forEach { excludeIds.add(it.id) }

        // excluding current category from category tree
        excludeIds.add(currentCategory!!.id)

        CategoryChooserDialog(
            getDialogHost(),
            CategoryChooserMode.ALL_CATEGORIES,
            localizer.getString(R.string.classic_categories_action_adapter_move_action_name)
        )
            .setExcludedIds(excludeIds)
            .setShowRoot(true)
            .run {
                if (hasCategories()) {
                    setOnResultListener({ dialog, result ->
                        onMoveDialogResult(
                            dialog,
                            result
                        )
                    })
                    show()
                }
            }

    }

    /**
     * Checks every word and sub category row through the ListView. In modal mode each check fires
     * onItemCheckedStateChanged, which updates the adapter selection, the menu and the title.
     * Header rows are skipped, since checking one would end the mode.
     */
    private fun selectAllItems() {
        Logger.error(sectionedAdapter!!.getSelectedCount().toString())
        val itemCount = wordsListView?.count!!
        for (i in 0 until itemCount) {
            val viewType = sectionedAdapter!!.getItemViewType(i)
            // only words (0) and sub categories (3) can be selected
            if (viewType == 0 || viewType == 3) wordsListView?.setItemChecked(i, true)
        }
    }

    /**
     * The ListView and the adapter keep separate selections, so both are cleared. Finishing the
     * action mode leads to onDestroyActionMode, which resets actionMode.
     */
    private fun clearSelection() {
        wordsListView!!.clearChoices()
        sectionedAdapter!!.clearSelection()
        sectionedAdapter!!.notifyDataSetChanged()
        if (actionMode != null) {
            actionMode!!.finish()
        }
    }

    /**
     * Main rebuild path. With an empty pattern every sub category and record is kept. Otherwise an
     * item is kept when StringHelper.matches accepts either of its two names. The kept items are
     * sorted, then placed into a normal section and an excluded section, and scroll positions are
     * recomputed before the list is redrawn.
     */
    private fun updateSearchInput() {
        sectionedAdapter!!.clear()
        foundWords.clear()
        foundCategories.clear()

        // The pattern is normalized for the pair's source language, while names are read from the
        // FIRST and SECOND areas without regard to reversed.
        val language = languagePair.getSourceLanguage()
        val pattern = StringHelper.normalize(searchText, language)

        if (currentCategory != null) {
            for (category in currentCategory!!.getSubCategories()) {
                if (!UiUtils.isEmpty(pattern)) {
                    val first = category.getName(LanguageArea.FIRST)
                    val second = category.getName(LanguageArea.SECOND)
                    val firstMatches = StringHelper.matches(first, pattern, language)
                    val secondMatches = StringHelper.matches(second, pattern, language)
                    if (firstMatches || secondMatches) {
                        foundCategories.add(category)
                    }
                } else {
                    foundCategories.add(category)
                }
            }

            val recordCount = currentCategory!!.getRecordCount()
            for (i in 0 until recordCount) {
                val record = currentCategory!!.getRecord(i)
                if (!UiUtils.isEmpty(pattern)) {
                    val first = record.getAreaWord(LanguageArea.FIRST).word
                    val second = record.getAreaWord(LanguageArea.SECOND).word
                    val firstMatches = StringHelper.matches(first, pattern, language)
                    val secondMatches = StringHelper.matches(second, pattern, language)
                    if (firstMatches || secondMatches) {
                        foundWords.add(record)
                    }
                } else {
                    foundWords.add(record)
                }
            }
        }

        if (searchHintView != null) {
            // The hint shows only the number of matching words; sub categories are not counted.
            searchHintView!!.text = String.format(Locale.getDefault(), "%d", foundWords.size)
        }

        val sortingType = visualizationSettings.getSortingType()
        SortingHelper.sortRecords(foundWords, sortingType, reversed)
        SortingHelper.sortCategories(foundCategories, sortingType, reversed)

        // Sections are created on every rebuild: the normal one with weight 1.0f and never
        // collapsed, the excluded one with 0.6f and the saved collapsed state.
        val normalSection = sectionedAdapter!!.addSection(
            localizer.getString(R.string.dialog_editwords_normal_words_section), 1.0f, false, true
        )
        val excludedSection = sectionedAdapter!!.addSection(
            localizer.getString(R.string.dialog_editwords_excluded_words_section),
            0.6f,
            visualizationSettings.isExcludedSectionCollapsed(),
            false
        )

        // Example: a HIDED sub category and two NORMAL words put the category in the excluded
        // section and both words in the normal one.
        for (category in foundCategories) {
            val section =
                if (category.getVisibilityState() == IBase.VisibilityState.HIDED) excludedSection else normalSection
            sectionedAdapter?.addSubCategory(section, category, reversed, false)
        }
        for (record in foundWords) {
            val section =
                if (record.state.getStatus() == RecordState.Status.EXCLUDED_FROM_LEARNING) excludedSection else normalSection
            sectionedAdapter?.addRecord(section, record, reversed, false)
        }

        findRecordPosition()
        findPreviousCategoryPosition()
        sectionedAdapter!!.notifyDataSetChanged()
    }

    /**
     * Each target is used once: the list jumps to the position, scrolls to it, and the id and
     * position are reset to -1 so later rebuilds do not scroll again.
     */
    private fun setupSelection() {
        if (selectedRecordId != -1) {
            wordsListView!!.setSelection(recordPosition)
            wordsListView!!.smoothScrollToPosition(recordPosition)
            recordPosition = -1
            selectedRecordId = -1
        }
        if (previousCategoryPosition != -1) {
            wordsListView!!.setSelection(previousCategoryPosition)
            wordsListView!!.smoothScrollToPosition(previousCategoryPosition)
            previousCategoryPosition = -1
            previousCategoryId = -1
        }
    }

    /**
     * With the resolved language available in TTS, a mixed pair enables speech in both areas.
     * Otherwise only the area whose language id equals that language is enabled. Example: for a
     * pair with French in SECOND and French resolved, only the second area is enabled. Without TTS
     * or a pair, both stay off.
     */
    private fun updateSpeakerState() {
        var firstAreaEnabled = false
        var secondAreaEnabled = false

        val tts = getTtsManager()
        val learnWords = languagePair

        if( tts != null && learnWords != null) {
            val language = resolveLearningLanguage()

            if (language != null) {
                val isSupported = tts.isLanguageAvailable(language)
                val firstArea = learnWords.getLanguage(LanguageArea.FIRST)
                val secondArea = learnWords.getLanguage(LanguageArea.SECOND)

                if (isSupported) {
                    if (learnWords.isMixed()) {
                        firstAreaEnabled = true
                        secondAreaEnabled = true
                    } else {
                        firstAreaEnabled = language.id == firstArea.id
                        secondAreaEnabled = language.id == secondArea.id
                    }
                }
            }
        }

        sectionedAdapter?.setSpeakerEnabled(firstAreaEnabled, secondAreaEnabled)
        sectionedAdapter?.notifyDataSetChanged()
    }

    /**
     * Once the engine is ready, the speech language is set and the speaker icons are refreshed for
     * the current pair.
     */
    override fun onTtsReady(manager: TtsManager, success: Boolean) {
        super.onTtsReady(manager, success)
        initSpeakerLanguage()
        updateSpeakerState()
    }

    /**
     * First fill of the screen, with pendingResult reset.
     */
    override fun onLoadContent() {
        super.onLoadContent()
        initViews(false)
    }

    /**
     * The consent offer appears only if ads are allowed by the base class and by consent, the
     * consent status is NOT_DEFINED, the region is not NOT_EEA, billing is available and the user
     * is not premium. The banner is then loaded, unless updateAdBanner already ran in this start
     * cycle.
     */
    override fun checkPurchaseAndAds() {

        val consent = mainApplication.services().consent().manager()

        val consentStatus = consent.consentStatus().value()
        val region = consent.region().value()
        val showMessage = consentStatus == ConsentStatus.NOT_DEFINED && region != ConsentRegion.NOT_EEA

        val s = mainApplication.services().billing().state()

        if (adsAllowed && consent.adsAllowed().value() && showMessage && s.isAvailable() && !s.isPremium()) {
            purchaseDialogHelper?.showConsentOffer(this) { showPurchase ->
                if (showPurchase) {
                    PurchaseDialogFragment.newInstance().show(supportFragmentManager, "PurchaseDialog")
                }
            }
        }

        if(!resumed) {
            updateAdBanner()
        }
    }

    /**
     * Names of the intent extras read in onCreate.
     */
    enum class IntentExtra {
        BASE_ID,
        RECORD_ID,
        AFTER_NOTIFICATION_PRESS_RECORD_ID,
        AFTER_CATEGORY_CREATION,
        INCOME_PLAYER_CATEGORY_ID
    }

    /**
     * A successful word edit first refreshes the list, the path and the search state. A
     * NEED_TO_BUY extra for PRO_VERSION starts a purchase; other extras can set a record to scroll
     * to or switch the category. TRYING_ADDING_WORD left unpromoted falls back to NONE.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_WORD_EDIT) {

            updateSearchInput()
            updateCategoryPath()
            updateSearchInputState()

            if (data != null) {

                if (data.hasExtra(ActivityUtils.Extra.NEED_TO_BUY.name)) {
                    val value = data.getStringExtra(ActivityUtils.Extra.NEED_TO_BUY.name)
                    if (value == ActivityUtils.Product.PRO_VERSION.name) {

                        val productId =
                            data.getStringExtra(ActivityUtils.Extra.SKU_TO_BUY.name)
                        // The default product is used when the SKU extra is missing or fromSku
                        // does not recognize it.
                        var sku: BillingProducts.ProductId
                            = BillingProducts.ProductId.PREMIUM_VERSION_2021

                        if (productId != null) {
                            BillingProducts.ProductId.fromSku(productId)?.let { sku = it }
                        }

                        ActivityUtils.startPurchase(this, sku)
                    }
                } else {
                    if (data.hasExtra(ActivityUtils.Extra.RECORD_ID.name)) {
                        selectedRecordId = data.getIntExtra(ActivityUtils.Extra.RECORD_ID.name, -1)
                        // A returned record id after an add promotes the pending state, so
                        // finishWithResult reports WORDS_ADDED.
                        if (pendingResult == PendingResult.TRYING_ADDING_WORD)
                            pendingResult = PendingResult.WORDS_ADDED
                    }
                    if (data.hasExtra(ActivityUtils.Extra.CATEGORY_ID.name)) {
                        baseId =
                            data.getIntExtra(ActivityUtils.Extra.CATEGORY_ID.name, baseId)

                        initViews()
                    }
                }
            }

            if (pendingResult == PendingResult.TRYING_ADDING_WORD)
                pendingResult = PendingResult.NONE
        }

        // For these request codes the list and the title path are rebuilt whatever the result code
        // is.
        if (arrayOf(200, 120, 140, 180).contains(requestCode)) {

            updateSearchInput()


            updateCategoryPath()
        }
    }

    /**
     * Back follows the same path as the toolbar home button.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    /** Called when the activity is first created.  */

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without extras it logs and returns early, leaving baseId at -1, with no banner created
        // and startLoading not called.
        super.onCreate(savedInstanceState)

        setContentView(R.layout.action_edit_words_of_base)

        viewModel = mainApplication
            .services()
            .viewModels()
            .categoryNavigation()

        viewModel.start()



        // set activity title
        setToolbarTitle(R.string.action_base_words_title)
        val extras = intent.extras

        baseId = -1
        selectedRecordId = -1
        afterCategoryCreation = false

        visualizationSettings = mainApplication.services().settings().visualization().category()


        // попытка открыть неизвестную базу
        if (extras == null) {
            Logger.error("Error create base edit form")
            baseId = -1

            return
        }

        // getInt gives 0 when BASE_ID is absent but other extras are present.
        baseId = extras.getInt(IntentExtra.BASE_ID.name)

        if (intent.hasExtra(IntentExtra.RECORD_ID.name)) selectedRecordId =
            extras.getInt(IntentExtra.RECORD_ID.name)
        if (intent.hasExtra(IntentExtra.AFTER_CATEGORY_CREATION.name)) afterCategoryCreation = true

        if (intent.hasExtra(IntentExtra.INCOME_PLAYER_CATEGORY_ID.name)) {
            incomePlayerCategoryId =
                intent.getIntExtra(IntentExtra.INCOME_PLAYER_CATEGORY_ID.name, -1)
        }

        if (intent.hasExtra(IntentExtra.AFTER_NOTIFICATION_PRESS_RECORD_ID.name)) {
            afterNotificationRecordId =
                extras.getInt(IntentExtra.AFTER_NOTIFICATION_PRESS_RECORD_ID.name)
        }

        val bannerAdId = adConfig.getAdUnitId(AdConfig.AdType.WORDS_LIST_BANNER)

        val consent = mainApplication.services().consent().manager()
        // onAdLoaded posts to the UI thread, and a failed load is ignored.
        bannerAd = BannerAd(
            bannerAdId,
            this,
            consent,
            object : BannerAd.Listener {

                override fun onAdLoaded() {
                    runOnUiThread { showAdIfLoaded() }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {

                }
            }
        )

        if( purchaseDialogHelper == null) {
            val consentManager = mainApplication.services().consent().manager()
            purchaseDialogHelper = ConsentOfferHelper(consentManager, mainApplication)
        }

        // startLoading runs last, after every field above is set.
        setupListeners()
        setupToolbar()
        setupViewState()
        observeFinishEvent()

        startLoading()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit_base_menu, menu)


        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Releases the subscriptions and stops the view model, which was started in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        viewModel.stop()
    }

    /**
     * Home and back share finishWithResult, so in a sub category both go up one level.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            android.R.id.home -> {
                finishWithResult()
                true
            }
            R.id.edit_base_item -> {
                showEditCategoryDialog()
                true
            }

            R.id.edit_base_speech_rate_menu_item -> {
                showSpeechRateMenu()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Resets resumed, loads the banner and fixes its visibility. It then handles at most one
     * pending launch: a notification record first, else a player category (opened only if a
     * category is loaded, but cleared in either case), else the player helper's own check.
     */
    override fun onStart() {
        super.onStart()

        title = resources.getString(R.string.action_base_words_title)


        resumed = false

        updateAdBanner()

        updateAdBannerVisibility()

        val recordId = afterNotificationRecordId
        if (recordId != null) {
            openEditWordScreen(recordId)
            afterNotificationRecordId = null
        } else {
            val categoryId = incomePlayerCategoryId
            if (categoryId != null) {
                if (currentCategory != null) {
                    ActivityHelper.openPlayer(this, categoryId)
                }
                incomePlayerCategoryId = null
            } else {
                playerActivityHelper.checkState()
            }
        }
    }

    override fun hasBackButton(): Boolean {return true }

    /**
     * Clearing resumed lets the next start cycle load the banner again.
     */
    override fun onStop() {
        super.onStop()
        resumed = false
        bannerAd?.stop()
    }

    /**
     * A word from the left area is spoken only when auto speech is on; a word from the right area
     * is always spoken.
     */
    override fun speakWord(word: IWord, isLeftArea: Boolean) {
        val tts = getTtsManager()
        if (isLeftArea) {
            if (Settings.getInstance().isAutoSpeechEnabled()) {
                tts.speak(word.word)
            }
        } else {
            tts.speak(word.word)
        }
    }

    /**
     * Waits 100 ms off the main thread, then switches baseId and rebuilds the views on
     * lifecycleScope's main dispatcher. Both coroutines are cancelled if the activity is destroyed
     * during the wait.
     */
    private fun openSubCategory(id: Int) {
        lifecycleScope.launch(Dispatchers.Default) {
            delay(100)
            lifecycleScope.launch {
                baseId = id
                initViews()
            }
        }
    }

}
