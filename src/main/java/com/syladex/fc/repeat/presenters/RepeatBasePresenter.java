/*
 * Shared engine of the repeat modes: it builds a filtered, optionally shuffled list of records
 * from the current base, then a subclass's prepareRound fills the round lists that updateView
 * hands to the view. setCurrentBase must run before setActive, because makeCurrentWordSet reads
 * both the base and the game options. Registered listeners are told before and after a record is
 * shown, when a word should be spoken, and on exit. lastIndex and the round lists are shared state
 * that subclasses advance, and a background task waits on the view before redrawing the next
 * round.
 */
package com.syladex.fc.repeat.presenters;

import android.os.AsyncTask;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.exception.FlashCardsException;
import com.syladex.fc.game.data.GameVisualizationSettings;
import com.syladex.fc.game.presenter.GameSettings;
import com.syladex.fc.interfaces.ISettings;
import com.syladex.fc.repeat.interfaces.IRepeatPresenter;
import com.syladex.fc.repeat.interfaces.IRepeatPresenterResultListener;
import com.syladex.fc.repeat.interfaces.IRepeatView;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.statistic.sqlite.IState;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class RepeatBasePresenter implements IRepeatPresenter {
    protected IRepeatView view;
    protected IBase currentBase;
    protected IGameOption options;
    protected ISettings settings;
    /**
     * Records eligible for this session, in play order; rebuilt by makeCurrentWordSet.
     */
    protected final List<IRecord> currentWords = new ArrayList<>();
    /**
     * The three round lists are parallel: index i of each belongs to the same record, and
     * clearRound empties them together.
     */
    protected final List<IWord> roundWords = new ArrayList<>();
    protected final List<IWord> roundTranslates = new ArrayList<>();
    protected final List<IRecord> roundRecords = new ArrayList<>();
    /**
     * Chooses which language of each record counts as the word and which as the translate;
     * reloaded from preferences in setActive.
     */
    private boolean langDirection = false;
    protected GameVisualizationSettings visualizationSettings = null;
    protected boolean isRepeatMode = true;
    /**
     * Index into currentWords of the next record to show; setActive resets it to 0.
     */
    protected int lastIndex = 0;
    /**
     * Held in a HashSet, so adding an equal listener twice registers it once, and notification
     * order is not fixed.
     */
    protected final Set<IRepeatPresenterResultListener> resultListeners = new HashSet<>();

    /**
     * Only in debug mode; a round of one pair logs as "Round: Words [a] Translates [b] " under the
     * given tag.
     */
    protected void RoundLog(String tag){
        if (PreferenceParams.getInstance().getDebugMode()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Round: ");

            if (roundWords.isEmpty()) {
                stringBuilder.append(" no words ");
            } else {
                stringBuilder.append("Words ");
                for (IWord word : roundWords) {
                    stringBuilder.append("[");
                    stringBuilder.append(word.getWord());
                    stringBuilder.append("] ");
                }
            }

            if (roundTranslates.isEmpty()) {
                stringBuilder.append(" no translates ");
            } else {
                stringBuilder.append("Translates ");
                for (IWord word : roundTranslates) {
                    stringBuilder.append("[");
                    stringBuilder.append(word.getWord());
                    stringBuilder.append("] ");
                }
            }
            Log.d(tag, stringBuilder.toString());
        }
    }

    public void addListener(IRepeatPresenterResultListener resultListener) {
        resultListeners.add(resultListener);
    }

    public void clearListeners(){
        resultListeners.clear();
    }

    protected void clearRound(){
        roundWords.clear();
        roundTranslates.clear();
        roundRecords.clear();
    }
    /**
     * The base versions of these notifications pass a null bundle; subclasses override them to add
     * index and count.
     */
    protected void fireListenerOnAfterShow(IRecord record){
        for (IRepeatPresenterResultListener listener : resultListeners) {
            listener.onAfterShow(record, null);
        }
    }
    protected void fireListenerOnBeforeShow(IRecord record){
        for (IRepeatPresenterResultListener listener : resultListeners) {
            listener.onBeforeShow(record, null);
        }
    }
    protected void fireListenerOnExit(){
        for (IRepeatPresenterResultListener listener : resultListeners) {
            listener.onExit(null);
        }
    }

    @Override
    public void fireSpeakWord(IWord word, boolean isFirstLang) {
        // A null word is ignored; otherwise every listener is asked to speak it.
        if (word != null) {
            for (IRepeatPresenterResultListener listener : resultListeners) {
                listener.onSpeak(word, isFirstLang);
            }
        }
    }
    public IBase getCurrentBase() {
        return currentBase;
    }
    @Override
    public ILanguage getCurrentLanguage() {
        // Uses the same index as getTranslate, so this is the language of the translate side;
        // getSecondLanguage matches getWord.
        return currentBase.getLanguage(IndexType.SECOND.getType(langDirection));
    }

    @Override
    public IRecord getCurrentRecord() {
        IRecord out = null;
        // Only a round holding exactly one record yields it; an empty or larger round gives null.
        if ((roundRecords != null) && (roundRecords.size() == 1)){
            out = roundRecords.get(0);
        }
        return out;
    }
    @Override
    public GameVisualizationSettings getGameVisualizationSettings() {
        return visualizationSettings;
    }

    protected IRecord getRecord(int i) {
        IRecord out = null;
        // An index past the end gives null instead of throwing, which prepareRound treats as
        // nothing to show.
        if (i < currentWords.size()) {
            out = currentWords.get(i);
        }
        return out;
    }

    @Override
    public ILanguage getSecondLanguage() {
        return currentBase.getLanguage(IndexType.FIRST.getType(langDirection));
    }

    protected IWord getTranslate(IRecord record) {
        IWord translate = record.getWord(IndexType.SECOND.getType(langDirection));
        return translate;
    }
    protected IWord getWord(IRecord record) {
        return record.getWord(IndexType.FIRST.getType(langDirection));
    }

    protected int getWordsSize() {
        return currentWords.size();
    }

    protected void makeCurrentWordSet(){
        Log.d(getClass().getSimpleName(), "makeCurrentWordSet start: currentWords=" + currentWords);
        currentWords.clear();
        for (int i = 0; i < currentBase.getRecordSize(); i++) {
            IRecord record = currentBase.getRecord(i);
            // Skips missing records and any whose extra status is not NORMAL.
            if ((record == null) || (!record.getState().getExtraStatus().equals(IState.ExtraStatus.NORMAL))){
                continue;
            }

            // With this general setting on, only records whose status is HAVE_LEARNED remain.
            if (true == GameSettings.getGeneralSettings().getShowOnlyLearnedWordsInRepeatMode()) {
                if (record.getState().getStatus() != IState.STATUS.HAVE_LEARNED){
                    continue;
                }
            }

            currentWords.add(record);
        }

        // An empty list notifies exit listeners but the method still continues; shuffling an empty
        // list changes nothing.
        if (currentWords.isEmpty()) {
            fireListenerOnExit();
        }

        if (options.getRandomWords()) {
            Collections.shuffle(currentWords);
        }
    }


    protected abstract void prepareRound();

    /**
     * Order matters: the direction is read before the list is built, because getWord and
     * getTranslate depend on it, and the round is prepared before the view draws it. Without a
     * view the round is still prepared but nothing is shown.
     */
    public void setActive() throws FlashCardsException {
        lastIndex = 0;
        // update language direction
        langDirection = PreferenceParams.getInstance().getLanguageDirection();
        makeCurrentWordSet();
        prepareRound();

        if (null == view) {
            return;
        }

        // Calls activate, then update, then onPostActivate, the order the view interface
        // documents.
        view.activate();
        updateView();
        view.onPostActivate();
    }

    /**
     * Must be called before setActive; it also takes the current general settings.
     */
    public void setCurrentBase(IBase base, IGameOption option) {
        currentBase = base;
        options = option;
        settings = GameSettings.getGeneralSettings();
    }

    public void setGameVisualizationSettings(GameVisualizationSettings gameVisualizationSettings) {
        this.visualizationSettings = gameVisualizationSettings;
    }

    public void setRepeatMode(boolean mode) {
        isRepeatMode = mode;
    }

    public void setView(IRepeatView view) {
        this.view = view;
    }

    public void updateAfterSettingsChanging() {
        if (view != null){
            // Only asks the view to redraw; the word list and round are not rebuilt.
            view.invalidate();
        }
    }

    public abstract void updateView();

    /**
     * Needs a view, because the delay is read from it and the task later calls updateView.
     */
    protected void updateViewAsync(){
        UpdateAsyncTask task = new UpdateAsyncTask();
        task.execute(view.getChangeGameDelay());
    }

    /**
     * Sleeps for the given delay, then polls the view's changeGameCheck every 100 ms while the
     * loop condition holds. With a delay of 0 the test 0 < 0 fails and no polling happens. An
     * interrupt ends the wait and is logged.
     */
    class AbstractChangeAsyncTask extends AsyncTask<Integer, Void, Void> {
        private final int quant = 100; // ms
        @Override
        protected Void doInBackground(Integer... integers) {
            try {
                int waitTime = integers[0];
                Thread.sleep(waitTime);
                int allTime = waitTime;
                while ((waitTime < (allTime*4)) && (view.changeGameCheck() == false)) {
                    Thread.sleep(quant);
                    allTime += quant;
                }
            } catch (InterruptedException e) {
                Log.e(getClass().getSimpleName(), "Error ", e);
            }
            return null; }
    }

    /**
     * After the wait, onPostExecute runs on the UI thread, so the view is redrawn there.
     */
    class UpdateAsyncTask extends AbstractChangeAsyncTask{
        @Override
        protected void onPostExecute(Void result ) {
            updateView();
        }
    }
}
