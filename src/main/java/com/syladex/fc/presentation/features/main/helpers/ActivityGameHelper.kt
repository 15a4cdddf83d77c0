/*
 * Builds the per-category game-mode popup menu and sends each tapped row either to a follow-up
 * popup or straight to a game screen. startPlayCategory reads the category's counts for today
 * (words due for repeat, words to learn, learned words) and adds only the rows that apply. Its
 * result listener dismisses the menu and calls one of the private show*PopupList or run* helpers.
 * The show* helpers list game types from the two companion maps, and on a pick call a run* helper.
 * Each run* helper writes the category, and usually the game type, into the application's shared
 * GameModel, then starts the screen for result with its own request code. The footer elements of
 * the menu are forwarded to the caller's IAction, and the simple-game popup can change the word
 * selection mode kept in SpacedRepetitionSettings.
 */
package com.syladex.fc.presentation.features.main.helpers

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.util.Pair
import com.google.common.collect.ImmutableMap
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.data.models.GameModel
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.domain.services.visibility.VisibilityControlsProvider
import com.syladex.fc.infrastructure.configurations.settings.SpacedRepetitionSettings
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.presentation.core.screens.AbstractThemeActivityAppCompat
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupListDialog
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.games.auto_play.AutoPlayActivity
import com.syladex.fc.presentation.features.games.check.CheckActivity
import com.syladex.fc.presentation.features.games.learn.GameActivity
import com.syladex.fc.presentation.features.games.player.activityhelper.PlayerActivityHelper
import com.syladex.fc.presentation.features.games.repeat.RepeatActivity
import com.syladex.fc.presentation.features.games.simple_mode.SimpleModeActivity
import com.syladex.fc.presentation.viewadapter.GameModeAdapter
import com.syladex.fc.presentation.viewadapter.strings.StringAdapterWithSummary
import com.syladex.fc.presentation.wrappers.BoxActionDescriptor
import com.syladex.fc.presentation.wrappers.SimpleGameWordSelectionStringProvider
import com.syladex.fc.services.billing.BillingService
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IBox
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.statistic.sqlite.IWordWindow
import com.syladex.fc.statistic.sqlite.impl.RepeatInfo
import com.syladex.fc.presentation.core.screens.BaseActivity as PlayerHost
import app.util2.Localizer
import app.util2.Logger
import app.util2.currentDate
import app.util2.dpToPx
import app.util2.getResourceValue
import app.util2.getThemeColor
import java.util.concurrent.TimeUnit
import com.syladex.fc.presentation.enums.ActivityRequestCodes

/**
 * Has no state of its own; all behaviour is in the companion object, so callers use
 * ActivityGameHelper.startPlayCategory without creating an instance.
 */
public class ActivityGameHelper {

    public companion object {
        /**
         * Game types offered in the simple flashcards popup, each mapped to a drawable resource
         * (first) and a title string resource (second). Guava's ImmutableMap iterates in insertion
         * order, so the popup lists them as PAIR_IT, SELECT_IT, CHECK_IT, TYPE_IT.
         */
        val simpleFlashcardsGamesMap: ImmutableMap<GameType, Pair<Int, Int>> =
            ImmutableMap.Builder<GameType, Pair<Int, Int>>()
                .put(GameType.PAIR_IT, Pair.create(R.drawable.ic_image_find_pair, R.string.game_pairit_title))
                .put(GameType.SELECT_IT, Pair.create(R.drawable.ic_image_select_translation, R.string.game_guessit_title))
                .put(GameType.CHECK_IT, Pair.create(R.drawable.ic_image_recall, R.string.game_recallit_title))
                .put(GameType.TYPE_IT, Pair.create(R.drawable.ic_image_type, R.string.game_typeit_title))
            .build()

        /**
         * Game types offered by showRepeatPopupList and showCheckPopupList, using the same
         * drawable/title pairing and insertion order. Its entries match simpleFlashcardsGamesMap,
         * but the two lists are read separately, so changing one does not affect the other popups.
         */
        val repeatModeGamesMap: ImmutableMap<GameType, Pair<Int, Int>> =
            ImmutableMap.Builder<GameType, Pair<Int, Int>>()
                .put(GameType.PAIR_IT, Pair.create(R.drawable.ic_image_find_pair, R.string.game_pairit_title))
                .put(GameType.SELECT_IT, Pair.create(R.drawable.ic_image_select_translation, R.string.game_guessit_title))
                .put(GameType.CHECK_IT, Pair.create(R.drawable.ic_image_recall, R.string.game_recallit_title))
                .put(GameType.TYPE_IT, Pair.create(R.drawable.ic_image_type, R.string.game_typeit_title))
            .build()

        /**
         * Shows the non-modal game-mode menu for one category and handles taps on it. The learn
         * row is always present. Repeat, check, review, simple flashcards, player and auto play
         * rows appear only when their counts or settings allow. Each tap handler first dismisses
         * the menu through listDialogs, then opens the next popup or screen. The three footer
         * elements call the matching IAction method. supportExport only chooses which footer
         * layout is inserted. Failures while building the menu are logged, not thrown.
         */
        public fun startPlayCategory(
            activity: AbstractThemeActivityAppCompat,
            visibilityControlsProvider: VisibilityControlsProvider,
            billingService: BillingService,
            category: IBase,
            action: IAction,
            gameSettings: GameSettings,
            spacedRepetitionSettings: SpacedRepetitionSettings,
            supportExport: Boolean = true
        ) {
            // The localizer and hint manager are resolved once from the application's provider and
            // captured by the result listener below, which runs later on a tap.
            val mainApp: MainApplication = activity.mainApplication
            val localizer: Localizer =
                mainApp.provider.infrastructure.cores.localizer
            val hintManager: HintManager =
                mainApp.provider.infrastructure.managers.hintManager
            // learnedBox is dereferenced with !!, so a database without a learned box throws here.
            // That happens before the try block, so the exception reaches the caller instead of
            // the logger.
            val learnedBox: IBox =
                activity.mainApplication.provider.data.sources
                    .dataBaseSource.dataBase.getBoxes().learnedBox!!

            // Every count and list below is read once when the menu opens and captured by the
            // listener. Nothing recomputes them while the menu is on screen.
            val baseId: Int = category.getId()
            val totalBaseWords: Int = category.getTotalWordsNumber()
            val repeatWordForToday: List<IRecord> =
                category.shouldRepeat(currentDate())
            val learnWordForToday: List<IRecord> =
                category.shouldLearn(currentDate())!!
            // The repeat row is enabled with a count only when at least one word is due today.
            val enableRepeat = repeatWordForToday.size > 0
            // Filled only on the progressEnabled branch of the repeat row. It is read again as the
            // first argument of the early-repeat dialog text, where null becomes an empty string.
            var repeatMessage: CharSequence? = ""
            // Captured by the listener. It is set to true just before the early-repeat path opens
            // the repeat list, which then receives it.
            var intermediateRepetition = false
            // True when the number of words to learn today differs from the total; shouldLearn is
            // called again here instead of reusing learnWordForToday. With 40 words and 40 to
            // learn it is false, so no repeat row is added when nothing is due. With 40 words and
            // 35 to learn it is true.
            val progressEnabled = category.shouldLearn(currentDate())
                .size != category.totalWordsNumber
            val enableLearn = learnWordForToday.size > 0
            // Chooses between the all-learned and no-words subtitles when the repeat row has no
            // due words.
            val finished = category.notLearnedWords.size == 0
            val learnedWords: List<IRecord> = category.learnedWords!!
            // Words that may be repeated before they are due. They decide whether the not-due
            // repeat row is enabled and whether tapping it starts the early-repeat flow.
            val probablyLearnedWords: List<IRecord> = category.repeatableWords
            // Gates both the check row and its tap handler.
            val canCheckLearnedWords = learnedWords.isNotEmpty()

            // Anything thrown while building or showing the menu is caught below and logged, and
            // no menu appears. Exceptions inside the result listener happen later and are not
            // covered by this block.
            try {
                // Each row is tagged with a ListItemType. The listener maps a tapped position back
                // to its tag with getItemType, so the handlers do not depend on row order.
                val gameModeAdapter = GameModeAdapter<ListItemType>(activity)
                // Holds the shown menu dialog so the listener, built before show() returns, can
                // dismiss it. It is filled once show() returns. Every handler dismisses and
                // removes index 0, so an empty list skips a second dismissal.
                val listDialogs: MutableList<Dialog> = ArrayList<Dialog>()
                // Width of the menu as a fraction, read from a dimension resource as a float.
                val widthRestrictionCoeff: Float =
                    activity.getResourceValue(
                        com.syladex.fc.R.dimen.popupDialogMenuSize
                    ).getFloat()
                // The learn row uses the progress-bar colour when words are waiting to be learned,
                // and the disabled icon colour otherwise.
                val textColor =
                    activity.getThemeColor(if (enableLearn) com.syladex.fc.R.attr.colorProgressBar else com.syladex.fc.R.attr.colorDisabledIcon)
                // Reused for every row and reassigned before each addItem call.
                var drawableId: Int = com.syladex.fc.R.drawable.ic_game_mode

                // The last addItem argument is the enabled flag. With 7 words to learn, the plural
                // form is chosen by 7 and the text is formatted with 7.
                if (enableLearn) {
                    gameModeAdapter.addItem(
                        drawableId,
                        textColor,
                        ListItemType.GAME,
                        localizer.getString(com.syladex.fc.R.string.dialog_game_mode_learn),
                        localizer.getQuantityString(
                            com.syladex.fc.R.plurals.main_popupmenu_gamemode_simple_leitner_new_words_subname,
                            learnWordForToday.size,
                            learnWordForToday.size
                        ),
                        true
                    )
                } else {
                    // With nothing to learn, the row shows a fixed subtitle and is disabled. The
                    // GAME handler also does nothing while enableLearn is false.
                    gameModeAdapter.addItem(
                        drawableId,
                        textColor,
                        ListItemType.GAME,
                        localizer.getString(com.syladex.fc.R.string.dialog_game_mode_learn),
                        localizer.getString(com.syladex.fc.R.string.main_popupmenu_gamemode_play_no_words_subname),
                        false
                    )
                }

                // The repeat row uses its own icon colour when words are due, otherwise the
                // disabled icon colour. This colour is also used on the not-due branch.
                val enableRepeatModeTextColor =
                    activity.getThemeColor(if (enableRepeat)
                            com.syladex.fc.R.attr.colorRepeatGameIcon
                        else com.syladex.fc.R.attr.colorDisabledIcon
                    )
                drawableId = com.syladex.fc.R.drawable.ic_repeat_mode
                // Three outcomes. Due words give a count subtitle and an enabled row. No due words
                // with progressEnabled give a time-left or fallback subtitle, enabled only when
                // probablyLearnedWords is not empty. Neither case adds no repeat row at all.
                if (enableRepeat) {
                    val repeatModeValue = localizer.getQuantityString(
                        com.syladex.fc.R.plurals.main_popupmenu_gamemode_repeat_subname,
                        repeatWordForToday.size,
                        repeatWordForToday.size
                    )
                    gameModeAdapter.addItem(
                        drawableId,
                        enableRepeatModeTextColor,
                        ListItemType.REPEAT,
                        localizer.getString(com.syladex.fc.R.string.dialog_game_mode_repeat),
                        repeatModeValue,
                        true
                    )
                } else if (progressEnabled) {
                    // RepeatInfo works as an out-parameter: getDiffInMillisForRepeating fills it
                    // with the time until the next repeat, measured from now.
                    val repeatInfo = RepeatInfo()
                    category.getDiffInMillisForRepeating(currentDate(), repeatInfo)
                    // Null when no future repeat is known or it is less than a minute away. The
                    // value is kept for the early-repeat dialog as well as this subtitle.
                    repeatMessage =
                        buildTextTimesLeftBeforeNextRepeat(repeatInfo, localizer)
                    // Used only when no time-left text could be built.
                    val noRepeatMessage = if (finished) {
                        localizer.getString(com.syladex.fc.R.string.main_popupmenu_gamemode_repeat_all_words_learned_subname)
                    } else {
                        localizer.getString(com.syladex.fc.R.string.main_popupmenu_gamemode_repeat_no_words_subname)
                    }
                    // A non-null repeatMessage wins over the fallback text. The row is enabled
                    // only if some words can be repeated early.
                    gameModeAdapter.addItem(
                        drawableId,
                        enableRepeatModeTextColor,
                        ListItemType.REPEAT,
                        localizer.getString(com.syladex.fc.R.string.dialog_game_mode_repeat),
                        repeatMessage?.toString() ?: noRepeatMessage,
                        probablyLearnedWords.isNotEmpty()
                    )
                }

                // The check row appears only when learned words exist, with their count as
                // subtitle. It is always enabled.
                if (canCheckLearnedWords) {
                    drawableId = com.syladex.fc.R.drawable.ic_check_mode
                    val textCheckColor =
                        activity.getThemeColor(com.syladex.fc.R.attr.colorCheckGameIcon)
                    gameModeAdapter.addItem(
                        drawableId, textCheckColor, ListItemType.CHECKED_LEARNED,
                        localizer.getString(com.syladex.fc.R.string.dialog_game_mode_check_already_learned_words),
                        localizer.getQuantityString(
                            com.syladex.fc.R.plurals.main_popupmenu_gamemode_check_already_learned_words_subname,
                            learnedWords.size,
                            learnedWords.size
                        ),
                        true
                    )
                }

                // The review row needs at least one word in the category. It has no subtitle and
                // is always enabled.
                if (totalBaseWords > 0) {
                    drawableId = com.syladex.fc.R.drawable.ic_review
                    val textReviewColor =
                        activity.getThemeColor(com.syladex.fc.R.attr.colorIcon)
                    gameModeAdapter.addItem(
                        drawableId, textReviewColor, ListItemType.REVIEW_WORDS,
                        localizer.getString(com.syladex.fc.R.string.main_popupmenu_gamemode_review_words),
                        null,
                        true
                    )
                }

                // Cleared only in the Leitner mode when there is nothing to repeat or to learn
                var simpleModeEnabled = true
                // The simple flashcards row depends on the selected word selection mode. Any other
                // mode, such as NONE, adds no row, and simpleModeEnabled stays true.
                when (spacedRepetitionSettings.wordSelectionMode) {
                    SimpleGameWordSelectionMode.LEITNER -> {
                        // Example: 0 due and 5 to learn, with the next repeat 3 hours away, gives
                        // the hours text, a line separator, then the new-words plural for 5. 0
                        // due, 0 to learn and no known next repeat gives only the no-words text.
                        val repeatNumber = repeatWordForToday.size
                        val learnNumber = learnWordForToday.size
                        simpleModeEnabled = repeatNumber + learnNumber > 0
                        var subName: String
                        // Due words take the first part of the subtitle; the "" + forces a String
                        // out of the CharSequence.
                        if (repeatNumber > 0) {
                            subName = "" + localizer.getQuantityString(
                                com.syladex.fc.R.plurals.main_popupmenu_gamemode_repeat_subname,
                                repeatWordForToday.size,
                                repeatWordForToday.size
                            )
                        } else {
                            // With no due words, the first part is the time until the next repeat.
                            // It becomes an empty string when words to learn follow, so the
                            // subtitle then starts with the learn count and has no leading
                            // separator.
                            val repeatInfo = RepeatInfo()
                            category.getDiffInMillisForRepeating(currentDate(), repeatInfo)
                            val nextRepeatText = buildTextTimesLeftBeforeNextRepeat(repeatInfo, localizer)
                            val nextRepeatMessage: String = if (nextRepeatText != null) {
                                nextRepeatText.toString()
                            } else if (learnNumber == 0) {
                                localizer.getString(com.syladex.fc.R.string.main_popupmenu_gamemode_repeat_no_words_subname)
                            } else {
                                ""
                            }
                            subName = "" + nextRepeatMessage
                        }
                        // A separator is added only when a first part exists, so the count never
                        // starts with a blank line.
                        if (learnNumber > 0) {
                            if (subName.length > 0) {
                                subName = subName + System.lineSeparator()
                            }
                            subName = subName + localizer.getQuantityString(
                                com.syladex.fc.R.plurals.main_popupmenu_gamemode_simple_leitner_new_words_subname,
                                learnNumber,
                                learnNumber
                            )
                        }
                        // The row itself is always enabled in Leitner mode; the handler checks
                        // simpleModeEnabled instead.
                        drawableId = com.syladex.fc.R.drawable.ic_simple_game_mode
                        val iconColor =
                            activity.getThemeColor(com.syladex.fc.R.attr.colorIcon)
                        gameModeAdapter.addItem(
                            drawableId, iconColor, ListItemType.SIMPLE_FLASHCARDS,
                            localizer.getString(com.syladex.fc.R.string.dialog_game_mode_simple_flashcards),
                            subName,
                            true
                        )
                    }

                    // The subtitle count is NORMAL-status words minus words checked by one game
                    // mode. For example, 50 and 20 give 30.
                    SimpleGameWordSelectionMode.SIMPLE -> {
                        val checkedByOneGameIterationWordsNumber =
                            category.getAllNumberOf(IState.ExtraStatus.NORMAL) - category.getAllNumberOfCheckedByWords(
                                IState.CheckedBy.BY_ONE_GAME_MODE
                            )
                        drawableId = com.syladex.fc.R.drawable.ic_simple_game_mode
                        val iconColor =
                            activity.getThemeColor(com.syladex.fc.R.attr.colorIcon)
                        gameModeAdapter.addItem(
                            drawableId, iconColor, ListItemType.SIMPLE_FLASHCARDS,
                            localizer.getString(com.syladex.fc.R.string.dialog_game_mode_simple_flashcards),
                            localizer.getQuantityString(
                                com.syladex.fc.R.plurals.main_popupmenu_gamemode_simple_subname,
                                checkedByOneGameIterationWordsNumber,
                                checkedByOneGameIterationWordsNumber
                            ),
                            true
                        )
                    }

                    // In this mode the row appears only while some words are not learned, with
                    // their count as subtitle.
                    SimpleGameWordSelectionMode.BLITZ -> {
                        val notLearnedWordsNumber = category.notLearnedWords.size
                        if (notLearnedWordsNumber > 0) {
                            drawableId = com.syladex.fc.R.drawable.ic_simple_game_mode
                            val iconColor =
                                activity.getThemeColor(com.syladex.fc.R.attr.colorIcon)
                            gameModeAdapter.addItem(
                                drawableId, iconColor, ListItemType.SIMPLE_FLASHCARDS,
                                localizer.getString(com.syladex.fc.R.string.dialog_game_mode_simple_flashcards),
                                localizer.getQuantityString(
                                    com.syladex.fc.R.plurals.main_popupmenu_gamemode_simple_subname,
                                    notLearnedWordsNumber,
                                    notLearnedWordsNumber
                                ),
                                true
                            )
                        }
                    }

                    else -> {}
                }


                // Player and auto play rows need at least one word.
                if (totalBaseWords > 0) {
                    val learnedByAutoPlayWords =
                        category.getAllNumberOfCheckedByWords(IState.CheckedBy.BY_AUTO_PLAY)
                    // percents is the share of NORMAL words checked by auto play, truncated to an
                    // integer: 30 of 120 gives 25. With no NORMAL words it is 0, and the division
                    // is skipped.
                    val allNumberHiddenWords = category.getAllNumberOf(IState.ExtraStatus.NORMAL)
                    val percents =
                        if (allNumberHiddenWords > 0)
                            ((learnedByAutoPlayWords.toFloat() / allNumberHiddenWords.toFloat()) * 100).toInt()
                        else 0
                    // Premium users get the player row, plus the auto play row only when auto play
                    // is in forced mode. Other users get only the auto play row. Both rows carry
                    // percents as an extra argument.
                    val isPremium = billingService.isPremium()
                    if (isPremium) {
                        drawableId = com.syladex.fc.R.drawable.ic_player
                        val colorIcon =
                            activity.getThemeColor(com.syladex.fc.R.attr.colorIcon)
                        gameModeAdapter.addItem(
                            drawableId, colorIcon, ListItemType.PLAYER,
                            localizer.getString(com.syladex.fc.R.string.dialog_game_mode_player),
                            null,
                            true,
                            percents
                        )
                        if (visibilityControlsProvider.isAutoPlayInForcedMode()) {
                            drawableId = com.syladex.fc.R.drawable.ic_auto_player
                            val iconColor =
                                activity.getThemeColor(com.syladex.fc.R.attr.colorIcon)
                            gameModeAdapter.addItem(
                                drawableId, iconColor, ListItemType.AUTO_PLAY,
                                localizer.getString(com.syladex.fc.R.string.dialog_game_mode_auto_play),
                                null,
                                true,
                                percents
                            )
                        }

                    } else {
                        drawableId = com.syladex.fc.R.drawable.ic_auto_player
                        val iconColor =
                            activity.getThemeColor(com.syladex.fc.R.attr.colorIcon)
                        gameModeAdapter.addItem(
                            drawableId, iconColor, ListItemType.AUTO_PLAY,
                            localizer.getString(com.syladex.fc.R.string.dialog_game_mode_auto_play),
                            null,
                            true,
                            percents
                        )
                    }


                }

                // Only the footer layout differs with supportExport. The reset, export and delete
                // ids are registered as clickable with either layout.
                val layout =
                    if (supportExport) com.syladex.fc.R.layout.insert_layout_category_operation_menu
                    else com.syladex.fc.R.layout.insert_layout_sub_category_operation_menu
                // The menu is not modal, has no cancel button and does not dismiss itself on item
                // press, which is why every branch below dismisses it explicitly.
                listDialogs.add(
                    SyladexPopupListDialog.Builder(activity, gameModeAdapter)
                        .setWidthRestrictionCoeff(widthRestrictionCoeff)
                        .setInsertedElement(layout)
                        .addClickableElement(com.syladex.fc.R.id.linearlayout_reset_statistic)
                        .addClickableElement(com.syladex.fc.R.id.linearlayout_export_category)
                        .addClickableElement(com.syladex.fc.R.id.linearlayout_delete_category)
                        .setModal(false)
                        .showCancelButton(false)
                        .setPadding(6.dpToPx, 6.dpToPx)
                        .setOnDismissDialogOnItemPress(false)
                        .setResultListener { result1 ->
                            // Set only when the menu dialog has really been dismissed
                            var leavePopup = false

                            // The tapped row view, or null. It is kept so its subtitle can be
                            // highlighted when the tap leaves the menu open.
                            val itemView =
                                if (result1.listItem != null) result1.listItem else null
                            // A non-negative itemId means a list row was tapped. Otherwise
                            // clickableViewId names the footer element.
                            val position = result1.itemId
                            // Results of any other type are ignored, and the menu stays as it is.
                            if (result1.type == DialogResultType.OK) {
                                if (position >= 0) {
                                    // The position is mapped back to the tag given in addItem. A
                                    // null or unmatched tag falls to the else branch, which only
                                    // dismisses.
                                    val itemType: ListItemType? =
                                        gameModeAdapter.getItemType(position) as ListItemType?
                                    when (itemType) {
                                        // A tap on the disabled learn row does nothing. The menu
                                        // stays open and the row's subtitle is highlighted below.
                                        ActivityGameHelper.ListItemType.GAME -> {
                                            if (enableLearn) {
                                                if (listDialogs.size > 0) {
                                                    leavePopup = true
                                                    listDialogs.get(0).dismiss()
                                                    listDialogs.removeAt(0)
                                                }
                                                runGame(activity, baseId)
                                            }
                                        }

                                        // The menu is dismissed even if canCheckLearnedWords is
                                        // false. In that case nothing else opens.
                                        ListItemType.CHECKED_LEARNED -> {
                                            if (listDialogs.size > 0) {
                                                leavePopup = true
                                                listDialogs.get(0).dismiss()
                                                listDialogs.removeAt(0)
                                            }
                                            if (canCheckLearnedWords) {
                                                // Resolves the display string for the learned box's
                                                // action. The !! throws if no descriptor exists for
                                                // that action. This runs inside the listener,
                                                // outside the outer try.
                                                val takenAction = BoxActionDescriptor.getResources(learnedBox.getBoxAction())!!
                                                val action: String = localizer.getString(takenAction.resId)
                                                // The explanation dialog is shown until its hint is
                                                // marked displayed. Its positive button opens the
                                                // check list and, if the never-show box was ticked,
                                                // marks the hint. No negative handler is set here.
                                                if (!hintManager.isDisplayed(
                                                        HintManager.Types.LEARNED_WORDS_CHECK_NEW_HINT
                                                    )
                                                ) {
                                                    SyladexPopupDialog.Builder(activity)
                                                        .content(
                                                            localizer.getStringFromHtml(
                                                                com.syladex.fc.R.string.dialog_ask_for_learned_words_checking_text as Int,
                                                                action
                                                            )
                                                        )
                                                        .restrictWidth(
                                                            activity.getResourceValue(
                                                                com.syladex.fc.R.dimen.popupInfoDialogSize
                                                            ).getFloat()
                                                        )
                                                        .neverShowCheckBox(true)
                                                        .negativeButtonText(
                                                            localizer.getString(
                                                                com.syladex.fc.R.string.dialog_button_later as Int
                                                            )
                                                        )
                                                        .positiveButtonText(
                                                            localizer.getString(
                                                                com.syladex.fc.R.string.dialog_button_repeat as Int
                                                            )
                                                        )
                                                        .supportAutoLink(true)
                                                        .onPositive { resObject ->
                                                            showCheckPopupList(
                                                                activity,
                                                                category
                                                            )
                                                            if (resObject.notShowThisMessage) {
                                                                hintManager.setDisplayed(
                                                                    HintManager.Types.LEARNED_WORDS_CHECK_NEW_HINT,
                                                                    true
                                                                )
                                                            }
                                                        }
                                                        .build()
                                                        .show()
                                                } else {
                                                    // The hint was already seen, so the check list opens
                                                    // directly.
                                                    showCheckPopupList(activity, category)
                                                }
                                            }
                                        }

                                        // Due words open the regular repeat list. Otherwise, if
                                        // words can be repeated early, the early-repeat flow runs.
                                        // With neither, the menu stays open and the subtitle is
                                        // highlighted.
                                        ListItemType.REPEAT -> {
                                            if (enableRepeat) {
                                                if (listDialogs.size > 0) {
                                                    leavePopup = true
                                                    listDialogs.get(0).dismiss()
                                                    listDialogs.removeAt(0)
                                                }
                                                showRepeatPopupList(activity, category)
                                            } else if (probablyLearnedWords.isNotEmpty()) {
                                                if (listDialogs.size > 0) {
                                                    leavePopup = true
                                                    listDialogs.get(0).dismiss()
                                                    listDialogs.removeAt(0)
                                                }
                                                // Set before both paths below, so the repeat list
                                                // shows its early-repeat variant and runRepeat
                                                // stores the flag in the game model.
                                                intermediateRepetition = true
                                                val takenAction = BoxActionDescriptor.getResources(learnedBox.getBoxAction())!!
                                                val action: String = localizer.getString(takenAction.resId)
                                                if (!hintManager.isDisplayed(
                                                        HintManager.Types.INTERMEDIATE_REPETITION_UPDATED_HINT
                                                    )
                                                ) {
                                                    // Explains early repetition using the time left
                                                    // until the next repeat and the learned box's action
                                                    // text. The positive button opens the repeat list
                                                    // with the early-repeat flag and may mark the hint.
                                                    SyladexPopupDialog.Builder(activity)
                                                        .content(
                                                            localizer.getStringFromHtml(
                                                                com.syladex.fc.R.string.dialog_ask_for_early_repeat_text as Int,
                                                                repeatMessage?.toString() ?: "",
                                                                action
                                                            )
                                                        )
                                                        .restrictWidth(
                                                            activity.getResourceValue(
                                                                com.syladex.fc.R.dimen.popupImageGalleryDialogSize
                                                            ).getFloat()
                                                        )
                                                        .neverShowCheckBox(true)
                                                        .negativeButtonText(
                                                            localizer.getString(
                                                                com.syladex.fc.R.string.dialog_button_later as Int
                                                            )
                                                        )
                                                        .positiveButtonText(
                                                            localizer.getString(
                                                                com.syladex.fc.R.string.dialog_button_repeat as Int
                                                            )
                                                        )
                                                        .supportAutoLink(true)
                                                        .onPositive { resObject ->
                                                            showRepeatPopupList(
                                                                activity,
                                                                category, intermediateRepetition
                                                            )
                                                            if (resObject.notShowThisMessage) {
                                                                hintManager.setDisplayed(
                                                                    HintManager.Types.INTERMEDIATE_REPETITION_UPDATED_HINT,
                                                                    true
                                                                )
                                                            }
                                                        }
                                                        .build()
                                                        .show()
                                                } else {
                                                    // The hint was already seen, so the early-repeat
                                                    // list opens directly.
                                                    showRepeatPopupList(
                                                        activity, category,
                                                        intermediateRepetition
                                                    )
                                                }
                                            }
                                        }

                                        // Review always starts the simple flashcards screen with
                                        // LEARN_IT as the game type.
                                        ListItemType.REVIEW_WORDS -> {
                                            if (listDialogs.size > 0) {
                                                leavePopup = true
                                                listDialogs.get(0).dismiss()
                                                listDialogs.removeAt(0)
                                            }
                                            runSimpleFlashcards(activity, category, GameType.LEARN_IT)
                                        }

                                        // simpleModeEnabled is cleared only in Leitner mode. When
                                        // it is false, the second branch is taken and the same
                                        // popup still opens.
                                        ListItemType.SIMPLE_FLASHCARDS -> {
                                            if (simpleModeEnabled) {
                                                if (listDialogs.size > 0) {
                                                    leavePopup = true
                                                    listDialogs.get(0).dismiss()
                                                    listDialogs.removeAt(0)
                                                }
                                                showSimpleGamePopupList(activity, category, gameSettings, spacedRepetitionSettings)
                                            } else if (spacedRepetitionSettings.wordSelectionMode == SimpleGameWordSelectionMode.LEITNER) {
                                                if (listDialogs.size > 0) {
                                                    leavePopup = true
                                                    listDialogs.get(0).dismiss()
                                                    listDialogs.removeAt(0)
                                                }
                                                showSimpleGamePopupList(activity, category, gameSettings, spacedRepetitionSettings)
                                            }
                                        }

                                        // Starts auto play directly after dismissing, with no
                                        // intermediate popup.
                                        ListItemType.AUTO_PLAY -> {
                                            if (listDialogs.size > 0) {
                                                leavePopup = true
                                                listDialogs.get(0).dismiss()
                                                listDialogs.removeAt(0)
                                            }
                                            runAutoPlay(activity, category)
                                        }

                                        // Starts the player for this category's id.
                                        ListItemType.PLAYER -> {
                                            if (listDialogs.size > 0) {
                                                leavePopup = true
                                                listDialogs.get(0).dismiss()
                                                listDialogs.removeAt(0)
                                            }
                                            runPlayer(activity, baseId)
                                        }

                                        else -> {
                                            // An unmatched or null tag only closes the menu.
                                            if (listDialogs.size > 0) {
                                                leavePopup = true
                                                listDialogs.get(0).dismiss()
                                                listDialogs.removeAt(0)
                                            }
                                        }
                                    }
                                } else {
                                    // A footer element was tapped. The matching IAction callback
                                    // runs before the menu is dismissed, and an unmatched id only
                                    // dismisses.
                                    when (result1.clickableViewId) {
                                        com.syladex.fc.R.id.linearlayout_reset_statistic -> {
                                            action.resetStatistic()
                                        }

                                        com.syladex.fc.R.id.linearlayout_delete_category -> {
                                            action.deleteCategory()
                                        }

                                        com.syladex.fc.R.id.linearlayout_export_category -> {
                                            action.exportCategory()
                                        }
                                    }
                                    if (listDialogs.size > 0) {
                                        leavePopup = true
                                        listDialogs.get(0).dismiss()
                                        listDialogs.removeAt(0)
                                    }
                                }
                                // Only taps that left the menu open highlight the tapped row's
                                // subtitle, as feedback that the row is not available.
                                if (!leavePopup && itemView != null) {
                                    gameModeAdapter.highlightItemSubName(itemView)
                                }
                            }
                        }
                        .show()
                )
            } catch (ex: Exception) {
                // The error is logged under the method name, and the caller sees no exception.
                Logger.error("startPlayCategory", ex)
            }
        }

        /**
         * Writes the category, game type and early-repeat flag into the application-wide
         * GameModel, then starts RepeatActivity for result. The result returns to the given
         * activity with the repeat request code.
         */
        private fun runRepeat(
            context: Activity,
            base: IBase,
            currentGameType: GameType,
            intermediateRepetition: Boolean
        ) {
            val intentGame: Intent = Intent(context, RepeatActivity::class.java)
            val gameModel: GameModel =
                (context.getApplication() as MainApplication).provider.data.models
                    .gameModel
            gameModel.currentCategory = base
            gameModel.currentGameType = currentGameType
            gameModel.intermediateRepetition = intermediateRepetition
            context.startActivityForResult(intentGame, ActivityRequestCodes.REPEAT_ACTIVITY_REQUEST_CODE, null)
        }

        /**
         * Sets the category and game type in the shared GameModel and starts SimpleModeActivity
         * for result. Used by both the review row (LEARN_IT) and the simple game popup.
         */
        private fun runSimpleFlashcards(context: Activity, base: IBase, currentGameType: GameType) {
            val gameModel: GameModel =
                (context.getApplication() as MainApplication).provider.data.models
                    .gameModel
            gameModel.currentCategory = base
            gameModel.currentGameType = currentGameType
            context.startActivityForResult(Intent(context, SimpleModeActivity::class.java), ActivityRequestCodes.SIMPLE_MODE_ACTIVITY_REQUEST_CODE, null)
        }

        /**
         * Loads the category again by id from the database and resets its current word window. If
         * any word in the window has a state whose game type id is at least PAIR_IT's, the user is
         * asked whether to continue or learn again. Otherwise the game starts at once. The !! on
         * baseId throws when it is null.
         */
        private fun runGame(activity: AbstractThemeActivityAppCompat, baseId: Int?) {
            val localizer: Localizer =
                activity.mainApplication.provider.infrastructure.cores
                    .localizer
            val dataBase: IEntireDataBase =
                activity.mainApplication.provider.data.sources
                    .dataBaseSource.dataBase
            val base: IBase = dataBase.getBaseById(baseId!!)
            base.resetCurrentWindow()
            val windowRepetition: IWordWindow? = base.getCurrentWordWindow()
            // A missing or empty window skips the check and goes straight to runGameActivity.
            if (windowRepetition != null && windowRepetition.getWordSize() > 0) {
                var i: Int = 0
                val wordSize: Int = windowRepetition.getWordSize()
                while (i < wordSize) {
                    // The first matching word shows the dialog and returns, so the remaining words
                    // are not examined.
                    if (windowRepetition.getRecord(i).getState().getGame().getType().getId() >= GameType.PAIR_IT.getId()) {
                        val message: String? =
                            localizer.getString(com.syladex.fc.R.string.dialog_message_resetcurrentwindow as Int)
                        SyladexCustomLayoutDialog.Builder(activity)
                            .restrictWidth(
                                activity.getResourceValue(
                                    com.syladex.fc.R.dimen.popupInfoDialogSize
                                ).getFloat()
                            )
                            .layout(com.syladex.fc.R.layout.dialog_next_round)
                            .setResultListener(object : SyladexCustomLayoutDialog.OnDialogClickListener {
                                // Positive keeps saved progress and starts the game. Negative
                                // resets the progress of every word in the window, saves each one,
                                // then starts. Any other result code does nothing.
                                override fun onClick(dialog: Dialog, resultCode: Int) {
                                    if (resultCode == com.syladex.fc.R.id.btPositive) {
                                        runGameActivity(activity, base)
                                    } else if (resultCode == com.syladex.fc.R.id.btNegative) {
                                        for (j in 0..<windowRepetition.getWordSize()) {
                                            windowRepetition.getRecord(j).getState().resetOnlyProgress()
                                            windowRepetition.getRecord(j).getState().save()
                                        }
                                        runGameActivity(activity, base)
                                    }
                                }
                            })
                            .addClickableView(com.syladex.fc.R.id.btPositive)
                            .addClickableView(com.syladex.fc.R.id.btNegative)
                            .setImageResourceForView(
                                com.syladex.fc.R.id.imageview_picture,
                                com.syladex.fc.R.drawable.continue_words_learning
                            )
                            .setTextForView(
                                com.syladex.fc.R.id.btPositive,
                                localizer.getString(com.syladex.fc.R.string.dialog_button_continue as Int)
                            )
                            .setTextForView(
                                com.syladex.fc.R.id.btNegative,
                                localizer.getString(com.syladex.fc.R.string.dialog_button_learnagain as Int)
                            )
                            .setTextForView(
                                com.syladex.fc.R.id.textview_message,
                                message!!
                            )
                            .build().show()
                        // Returning here means runGameActivity is called only from the dialog, not
                        // a second time at the end.
                        return
                    }
                    i++
                }
            }
            // Reached when the window is missing, empty, or has no word at PAIR_IT or above.
            runGameActivity(activity, base)
        }

        /**
         * Sets only currentCategory in the shared GameModel. currentGameType keeps whatever value
         * a previous launch left there. Then GameActivity starts for result.
         */
        private fun runGameActivity(context: Activity, base: IBase) {
            val intentGame: Intent = Intent(context, GameActivity::class.java)
            val gameModel: GameModel =
                (context.getApplication() as MainApplication).provider.data.models
                    .gameModel
            gameModel.currentCategory = base
            context.startActivityForResult(intentGame, ActivityRequestCodes.GAME_ACTIVITY_REQUEST_CODE, null)
        }

        /**
         * PlayerHost is the imported alias for BaseActivity. The activity passed from
         * startPlayCategory is accepted here under that type, and the launch is delegated to
         * PlayerActivityHelper.
         */
        private fun runPlayer(activity: PlayerHost, baseId: Int) {
            PlayerActivityHelper.runPlayerActivity(activity, baseId)
        }

        /**
         * Sets the category and chosen game type in the shared GameModel, then starts
         * CheckActivity for result with the check request code.
         */
        private fun runCheck(context: Activity, base: IBase, currentGameType: GameType) {
            val intentGame: Intent = Intent(context, CheckActivity::class.java)
            val gameModel: GameModel =
                (context.getApplication() as MainApplication).provider.data.models
                    .gameModel
            gameModel.currentCategory = base
            gameModel.currentGameType = currentGameType
            context.startActivityForResult(intentGame, ActivityRequestCodes.CHECK_ACTIVITY_REQUEST_CODE, null)
        }

        /**
         * Auto play always runs with LEARN_IT as the game type. The category goes into the shared
         * GameModel before AutoPlayActivity starts.
         */
        private fun runAutoPlay(context: Activity, base: IBase) {
            val intentGame: Intent = Intent(context, AutoPlayActivity::class.java)
            val gameModel: GameModel =
                (context.getApplication() as MainApplication).provider.data.models
                    .gameModel
            gameModel.currentCategory = base
            gameModel.currentGameType = GameType.LEARN_IT
            context.startActivityForResult(intentGame, ActivityRequestCodes.AUTO_PLAY_ACTIVITY_REQUEST_CODE, null)
        }

        /**
         * Turns the time until the next repeat into one localized phrase, or null. It splits the
         * milliseconds by integer division and shows only the largest non-zero unit. Example: 1
         * day 3 h 20 min gives 27 hours; 1 h 15 min gives 75 minutes; 45 seconds gives null. A
         * non-future RepeatInfo also gives null.
         */
        private fun buildTextTimesLeftBeforeNextRepeat(
            repeatInfo: RepeatInfo,
            localizer: Localizer
        ): CharSequence? {
            var repeat: CharSequence = ""
            var available = false

            // run only scopes the locals. The method always falls through to the return below.
            run {
                if (repeatInfo.isFuture) {
                    val future = repeatInfo.futureInfo
                    // Each step takes whole units of one size and subtracts them, so the next
                    // division sees only the remainder. For example, 97,200,000 ms gives 1 day and
                    // leaves 10,800,000 ms, which is 3 hours.
                    var diffInMillis: Long = future.getDiffInMillis()
                    val days = diffInMillis / TimeUnit.DAYS.toMillis(1)
                    diffInMillis -= TimeUnit.DAYS.toMillis(1) * days
                    val hours = diffInMillis / TimeUnit.HOURS.toMillis(1)
                    diffInMillis -= TimeUnit.HOURS.toMillis(1) * hours
                    val minutes = diffInMillis / TimeUnit.MINUTES.toMillis(1)
                    diffInMillis -= TimeUnit.MINUTES.toMillis(1) * minutes
                    val seconds = diffInMillis / TimeUnit.SECONDS.toMillis(1)
                    diffInMillis -= TimeUnit.SECONDS.toMillis(1)
                    var iDays = days.toInt()
                    var iHours = hours.toInt()
                    var iMins = minutes.toInt()
                    // A single day is shown in hours and a single hour in minutes
                    if (iDays == 1) {
                        // Exactly one day becomes 24 extra hours: 1 day 3 h gives iHours 27.
                        iHours += iDays * 24
                        iDays = 0
                    }
                    if (iHours == 1) {
                        // Exactly one hour, including the case where it came from days, becomes 60
                        // extra minutes: 1 h 15 min gives iMins 75.
                        iMins += iHours * 60
                        iHours = 0
                    }
                    // Only the largest remaining unit is shown, and smaller ones are dropped: 2
                    // days 23 h reads as 2 days.
                    if (iDays > 0) {
                        repeat = localizer.getQuantityString(
                            com.syladex.fc.R.plurals.main_popupmenu_gamemode_repeat_next_repeat_days,
                            iDays, iDays
                        )
                        available = true
                    } else if (iHours > 0) {
                        repeat = localizer.getQuantityString(
                            com.syladex.fc.R.plurals.main_popupmenu_gamemode_repeat_next_repeat_hours,
                            iHours, iHours
                        )
                        available = true
                    } else if (iMins > 0) {
                        repeat = localizer.getQuantityString(
                            com.syladex.fc.R.plurals.main_popupmenu_gamemode_repeat_next_repeat_minutes,
                            iMins, iMins
                        )
                        available = true
                    }
                }
            }
            // Null tells callers to use their own fallback text, such as the no-words subtitle.
            return if (available) repeat else null
        }

        /**
         * Lists the simple flashcards games under a header showing the current word selection
         * mode's name. Tapping a game starts simple flashcards with it. Tapping the header area
         * opens the mode chooser, which only updates spacedRepetitionSettings.
         */
        private fun showSimpleGamePopupList(
            context: Activity,
            base: IBase,
            gameSettings: GameSettings,
            spacedRepetitionSettings: SpacedRepetitionSettings
        ) {
            val widthRestrictionCoeff: Float =
                context.getResourceValue(com.syladex.fc.R.dimen.popupDialogMenuSize)
                    .getFloat()

            val gameModeAdapter = GameModeAdapter<GameType>(context)
            val localizer: Localizer =
                (context.getApplication() as MainApplication).provider.infrastructure
                    .cores.localizer
            var textColor: Int
            var drawableId: Int

            val wordSelectionMode: SimpleGameWordSelectionMode =
                spacedRepetitionSettings.wordSelectionMode
            val provider = SimpleGameWordSelectionStringProvider(localizer)
            // Display name of the current word selection mode, shown in the inserted header's text
            // view.
            val selectedMessage: String? = provider.getName(wordSelectionMode)

            // Every game uses the same icon colour and has no subtitle, in the map's insertion
            // order.
            for (gameType in simpleFlashcardsGamesMap.keys) {
                val items: Pair<Int, Int> = simpleFlashcardsGamesMap.get(gameType)!!
                drawableId = items.first!!
                textColor = context.getThemeColor(com.syladex.fc.R.attr.colorIcon)
                gameModeAdapter.addItem(
                    drawableId, textColor, gameType,
                    localizer.getString(items.second!!),
                    null,
                    true
                )
            }

            // Not modal and without a cancel button. The constraint layout in the inserted header
            // is registered as clickable and reported through clickableViewId.
            SyladexPopupListDialog.Builder(context, gameModeAdapter)
                .setWidthRestrictionCoeff(widthRestrictionCoeff)
                .setModal(false)
                .showCancelButton(false)
                .setInsertedElement(com.syladex.fc.R.layout.insert_layout_simple_game_mode_menu)
                .addClickableElement(com.syladex.fc.R.id.constraintlayout_main)
                .setTextName(com.syladex.fc.R.id.textview_list, selectedMessage)
                .setResultListener { result1 ->
                    if (result1.type == DialogResultType.OK) {
                        // Non-negative itemId means a game row. Otherwise the tap came from the
                        // header element.
                        if (result1.itemId >= 0) {
                            val gameType: GameType? =
                                gameModeAdapter.getItemType(result1.itemId) as GameType?
                            if (gameType!!.id > 0 && gameType.id < 100) {
                                runSimpleFlashcards(context, base, gameType)
                            }
                        } else {
                            // Both the header container and its text view open the mode chooser.
                            if (result1.clickableViewId == com.syladex.fc.R.id.constraintlayout_main ||
                                result1.clickableViewId == com.syladex.fc.R.id.textview_list
                            ) {
                                changeSimpleModeWordSelection(context, spacedRepetitionSettings)
                            }
                        }
                    }
                }
                .show()
        }

        /**
         * Lists the repeat games for one category. In the regular flow each row has the
         * control-repeat subtitle, and in the early-repeat flow rows have no subtitle. Both use
         * the disabled-text colour. A pick with id from 1 to 99 calls runRepeat with the same
         * flag.
         */
        private fun showRepeatPopupList(
            context: Activity,
            base: IBase,
            intermediateRepetition: Boolean = false
        ) {
            val widthRestrictionCoeff: Float =
                context.getResourceValue(com.syladex.fc.R.dimen.popupDialogMenuSize)
                    .getFloat()

            val gameModeAdapter = GameModeAdapter<GameType>(context)
            val localizer: Localizer =
                (context.getApplication() as MainApplication).provider.infrastructure
                    .cores.localizer
            var textColor: Int
            var drawableId: Int

            for (gameType in repeatModeGamesMap.keys) {
                // The flag only changes whether a subtitle is added; the icon, colour and title
                // are the same in both branches.
                if (intermediateRepetition) {
                    val items: Pair<Int, Int> = repeatModeGamesMap.get(gameType)!!
                    drawableId = items.first!!
                    textColor = context.getThemeColor(com.syladex.fc.R.attr.colorDisabledText)
                    gameModeAdapter.addItem(
                        drawableId, textColor, gameType,
                        localizer.getString(items.second!!),
                        null,
                        true
                    )
                } else {
                    val items: Pair<Int, Int> = repeatModeGamesMap.get(gameType)!!
                    drawableId = items.first!!
                    textColor = context.getThemeColor(com.syladex.fc.R.attr.colorDisabledText)
                    gameModeAdapter.addItem(
                        drawableId, textColor, gameType,
                        localizer.getString(items.second!!),
                        localizer.getString(com.syladex.fc.R.string.main_popupmenu_gamemode_control_repeat_subname),
                        true
                    )
                }
            }
            SyladexPopupListDialog.Builder(context, gameModeAdapter)
                .setWidthRestrictionCoeff(widthRestrictionCoeff)
                .setModal(false)
                .showCancelButton(false)
                .setResultListener { result ->
                    if (result.type == DialogResultType.OK) {
                        // The tapped position is mapped to its GameType tag, and the !! throws if
                        // there is none.
                        val itemType: GameType? =
                            gameModeAdapter.getItemType(result.itemId) as GameType?
                        if (itemType!!.getId() > 0 && itemType.getId() < 100) {
                            runRepeat(context, base, itemType, intermediateRepetition)
                        }
                    }
                }
                .show()
        }

        /**
         * Lists the same games as the repeat popup, with no subtitles, for checking learned words.
         * A pick with id from 1 to 99 starts CheckActivity through runCheck.
         */
        private fun showCheckPopupList(context: Activity, base: IBase) {
            val widthRestrictionCoeff: Float =
                context.getResourceValue(com.syladex.fc.R.dimen.popupDialogMenuSize)
                    .getFloat()

            val gameModeAdapter = GameModeAdapter<GameType>(context)
            val localizer: Localizer =
                (context.getApplication() as MainApplication).provider.infrastructure
                    .cores.localizer
            var textColor: Int
            var drawableId: Int

            for (gameType in repeatModeGamesMap.keys) {
                val items: Pair<Int, Int> = repeatModeGamesMap.get(gameType)!!
                drawableId = items.first!!
                textColor = context.getThemeColor(com.syladex.fc.R.attr.colorDisabledText)
                gameModeAdapter.addItem(
                    drawableId, textColor, gameType,
                    localizer.getString(items.second!!),
                    null,
                    true
                )
            }

            SyladexPopupListDialog.Builder(context, gameModeAdapter)
                .setWidthRestrictionCoeff(widthRestrictionCoeff)
                .setModal(false)
                .showCancelButton(false)
                .setResultListener { result ->
                    if (result.type == DialogResultType.OK) {
                        // The result position maps back to the GameType tag set in addItem; ids
                        // outside 1 to 99 do nothing.
                        val itemType: GameType? =
                            gameModeAdapter.getItemType(result.itemId) as GameType?
                        if (itemType!!.getId() > 0 && itemType.getId() < 100) {
                            runCheck(context, base, itemType)
                        }
                    }
                }
                .show()
        }

        /**
         * Lets the user choose a word selection mode. Each mode except NONE is listed with its
         * name and description, the current mode is preselected, and the pick is stored in
         * spacedRepetitionSettings.
         */
        private fun changeSimpleModeWordSelection(
            context: Activity,
            spacedRepetitionSettings: SpacedRepetitionSettings
        ) {
            val mainApp: MainApplication = context.getApplication() as MainApplication
            val localizer: Localizer =
                mainApp.provider.infrastructure.cores.localizer

            val provider = SimpleGameWordSelectionStringProvider(localizer)
            val desc = StringAdapterWithSummary<StringAdapterWithSummary.TElement>(
                context,
                com.syladex.fc.R.layout.item_popup_string_with_summary,
                ArrayList()
            )
            val widthRestrictionCoeff: Float =
                context.getResourceValue(com.syladex.fc.R.dimen.popupGameModeDialogSize)
                    .getFloat()
            val wordSelectionMode: SimpleGameWordSelectionMode =
                spacedRepetitionSettings.wordSelectionMode
            // The current mode's position in the list is desc's count just before it is added. If
            // it is the third non-NONE entry, two items precede it and the id is 2. It stays -1
            // when the current mode is NONE.
            var selectedWordSelectionModeId: Int = -1
            for (mode in SimpleGameWordSelectionMode.entries) {
                if (mode != SimpleGameWordSelectionMode.NONE) {
                    if (mode == wordSelectionMode) {
                        selectedWordSelectionModeId = desc.getCount()
                    }
                    // The !! on the name and description throws if the provider has no text for a
                    // listed mode.
                    desc.add(
                        StringAdapterWithSummary.TElement(
                            provider.getName(mode)!!,
                            provider.getDescription(mode)!!,
                            mode
                        )
                    )
                }
            }
            // When the current mode is NONE, no row is preselected.
            if (selectedWordSelectionModeId > -1) {
                desc.setSelectedItemId(selectedWordSelectionModeId)
            }

            SyladexPopupListDialog.Builder(context, desc)
                .setModal(false)
                .setWidthRestrictionCoeff(widthRestrictionCoeff)
                .showCancelButton(false)
                .setResultListener { result1 ->
                    if (result1.type == DialogResultType.OK) {
                        // The tag of the tapped row holds the mode. A missing item or tag leaves
                        // the setting unchanged.
                        val selectedItem = desc.getItem(result1.itemId)
                        val selectedMode = selectedItem?.tag as SimpleGameWordSelectionMode?
                        if (selectedMode != null) {
                            spacedRepetitionSettings.wordSelectionMode = selectedMode
                        }
                    }
                }
                .show()
        }
    }

    /**
     * Tags for the rows of the game-mode menu; the result listener chooses its handler by them.
     * REVIEW_WORDS is added like the others.
     */
    enum class ListItemType {
        GAME,
        REPEAT,
        CHECKED_LEARNED,
        SIMPLE_FLASHCARDS,
        AUTO_PLAY,
        PLAYER, REVIEW_WORDS
    }

    /**
     * Callbacks for the menu's footer elements, implemented by the caller of startPlayCategory.
     * Each one is called from the result listener before the menu is dismissed.
     */
    public interface IAction {
        public fun resetStatistic()
        public fun deleteCategory()
        public fun exportCategory()
    }
}
