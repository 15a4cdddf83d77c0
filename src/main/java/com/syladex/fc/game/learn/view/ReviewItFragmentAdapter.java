/*
 * Backs a pager of review cards. It keeps an ordered list of word and translation pairs and
 * creates a ReviewItFragment for a position on demand, handing it the shared presenter, view,
 * listeners, speech helper and button flags. Each created fragment is cached by position, so
 * updateItem can refill a page and destroy can clear every page's word view. Fragments read their
 * pair through a record getter that indexes this adapter's list at call time, so the list contents
 * at that moment decide what a page shows.
 */
package com.syladex.fc.game.learn.view;

import androidx.fragment.app.E_2;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.game.learn.auxiliary.OnSimpleClickListener;
import com.syladex.fc.game.learn.interfaces.IButtonPressed;
import com.syladex.fc.game.learn.interfaces.IButtonSayPressed;
import com.syladex.fc.game.learn.interfaces.IGameActivity;
import com.syladex.fc.game.learn.interfaces.IGamePresenter;
import com.syladex.fc.game.learn.interfaces.IGameView;
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReviewItFragmentAdapter extends E_2 {
    private IGameView mParentView;
    private IGameActivity parentActivity;
    private IGamePresenter _parentPresenter;
    private IButtonPressed forgetButtonListener;
    private IButtonPressed editButtonListener;
    private IButtonSayPressed sayButtonListener;
    private OnSimpleClickListener onSimpleClickListener;

    private boolean mShowForgetButton;
    private boolean mShowEditButton;
    private boolean mShowSayButton;

    /**
     * Holds the latest fragment created for each position; a later getItem for the same position
     * replaces the entry.
     */
    private final HashMap<Integer, ReviewItFragment> fragments = new HashMap<>();

    public ReviewItFragmentAdapter(IGameActivity parent, IGameView parentView,
                                   IGamePresenter parentPresenter, IButtonPressed editButtonListener,
                                   IButtonSayPressed sayButtonListener,
                                   IButtonPressed forgetUnknownButtonListener,
                                   OnSimpleClickListener onSimpleClickListener,
                                   boolean mShowEditButton,
                                   boolean mShowSayButton,
                                   boolean mShowForgetButton) {
        // behavior 1: only the current fragment is resumed
        super(parent.getActivity().getSupportFragmentManager(), 1);
        this.parentActivity = parent;
        this.mParentView = parentView;
        this._parentPresenter = parentPresenter;
        this.editButtonListener = editButtonListener;
        this.sayButtonListener = sayButtonListener;
        this.onSimpleClickListener = onSimpleClickListener;
        this.forgetButtonListener = forgetUnknownButtonListener;

        this.mShowEditButton = mShowEditButton;
        this.mShowSayButton = mShowSayButton;
        this.mShowForgetButton = mShowForgetButton;
    }

    /**
     * Page order is insertion order, and getCount reports the list size.
     */
    private final List<ItemData> infos = new ArrayList<>();

    public void addItem(final IWord word, final IWord translate) {
        infos.add(new ItemData(word, translate));
    }

    /**
     * Adds a page with neither word nor translation, which its fragment shows without content and
     * without say buttons.
     */
    public void addTerminatorItem() {
        infos.add(new ItemData(null, null));
    }

    /**
     * Only the pairs are dropped; cached fragments stay in the map.
     */
    public void clear() {
        infos.clear();
    }

    public void destroy() {
        for (ReviewItFragment fragment : fragments.values()) {
            if (fragment != null) {
                fragment.clear();
            }
        }
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    /**
     * Returns null for an index outside the list instead of throwing.
     */
    public ItemData getInfo(int index) {
        if ((index >= 0) && (index < infos.size())) {
            return infos.get(index);
        }
        return null;
    }

    /**
     * Refills a page only if its fragment was created and still has a view. initViews also
     * reapplies the button setup through updateView.
     */
    public void updateItem(int position) {
        ReviewItFragment fragment = fragments.get(position);
        if (fragment != null && fragment.getView() != null) {
            fragment.initViews(fragment.getView());
        }
    }

    /**
     * Returns null outside the list range. The record getter is built on each call but reads the
     * list when asked, not when the fragment is created.
     */
    @Override
    public ReviewItFragment getItem(int position) {
        if ((position >= 0) && (position < infos.size())) {
            ReviewItFragment.IRecordGetter recordGetter = new ReviewItFragment.IRecordGetter() {
                @Override
                public IWord getTranslation(int idx) {
                    return infos.get(idx).translate;
                }

                @Override
                public IWord getWord(int idx) {
                    return infos.get(idx).word;
                }
            };

            ReviewItFragment fragment = ReviewItFragment.getFragment(position, mParentView, _parentPresenter, recordGetter, editButtonListener, sayButtonListener, forgetButtonListener, parentActivity.getSpeakable(), onSimpleClickListener, mShowEditButton, mShowSayButton, mShowForgetButton);
            fragments.put(position, fragment);
            return fragment;
        }
        return null;
    }

    public class ItemData extends ListViewAdapter.ItemData implements Serializable {
        IWord word;
        IWord translate;

        /**
         * The pair is stored only when both words are given. If either is null, both fields stay
         * null, so a half-filled pair becomes an empty page like the terminator item.
         */
        public ItemData(final IWord word, final IWord translate) {
            super(false);
            if (word != null && translate != null) {
                this.word = word;
                this.translate = translate;
            }
        }

        /**
         * The record is the word's parent, or null for an empty page.
         */
        public IRecord getRecord() {
            return word != null ? ((IRecord) word.getParent()) : null;
        }

        public IWord getTranslate() {
            return translate;
        }

        public IWord getWord() {
            return word;
        }
    }
}
