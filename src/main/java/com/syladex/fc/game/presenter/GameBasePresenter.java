/*
 * Base for a game presenter: it holds the records chosen for a game, the words and translations of
 * the current round, and the listeners and view it drives. setCurrentBase supplies the base and
 * options. setActive then reads the language direction, builds the record set from the base's
 * current word window, lets the subclass prepare a round, and takes the view through activate,
 * updateView and onPostActivate. Subclasses fill the round lists and call changeGame or
 * updateViewAsync, which wait on a background task before switching games or refreshing. The
 * language direction decides which side of each record counts as the word and which as the
 * translation.
 */
package com.syladex.fc.game.presenter;

import android.os.AsyncTask;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.exception.FlashCardsException;
import com.syladex.fc.game.data.GameVisualizationSettings;
import com.syladex.fc.game.interfaces.IGamePresenter;
import com.syladex.fc.game.interfaces.IGamePresenterResultListener;
import com.syladex.fc.game.interfaces.IGameView;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.statistic.sqlite.IUserStatistic;
import com.syladex.fc.statistic.sqlite.IWordWindow;
import com.syladex.fc.util.GameHelper;
import android.util.Log;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class GameBasePresenter implements IGamePresenter {
    /**
     * Records chosen for this game by makeCurrentWordSet. getRecord, getWord and getTranslate
     * index into this list, and it is shuffled when the options ask for random words.
     */
    private final List<IRecord> currentWords = new ArrayList<>();
    protected IBase currentBase;
    /**
     * Subclasses fill the three round lists in prepareRound, and clearRound empties them together.
     * getCurrentRecord returns a record only when the round holds exactly one.
     */
    protected final List<IWord> roundTranslates = new ArrayList<>();
    protected final List<IRecord> roundRecords = new ArrayList<>();
    protected final List<IWord> roundWords = new ArrayList<>();
    protected IGameOption options;
    /**
     * Read from preferences on each setActive; it flips which IndexType side counts as the word
     * and which as the translation.
     */
    private boolean langDirection = false;
    protected GameVisualizationSettings visualizationSettings = null;
    /**
     * Reset to zero on every setActive.
     */
    protected int lastIndex = 0;
    protected final Set<IGamePresenterResultListener> resultListeners = new HashSet<>();
    protected IGameView view;

    /**
     * Writes nothing unless debug mode is on. With two words and no translations it logs "Round:
     * Words [a] [b]  no translates " under the given tag.
     */
    protected void RoundLog(String prefix) {
        if (PreferenceParams.getInstance().getDebugMode()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Round: ");

            if (roundWords.isEmpty())
                sb.append(" no words ");
            else {
                sb.append("Words ");
                for (IWord word : roundWords) {
                    sb.append('[');
                    sb.append(word.getWord());
                    sb.append("] ");
                }
            }

            if (roundTranslates.isEmpty())
                sb.append(" no translates ");
            else {
                sb.append("Translates ");
                for (IWord word : roundTranslates) {
                    sb.append('[');
                    sb.append(word.getWord());
                    sb.append("] ");
                }
            }
            Log.d(prefix, sb.toString());
        }
    }

    @Override
    public void addListener(IGamePresenterResultListener listener) {
        resultListeners.add(listener);
    }

    /**
     * onPreActivate runs at once. The background task then waits for the view's delay and checks,
     * and afterwards asks GamesManager to change the game, destroying the view if that call
     * returns false.
     */
    protected void changeGame() {
        Log.d(this.getClass().getSimpleName(), "changeGame");
        view.onPreActivate();
        new ChangeAsyncTask().execute(view.getChangeGameDelay());
    }

    @Override
    public void clearListeners() {
        resultListeners.clear();
    }

    protected void clearRound() {
        roundWords.clear();
        roundTranslates.clear();
        roundRecords.clear();
    }

    /**
     * Listeners are kept in a HashSet, so the call order is unspecified and a listener added twice
     * is called only once.
     */
    protected final void fireListener(IRecord record) {
        for (IGamePresenterResultListener listener : resultListeners) {
            listener.onRecordStateChanged(record);
        }
    }

    protected final void fireSpeakListener(IWord word, boolean fromUser) {
        for (IGamePresenterResultListener listener : resultListeners) {
            listener.onSpeak(word, fromUser);
        }
    }

    @Override
    public void fireSpeakWord(IRecord record, boolean fromUser) {
        if (record != null) {
            fireSpeakListener(getTranslate(record), fromUser);
        }
    }

    @Override
    public void fireSpeakWord(IWord word, boolean fromUser) {
        if (word != null)
            fireSpeakListener(word, fromUser);
    }

    @Override
    public ILanguage getCurrentLanguage() {
        // Uses the SECOND index side, matching getTranslate, and needs setCurrentBase to have been
        // called.
        return currentBase.getLanguage(IndexType.SECOND.getType(langDirection));
    }

    @Override
    public IRecord getCurrentRecord() {
        if (roundRecords != null && roundRecords.size() == 1)
            return roundRecords.get(0);
        return null;
    }

    @Override
    abstract public GameType getGameType();

    @Override
    public GameVisualizationSettings getGameVisualizationSettings() {
        return visualizationSettings;
    }

    @Override
    public boolean getLangDirection() {
        return langDirection;
    }

    /**
     * Subclasses may override this; makeCurrentWordSet tops the game's records up to this count.
     */
    protected int getMinWords() {
        return 5;
    }

    /**
     * Returns up to quantity distinct indexes from GameHelper.getRandom(from, to), none of them in
     * listOfExcluding. Each pick tries three random draws and then scans downward from to - 1.
     * When both fail, the pick is skipped, so the list can be shorter than quantity. A negative
     * quantity makes the HashSet constructor throw.
     */
    protected List<Integer> getRandomIndexes(
            Integer quantity, Integer from, Integer to, Collection<Integer> listOfExcluding) {

        List<Integer> res = new ArrayList<>();

        // Holds excluded and already chosen indexes alike, which keeps the result free of both
        // duplicates and exclusions.
        Set<Integer> setOfIndexes = new HashSet<>(quantity);
        if (listOfExcluding != null)
            setOfIndexes.addAll(listOfExcluding);

        if (quantity > 0) {
            for (int i = 0; i < quantity; i++) {
                Integer index;
                int gen = 0;

                do {
                    index = GameHelper.getRandom(from, to);
                    gen++;
                }
                while (setOfIndexes.contains(index) && gen < 3);    // Limited number of attempts, so there is no endless loop

                // Example: to 5 with 3 and 4 taken gives the scan 4, 3, 2 and then picks 2. The
                // scan stops at from and adds nothing if from is also taken.
                if (setOfIndexes.contains(index)) {
                    // Random attempts failed: search downwards for a free index instead of recursing.
                    index = to - 1;
                    while (setOfIndexes.contains(index) && index > from)
                        index--;
                }

                if (!setOfIndexes.contains(index)) {
                    // The downward search may also have found nothing free.
                    setOfIndexes.add(index);
                    res.add(index);
                }
            }
        }
        return res;
    }

    /**
     * An index at or past the end gives null instead of an exception, but a negative index still
     * throws from the list.
     */
    protected IRecord getRecord(int index) {
        if (index >= currentWords.size())
            return null;
        return currentWords.get(index);
    }

    protected List<IRecord> getRecords() {
        return currentWords;
    }

    @Override
    public ILanguage getSecondLanguage() {
        // Uses the FIRST index side, matching getWord.
        return currentBase.getLanguage(IndexType.FIRST.getType(langDirection));
    }

    protected IWord getTranslate(int index) {
        IRecord record = getRecord(index);
        return record != null ? getTranslate(record) : null;
    }

    /**
     * Expects a non-null record. The side is picked by IndexType.SECOND under the current
     * direction, mirroring getWord.
     */
    protected IWord getTranslate(IRecord record) {
        return record.getWord(IndexType.SECOND.getType(langDirection));
    }

    @Override
    public IGameView getView() {
        return view;
    }

    protected IWord getWord(int index) {
        IRecord record = getRecord(index);
        return record != null ? getWord(record) : null;
    }

    protected IWord getWord(IRecord record) {
        return record.getWord(IndexType.FIRST.getType(langDirection));
    }

    protected int getWordsSize() {
        return currentWords.size();
    }

    /**
     * Builds currentWords from the base's current word window. If the game's own records number
     * fewer than getMinWords but the window holds at least that many words, window records that
     * are not yet included and have NORMAL extra status are appended in window order until the
     * minimum is met. For example, a minimum of 5, three game records and a window of ten words
     * add the first two eligible records. The list is then cut to the option window size, checked
     * for emptiness and shuffled if the options ask for it.
     */
    protected void makeCurrentWordSet() throws FlashCardsException {
        Log.d(this.getClass().getSimpleName(), "makeCurrentWordSet start: currentWords=" + currentWords);
        currentWords.clear();

        IWordWindow wordWindow = currentBase.getCurrentWordWindow();
        List<IRecord> windowRecords = wordWindow.getRecordsForGame(getGameType(), false);
        final int minWords = getMinWords();

        if (windowRecords.size() < minWords &&
                wordWindow.getWordSize() >= minWords) {
            Log.d(this.getClass().getSimpleName(), MessageFormat.format(
                    "windowRecords for game {0} currentWindow {1} minWords {2}. Try to add records.",
                    windowRecords.size(), wordWindow.getWordSize(), minWords));

            for (int i = 0; i < wordWindow.getWordSize(); i++) {
                if (windowRecords.size() >= minWords)
                    break;

                IRecord record = wordWindow.getRecord(i);
                if (!windowRecords.contains(record) &&
                        record.getState().getExtraStatus().equals(IState.ExtraStatus.NORMAL)) {
                    windowRecords.add(record);
                    Log.d(this.getClass().getSimpleName(), "add record " + record);
                }
            }
        }

        // Trimming removes records from the end, so records added by the top-up go first; a window
        // size of 2 with five records keeps the first two.
        while (windowRecords.size() > options.getWindowSize())
            windowRecords.remove(windowRecords.size() - 1);

        Log.d(this.getClass().getSimpleName(), MessageFormat.format("makeCurrentWordSet fetch: windowRecords={0}", windowRecords));

        // Thrown before currentWords is refilled, so the list stays empty after the clear above.
        if (windowRecords.isEmpty()) throw new FlashCardsException("Where are not words for game " + getGameType());
        currentWords.addAll(windowRecords);
        if (options.getRandomWords()) Collections.shuffle(currentWords);
    }

    abstract protected void prepareRound();

    @Override
    public void setActive() throws FlashCardsException {
        lastIndex = 0;
        langDirection = PreferenceParams.getInstance().getLanguageDirection();
        makeCurrentWordSet();
        prepareRound();
        if (view == null) return;
        view.activate();
        updateView();
        Log.i(this.getClass().getSimpleName(), "activated");
        view.onPostActivate();
    }

    @Override
    public void setCurrentBase(IBase currentBase, IGameOption option) {
        this.currentBase = currentBase;
        this.options = option;
    }

    @Override
    public void setGameVisualizationSettings(GameVisualizationSettings visualizationSettings) {
        this.visualizationSettings = visualizationSettings;
    }

    @Override
    public void setInactive() {
        if (view != null)
            view.deactivate();
    }

    @Override
    public void setView(IGameView view) {
        this.view = view;
    }

    @Override
    public void updateAfterSettingsChanging() {
        if (view != null)
            view.invalidate();
    }

    /**
     * Does nothing when no base is set or the database has no current user statistic.
     */
    public void updateUserStatisticForAnswer(boolean isCorrect) {
        if (currentBase != null) {
            IUserStatistic userStatistic = currentBase.getEntireDataBase().getCurrentUserStatistic();
            if (userStatistic != null) {
                userStatistic.setAnswer(isCorrect, currentBase.getLanguagePair());
            }
        }
    }

    /**
     * Only HAVE_LEARNED and IS_LEARNING are recorded, as LEARNED and LEARNING. Other statuses, or
     * a null record, leave the statistic unchanged.
     */
    public void updateUserStatisticForRecordState(IRecord record) {
        if (currentBase != null) {
            IUserStatistic userStatistic = currentBase.getEntireDataBase().getCurrentUserStatistic();
            if (userStatistic != null && record != null) {
                IState.STATUS status = record.getState().getStatus();
                if (status.equals(IState.STATUS.HAVE_LEARNED))
                    userStatistic.setRecordState(record, IUserStatistic.STATUS.LEARNED, currentBase.getLanguagePair());
                else if (status.equals(IState.STATUS.IS_LEARNING))
                    userStatistic.setRecordState(record, IUserStatistic.STATUS.LEARNING, currentBase.getLanguagePair());
            }
        }
    }

    public abstract void updateView();

    /**
     * Waits the same way as changeGame, then calls updateView in onPostExecute, which AsyncTask
     * runs on the main thread.
     */
    protected void updateViewAsync() {
        new UpdateAsyncTask().execute(view.getChangeGameDelay());
    }

    /**
     * Sleeps for the given delay, then polls view.changeGameCheck on the background thread every
     * quant milliseconds until it returns true or the counted time reaches four times the delay.
     * For example, a delay of 500 sleeps 500 ms, then checks at most 15 times, for at most 2000 ms
     * in all. A delay of 0 skips polling. An interrupt is logged, and onPostExecute still runs.
     */
    class AbstractChangeAsyncTask extends AsyncTask<Integer, Void, Void> {
        private final int quant = 100; // ms

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                int delay = params[0];
                Thread.sleep(delay);
                int minDelay = delay;
                // Wait until the view allows the change, at most four times the initial delay
                for (int maxDelay = minDelay * 4; delay < maxDelay; delay += quant) {
                    if (view.changeGameCheck()) {
                        break;
                    }
                    Thread.sleep(quant);
                }
            } catch (InterruptedException e) {
                Log.e(this.getClass().getSimpleName(), "Error ", e);
            }
            return null;
        }
    }

    class ChangeAsyncTask extends AbstractChangeAsyncTask {
        @Override
        protected void onPostExecute(Void res) {
            // Runs on the main thread once the wait has finished.
            if (!GamesManager.getInstance().changeGame()) view.destroy();
        }
    }

    class UpdateAsyncTask extends AbstractChangeAsyncTask {
        @Override
        protected void onPostExecute(Void res) {
            updateView();
        }
    }
}
