/*
 * Builds the per-category study menu for a flashcard category and starts the activity for
 * whichever mode the user picks. startPlayCategory reads the category's word counts once, fills a
 * GameModeAdapter with one row per available mode, and shows a non-modal SyladexPopupListDialog.
 * The dialog's result listener sends each row type either to a second list of game types (repeat,
 * check, simple flashcards) or straight to a run* launcher. Each launcher except runPlayer writes
 * the category, and usually the game type, into the GameModel held by the application's general
 * provider, then starts its activity for result with an Intent that carries no extras, so the
 * choice travels only through that model.
 */
package com.syladex.fc.helpers

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.util.Pair
import android.view.View
import androidx.activity.ComponentActivity
import androidx.annotation.ColorInt
import androidx.core.app.ActivityCompat
import com.google.common.collect.ImmutableMap
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.billing.BillingService
import com.syladex.fc.dialogs.SyladexCustomLayoutDialog
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.SyladexPopupListDialog
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.editing_dialog.models.GameModel
import com.syladex.fc.game.auto_play.AutoPlayActivity
import com.syladex.fc.game.check.CheckActivity
import com.syladex.fc.game.learn.GameActivity
import com.syladex.fc.game.player.activityhelper.PlayerActivityHelper
import com.syladex.fc.game.repeat.RepeatActivity
import com.syladex.fc.game.simple_mode.SimpleModeActivity
import com.syladex.fc.main.AbstractThemeActivityAppCompat
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.viewadapter.GameModeAdapter
import com.syladex.fc.presentation.viewadapter.strings.StringAdapterWithSummary
import com.syladex.fc.presentation.wrappers.BoxActionEnumWrapper
import com.syladex.fc.presentation.wrappers.BoxActionResources
import com.syladex.fc.presentation.wrappers.SimpleGameWordSelectionStringProvider
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.settings.SpacedRepetitionSettings
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IBox
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.statistic.sqlite.impl.RepeatInfo
import app.util2.Logger as ErrorLogger
import U2.ResourceHelper
import U2.Utils

/**
 * Has no instance state; all behaviour lives in the companion object and is called statically.
 */
class ActivityGameHelper {

    /**
     * Callbacks the caller supplies for the category-management entries in the menu's inserted
     * footer layout; startPlayCategory calls one of them when its footer view is clicked, then
     * closes the menu.
     */
    interface IAction {
        fun resetStatistic()
        fun deleteCategory()
        fun exportCategory()
    }

    /**
     * Tag stored with each row of the main menu; the result listener switches on it to decide what
     * a press does. Which rows appear depends on the category's counts, the word selection mode
     * and the premium flag, so not every value is present in every menu.
     */
    enum class ListItemType {
        GAME,
        REPEAT,
        CHECKED_LEARNED,
        SIMPLE_FLASHCARDS,
        AUTO_PLAY,
        PLAYER,
        REVIEW_WORDS,
    }

    companion object {
        /**
         * Maps each game type offered in the simple-flashcards sub-list to a pair of (drawable id,
         * title string id). Guava's ImmutableMap keeps insertion order, so the list shows the
         * entries in the order they are put here.
         */
        val simpleFlashcardsGamesMap: ImmutableMap<GameType, Pair<Int, Int>> = ImmutableMap
            .builder<GameType, Pair<Int, Int>>()
            .put(GameType.PAIR_IT, Pair.create(R.drawable.ic_image_find_pair, R.string.game_pairit_title))
            .put(GameType.SELECT_IT, Pair.create(R.drawable.ic_image_select_translation, R.string.game_guessit_title))
            .put(GameType.CHECK_IT, Pair.create(R.drawable.ic_image_recall, R.string.game_recallit_title))
            .put(GameType.TYPE_IT, Pair.create(R.drawable.ic_image_type, R.string.game_typeit_title))
            .build()

        /**
         * Same four entries as simpleFlashcardsGamesMap; both showRepeatPopupList and
         * showCheckPopupList iterate this map, so a change here alters both lists.
         */
        val repeatModeGamesMap: ImmutableMap<GameType, Pair<Int, Int>> = ImmutableMap
            .builder<GameType, Pair<Int, Int>>()
            .put(GameType.PAIR_IT, Pair.create(R.drawable.ic_image_find_pair, R.string.game_pairit_title))
            .put(GameType.SELECT_IT, Pair.create(R.drawable.ic_image_select_translation, R.string.game_guessit_title))
            .put(GameType.CHECK_IT, Pair.create(R.drawable.ic_image_recall, R.string.game_recallit_title))
            .put(GameType.TYPE_IT, Pair.create(R.drawable.ic_image_type, R.string.game_typeit_title))
            .build()

        /**
         * Turns the time until the next repetition into one plural string in the largest non-zero
         * unit, or null when repeatInfo is not in the future or less than a minute remains.
         * Example: 1 day 5 hours becomes 29 hours; 0 days 1 hour 20 minutes becomes 80 minutes; 2
         * days 23 hours shows only "2 days", since lower units are dropped once a larger one is
         * non-zero.
         */
        private fun buildTextTimesLeftBeforeNextRepeat(repeatInfo: RepeatInfo): CharSequence? {
            val resHelper = ResourceHelper.getInstance()
            if (repeatInfo.isFuture) {
                val futureInfo = repeatInfo.futureInfo
                val diffInMillis = futureInfo.diffInMillis
                var days: Int
                var hours: Int
                var minutes: Int
                val diff = Utils.splitDuration(diffInMillis)

                days = diff.days.toInt()
                hours = diff.hours.toInt()
                minutes = diff.minutes.toInt()
                // A single day is shown as hours and a single hour as minutes
                if (days == 1) {
                    hours += days * 24
                    days = 0
                }
                // When a day was folded in above, hours is at least 24 here, so this fold only
                // runs when the original hour part was exactly 1 and the day part was not 1.
                if (hours == 1) {
                    minutes += hours * 60
                    hours = 0
                }
                if (days > 0) {
                    return resHelper.getQuantityString(R.plurals.main_popupmenu_gamemode_repeat_next_repeat_days, days, days)
                } else if (hours > 0) {
                    return resHelper.getQuantityString(R.plurals.main_popupmenu_gamemode_repeat_next_repeat_hours, hours, hours)
                } else if (minutes > 0) {
                    return resHelper.getQuantityString(R.plurals.main_popupmenu_gamemode_repeat_next_repeat_minutes, minutes, minutes)
                }
            }
            // Callers treat null as "no time to show" and fall back to their own subtitle text.
            return null
        }

        /**
         * Shows every SimpleGameWordSelectionMode except NONE as a name-plus-description row,
         * preselects the mode currently stored in spacedRepetitionSettings, and stores the picked
         * mode on OK. It is opened from the header of the simple-flashcards sub-list.
         */
        private fun changeSimpleModeWordSelection(activity: Activity, spacedRepetitionSettings: SpacedRepetitionSettings) {
            val resHelper : ResourceHelper = ResourceHelper.getInstance()
            val simpleGameWordSelectionStringProvider = SimpleGameWordSelectionStringProvider(resHelper)

            val adapter = StringAdapterWithSummary<SimpleGameWordSelectionMode>(
                activity, R.layout.item_popup_string_with_summary,
                ArrayList<StringAdapterWithSummary.TElement<SimpleGameWordSelectionMode>>()
            )
            // Stays -1 when the stored mode is NONE, since NONE gets no row; then nothing is
            // preselected.
            var index = -1
            val widthCoeff = Utils.resolveDimen(activity, R.dimen.popupGameModeDialogSize).float
            val selectedValue: SimpleGameWordSelectionMode = spacedRepetitionSettings.wordSelectionMode
            for (element in SimpleGameWordSelectionMode.entries) {
                if (element != SimpleGameWordSelectionMode.NONE) {
                    if (element == selectedValue) {
                        // adapter.count read before the add is the position the new row will take;
                        // because NONE is skipped, row positions need not match enum ordinals.
                        index = adapter.count
                    }
                    adapter.add(
                        StringAdapterWithSummary.TElement(
                            simpleGameWordSelectionStringProvider.getName(element),
                            simpleGameWordSelectionStringProvider.getDescription(element),
                            element
                        )
                    )
                }
            }

            if (index > -1) {
                adapter.setSelectedItemId(index)
            }

            // Non-modal list without a cancel button; the listener below only acts on an OK
            // result.
            SyladexPopupListDialog.Builder(activity, adapter)
                .setModal(false)
                .setWidthRestrictionCoeff(widthCoeff)
                .showCancelButton(false)
                .setResultListener {
                    if (it.type == DialogResultType.OK) {
                        // itemId is used as the row position in the adapter; a row with no tag is
                        // ignored and the stored mode stays unchanged.
                        val element = adapter.getItem(it.itemId)
                        val mode = element?.tag
                        if (mode !== null) {
                            spacedRepetitionSettings.setWordSelectionMode(mode)
                        }
                    }
                }
                .show()
        }

        /**
         * Always starts auto play with LEARN_IT as the game type, whatever mode the menu was in,
         * using request code 180. The application cast throws if the application is not a
         * MainApplication, as in each launcher here.
         */
        private fun runAutoPlay(activity: Activity, currentCategory: IBase) {
            val intent = Intent(activity, AutoPlayActivity::class.java)

            val generalProvider = (activity.application as MainApplication).generalProvider
            val gameModel: GameModel = generalProvider.getModelsProvider().gameModel
            gameModel.currentCategory = currentCategory
            gameModel.currentGameType = GameType.LEARN_IT

            ActivityCompat.startActivityForResult(
                activity,
                intent,
                MIN_REQUEST_CODE_TO_AUTO_PLAY,
                null)
        }

        /**
         * Stores the category and the game type chosen in the check sub-list, then starts
         * CheckActivity with request code 220.
         */
        private fun runCheck(activity: Activity, currentCategory: IBase, gameType: GameType) {
            val intent = Intent(activity, CheckActivity::class.java)

            val generalProvider = (activity.application as MainApplication).generalProvider
            val gameModel: GameModel = generalProvider.getModelsProvider().gameModel
            gameModel.currentCategory = currentCategory
            gameModel.currentGameType = gameType

            ActivityCompat.startActivityForResult(
                activity,
                intent,
                MIN_REQUEST_CODE_TO_CHECK,
                null)
        }

        /**
         * Looks the category up again by id in the whole database rather than using the IBase the
         * menu holds, resets its current word window, and scans that window. If any record already
         * has a game type at or above PAIR_IT, the user is asked whether to continue or learn
         * again before GameActivity starts; otherwise it starts at once.
         */
        private fun runGame(activity: AbstractThemeActivityAppCompat, id: Int) {
            val resHelper = ResourceHelper.getInstance()
            // The !! throws when the database list has no entire database; startPlayCategory's
            // catch does not cover this, because runGame runs later from the menu's listener.
            val entireDataBase = activity.mainApplication
                .generalProvider.getDataProviders().sources.getDataBaseList().entireDataBase!!
            val category = entireDataBase.getBaseById(id)
            category.resetCurrentWindow()
            val currentWordWindow = category.currentWordWindow
            if (currentWordWindow !== null && currentWordWindow.wordSize > 0) {
                val maxCount = currentWordWindow.wordSize
                for (i in 0 until maxCount) {
                    val item = currentWordWindow.getRecord(i)
                    val state = item.state
                    val game = state.game
                    val gameType = game.type
                    // One record at or above PAIR_IT's id is enough to prompt; the return below
                    // ends the scan and skips the direct launch.
                    if (gameType.id >= GameType.PAIR_IT.id) {
                        val message = resHelper.getString(R.string.dialog_message_resetcurrentwindow)
                        val dialog: SyladexCustomLayoutDialog = SyladexCustomLayoutDialog.Builder(activity)
                            .restrictWidth(Utils.resolveDimen(activity, R.dimen.popupInfoDialogSize).float)
                            .layout(R.layout.dialog_next_round)
                            .setResultListener(object : SyladexCustomLayoutDialog.OnDialogClickListener {
                                override fun onClick(dialog: Dialog, resultCode: Int) {
                                    // Positive keeps the current progress. Negative resets only
                                    // the progress of every record in the window and saves each
                                    // one before launching. Any other result code does nothing,
                                    // and the game is not started.
                                    if (resultCode == R.id.btPositive) {
                                        runGameActivity(activity, category)
                                    } else if (resultCode == R.id.btNegative) {
                                        // wordSize is read again at click time and the resets are
                                        // saved before runGameActivity, so the stored progress is
                                        // already cleared when the game activity is started.
                                        val maxCount = currentWordWindow.wordSize
                                        for (i in 0 until maxCount) {
                                            currentWordWindow.getRecord(i).state.resetOnlyProgress()
                                            currentWordWindow.getRecord(i).state.save()
                                        }
                                        runGameActivity(activity, category)
                                    }
                                }

                            })
                            .addClickableView(R.id.btPositive)
                            .addClickableView(R.id.btNegative)
                            .setImageResourceForView(R.id.imageview_picture, R.drawable.continue_words_learning)
                            .setTextForView(R.id.btPositive, resHelper.getString(R.string.dialog_button_continue))
                            .setTextForView(R.id.btNegative, resHelper.getString(R.string.dialog_button_learnagain))
                            .setTextForView(R.id.textview_message, message)
                            .build()

                        dialog.show()
                        // Without this return the loop would continue and runGameActivity below
                        // would start the game behind the dialog.
                        return
                    }
                }
            }
            runGameActivity(activity, category)
        }

        /**
         * Public entry used both by runGame and from the dialog above. It sets only
         * currentCategory, so currentGameType keeps whatever value an earlier launch left in the
         * shared GameModel. Request code is 120.
         */
        fun runGameActivity(activity: Activity, category: IBase) {
            val intent = Intent(activity, GameActivity::class.java)

            val generalProvider = (activity.application as MainApplication).generalProvider
            val gameModel: GameModel = generalProvider.getModelsProvider().gameModel
            gameModel.currentCategory = category

            ActivityCompat.startActivityForResult(
                activity,
                intent,
                MIN_REQUEST_CODE_TO_GAME,
                null)
        }

        /**
         * Passes only the category id to PlayerActivityHelper; unlike the other launchers it does
         * not touch GameModel here.
         */
        private fun runPlayer(activity: ComponentActivity, categoryId: Int) {
            PlayerActivityHelper.runPlayerActivity(activity, categoryId)
        }

        /**
         * Like runCheck but also records whether this is an early, in-box repetition in
         * GameModel.intermediateRepetition, and uses request code 140.
         */
        private fun runRepeat(
            activity: Activity,
            currentCategory: IBase,
            gameType: GameType,
            inBoxRepetition: Boolean
        ) {
            val intent = Intent(activity, RepeatActivity::class.java)

            val generalProvider = (activity.application as MainApplication).generalProvider
            val gameModel: GameModel = generalProvider.getModelsProvider().gameModel
            gameModel.currentCategory = currentCategory
            gameModel.currentGameType = gameType
            gameModel.intermediateRepetition = inBoxRepetition

            ActivityCompat.startActivityForResult(
                activity,
                intent,
                MIN_REQUEST_CODE_TO_REPEAT,
                null)
        }

        /**
         * Used both for the simple-flashcards sub-list and for the REVIEW_WORDS row, which passes
         * LEARN_IT. Request code is 200.
         */
        private fun runSimpleFlashcards(activity: Activity, currentCategory: IBase, gameType: GameType) {
            val generalProvider = (activity.application as MainApplication).generalProvider
            val gameModel: GameModel = generalProvider.getModelsProvider().gameModel
            gameModel.currentCategory = currentCategory
            gameModel.currentGameType = gameType
            val intent = Intent(activity, SimpleModeActivity::class.java)
            ActivityCompat.startActivityForResult(
                activity,
                intent,
                MIN_REQUEST_CODE_TO_SIMPLE_FLASHCARDS,
                null)
        }

        /**
         * Lists the four game types from repeatModeGamesMap, all enabled and tinted with the
         * disabled-text colour, and starts a check for the one picked. Only game type ids strictly
         * between 0 and 100 launch; others are ignored.
         */
        private fun  showCheckPopupList(activity: Activity, category: IBase) {
            val widthCoeff = Utils.resolveDimen(activity, R.dimen.popupDialogMenuSize).float
            val adapter = GameModeAdapter<GameType>(activity)

            val resHelper = ResourceHelper.getInstance()
            for (key in repeatModeGamesMap.keys) {
                val pair = repeatModeGamesMap[key]!!
                adapter.addItem(pair.first, Utils.resolveColor(activity, R.attr.colorDisabledText), key, resHelper.getString(pair.second), null, true)
            }

            SyladexPopupListDialog.Builder(activity, adapter)
                .setWidthRestrictionCoeff(widthCoeff)
                .setModal(false)
                .showCancelButton(false)
                .setResultListener {
                    if (it.type == DialogResultType.OK) {
                        // The !! relies on every row carrying a type, which holds because each row
                        // above is added with a map key.
                        val gameType = adapter.getItemType(it.itemId)!!
                        if (gameType.id > 0 && gameType.id < 100) {
                            runCheck(activity, category, gameType)
                        }
                    }
                }
                .show()
        }

        /**
         * Same list as showCheckPopupList, but each row gets the repeat subtitle unless
         * inBoxRepetition is true, and the picked type is started through runRepeat with that flag
         * passed on.
         */
        private fun  showRepeatPopupList(activity: Activity, category: IBase, inBoxRepetition: Boolean = false) {
            val widthCoeff = Utils.resolveDimen(activity, R.dimen.popupDialogMenuSize).float
            val adapter = GameModeAdapter<GameType>(activity)

            val resHelper = ResourceHelper.getInstance()
            for (key in repeatModeGamesMap.keys) {
                val pair = repeatModeGamesMap[key]
                if (inBoxRepetition) {
                    adapter.addItem(pair!!.first, Utils.resolveColor(activity, R.attr.colorDisabledText), key, resHelper.getString(pair.second), null, true)
                } else {
                    adapter.addItem(pair!!.first, Utils.resolveColor(activity, R.attr.colorDisabledText), key, resHelper.getString(pair.second), resHelper.getString(R.string.main_popupmenu_gamemode_control_repeat_subname), true)
                }
            }

            SyladexPopupListDialog.Builder(activity, adapter)
                .setWidthRestrictionCoeff(widthCoeff)
                .setModal(false)
                .showCancelButton(false)
                .setResultListener {
                    if (it.type == DialogResultType.OK) {
                        val gameType = adapter.getItemType(it.itemId)!!
                        if (gameType.id > 0 && gameType.id < 100) {
                            runRepeat(activity, category, gameType, inBoxRepetition)
                        }
                    }
                }
                .show()
        }

        /**
         * Lists the simple-flashcards game types with a header layout that shows the name of the
         * current word selection mode. A row press starts that game type; a click on the header
         * opens changeSimpleModeWordSelection instead.
         */
        private fun showSimpleGamePopupList(activity: Activity, category: IBase, gameSettings: GameSettings, spacedRepetitionSettings: SpacedRepetitionSettings) {
            val widthCoeff = Utils.resolveDimen(activity, R.dimen.popupDialogMenuSize).float
            val adapter = GameModeAdapter<GameType>(activity)

            val resourceHelper = ResourceHelper.getInstance()

            // The header text is taken once, when the list is built.
            val simpleFlashcardsName = SimpleGameWordSelectionStringProvider(resourceHelper).getName(spacedRepetitionSettings.wordSelectionMode)

            for (key in simpleFlashcardsGamesMap.keys) {
                val pair = simpleFlashcardsGamesMap[key]!!
                adapter.addItem(pair.first, Utils.resolveColor(activity, R.attr.colorIcon), key, resourceHelper.getString(pair.second), null, true)
            }

            SyladexPopupListDialog.Builder(activity, adapter)
                .setWidthRestrictionCoeff(widthCoeff)
                .setModal(false)
                .showCancelButton(false)
                .setInsertedElement(R.layout.insert_layout_simple_game_mode_menu)
                .addClickableElement(R.id.constraintlayout_main)
                .setTextName(R.id.textview_list, simpleFlashcardsName)
                .setResultListener {
                    if (it.type == DialogResultType.OK) {
                        // A negative itemId means no list row was pressed; clickableViewId then
                        // names the clicked view inside the inserted header layout.
                        if (it.itemId >= 0) {
                            val gameType = adapter.getItemType(it.itemId)!!
                            if (gameType.id > 0 && gameType.id < 100) {
                                runSimpleFlashcards(activity, category, gameType)
                            }
                        } else {
                            if (it.clickableViewId == R.id.constraintlayout_main ||
                                it.clickableViewId == R.id.textview_list) {
                                changeSimpleModeWordSelection(activity, spacedRepetitionSettings)
                            }
                        }
                    }
                }
                .show()
        }

        /**
         * Entry point for the category menu. It reads every count and setting once, builds the
         * rows from them, and shows the menu; the result listener later acts on those captured
         * values, not on recomputed ones. Any exception while building or showing the menu is
         * logged and no menu appears.
         */
        fun startPlayCategory(
            activity: AbstractThemeActivityAppCompat,
            billingService: BillingService,
            category: IBase,
            action: IAction,
            gameSettings: GameSettings,
            spacedRepetitionSettings: SpacedRepetitionSettings,
            supportExport: Boolean = true
        ) {
            val resHelper = ResourceHelper.getInstance()
            val entireDataBase = activity.mainApplication
                .generalProvider.getDataProviders().sources.getDataBaseList().entireDataBase!!
            // Read up front because both the check path and the early-repeat path use its
            // boxAction for hint text; a missing learned box throws here and the catch below
            // suppresses the whole menu.
            val learnedBox: IBox = entireDataBase.boxes.learnedBox!!
            val categoryId = category.id
            val numberOfWords = category.totalWordsNumber
            // Both lists use the current date; their sizes drive the GAME, REPEAT and LEITNER rows
            // below.
            val repeatableWords =
                category.shouldRepeat(Utils.currentDate())
            val learnableWords =
                category.shouldLearn(Utils.currentDate())
            val repeatable = repeatableWords.size > 0
            var notAllWordsAreLearned = false
            var repeatTimeText: CharSequence? = Utils.emptyText()
            // True unless every word counts as learnable now. Example: 10 words, 10 learnable,
            // none repeatable gives false, and then no REPEAT row is added at all.
            notAllWordsAreLearned =
                category.shouldLearn(Utils.currentDate()).size != category.totalWordsNumber
            val learnable = learnableWords.size > 0
            val allWordsLearned = category.notLearnedWords.isEmpty()
            // Words that may be repeated early, inside their box; when nothing is due this decides
            // whether the REPEAT row is enabled.
            val inBoxRepeatableWords = category.repeatableWords
            val hasInBoxRepeatable = inBoxRepeatableWords.size > 0
            val checkLearnedWords = category.learnedWords
            val checkable = checkLearnedWords.size > 0
            var inBoxRepetition = false

            // Without export support the sub-category footer layout is used; the listener still
            // registers all three footer ids, and any id that layout lacks is never reported.
            val CATEGORY_OPERATION_MENU_LAYOUT_RESOURCE: Int =
                if (supportExport) R.layout.insert_layout_category_operation_menu else R.layout.insert_layout_sub_category_operation_menu

            try {
                val adapter = GameModeAdapter<ListItemType>(activity)

                // Holds the menu dialog so it can be dismissed when another dialog replaces it
                val dialogs = ArrayList<Dialog>()

                val widthCoeff = Utils.resolveDimen(activity, R.dimen.popupDialogMenuSize).float

                //GAME
                @ColorInt val colorGame: Int = Utils.resolveColor(activity, if (learnable) R.attr.colorProgressBar else R.attr.colorDisabledIcon)
                // The GAME row is always present; with nothing to learn it is disabled and shows
                // the "no words" subtitle, and the listener checks learnable again.
                if (learnable) {
                    adapter.addItem(
                        R.drawable.ic_game_mode,
                        colorGame,
                        ListItemType.GAME,
                        resHelper.getString(R.string.dialog_game_mode_learn),
                        resHelper.getQuantityString(
                            R.plurals.main_popupmenu_gamemode_simple_leitner_new_words_subname,
                            learnableWords.size,
                            learnableWords.size
                        ),
                        true
                    )
                } else {
                    adapter.addItem(
                        R.drawable.ic_game_mode,
                        colorGame,
                        ListItemType.GAME,
                        resHelper.getString(R.string.dialog_game_mode_learn),
                        resHelper.getString(R.string.main_popupmenu_gamemode_play_no_words_subname),
                        false
                    )
                }

                //REPEAT
                @ColorInt val colorRepeat: Int = Utils.resolveColor(activity, if (repeatable) R.attr.colorRepeatGameIcon else R.attr.colorDisabledIcon)
                // Three cases: words due gives an enabled row with their count; nothing due but
                // notAllWordsAreLearned gives a row with the time until the next repeat, enabled
                // only if in-box repeatable words exist; otherwise there is no REPEAT row.
                if (repeatable) {
                    adapter.addItem(
                        R.drawable.ic_repeat_mode,
                        colorRepeat,
                        ListItemType.REPEAT,
                        resHelper.getString(R.string.dialog_game_mode_repeat),
                        resHelper.getQuantityString(
                            R.plurals.main_popupmenu_gamemode_repeat_subname,
                            repeatableWords.size,
                            repeatableWords.size
                        ),
                        true
                    )
                } else if (notAllWordsAreLearned) {
                    val repeatInfo = RepeatInfo()
                    category.getDiffInMillisForRepeating(Utils.currentDate(), repeatInfo)
                    // Kept in the outer variable because the early-repeat dialog in the listener
                    // inserts this same text; it stays empty text when this branch does not run.
                    repeatTimeText = buildTextTimesLeftBeforeNextRepeat(repeatInfo)
                    val noRepeatText =
                            if (allWordsLearned)
                                resHelper.getString(R.string.main_popupmenu_gamemode_repeat_all_words_learned_subname)
                            else
                                resHelper.getString(R.string.main_popupmenu_gamemode_repeat_no_words_subname)

                    adapter.addItem(
                        R.drawable.ic_repeat_mode,
                        colorRepeat,
                        ListItemType.REPEAT,
                        resHelper.getString(R.string.dialog_game_mode_repeat),
                        repeatTimeText?.toString() ?: noRepeatText,
                        hasInBoxRepeatable
                    )
                }

                //CHECK
                @ColorInt val colorCheck: Int = Utils.resolveColor(activity,R.attr.colorCheckGameIcon)
                // Shown only when the category has learned words.
                if (checkable) {
                    adapter.addItem(
                        R.drawable.ic_check_mode,
                        colorCheck,
                        ListItemType.CHECKED_LEARNED,
                        resHelper.getString(R.string.dialog_game_mode_check_already_learned_words),
                        resHelper.getQuantityString(
                            R.plurals.main_popupmenu_gamemode_check_already_learned_words_subname,
                            checkLearnedWords.size,
                            checkLearnedWords.size
                        ),
                        true
                    )
                }

                //REVIEW WORDS
                @ColorInt val colorDefault: Int = Utils.resolveColor(activity,R.attr.colorIcon)
                // Shown only when the category has at least one word.
                if (numberOfWords > 0) {
                    adapter.addItem(
                        R.drawable.ic_review_words_mode,
                        colorDefault,
                        ListItemType.REVIEW_WORDS,
                        resHelper.getString(R.string.main_popupmenu_gamemode_review_words),
                        null,
                        true
                    )
                }

                // Becomes false only in LEITNER mode with nothing due and nothing to learn; every
                // other mode leaves it true.
                var simpleFlashcardsAvailable: Boolean = true
                when (spacedRepetitionSettings.wordSelectionMode) {
                    SimpleGameWordSelectionMode.SIMPLE -> {
                        // Words with NORMAL extra status minus those checked by one game mode.
                        // Example: 30 normal and 12 checked gives 18. In SIMPLE mode the row is
                        // added even when the count is 0.
                        val possibleNumber =
                            category.getAllNumberOf(IState.ExtraStatus.NORMAL) - category.getAllNumberOfCheckedByWords(
                                IState.CheckedBy.BY_ONE_GAME_MODE
                            )
                        adapter.addItem(
                            R.drawable.ic_simple_game_mode,
                            colorDefault,
                            ListItemType.SIMPLE_FLASHCARDS,
                            resHelper.getString(R.string.dialog_game_mode_simple_flashcards),
                            resHelper.getQuantityString(
                                R.plurals.main_popupmenu_gamemode_simple_subname,
                                possibleNumber,
                                possibleNumber
                            ),
                            true
                        )
                    }
                    // In BLITZ mode the row counts not-learned words and is left out when there
                    // are none.
                    SimpleGameWordSelectionMode.BLITZ -> {
                        //SIMPLE GAME
                        val possibleNumberSimpleGame: Int = category.notLearnedWords.size
                        if (possibleNumberSimpleGame > 0) {
                            adapter.addItem(
                                R.drawable.ic_simple_game_mode,
                                colorDefault,
                                ListItemType.SIMPLE_FLASHCARDS,
                                resHelper.getString(R.string.dialog_game_mode_simple_flashcards),
                                resHelper.getQuantityString(
                                    R.plurals.main_popupmenu_gamemode_simple_subname,
                                    possibleNumberSimpleGame,
                                    possibleNumberSimpleGame
                                ),
                                true
                            )
                        }
                    }
                    // Builds a subtitle of up to two lines: the due-word count, or else the time
                    // until the next repeat; then the new-word count. Example: 0 due, 5 learnable
                    // and a next repeat in 3 hours gives the 3-hours text, a line separator, then
                    // the new-words plural for 5.
                    SimpleGameWordSelectionMode.LEITNER ->  {
                        val total = repeatableWords.size + learnableWords.size
                        simpleFlashcardsAvailable = (total > 0)

                        var text = Utils.emptyText()
                        if (repeatableWords.size > 0) {
                            text += resHelper.getQuantityString(
                                R.plurals.main_popupmenu_gamemode_repeat_subname,
                                repeatableWords.size,
                                repeatableWords.size
                            )
                        } else {
                            val repeatInfo = RepeatInfo()
                            category.getDiffInMillisForRepeating(Utils.currentDate(), repeatInfo)
                            // Falls back to the "no words" text only when nothing is learnable;
                            // otherwise it falls back to empty text, so only the new-words line
                            // shows.
                            val repeatTimeText = buildTextTimesLeftBeforeNextRepeat(repeatInfo)?.toString() ?:
                            if (learnableWords.isEmpty())
                                 resHelper.getString(R.string.main_popupmenu_gamemode_repeat_no_words_subname)
                            else Utils.emptyText()

                            text += repeatTimeText
                        }

                        if (learnableWords.size > 0) {
                            // The separator is added only when a first line exists, so the
                            // subtitle never starts with an empty line.
                            if (text.isNotEmpty()) {
                                text += System.getProperty("line.separator")
                            }

                            text += resHelper.getQuantityString(
                                R.plurals.main_popupmenu_gamemode_simple_leitner_new_words_subname,
                                learnableWords.size,
                                learnableWords.size
                            )
                        }

                        // Added enabled even when total is 0; the listener decides what a press
                        // does.
                        adapter.addItem(
                            R.drawable.ic_simple_game_mode,
                            colorDefault,
                            ListItemType.SIMPLE_FLASHCARDS,
                            resHelper.getString(R.string.dialog_game_mode_simple_flashcards),
                            text,
                            true
                        )
                    }
                    else -> {

                    }
                }

                // Progress is the whole percentage of NORMAL-status words checked by auto play.
                // Example: 15 of 40 gives 37.5, truncated to 37. It is 0 when there are no NORMAL
                // words, which also avoids dividing by zero.
                if (numberOfWords > 0) {
                    val checkedByAutoPlay =
                        category.getAllNumberOfCheckedByWords(IState.CheckedBy.BY_AUTO_PLAY)
                    val possibleNumberCheckOnly =
                        category.getAllNumberOf(IState.ExtraStatus.NORMAL)
                    val progress =
                        if (possibleNumberCheckOnly > 0) (checkedByAutoPlay.toFloat() / possibleNumberCheckOnly * 100).toInt() else 0
                    // Exactly one of PLAYER or AUTO_PLAY is added, chosen by the premium flag.
                    if (billingService.isPremium) {
                        adapter.addItem(
                            R.drawable.ic_player_mode,
                            colorDefault,
                            ListItemType.PLAYER,
                            resHelper.getString(R.string.dialog_game_mode_player),
                            null, true, progress
                        )
                    } else {
                        adapter.addItem(
                            R.drawable.ic_auto_play_mode,
                            colorDefault,
                            ListItemType.AUTO_PLAY,
                            resHelper.getString(R.string.dialog_game_mode_auto_play),
                            null, true, progress
                        )
                    }
                }

                // setOnDismissDialogOnItemPress(false) keeps the menu open after a press, so each
                // branch below closes it itself through dismissFirstDialog; a press that leaves it
                // open makes the pressed row's subtitle highlight instead.
                dialogs.add(SyladexPopupListDialog.Builder(activity, adapter)
                    .setWidthRestrictionCoeff(widthCoeff)
                    .setInsertedElement(CATEGORY_OPERATION_MENU_LAYOUT_RESOURCE)
                    .addClickableElement(R.id.linearlayout_reset_statistic)
                    .addClickableElement(R.id.linearlayout_export_category)
                    .addClickableElement(R.id.linearlayout_delete_category)
                    .setModal(false)
                    .showCancelButton(false)
                    .setPadding(Utils.dpToPx(6), Utils.dpToPx(6))
                    .setOnDismissDialogOnItemPress(false)
                    .setResultListener {
                        // Reset on every click; it tells the code at the end of the listener
                        // whether this click closed the menu.
                        var isFirstDialogDismissed = false
                        val listItem: View? = it.listItem
                        val listItemId = it.itemId

                        // The size check makes a second call a no-op, and removing the entry keeps
                        // a later click from dismissing the same dialog again.
                        val dismissFirstDialog = {
                            if (dialogs.size > 0) {
                                isFirstDialogDismissed = true
                                dialogs[0].dismiss()
                                dialogs.removeAt(0)
                            }
                        }
                        val showSimpleFlashcardsList = {
                            showSimpleGamePopupList(activity, category, gameSettings, spacedRepetitionSettings)
                        }

                        if (it.type == DialogResultType.OK) {
                            if (it.itemId >= 0) {
                                // Cast because the adapter's tag type is generic; a row with no
                                // tag reaches the else branch.
                                when (adapter.getItemType(it.itemId) as ListItemType?) {
                                    ListItemType.GAME -> {
                                        // Pressing the disabled GAME row does nothing, so the menu
                                        // stays open and its subtitle is highlighted.
                                        if (learnable) {
                                            dismissFirstDialog()
                                            runGame(activity, categoryId)
                                        }
                                    }
                                    // Closes the menu first. The first time, until the user ticks
                                    // never-show, an explanatory dialog with the learned box's
                                    // action text is shown, and the check list opens only on its
                                    // OK result; after that the check list opens directly.
                                    ListItemType.CHECKED_LEARNED -> {
                                        dismissFirstDialog()
                                        if (checkable) {
                                            val boxAction = learnedBox.boxAction
                                            val resources: BoxActionResources =
                                                BoxActionEnumWrapper.getResources(boxAction)!!
                                            val boxActionInformation: String =
                                                resHelper.getString(resources.resId)
                                            if (!HintManager.getInstance()
                                                    .isDisplayed(HintManager.Types.LEARNED_WORDS_CHECK_NEW_HINT)
                                            ) {
                                                val dialog =
                                                    SyladexPopupDialog.Builder(activity)
                                                        .content(
                                                            resHelper.getStringFromHtml(
                                                                R.string.dialog_ask_for_learned_words_checking_text, boxActionInformation
                                                            )
                                                        )
                                                        .restrictWidth(
                                                            Utils.resolveDimen(
                                                                activity,
                                                                R.dimen.popupInfoDialogSize
                                                            ).float
                                                        )
                                                        .neverShowCheckBox(true)
                                                        .negativeButtonText(resHelper.getString(R.string.dialog_button_later))
                                                        .positiveButtonText(resHelper.getString(R.string.dialog_button_repeat))
                                                        .supportAutoLink(true)
                                                        .onPositive { resObject: SyladexPopupDialog.DialogResult ->
                                                            if (resObject.result == SyladexPopupDialog.DialogClickResultEnum.OK) {
                                                                showCheckPopupList(activity, category)
                                                            }
                                                            // The never-show choice is stored whenever the
                                                            // callback gets it, separately from whether OK was
                                                            // chosen.
                                                            if (resObject.notShowThisMessage) {
                                                                HintManager.getInstance()
                                                                    .setDisplayed(HintManager.Types.LEARNED_WORDS_CHECK_NEW_HINT, true)
                                                            }
                                                        }
                                                        .build()
                                                dialog.show()
                                            } else {
                                                showCheckPopupList(activity, category)
                                            }
                                        }
                                    }
                                    // Words due open the normal repeat list; otherwise in-box
                                    // repeatable words open the early-repeat path; with neither,
                                    // the press does nothing and the menu stays open.
                                    ListItemType.REPEAT -> {
                                        if (repeatable) {
                                            dismissFirstDialog()
                                            showRepeatPopupList(activity, category)
                                        } else if (hasInBoxRepeatable) {
                                            dismissFirstDialog()
                                            // Set before the dialog is built because the callback
                                            // and showRepeatPopupList read this captured variable;
                                            // it marks the repetition as early in GameModel.
                                            inBoxRepetition = true
                                            val boxAction = learnedBox.boxAction
                                            val resources: BoxActionResources =
                                                BoxActionEnumWrapper.getResources(boxAction)!!
                                            val boxActionInformation: String =
                                                resHelper.getString(resources.resId)
                                            if (!HintManager.getInstance()
                                                    .isDisplayed(HintManager.Types.INTERMEDIATE_REPETITION_UPDATED_HINT)
                                            ) {
                                                val dialog =
                                                    SyladexPopupDialog.Builder(activity)
                                                        .content(
                                                            resHelper.getStringFromHtml(
                                                                R.string.dialog_ask_for_early_repeat_text, repeatTimeText?.toString() ?: "", boxActionInformation
                                                            )
                                                        )
                                                        .restrictWidth(
                                                            Utils.resolveDimen(
                                                                activity,
                                                                R.dimen.popupImageGalleryDialogSize
                                                            ).float
                                                        )
                                                        .neverShowCheckBox(true)
                                                        .negativeButtonText(resHelper.getString(R.string.dialog_button_later))
                                                        .positiveButtonText(resHelper.getString(R.string.dialog_button_repeat))
                                                        .supportAutoLink(true)
                                                        .onPositive { resObject: SyladexPopupDialog.DialogResult ->
                                                            if (resObject.result == SyladexPopupDialog.DialogClickResultEnum.OK) {
                                                                showRepeatPopupList(activity, category, inBoxRepetition)
                                                            }
                                                            if (resObject.notShowThisMessage) {
                                                                HintManager.getInstance()
                                                                    .setDisplayed(HintManager.Types.INTERMEDIATE_REPETITION_UPDATED_HINT, true)
                                                            }
                                                        }
                                                        .build()
                                                dialog.show()
                                            } else {
                                                showRepeatPopupList(activity, category, inBoxRepetition)
                                            }
                                        }
                                    }
                                    // Review uses the simple-flashcards activity with LEARN_IT,
                                    // without going through the sub-list.
                                    ListItemType.REVIEW_WORDS -> {
                                        dismissFirstDialog()
                                        runSimpleFlashcards(activity, category, GameType.LEARN_IT)
                                    }
                                    ListItemType.SIMPLE_FLASHCARDS -> {
                                        // simpleFlashcardsAvailable is false only in LEITNER mode,
                                        // and the else branch opens the list when the mode is
                                        // LEITNER, so in practice the sub-list opens in every
                                        // mode.
                                        if (simpleFlashcardsAvailable) {
                                            dismissFirstDialog()
                                            showSimpleFlashcardsList()
                                        } else {
                                            if (spacedRepetitionSettings.wordSelectionMode == SimpleGameWordSelectionMode.LEITNER) {
                                                dismissFirstDialog()
                                                showSimpleFlashcardsList()
                                            }

                                        }
                                    }
                                    ListItemType.AUTO_PLAY -> {
                                        dismissFirstDialog()
                                        runAutoPlay(activity, category)
                                    }
                                    ListItemType.PLAYER -> {
                                        dismissFirstDialog()
                                        runPlayer(activity, categoryId)
                                    }
                                    else -> {
                                        // A row with no known tag just closes the menu.
                                        dismissFirstDialog()
                                    }
                                }
                            } else {
                                // Footer clicks call the matching IAction callback and then close
                                // the menu; any other negative-id click only closes it.
                                if (it.clickableViewId == R.id.linearlayout_reset_statistic) {
                                    action.resetStatistic()
                                } else if (it.clickableViewId == R.id.linearlayout_delete_category) {
                                    action.deleteCategory()
                                } else if (it.clickableViewId == R.id.linearlayout_export_category) {
                                    action.exportCategory()
                                }
                                dismissFirstDialog()
                            }

                            // Highlights the pressed row's subtitle only when the menu is still
                            // open and the dialog reported the row's view.
                            if (!isFirstDialogDismissed) {
                                if (listItem !== null) {
                                    adapter.highlightItemSubName(listItemId, listItem)
                                }
                            }
                        }
                    }
                    .show()
                )

            } catch (ex: Exception) {
                // The try covers building and showing the menu; the result listener runs on a
                // later click, outside it.
                ErrorLogger.logError("startPlayCategory", ex)
            }
        }

        /**
         * One request code per launched mode (check 220, repeat 140, game 120, auto play 180,
         * simple flashcards 200). They are all different, so an activity-result handler can tell
         * which mode returned; the player is started by its own helper without these codes.
         */
        private const val MIN_REQUEST_CODE_TO_CHECK = 220
        private const val MIN_REQUEST_CODE_TO_REPEAT = 140
        private const val MIN_REQUEST_CODE_TO_GAME = 120
        private const val MIN_REQUEST_CODE_TO_AUTO_PLAY = 180
        private const val MIN_REQUEST_CODE_TO_SIMPLE_FLASHCARDS = 200
    }
}
