/*
 * Builds the current learning window: a list of at most the configured window size of records
 * taken from the IBase passed in. createNext() runs createWindow(), which first marks as learned
 * the words whose game is at or past the highest enabled game. It then recalculates base
 * statistics and dates, resets zero-box words sitting at LAST, and groups the remaining zero-box,
 * non-excluded words by game id. Words are taken from the highest game id downward. New words from
 * the NONE group are added only when the window is empty or holds only LEARN_IT words, either
 * randomly or in base order.
 */
package com.syladex.fc.statistic.sqlite.impl;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IGame;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.statistic.sqlite.IWordWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class WordWindow implements IWordWindow {
    private static Random _random = new Random();
    private ArrayList<IRecord> _words = new ArrayList<IRecord>();
    private IBase _base;

    public WordWindow(IBase base) {
        this._base = base;
    }

    private void createWindow() {
        // Candidate records grouped by game id and iterated from the highest id to the lowest.
        Map<Integer, ArrayList<IRecord>> sortRecords = new TreeMap(Collections.reverseOrder());
        // Total word count of the base, compared later with the window's size to decide whether
        // new words can still be added.
        int window_size = this._base.getTotalWordsNumber();
        // sottestType ends as the highest game id placed in the window and higestType as the
        // lowest. Each keeps its start value if nothing is placed.
        GameType sottestType = GameType.NONE;
        GameType higestType = GameType.LAST;

        Set<IGame> getActualGames = getGameOption().getActualGames();

        // zeroId becomes the largest id among enabled games, or NONE's id if none are enabled;
        // enabled ids 1, 2 and 3 give zeroId 3.
        int zeroId = sottestType.getId();
        for (IGame gm : getActualGames) {
            if (gm.getId() > zeroId)
                zeroId = gm.getId();
        }

        final List<IRecord> records =this._base.getTotalRecords();
        for (int i = 0; i < records.size(); ++i) {
            IRecord record = records.get(i);
            record.setUpdatability(false);

            IState recordState = record.getState();
            GameType gm = recordState.getGame().getType();

            if (recordState.getExtraStatus() != IState.ExtraStatus.EXCLUDED_FROM_LEARNING) {
                // Words at or past the highest enabled game, other than those at LAST, are set
                // learned. With zeroId 3, a word at game id 3 is promoted and one at id 2 is not.
                if ((gm.getId() >= zeroId) && (gm != GameType.LAST)) {
                    //правехариваем все слова "as learn"
                    record.getState().setLearned();
                    record.getState().save();
                }
            }
            record.setUpdatability(true);
        }

        // Runs after the promotions and before the second pass reads each record's game and box.
        this._base.recalculateStatistic(true);
        this._base.recalculateDates();

        for (int i = 0; i < records.size(); ++i) {
            IRecord record = records.get(i);
            IState recordState = record.getState();
            GameType gm = recordState.getGame().getType();
            boolean canAddRecord = recordState.getBox().isZeroBox();
            //рефрешем слова из LAST
            if (gm == GameType.LAST && canAddRecord) {
                // A zero-box word at LAST is reset and saved, then its game and box are read again
                // so it is judged by its new state.
                recordState.reset();
                recordState.save();
                //перечитали
                gm = recordState.getGame().getType();
                canAddRecord = recordState.getBox().isZeroBox();
            }

            // Only zero-box words that are not at LAST and not excluded from learning become
            // candidates.
            if ((gm != GameType.LAST) && canAddRecord && (recordState.getExtraStatus() != IState.ExtraStatus.EXCLUDED_FROM_LEARNING)) {
                if (sortRecords.containsKey(gm.getId()))
                    sortRecords.get(gm.getId()).add(record);
                else {
                    ArrayList<IRecord> recOfGame = new ArrayList<IRecord>();
                    recOfGame.add(record);
                    sortRecords.put(gm.getId(), recOfGame);
                }
            }
        }

        this._words.clear();
        boolean isFull = false;
        for (Map.Entry<Integer, ArrayList<IRecord>> entry : sortRecords.entrySet()) {
            // Reaching the NONE group ends this loop, so new words are never placed here; they are
            // handled after it.
            if ((entry.getKey().intValue() == GameType.NONE.getId() && !isFull)) {
                break;
            }

            ArrayList<IRecord> recsInGame = entry.getValue();
            for (IRecord record : recsInGame) {
                // Stops once getWindowSize() words are in the window. isFull then also ends the
                // outer loop.
                if (this._words.size() >= getGameOption().getWindowSize()) {
                    isFull = true;
                    break;
                }

                if (entry.getKey().intValue() > sottestType.getId()) {
                    sottestType = GameType.getTypeById(entry.getKey().intValue());
                }
                if (entry.getKey().intValue() < higestType.getId()) {
                    higestType = GameType.getTypeById(entry.getKey().intValue());
                }
                this._words.add(record);
            }


            if (isFull) {
                break;
            }
        }

        final boolean haveNewWordsToLearn = (window_size - this._words.size()) > 0;
        // True only when every placed word belongs to LEARN_IT, because the highest and the lowest
        // placed ids are both LEARN_IT.
        final boolean lastOfLearnItGame = sottestType.equals(GameType.LEARN_IT) && higestType.equals(GameType.LEARN_IT);
        final int current_window_size = getGameOption().getWindowSize();


        // New words are drawn only if the window is empty or holds only LEARN_IT words, and the
        // base has more words than the window holds. Random mode removes each pick from the NONE
        // list so no word repeats. Ordered mode takes words from the start of the list.
        if (((this._words.size() <= 0) || lastOfLearnItGame) && haveNewWordsToLearn) {
            ArrayList<IRecord> newWords = sortRecords.get(GameType.NONE.getId());
            if (newWords != null) {
                if (getGameOption().getRandomWords())
                    while ((this._words.size() < current_window_size) && (newWords.size() > 0)) {
                        int index = _random.nextInt(newWords.size());
                        this._words.add(newWords.get(index));
                        newWords.remove(index);
                    }
                else {
                    int index = 0;
                    while ((this._words.size() < current_window_size) && (index < newWords.size())) {
                        this._words.add(newWords.get(index));
                        index++;
                    }
                }
            }
        }
    }

    private IGameOption getGameOption() {
        // Null when no base was given.
        return this._base != null ? this._base.getEntireDataBase().getGameOption() : null;
    }

    private boolean isRecordForType(GameType gt, IRecord record) {
        boolean isRecord = false;
        GameType recGt = record.getState().getGame().getType();
        // Matches only zero-box words whose game is unset or has a lower id than gt; gt with id 3
        // matches words at game ids 1 or 2.
        if (record.getState().getBox().isZeroBox()) {
            if (recGt == null)
                isRecord = true;
            else if (gt.getId() > recGt.getId())
                isRecord = true;
        }

        return isRecord;
    }

    public void clear() {
        this._words.clear();
    }

    public boolean createNext() {
        boolean result = false;

        if (this._base != null) {
            createWindow();
            result = true;
        }

        return result;
    }

    @Override
    public IRecord getRecord(int index) {
        return this._words.get(index);
    }

    @Override
    public List<IRecord> getRecordsForGame(GameType gt, boolean fromToEnd) {
        List<IRecord> ar = new ArrayList();
        for (int i = 0; i < this._words.size(); ++i) {
            IRecord record = getRecord(i);
            if (isRecordForType(gt, record)) {
                // With fromToEnd false, only words whose extra status is NORMAL are returned.
                if ((fromToEnd) || record.getState().getExtraStatus().equals(IState.ExtraStatus.NORMAL))
                    ar.add(record);
            }
        }

        return ar;
    }

    @Override
    public int getWordSize() {
        return this._words.size();
    }

    public boolean hasLearned() {
        // False without a base. Otherwise true unless some zero-box word in the window is not at
        // LAST. Words outside the zero box are ignored, and an empty window counts as learned.
        boolean learned = false;

        if (this._base != null) {
            learned = true;
            Iterator<IRecord> it = this._words.iterator();

            while (it.hasNext()) {
                IRecord record = it.next();
                if (!record.getState().getBox().isZeroBox()) continue;
                if (record.getState().getGame().getType() != GameType.LAST) {
                    learned = false;
                    break;
                }
            }

        }

        return (learned);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("window: ");
        sb.append(this._base);
        sb.append("\nrecords: ");
        Iterator<IRecord> it = this._words.iterator();

        while (it.hasNext()) {
            IRecord record = it.next();
            sb.append(record);
            sb.append("\n");
        }

        return sb.toString();
    }
}
