/*
 * Base presenter for learning games: it holds the current base, game options, settings and view,
 * builds the working set of records from the base's word window, and relays game events to
 * registered result listeners. Callers first supply the base and options through setCurrentBase,
 * the view through setView and the settings through the setters. setActive then fixes the language
 * direction, pushes font sizes to the view, builds the word set, and hands off to the subclass's
 * prepareRound and updateView. Speech requests pick a word and check the TTS engine before
 * listeners hear of them, and answers flow through updateStatisticRecord into record state and
 * user statistics.
 */
package com.syladex.fc.game.learn.presenter;

import P2.TtsManager;

import U2.ListUtils;
import app.util2.Logger;

import android.app.Activity;
import android.os.Bundle;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IDataBaseHolder;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.data_layer.sources.LanguagePreferencesSource;
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode;
import com.syladex.fc.exception.FlashCardsException;
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.game.learn.interfaces.IGamePresenter;
import com.syladex.fc.game.learn.interfaces.IGamePresenterResultListener;
import com.syladex.fc.game.learn.interfaces.IGamePresenterResultListener.BUNDLE_ENUM;
import com.syladex.fc.game.learn.interfaces.IGameView;
import com.syladex.fc.game.learn.view.GameView;
import com.syladex.fc.helpers.GameHelper;
import com.syladex.fc.main.application.MainApplication;
import com.syladex.fc.mvp.providers.general.GeneralProvider;
import com.syladex.fc.preferences.HintManager;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.settings.GameSettings;
import com.syladex.fc.settings.SpacedRepetitionSettings;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.statistic.sqlite.IState.CheckedBy;
import com.syladex.fc.statistic.sqlite.IWordWindow;
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItem;
import com.syladex.fc.userstatistic.sqlite.enums.STATUS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import z2.Language;
import z2.LanguageId;
import z2.LanguageIndex;
import z2.LanguagePair;
import z2.LanguagePairImpl;

public abstract class GameBasePresenter implements IGamePresenter {
    protected GameView view;
    protected IBase currentBase;
    /**
     * Every before-show and after-show notification rewrites its keys into this one Bundle, so
     * listeners see the values from the latest call.
     */
    protected Bundle mBundle = new Bundle();
    /**
     * Set through affectOnLearningProgress; it starts out true.
     */
    protected boolean mAffectOnLearningProgress = true;
    protected IGameOption options;
    /**
     * Working set for the current game, rebuilt by makeCurrentWordSet; lastIndex is a position in
     * this list.
     */
    protected final List<IRecord> currentRecords = new ArrayList<>();
    /**
     * sourceWords, checkingWords and roundRecords hold the current round. Subclasses get these
     * same mutable lists through the getters, and clearRound empties all three together.
     */
    private final List<IWord> sourceWords = new ArrayList<>();
    private final List<IWord> checkingWords = new ArrayList<>();
    private final List<IRecord> roundRecords = new ArrayList<>();
    /**
     * Reverse flag applied to every pair that getLanguagePair returns; setActive sets it from the
     * language preference, inverting it for reversible pairs.
     */
    protected boolean langDirection = false;
    protected GameSettings gameSettings = null;
    protected SpacedRepetitionSettings spacedRepetitionSettings = null;
    /**
     * Position in currentRecords; setActive and both branches of askForNextRound set it back to 0.
     */
    protected int lastIndex = 0;
    /**
     * Being a HashSet, a listener added twice is stored once, and the order in which listeners are
     * notified is unspecified.
     */
    protected final Set<IGamePresenterResultListener> resultListeners = new HashSet<IGamePresenterResultListener>();
    /**
     * Last word passed to the speak listeners; makeCurrentWordSet also sets it to a word of the
     * first record.
     */
    protected IWord mWordToSpeak = null;
    protected HintManager hintManager = HintManager.getInstance();
    protected PreferenceParams preferenceParams = PreferenceParams.getInstance();

    /**
     * For a special or custom language, asks the parent record's pair for a speaking variant. It
     * falls back to the word's own language when the pair returns null, or when the parent is not
     * an IRecord.
     */
    private Language updateSpeakingLanguage(IWord wordToSpeak) {
        Language pickedLanguage = wordToSpeak.getLanguage();
        if (pickedLanguage.isSpecial() || pickedLanguage.isCustom()) {
            if (wordToSpeak.getParent() instanceof IRecord) {
                IRecord sourceRecord = (IRecord) wordToSpeak.getParent();
                pickedLanguage = sourceRecord.getLanguagePair()
                        .getSpeakingVariant(pickedLanguage);
                if (pickedLanguage == null) {
                    pickedLanguage = wordToSpeak.getLanguage();
                }
            }
        }
        return pickedLanguage;
    }

    @Override
    public void addListener(IGamePresenterResultListener listener) {
        this.resultListeners.add(listener);
    }

    @Override
    public void affectOnLearningProgress(boolean value) {
        this.mAffectOnLearningProgress = value;
    }

    protected void askForNextRound(CheckedBy by) {
        // The callback runs later, when the user answers in the view, so it works through this
        // captured reference.
        GameBasePresenter presenter = this;
        this.view.askForNextRound(
                nextRound -> {
                    // Declining still clears the checked-by marks before exit, so the next session
                    // starts with clean marks.
                    if (!nextRound) {
                        presenter.lastIndex = 0;
                        presenter.clearCheckedByStatistic(by);
                        presenter.fireListenerOnExit();
                    } else {
                        // Clearing first matters because clearCheckedByStatistic saves the base;
                        // the new word set is then built from the cleared state.
                        presenter.clearCheckedByStatistic(by);
                        presenter.lastIndex = 0;
                        try {
                            presenter.makeCurrentWordSet();
                        } catch (FlashCardsException e) {
                            presenter.fireListenerOnExit();
                            return;
                        }

                        // prepareRound must come after makeCurrentWordSet, because it works on the
                        // freshly filled currentRecords.
                        presenter.prepareRound();
                        presenter.updateView();
                    }
                });
    }

    protected void changeGame() {
        fireListenerOnChangeGame();
    }

    protected void clearCheckedByStatistic(CheckedBy by) {
        // Clears the marks recursively through all subcategories, then saves the top base once.
        clearCheckedByStatistic(this.currentBase, by);
        this.currentBase.save();
    }

    @Override
    public void clearListeners() {
        resultListeners.clear();
        // getTtsManager returns null when there is no view or activity, so shutdown is skipped in
        // that case.
        TtsManager ttsManager = getTtsManager();
        if (ttsManager != null) {
            ttsManager.shutdown();
        }
    }

    protected void clearRound() {
        sourceWords.clear();
        checkingWords.clear();
        roundRecords.clear();
    }

    @Override
    public void fireEditCard() {
        for (IGamePresenterResultListener listener : this.resultListeners) {
            listener.onEditCard();
        }
    }

    protected void fireListenerOnAfterShow(IRecord record) {
        // RECORD_ID carries the position lastIndex, not a record id. getWordSelectionMode needs
        // setSpacedRepetitionSettings to have been called first.
        mBundle.putInt(BUNDLE_ENUM.RECORD_ID.name(), lastIndex);
        mBundle.putInt(BUNDLE_ENUM.ALL_WORDS.name(), currentRecords.size());
        mBundle.putInt(BUNDLE_ENUM.CHECKED_BY.name(), getCheckedBy().getId());
        mBundle.putInt(BUNDLE_ENUM.WORD_SELECTION_MODE.name(), getWordSelectionMode().getValue());
        for (IGamePresenterResultListener listener : this.resultListeners) {
            listener.onAfterShow(record, mBundle);
        }
    }

    protected void fireListenerOnBeforeShow(IRecord record) {
        // Same keys as the after-show bundle, written just before listeners are asked to prepare
        // for the record.
        mBundle.putInt(BUNDLE_ENUM.RECORD_ID.name(), lastIndex);
        mBundle.putInt(BUNDLE_ENUM.ALL_WORDS.name(), currentRecords.size());
        mBundle.putInt(BUNDLE_ENUM.CHECKED_BY.name(), getCheckedBy().getId());
        mBundle.putInt(BUNDLE_ENUM.WORD_SELECTION_MODE.name(), getWordSelectionMode().getValue());
        for (IGamePresenterResultListener listener : this.resultListeners) {
            listener.onBeforeShow(record, mBundle);
        }
    }

    protected void fireListenerOnChangeGame() {
        for (IGamePresenterResultListener listener : this.resultListeners) {
            listener.onAskForChangeGame();
        }
    }

    protected void fireListenerOnExit() {
        for (IGamePresenterResultListener listener : this.resultListeners) {
            listener.onExit(null);
        }
    }

    protected void fireListenerOnPurchase() {
        for (IGamePresenterResultListener listener : this.resultListeners) {
            listener.onPurchase();
        }
    }

    protected void fireSpeakByButtonListener(IWord wordToSpeak) {
        // The word is remembered in mWordToSpeak before listeners are notified, so it reflects the
        // latest speech request.
        mWordToSpeak = wordToSpeak;
        for (IGamePresenterResultListener listener : this.resultListeners) {
            listener.onSpeakByButton(wordToSpeak);
        }
    }

    protected void fireSpeakListener(IWord wordToSpeak, boolean forceBeep) {
        mWordToSpeak = wordToSpeak;
        for (IGamePresenterResultListener listener : this.resultListeners) {
            listener.onSpeak(wordToSpeak, forceBeep);
        }
    }

    @Override
    public boolean fireSpeakRecord(IRecord record, boolean forceBeep, Object idWord) {
        boolean successPlay = false;

        if (record != null) {
            IWord wordToSpeak = null;
            IWord from = record.getWord(LanguageIndex.FIRST);
            IWord to = record.getWord(LanguageIndex.SECOND);
            if (record.getLanguagePair().isReversible() && (idWord instanceof Integer)) {
                if (from.getId() == (Integer) idWord) {
                    wordToSpeak = from;
                } else if (to.getId() == (Integer) idWord) {
                    wordToSpeak = to;
                }
            } else {
                Language learningLanguage = getLearningLanguage();
                if (from.getLanguage().equals(learningLanguage)) {
                    wordToSpeak = from;
                } else if (to.getLanguage().equals(learningLanguage)) {
                    wordToSpeak = to;
                }
            }
            if (wordToSpeak != null) {
                // An unsupported language returns false here, before any listener is notified.
                if (getTtsManager().getSpeechEngine() == null ||
                        !getTtsManager().getSpeechEngine()
                                .isLanguageSupported(updateSpeakingLanguage(wordToSpeak))) {
                    return false;
                }
                fireSpeakListener(wordToSpeak, forceBeep);
            }
            successPlay = (wordToSpeak != null);
        }
        return successPlay;
    }

    @Override
    public boolean fireSpeakRecordByButton(IRecord record, Object idWord) {
        boolean successPlay = false;
        if (record != null) {
            IWord wordToSpeak = null;
            IWord from = record.getWord(LanguageIndex.FIRST);
            IWord to = record.getWord(LanguageIndex.SECOND);
            if (record.getLanguagePair().isReversible() && (idWord instanceof Integer)) {
                if (from.getId() == (Integer) idWord) {
                    wordToSpeak = from;
                } else if (to.getId() == (Integer) idWord) {
                    wordToSpeak = to;
                }
            } else {
                Language learningLanguage = getLearningLanguage();
                if (from.getLanguage().equals(learningLanguage)) {
                    wordToSpeak = from;
                } else if (to.getLanguage().equals(learningLanguage)) {
                    wordToSpeak = to;
                }
            }

            if (wordToSpeak != null && getTtsManager().getSpeechEngine() != null) {
                Language pickedLanguage = updateSpeakingLanguage(wordToSpeak);

                if (getTtsManager().getSpeechEngine().isLanguageSupported(pickedLanguage)) {
                    fireSpeakByButtonListener(wordToSpeak);
                }
            }
            successPlay = (wordToSpeak != null);
        }
        return successPlay;
    }

    @Override
    public abstract void afterEditUpdateView();

    protected CheckedBy getCheckedBy() {
        // Default mark for this presenter's answers; it is also written to the listener bundle as
        // CHECKED_BY.
        return CheckedBy.BY_REPEAT_MODE;
    }

    @Override
    public Language getCheckingLanguage() {
        // Resolved against the direction-adjusted pair, so the reverse flag decides which actual
        // language sits at the SECOND index.
        return getLanguagePair().getLanguage(getCheckingLanguageIndex());
    }

    @Override
    public LanguageIndex getCheckingLanguageIndex() {
        return LanguageIndex.SECOND;
    }

    protected IWord getCheckingWord(IRecord record) {
        return record.getWord(getCheckingLanguage());
    }

    protected List<IWord> getCheckingWords() {
        return checkingWords;
    }

    @Override
    public IBase getCurrentBase() {
        return this.currentBase;
    }

    @Override
    public IRecord getCurrentRecord() {
        // Defined only for a round made of exactly one record; an empty round or a round with
        // several records yields null.
        if (this.roundRecords.size() == 1) {
            return this.roundRecords.get(0);
        } else {
            return null;
        }
    }

    @Override
    public List<IRecord> getCurrentRecords() {
        // Returns a new list, so callers can change it without touching currentRecords.
        return new ArrayList<>(currentRecords);
    }

    @Override
    public Map<GameType, FieldVisualizationType> getFieldVisualization() {
        // Always returns a fresh map; it stays empty when no game settings were supplied,
        // otherwise it copies the entry for the view's game type mode.
        Map<GameType, FieldVisualizationType> fieldVisualization = new HashMap<>();
        GameSettings gameSettings = getGameSettings();
        if (gameSettings != null) {
            fieldVisualization.putAll(gameSettings.getFieldVisualization()
                    .get(view.getGameTypeMode()));
        }
        return fieldVisualization;
    }

    @Override
    public int getFontModifier(LanguageIndex languageIndex) {
        // The index is looked up in the direction-adjusted pair, so with the reverse flag on,
        // FIRST maps to the base's second language.
        Language language = getLanguagePair().getLanguage(languageIndex);
        LanguageId languageId = LanguageId.fromInt(language.getId());

        return preferenceParams.getFontSizeModifier(languageId);
    }

    @Override
    public abstract GameType getGameType();

    @Override
    public GameSettings getGameSettings() {
        return gameSettings;
    }

    protected GeneralProvider getGeneralProvider() {
        return MainApplication.Companion.getApplication().getGeneralProvider();
    }

    protected int getIndexByRecord(IRecord record) {
        // Returns -1 for a null record or one not in currentRecords.
        int index = -1;
        if (record != null) {
            index = this.currentRecords.indexOf(record);
        }
        return index;
    }

    @Override
    public LanguagePair getLanguagePair() {
        // Builds a new LanguagePairImpl on each call and sets reverse on that new object, leaving
        // the reverse state of the base's own pair unchanged.
        LanguagePair lp = new LanguagePairImpl(this.currentBase.getLanguagePair());
        lp.setReverse(this.langDirection);
        return lp;
    }

    protected LanguagePreferencesSource getLanguagePreferenceSources() {
        return getGeneralProvider().getSourcesProvider().getLanguageSource();
    }

    @Override
    public int getLastIndex() {
        return lastIndex;
    }

    @Override
    public Language getLearningLanguage() {
        // For a reversible pair, the learning language is the partner of the first language when
        // that language is custom, and the partner of the second language otherwise. For other
        // pairs it is the partner of the native language when the pair contains it, else the
        // pair's second language. Example: an English–Spanish pair with English as native yields
        // Spanish.
        Language nativeLanguage = preferenceParams
                .getNativeLanguage();
        LanguagePair lp = getLanguagePair();
        Language learningLanguage = getLanguagePair().getSecondLanguage();
        if (lp.isReversible()) {
            if (lp.getFirstLanguage().isCustom()) {
                learningLanguage = lp.getPairLanguage(lp.getFirstLanguage());
            } else {
                learningLanguage = lp.getPairLanguage(lp.getSecondLanguage());
            }
        } else {
            if (lp.containsLanguage(nativeLanguage)) {
                learningLanguage = lp.getPairLanguage(nativeLanguage);
            }
        }

        return learningLanguage;
    }

    protected int getMinWords() {
        // Lower bound that makeCurrentWordSet tops the game's records up to; subclasses can
        // override it.
        return 5;
    }

    /**
     * Returns up to size distinct values, none of them in exclude. Each slot takes at most three
     * random draws; if all hit taken values, it scans down from to - 1 and takes the first free
     * value, stopping at from. Example: to = 5 and {2, 3, 4} taken: the scan checks 4, 3 and 2, then
     * picks 1.
     */
    protected List<Integer> getRandomIndexes(
            Integer size, Integer from, Integer to, Collection<Integer> exclude) {
        List<Integer> result = new ArrayList<>();
        Set<Integer> exclusive = new HashSet<>(size);
        if (exclude != null) {
            exclusive.addAll(exclude);
        }
        // A size of zero leaves the loop unentered and returns an empty list.
        if (size > 0) {
            for (int index = 0; index < size; index++) {
                int count = 0;
                Integer rand = GameHelper.getRandom(from, to);
                // at most three random draws in total
                while (exclusive.contains(rand) && ++count < 3) {
                    rand = GameHelper.getRandom(from, to);
                }
                if (exclusive.contains(rand)) {
                    rand = to - 1;
                    // The scan never goes below from. Example: from = 0, to = 3 with {0, 1, 2}
                    // taken scans 2, 1 and 0, and that slot adds nothing.
                    while (exclusive.contains(rand) && rand > from) {
                        rand = rand - 1;
                    }
                }

                // The chosen value joins exclusive, so later slots in the same call cannot repeat
                // it.
                if (!exclusive.contains(rand)) {
                    exclusive.add(rand);
                    result.add(rand);
                }
            }
        }
        return result;
    }

    protected IRecord getRecord(int index) {
        // An index at or beyond the end gives null instead of an exception.
        if (index >= this.currentRecords.size()) {
            return null;
        }
        return this.currentRecords.get(index);
    }

    protected int getRecordsSize() {
        return this.currentRecords.size();
    }

    protected List<IRecord> getRoundRecords() {
        return this.roundRecords;
    }

    @Override
    public Language getSourceLanguage() {
        return getLanguagePair().getLanguage(getSourceLanguageIndex());
    }

    @Override
    public LanguageIndex getSourceLanguageIndex() {
        return LanguageIndex.FIRST;
    }

    protected IWord getSourceWord(IRecord record) {
        return record.getWord(getSourceLanguage());
    }

    protected List<IWord> getSourceWords() {
        return this.sourceWords;
    }

    @Override
    public SpacedRepetitionSettings getSpacedRepetitionSettings() {
        return this.spacedRepetitionSettings;
    }

    protected TtsManager getTtsManager() {
        // Returns null without a view or without a parent activity, so callers that may run then
        // must check for null.
        Activity activity = view != null ? view.getParentActivity() : null;
        if (activity != null) {
            MainApplication application =
                    (MainApplication) activity.getApplication();
            TtsManager ttsManager = application.getGeneralProvider()
                    .getManagersProvider().getTtsManager();
            return ttsManager;
        } else {
            return null;
        }
    }

    @Override
    public IGameView getView() {
        return view;
    }

    protected SimpleGameWordSelectionMode getWordSelectionMode() {
        // Needs setSpacedRepetitionSettings to have run before this call.
        return this.spacedRepetitionSettings.getWordSelectionMode();
    }

    @Override
    public void invalidate() {
    }

    protected void makeCurrentWordSet() throws FlashCardsException {
        Logger2.log("makeCurrentWordSet start: currentWords=" + currentRecords);
        // The list is emptied first, so a thrown exception leaves currentRecords empty.
        currentRecords.clear();

        IWordWindow wordWindow = this.currentBase.getCurrentWordWindow();
        List<IRecord> result = wordWindow.getRecordsForGame(getGameType(), false);
        // top up with normal records from the word window until the minimum word count is reached
        int minWords = getMinWords();
        // Topping up runs only when the window itself holds at least minWords words. It scans the
        // window from index 0 and adds each NORMAL record not already present, stopping at
        // minWords or at the end. Example: 2 game records, 8 window words and a minimum of 5 add
        // up to 3 normal records.
        if (result.size() < minWords && wordWindow.getWordSize() >= minWords) {
            int start = 0;
            while (wordWindow.getWordSize() > start && result.size() < minWords) {
                IRecord record = wordWindow.getRecord(start);
                if (!result.contains(record)
                        && record.getState().getExtraStatus().equals(IState.ExtraStatus.NORMAL)) {
                    result.add(record);
                    Logger2.log("add record " + record);
                }
                ++start;
            }
        }

        // Trims from the end down to the option's window size, after the top-up. Example: 5
        // records with a window size of 4 keep the first 4.
        while (result.size() > options.getWindowSize()) {
            result.remove(result.size() - 1);
        }

        if (result.isEmpty()) {
            throw new FlashCardsException("Where are not words for game " + getGameType());
        } else {
            this.currentRecords.addAll(result);
            // The shuffle happens after trimming, so it only reorders the records already kept.
            if (options.getRandomWords()) {
                Collections.shuffle(currentRecords, new Random(System.currentTimeMillis()));
            }
        }

        if (!ListUtils.INSTANCE.isEmpty(currentRecords)) {
            // Starts the speak target as the second-language word of the first record, adjusted
            // for the reverse flag.
            mWordToSpeak = this.currentRecords.get(0)
                    .getWord(LanguageIndex.SECOND.withDirection(langDirection));
        }
    }

    protected void moveNext() {
    }

    protected abstract void prepareRound();

    @Override
    public boolean needRevertCards() {
        return false;
    }

    @Override
    public void onSpeakDone(TtsManager ttsManager, String text) {
    }

    @Override
    public void onSpeakError(TtsManager ttsManager, String text) {
    }

    @Override
    public void onSpeakInit(TtsManager ttsManager, boolean success) {
    }

    @Override
    public void onSpeakLanguageNotSupported(TtsManager ttsManager, Language language) {
    }

    @Override
    public void onSpeakMuted() {
    }

    @Override
    public void onSpeakSkipped(TtsManager ttsManager, String text) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void sayThatAllWordsLearned() {
        // The dialog's two actions map to exit and purchase notifications to the listeners.
        view.showDialogForAllWordsHaveLearned(
                GameBasePresenter.this::fireListenerOnExit,
                GameBasePresenter.this::fireListenerOnPurchase);
    }

    @Override
    public void setActive() throws FlashCardsException {
        // Needs setCurrentBase and setView to have been called; it reads currentBase and view
        // without checks.
        lastIndex = 0;

        // Reversible pairs invert the stored preference, so the same preference shows them the
        // other way round.
        langDirection = getLanguagePreferenceSources().getLanguageDirection();
        LanguagePair lp = currentBase.getLanguagePair();
        if (lp.isReversible()) {
            langDirection = !langDirection;
        }

        view.activate();

        LanguageId firstLanguageId = LanguageId.fromInt(lp.getFirstLanguage().getId());
        LanguageId secondLanguageId = LanguageId.fromInt(lp.getSecondLanguage().getId());

        // Fonts are pushed for both languages of the base's own pair; updateFontSize maps each one
        // to a displayed index.
        updateFontSize(firstLanguageId, this.preferenceParams.getFontSizeModifier(firstLanguageId));
        updateFontSize(secondLanguageId, this.preferenceParams.getFontSizeModifier(secondLanguageId));

        // An exception from makeCurrentWordSet propagates to the caller before prepareRound,
        // leaving the round unprepared.
        makeCurrentWordSet();
        prepareRound();

        if (this.view == null) {
            return;
        }
        updateView();
        this.view.onPostActivate();
    }

    @Override
    public void setCurrentBase(IBase currentBase, IGameOption options) {
        this.currentBase = currentBase;
        this.options = options;
    }

    @Override
    public void setGameSettings(GameSettings gameSettings) {
        this.gameSettings = gameSettings;
    }

    @Override
    public void setInactive() {
        if (this.view != null) {
            view.deactivate();
        }
    }

    @Override
    public void setSpacedRepetitionSettings(SpacedRepetitionSettings spacedRepetitionSettings) {
        this.spacedRepetitionSettings = spacedRepetitionSettings;
    }

    @Override
    public void setView(GameView view) {
        this.view = view;
    }

    @Override
    public void updateAfterSettingsChanging() {
        if (this.view != null) {
            view.invalidate();
        }
    }

    @Override
    public void updateFontSize(LanguageId languageId, int fontSizeModifier) {
        LanguagePair lp = getLanguagePair();
        boolean needProccessOnlySourceLanguage = this.needRevertCards();

        // Finds the language's index in the direction-adjusted pair, then flips it again when
        // needRevertCards is true. A null index changes nothing on the view.
        LanguageIndex languageIndex =
                lp.getIndexById(languageId).withDirection(needProccessOnlySourceLanguage);
        if (languageIndex != null) {
            view.onSetFontModifier(languageIndex, fontSizeModifier);
        }
    }

    @Override
    public abstract void updateView();

    @Override
    public void wordSelected(IWord word) {
    }

    @Override
    public void wordUnselect(IWord word) {
    }

    protected IWord getCheckingWord(int index) {
        // Returns null when the index is past the end of currentRecords.
        IRecord record = getRecord(index);
        if (record != null) {
            return getCheckingWord(record);
        }
        return null;
    }

    protected IWord getSourceWord(int index) {
        IRecord record = getRecord(index);
        if (record != null) {
            return getSourceWord(record);
        }
        return null;
    }

    private void clearCheckedByStatistic(IBase base, IState.CheckedBy checkedBy) {

        // Depth-first: clears this base's records, then recurses into each subcategory; the caller
        // saves.
        for (IRecord record : base.getRecords()) {
            record.getState().clearCheckedBy(checkedBy);
        }
        for (IBase subBase : base.getSubCategories()) {
            this.clearCheckedByStatistic(subBase, checkedBy);
        }
    }

    /**
     * Both game statuses map to STATUS.LEARNING; any other status leaves the user statistic
     * unchanged. A null record returns only after the current item has been fetched.
     */
    public void updateUserStatisticForRecordState(IRecord record, IState.GameStatus status) {
        if (this.currentBase == null) {
            return;
        }

        IUserStatisticItem statisticItem =
                this.currentBase.getEntireDataBase().getUserStatistic().getCurrentItem();
        if (record == null) {
            return;
        }
        if (status.equals(IState.GameStatus.HAVE_LEARNED)) {
            statisticItem.setRecordState(record, STATUS.LEARNING, this.currentBase.getLanguagePair());
        } else if (status.equals(IState.GameStatus.IS_LEARNING)) {
            statisticItem.setRecordState(record, STATUS.LEARNING, this.currentBase.getLanguagePair());
        }
    }

    public void updateUserStatisticForRecordState(IRecord record, IState.GeneralStatus status) {
        if (this.currentBase == null) {
            return;
        }

        IUserStatisticItem statisticItem =
                this.currentBase.getEntireDataBase().getUserStatistic().getCurrentItem();
        if (statisticItem != null && record != null) {
            // HAVE_LEARNED maps to LEARNED, and both learning statuses map to LEARNING; other
            // statuses change nothing, and a null item or record is skipped.
            if (status.equals(IState.GeneralStatus.HAVE_LEARNED)) {
                statisticItem.setRecordState(record, STATUS.LEARNED, this.currentBase.getLanguagePair());
            } else if (status.equals(IState.GeneralStatus.LEITNER_LEARNING)) {
                statisticItem.setRecordState(record, STATUS.LEARNING, this.currentBase.getLanguagePair());
            } else if (status.equals(IState.GeneralStatus.GAME_LEARNING)) {
                statisticItem.setRecordState(record, STATUS.LEARNING, this.currentBase.getLanguagePair());
            }
        }
    }


    protected void updateStatisticRecord(IRecord record, boolean result) {
        if (record != null) {
            IState recordState = record.getState();
            // Only the first answer per game type is written to the record state. Later answers
            // for the same game skip the state update but still reach the user statistics below.
            if (!recordState.containGame(getGameType())) {
                recordState.setResult(result, getGameType());
                // Checked after setResult, so a result that moves the record to HAVE_LEARNED also
                // marks its box result.
                if (recordState.getGameStatus().equals(IState.GameStatus.HAVE_LEARNED)) {
                    recordState.setBoxResult(true);
                }
                recordState.save();
            }
            // Runs on every answer for a non-null record, whether or not the record state was
            // updated.
            updateUserStatisticForAnswer(result);
            updateUserStatisticForRecordState(record);
        }
    }

    public void updateUserStatisticForAnswer(boolean result) {
        // Without a current base the answer is not recorded.
        if (this.currentBase != null) {
            IDataBaseHolder dataBaseHolder = this.currentBase;
            IUserStatisticItem statisticItem = dataBaseHolder.getEntireDataBase().getUserStatistic()
                    .getCurrentItem();
            statisticItem.setAnswer(result, this.currentBase.getLanguagePair());
        }
    }

    public void updateUserStatisticForRecordState(IRecord record) {
        if (this.currentBase == null || record == null) {
            return;
        }

        IState state = record.getState();
        // Passes the record's game status, so the GameStatus overload decides the user statistic
        // status.
        updateUserStatisticForRecordState(record, state.getGameStatus());
    }
}
