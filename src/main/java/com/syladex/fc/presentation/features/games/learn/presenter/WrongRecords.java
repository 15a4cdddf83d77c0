/*
 * Keeps a first-in, first-out queue of missed records with no duplicates, plus a map by id of
 * every record pushed since the last clear. While disabled, push and remove do nothing and pop
 * returns null.
 */
package com.syladex.fc.presentation.features.games.learn.presenter;

import com.syladex.fc.base.sqlite.IRecord;

import java.util.HashMap;
import java.util.LinkedList;

public class WrongRecords {
    private LinkedList<IRecord> mWrongRecords;
    /**
     * Keyed by getId, so records with the same id count as one; entries stay after pop and remove,
     * which lets wasAdded report earlier misses.
     */
    private HashMap<Integer, IRecord> mAllAddedWrongRecords;
    private boolean mDeepMode = false;
    private boolean mEnabled = false;

    public WrongRecords(boolean isEnabled) {
        mWrongRecords = new LinkedList<IRecord>();
        mAllAddedWrongRecords = new HashMap<>();
        mEnabled = isEnabled;
    }

    public void clear() {
        mWrongRecords.clear();
        mAllAddedWrongRecords.clear();
    }

    public boolean contains(IRecord curRecord) {
        return mWrongRecords.contains(curRecord);
    }

    public boolean isEmpty() {
        return mWrongRecords.isEmpty();
    }

    /**
     * Returns the oldest record, or null when the queue is empty or disabled.
     */
    public IRecord pop() {
        if (mEnabled) {
            return mWrongRecords.pollFirst();
        }
        return null;
    }

    /**
     * A record that is already queued is not added again, but the id map is still updated.
     */
    public void push(IRecord curRecord) {
        if (mEnabled) {
            if (!contains(curRecord)){
                mWrongRecords.offerLast(curRecord);
            }
            mAllAddedWrongRecords.put(curRecord.getId(), curRecord);
        }
    }

    public void remove(IRecord curRecord) {
        if (mEnabled) {
            mWrongRecords.remove(curRecord);
        }
    }

    public void setDeepMode(boolean value) {
        mDeepMode = value;
    }

    public void setEnabled(boolean value) {
        mEnabled = value;
    }

    public boolean wasAdded(IRecord curRecord) {
        return mAllAddedWrongRecords.containsKey(curRecord.getId());
    }
}
