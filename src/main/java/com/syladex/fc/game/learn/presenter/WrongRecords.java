/*
 * Keeps a first-in, first-out queue of records to replay, plus a map by id of every record pushed
 * since the last clear. While disabled, push and remove change nothing and pop returns null, but
 * isEmpty, contains and wasAdded still read the stored data.
 */
package com.syladex.fc.game.learn.presenter;

import com.syladex.fc.base.sqlite.IRecord;

import java.util.HashMap;
import java.util.LinkedList;

public class WrongRecords {
    private LinkedList<IRecord> mWrongRecords = new LinkedList<>();
    /**
     * Keyed by record id so wasAdded still answers after the record is popped; only clear empties
     * it.
     */
    private HashMap<Integer, IRecord> mAllAddedWrongRecords = new HashMap<>();
    private boolean mDeepMode = false;
    private boolean mEnabled;

    public WrongRecords(boolean enabled) {
        mEnabled = enabled;
    }

    public void clear() {
        mWrongRecords.clear();
        mAllAddedWrongRecords.clear();
    }

    public boolean isEmpty() {
        return mWrongRecords.isEmpty();
    }

    /**
     * Returns null when disabled or when the queue is empty.
     */
    public IRecord pop() {
        IRecord res = null;
        if (mEnabled) {
            res = mWrongRecords.pollFirst();
        }
        return res;
    }

    public void push(IRecord record) {
        if (mEnabled) {
            // A record that is already queued is not added twice, but the id map is updated on
            // every push.
            if (!contains(record)) {
                mWrongRecords.offerLast(record);
            }
            mAllAddedWrongRecords.put(record.getId(), record);
        }
    }

    public boolean wasAdded(IRecord record) {
        return mAllAddedWrongRecords.containsKey(record.getId());
    }

    public void remove(IRecord record) {
        if (mEnabled) {
            mWrongRecords.remove(record);
        }
    }

    public boolean contains(IRecord record) {
        return mWrongRecords.contains(record);
    }

    public void setDeepMode(boolean deepMode) {
        mDeepMode = deepMode;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
