/*
 * Backs the review pager with a list of word and translation pairs and builds one fragment per
 * page, passing each fragment the view, presenter, button listeners and button-visibility flags
 * given at construction. Callers fill the list with addItem, end it with addTerminatorItem, then
 * attach the adapter to a pager. getItem records each fragment it creates by position, so
 * updateItem can rebuild that page's views and destroy can clear every recorded fragment. clear
 * empties only the item list, not the fragment map.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.presentation.features.games.learn.auxiliary.OnSimpleClickListener;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonSayPressed;
import com.syladex.fc.presentation.features.games.learn.interfaces.IGameActivity;
import com.syladex.fc.presentation.features.games.learn.interfaces.IGamePresenter;
import com.syladex.fc.presentation.features.games.learn.interfaces.IGameView;
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReviewItFragmentAdapter extends FragmentStatePagerAdapter {
    private IGameActivity parentActivity;
    private IGameView mParentView;
    private IGamePresenter _parentPresenter;
    private IButtonPressed editButtonListener;
    private IButtonSayPressed sayButtonListener;
    private OnSimpleClickListener onSimpleClickListener;
    private IButtonPressed forgetButtonListener;
    private boolean mShowEditButton;
    private boolean mShowSayButton;
    private boolean mShowForgetButton;

    public static class ItemData extends ListViewAdapter.ItemData implements Serializable {
        IWord word;
        IWord translate;

        /**
         * Both fields are set only when both arguments are non-null. If either is null, both stay
         * null, so a terminator page and a half-missing pair look the same: getWord, getTranslate
         * and getRecord all return null.
         */
        public ItemData(IWord word, IWord translate) {
            super(false);
            if (word != null && translate != null) {
                this.word = word;
                this.translate = translate;
            }
        }

        /**
         * The record is the word's parent, cast to IRecord; on a page without a word the result is
         * null.
         */
        public IRecord getRecord() {
            return this.word != null ? (IRecord) this.word.getParent() : null;
        }

        public IWord getTranslate() {
            return translate;
        }

        public IWord getWord() {
            return word;
        }
    }

    private final List<ItemData> infos = new ArrayList<>();
    /**
     * Maps page position to the last fragment getItem built for it. An entry is replaced when the
     * same position is built again and is never removed here, so the map can still hold fragments
     * the pager has dropped.
     */
    private final HashMap<Integer, ReviewItFragment> fragments = new HashMap<>();

    public void addItem(IWord word, IWord translate) {
        infos.add(new ItemData(word, translate));
    }

    public void addTerminatorItem() {
        infos.add(new ItemData(null, null));
    }

    public void clear() {
        infos.clear();
    }

    public void destroy() {
        for (ReviewItFragment fragment : this.fragments.values()) {
            if (fragment != null) {
                fragment.clear();
            }
        }
    }

    public ReviewItFragmentAdapter(IGameActivity parentActivity,
                                   IGameView parentView,
                                   IGamePresenter parentPresenter,
                                   IButtonPressed editButtonListener,
                                   IButtonSayPressed sayButtonListener,
                                   IButtonPressed forgetButtonListener,
                                   OnSimpleClickListener onSimpleClickListener,
                                   boolean showEditButton,
                                   boolean showSayButton,
                                   boolean showForgetButton) {
        super(parentActivity.getActivity().getSupportFragmentManager());
        this.parentActivity = parentActivity;
        this.mParentView = parentView;
        this._parentPresenter = parentPresenter;
        this.editButtonListener = editButtonListener;
        this.sayButtonListener = sayButtonListener;
        this.onSimpleClickListener = onSimpleClickListener;
        this.forgetButtonListener = forgetButtonListener;
        this.mShowEditButton = showEditButton;
        this.mShowSayButton = showSayButton;
        this.mShowForgetButton = showForgetButton;
    }

    @Override
    public int getCount() {
        return this.infos.size();
    }

    /**
     * Returns null for any index outside the list, for example -1 when no pager is found or an
     * index equal to getCount().
     */
    public ItemData getInfo(int index) {
        if (index >= 0
                && index < this.infos.size()) {
            return this.infos.get(index);
        }
        return null;
    }

    /**
     * Does nothing when no fragment was recorded for the page or the fragment has no view at the
     * moment.
     */
    public void updateItem(int pageId) {
        ReviewItFragment fragment = this.fragments.get(pageId);
        if (fragment != null
                && fragment.getView() != null) {
            fragment.initViews(fragment.getView());
        }
    }

    @Override
    public ReviewItFragment getItem(int position) {
        if (position >= 0
                && position < this.infos.size()) {
            // The getter reads the list at call time, so it always reflects the current items; it
            // has no bounds check, so a position outside the list throws.
            ReviewItFragment.IRecordGetter getter = new ReviewItFragment.IRecordGetter() {
                @Override
                public IWord getWord(int position) {
                    return ReviewItFragmentAdapter.this.infos.get(position).word;
                }

                @Override
                public IWord getTranslation(int position) {
                    return ReviewItFragmentAdapter.this.infos.get(position).translate;
                }
            };

            // Every fragment receives the same listeners and flags, so button behaviour is decided
            // by the listeners, which look up the current page themselves.
            ReviewItFragment fragment = ReviewItFragment.getFragment(position, this.mParentView, this._parentPresenter, getter, this.editButtonListener, this.sayButtonListener, this.forgetButtonListener, this.parentActivity.getSpeakable(), this.onSimpleClickListener, mShowEditButton, mShowSayButton, mShowForgetButton);
            this.fragments.put(position, fragment);
            return fragment;
        }
        // Positions outside the list produce no fragment and nothing is recorded.
        return null;
    }
}
