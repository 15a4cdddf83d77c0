/*
 * Binds a sectioned list of word records, sub-category rows, open section headers and folded
 * section headers to views. Entries go in through addSection, addItem, addSubCategory and addAd,
 * each wrapped in an info object held by the base SectionedAdapter. Rendering runs
 * getItemViewType, createView, createViewHolder and fillViewHolder in turn, and the view type
 * picks the fill method: 0 for a record, 1 for an open header, 2 for a folded header and 3 for a
 * sub-category. Clicking a header sets the fold flag kept in mHeaderData and forces a full rebind.
 * Speak buttons, Cyrillic highlighting and per-section alpha are read from adapter fields on every
 * bind.
 */
package com.syladex.fc.viewadapter.sectioned.subcategorywordadapter;

import H2.a_2;
import app.util2.Logger;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.helpers.TextHelper;
import com.syladex.fc.interfaces.ISpeakable;
import com.syladex.fc.main.ISupportLanguageOperationActivity;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.statistic.sqlite.IBox;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.viewadapter.base.ListViewAdapter;
import com.syladex.fc.viewadapter.categories.CategoryBaseAdapterItemView;
import com.syladex.fc.viewadapter.sectioned.IStartPlayListener;
import com.syladex.fc.viewadapter.sectioned.SectionedAdapter;
import com.syladex.fc.viewadapter.sectioned.SectionedAdapterHelper;

import java.util.ArrayList;
import java.util.List;

import n2.e_2;
import n2.j_2;
import n2.t_2;

public class SectionedSimpleSubCategoryWordAdapter extends SectionedAdapter<ListViewAdapter.ItemData, SectionedHeaderInfo> {
    /**
     * getItemSubCategory compares itemType against this value, so correctItemType in the holder
     * creator has to tag sub-category entries with it.
     */
    public static final int TYPE_SUB_CATEGORY_ITEM = 3;

    private ISpeakable mSpeakable;
    /**
     * Read on every bind to show or hide each speak button, and read again in onSpeak to decide
     * which word may be spoken.
     */
    private boolean mSpeakButtonFirst = false;
    private boolean mSpeakButtonSecond = false;
    private IStartPlayListener mStartPlayListener;
    /**
     * Has an effect only for words whose languages pass TextHelper.shouldHighlightCyrillicChars.
     */
    private boolean mHighlightCyrillicChars = false;
    private ISupportLanguageOperationActivity _parent;
    /**
     * Creates view holders and also decides item types in getItemData and getItemViewType, so
     * those methods rely on it being set in the constructor.
     */
    private SectionedSimpleHolderCreator _sectionedSimpleHolderCreator = null;

    public SectionedSimpleSubCategoryWordAdapter(ISupportLanguageOperationActivity activity, IOnItemClickListener listener, IStartPlayListener startPlayListener, ISpeakable speakable) {
        super(activity, listener);
        _parent = activity;
        mSpeakable = speakable;
        mStartPlayListener = startPlayListener;
        _sectionedSimpleHolderCreator = new SectionedSimpleHolderCreator(activity.getActivity());
    }

    @Override
    public int getViewTypeCount() {
        // Adds two types to the base count; ListView sizes its view recycling by this number, so
        // it has to cover every value getItemViewType returns, including 3.
        return super.getViewTypeCount() + 2;
    }

    /**
     * Used inside anonymous listeners, where this means the listener, to pass the adapter itself.
     */
    SectionedSimpleSubCategoryWordAdapter getSelf() {
        return this;
    }

    /**
     * Changes only the first button's flag; the second keeps its current value.
     */
    public void setSpeakButton(boolean visible) {
        this.mSpeakButtonFirst = visible;
    }

    public void setSpeakButtons(boolean first, boolean second) {
        this.mSpeakButtonFirst = first;
        this.mSpeakButtonSecond = second;
    }

    public void setHighlightCirillicChars(boolean enabled) {
        this.mHighlightCyrillicChars = enabled;
    }

    /**
     * Any view type outside 0 to 3 gives null.
     */
    public View createView(int viewType) {
        switch (viewType) {
            case 0:
                return mInflater.inflate(2131558585, null);
            case 2:
                return mInflater.inflate(R.layout.folded_header_main_dark, null);
            case 1:
                return mInflater.inflate(R.layout.section_header_main_dark, null);
            case TYPE_SUB_CATEGORY_ITEM:
                return mInflater.inflate(R.layout.category_list_adapter_item_for_dd, null);
        }
        return null;
    }

    /**
     * The direction stored here later decides which of the record's words lands in each row slot.
     */
    public boolean addItem(int sectionId, IRecord record, boolean direction, boolean selected) {
        return super.addItem(sectionId, new SectionedRecordInfo(record, direction, selected));
    }

    public boolean addSubCategory(int sectionId, IBase subCategory, boolean direction, boolean selected) {
        return super.addItem(sectionId, new SectionedSubCategoryInfo(subCategory, direction, selected));
    }

    /**
     * Returns the section id from the base adapter; the alpha later dims rows of that section
     * whenever its id is above zero.
     */
    public int addSection(String captionSection, float alpha, boolean folded, boolean hide) {
        return super.addSection(new SectionedHeaderInfo(captionSection, alpha, folded, hide));
    }

    public int addSection(String captionSection) {
        // Passes alpha 1, folded false and hide false.
        return this.addSection(captionSection, 1f, false, false);
    }

    public Object createViewHolder(View v, int viewType) {
        return _sectionedSimpleHolderCreator.createViewHolder(v, viewType);
    }

    /**
     * Only item type 0 is bound; any other type is logged as a warning and the row is left as it
     * was.
     */
    private void fillItem(Object viewHolder, ItemData itemData,  int pos){
        SectionedRecordViewHolder holder = (SectionedRecordViewHolder) viewHolder;
        int i = itemData.itemType;
        if (i != 0) {
            Logger2.warning("rowType should be TYPE_ITEM");
        } else {
            fillViewHolder(holder, pos);
        }
    }

    private void fillHeader(Object viewHolder, final ItemData itemData,  int pos) {
        SectionedHeaderViewHolder holder = (SectionedHeaderViewHolder) viewHolder;
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set from the type of the clicked row, so clicking an open header
                // (type 1) folds it and clicking a folded header (type 2) opens it.
                mHeaderData.get(itemData.sectionId).mFolded = (itemData.itemType == 1);
                if (mListener != null) {
                    mListener.onClick(getSelf(), itemData);
                }
                // Rebinds every row after the listener has run, so rows are rebuilt from the
                // changed fold flag.
                notifyDataSetChanged();
            }
        };
        // The close control and the whole header share one listener, so a click on either toggles
        // the section.
        holder.mCloseSection.setOnClickListener(clickListener);
        holder.mMainLayout.setOnClickListener(clickListener);

        int i = itemData.itemType;
        // Types 1 and 2 both pass this check, but fillSectionHeaderHolder writes the count only
        // for type 1.
        if (i != 1 && i != 2) {
            Logger2.error("rowType should be TYPE_HEADER", new Exception());
        } else {
            fillSectionHeaderHolder(holder, pos);
        }
    }

    /**
     * Click handling matches fillHeader; only the final fill call differs.
     */
    private void fillFoldedHeader(Object viewHolder, final ItemData itemData, int pos) {
        SectionedHeaderViewHolder holder = (SectionedHeaderViewHolder) viewHolder;
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                mHeaderData.get(itemData.sectionId).mFolded = (itemData.itemType == 1);
                if (mListener != null) {
                    mListener.onClick(getSelf(), itemData);
                }
                notifyDataSetChanged();
            }
        };
        holder.mCloseSection.setOnClickListener(clickListener);
        holder.mMainLayout.setOnClickListener(clickListener);

        int i = itemData.itemType;
        // fillFoldedSectionHeaderHolder writes the count only for type 2.
        if (i != 1 && i != 2) {
            Logger2.error("rowType should be TYPE_FOLDER_HEADER", new Exception());
        } else {
            fillFoldedSectionHeaderHolder(holder, pos);
        }
    }

    private void fillSubCategory(Object viewHolder, ItemData itemData, final int pos) {
        final SectionedSubCategoryInfo subCategoryInfo = (SectionedSubCategoryInfo) itemData.info;
        CategoryBaseAdapterItemView holder = (CategoryBaseAdapterItemView) viewHolder;
        // The name is looked up for the slot j_2.FIRST.k gives for the item's direction; when
        // a_2.a.k0 is true for it, the name for the opposite direction is used instead.
        String categoryName = subCategoryInfo.subCategory.getName(j_2.FIRST.k(subCategoryInfo.direction));
        if (a_2.a.k0(categoryName)) {
            categoryName = subCategoryInfo.subCategory.getName(j_2.FIRST.k(!subCategoryInfo.direction));
        }
        holder.text.setText(categoryName);
        // The progress is cast to int, so 42.9 shows as 42.
        holder.progressBar.setProgress((int) subCategoryInfo.subCategory.getProgress());
        holder.progressBar.setProgressInfo(
                subCategoryInfo.subCategory.getAllNumberOf(IState.GeneralStatus.NEW_WORDS),
                subCategoryInfo.subCategory.getAllNumberOf(IState.GeneralStatus.GAME_LEARNING),
                subCategoryInfo.subCategory.getAllNumberOf(IState.GeneralStatus.LEITNER_LEARNING),
                subCategoryInfo.subCategory.getAllNumberOf(IState.GeneralStatus.HAVE_LEARNED)
        );
        holder.progressBar.setLeitnerNeedToLearnWord(subCategoryInfo.subCategory.getNumberOfWordForRepeating(a_2.a.z()));
        // With no words in NORMAL status the bar is disabled, and the click handler below then
        // ignores taps.
        boolean disableMode = subCategoryInfo.subCategory.getAllNumberOf(IState.ExtraStatus.NORMAL) == 0;
        holder.progressBar.setDisableMode(disableMode);
        // pos is captured at bind time, so a tap reports the position this view was last bound to.
        holder.progressBar.setOnClickListener(v -> {

            if (!holder.progressBar.getDisableMode()) {
                if (mStartPlayListener != null) {
                    mStartPlayListener.onStartPlayListener(getSelf(), pos);
                }
            }
        });
        // The new badge shows when the date from a_2.a.X(-1) lies before the sub-category's
        // creation date.
        boolean newCategory = a_2.a.X(-1).before(subCategoryInfo.subCategory.getCreationDate());
        boolean categoryHasImage = subCategoryInfo.isSubCategoryContainsImage();
        // The nested marker shows only when this sub-category has sub-categories of its own.
        boolean hasSubCategory = subCategoryInfo.subCategory != null && subCategoryInfo.subCategory.getSubCategories().size() > 0;
        // Counts words with EXCLUDED_FROM_LEARNING status; a positive count shows the hidden-words
        // marker with that number, so 4 excluded words display 4.
        int countVisibleWords = subCategoryInfo.getSectionedCategoryAdapterInfo().getNumberOfWords(IState.ExtraStatus.EXCLUDED_FROM_LEARNING);
        holder.newBase.setVisibility(newCategory ? View.VISIBLE : View.GONE);
        holder.mImageIndex.setVisibility(categoryHasImage ? View.VISIBLE : View.GONE);
        holder.mSubCategoryIndex.setVisibility(hasSubCategory ? View.VISIBLE : View.GONE);
        holder.mHiddenWordsIndex.setVisibility(countVisibleWords > 0 ? View.VISIBLE : View.GONE);
        if (countVisibleWords > 0)
            holder.mHiddenWordsNumber.setText(String.valueOf(countVisibleWords));
        holder.mCategorySize.setText(SectionedAdapterHelper.getCategorySizeText(this.getContext(),
                subCategoryInfo.getSectionedCategoryAdapterInfo()));

        // Rows in sections with an id above zero hide the progress bar and take the section's
        // alpha, such as 0.5; section 0 rows show the bar at full opacity. Both branches set
        // values, so a recycled view never keeps the other branch's state.
        if (itemData.sectionId > 0) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            if (holder.mLinearLayoutMain != null) {
                holder.mLinearLayoutMain.setAlpha(mHeaderData.get(itemData.sectionId).mAlpha);
            }
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            if (holder.mLinearLayoutMain != null) {
                holder.mLinearLayoutMain.setAlpha(1.0f);
            }
        }
    }

    /**
     * Unknown types, such as any type not listed here, leave the view as createView made it.
     */
    public void fillViewHolder(Object holder, int itemViewType, int pos) {
        ItemData itemData = getItemData(pos);
        switch (itemViewType) {
            case 0:
                fillItem(holder, itemData, pos);
                return;
            case 1:
                fillHeader(holder, itemData, pos);
                return;
            case 2:
                fillFoldedHeader(holder, itemData, pos);
                return;
            case TYPE_SUB_CATEGORY_ITEM:
                fillSubCategory(holder, itemData, pos);
                return;
            default:
                return;
        }
    }

    Context getContext() {
        return this.mContext;
    }

    /**
     * Fills both slots of a record row: for each j_2 value it picks the word by the record's
     * direction, highlights Cyrillic characters if enabled, adds gender marks, then sets
     * transcription and sample. Any exception is logged, and the fields not yet reached keep what
     * they held before.
     */
    private void fillViewHolder(SectionedRecordViewHolder holder, int pos) {
        final ItemData itemData = getItemData(pos);
        try {
            if (itemData.itemType == 0) {
                final SectionedRecordInfo recordInfo = (SectionedRecordInfo) itemData.info;
                // Read once per bind, so both slots use the same setting.
                boolean isGenderColorEnabled = PreferenceParams.getInstance().getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR);
                SectionedRecordViewHolder.Item item;
                for (j_2 pos_lang : j_2.values()) {
                    IWord word = recordInfo.record.getWord(pos_lang.k(
                            recordInfo.direction));
                    e_2 currentLanguage = word.getLanguage();
                    e_2 cirillicLanguage = recordInfo.record.getLanguagePair().h0(currentLanguage);

                    SpannableString currentWord = new SpannableString(word.getWord());

                    // Highlighting needs the adapter flag, the language check and at least one
                    // Cyrillic character in the word.
                    if (this.mHighlightCyrillicChars && TextHelper.shouldHighlightCyrillicChars(currentLanguage, cirillicLanguage)) {
                        if (TextHelper.isContainedCirillicChars(currentWord, true)) {
                            TextHelper.highlightCyrillicChars(
                                    currentWord,
                                    a_2.a.m(getContext(), R.attr.cyrillicWordHighlight), true);
                        }
                    }
                    CharSequence word1 = LanguageHelper.createWordWithGender(
                            getContext(), currentWord,
                            word.getGenders(),
                            LanguageHelper.excludeGenderFromShowing(
                                    currentLanguage),
                            currentLanguage,
                            isGenderColorEnabled);

                    // A slot with no view in this layout is skipped.
                    item = holder.items.get(pos_lang);
                    if (item != null) {
                        item.word.setText(word1);
                        // Languages for which LanguageHelper.excludeNativeFields is true hide
                        // transcription and sample entirely.
                        if (!LanguageHelper.excludeNativeFields(currentLanguage)) {
                            String transcription = recordInfo.record.getWord(pos_lang.k(recordInfo.direction)).getTranscription();

                            String sample = recordInfo.record.getWord(pos_lang.k(recordInfo.direction)).getSample();

                            // Visibility is set on every bind so a recycled row never shows an old
                            // transcription or sample; the text is replaced only when a_2.a.k0 is
                            // false.
                            item.transcr.setVisibility(a_2.a.k0(transcription) ? View.GONE : View.VISIBLE);
                            item.mSample.setVisibility(a_2.a.k0(sample) ? View.GONE : View.VISIBLE);

                            if (!a_2.a.k0(transcription)) {
                                // A transcription abc is shown as [abc].
                                item.transcr.setText("[" + transcription + "]");
                            }
                            if (!a_2.a.k0(sample)) {
                                item.mSample.setText(t_2.b.a().c(sample, word.getLanguage()));
                            }
                        } else {
                            item.transcr.setVisibility(View.GONE);
                            item.mSample.setVisibility(View.GONE);
                        }

                        if (item.mLinearLayoutParent != null) {
                            if (itemData.sectionId > 0) {
                                item.mLinearLayoutParent.setAlpha(mHeaderData.get(itemData.sectionId).mAlpha);
                            } else {
                                item.mLinearLayoutParent.setAlpha(1.0f);
                            }
                        }
                    }
                }
                // The image marker belongs to the FIRST slot. With media the layout padding is
                // dropped and both slots get a bottom margin of a_2.a.i(8); otherwise the layout
                // gets top and bottom padding of a_2.a.i(3) and the margins go back to zero, so
                // recycled rows lose the media spacing.
                if (holder.items.get(j_2.FIRST).mImageIndex != null) {
                    boolean containedMedia = recordInfo.record.containedMedia();
                    holder.items.get(j_2.FIRST).mImageIndex.setVisibility(containedMedia ? View.VISIBLE : View.GONE);
                    if (containedMedia) {
                        holder.layout.setPadding(0, 0, 0, 0);
                        ((ViewGroup.MarginLayoutParams) holder.items.get(j_2.FIRST).mLinearLayoutParent.getLayoutParams()).setMargins(0, 0, 0, a_2.a.i(8));
                        ((ViewGroup.MarginLayoutParams) holder.items.get(j_2.SECOND).mLinearLayoutParent.getLayoutParams()).setMargins(0, 0, 0, a_2.a.i(8));
                    } else {
                        holder.layout.setPadding(0, a_2.a.i(3), 0, a_2.a.i(3));
                        ((ViewGroup.MarginLayoutParams) holder.items.get(j_2.FIRST).mLinearLayoutParent.getLayoutParams()).setMargins(0, 0, 0, 0);
                        ((ViewGroup.MarginLayoutParams) holder.items.get(j_2.SECOND).mLinearLayoutParent.getLayoutParams()).setMargins(0, 0, 0, 0);
                    }
                }

                ProgressBar progressBar = holder.items.get(j_2.FIRST).mProgressBar;
                if (progressBar != null) {
                    // Progress shows only for NORMAL records, scaled by 100 and truncated, so
                    // 0.375 becomes 37; any other status makes the bar INVISIBLE, which keeps its
                    // space.
                    boolean enabled = recordInfo.record.getState().getExtraStatus().equals(IState.ExtraStatus.NORMAL);
                    if (enabled) {
                        progressBar.setProgress((int) (recordInfo.record.getState().getProgress() * 100F));
                    }
                    progressBar.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
                }

                TextView boxNumber = holder.items.get(j_2.FIRST).boxName;
                if (boxNumber != null) {
                    // For NORMAL records the zero box hides the label unless the game status is
                    // IS_LEARNING, which shows ♨; the learned box hides it; any other box shows
                    // its order number. Records in any other status hide the label.
                    if (recordInfo.record.getState().getExtraStatus().equals(IState.ExtraStatus.NORMAL)) {
                        IState state = recordInfo.record.getState();
                        IBox box = state.getBox();
                        boxNumber.setVisibility(View.VISIBLE);
                        if (box.isZeroBox()) {
                            boxNumber.setText("");
                            boxNumber.setVisibility(View.INVISIBLE);
                            if (state.getGameStatus().equals(IState.GameStatus.IS_LEARNING)) {
                                boxNumber.setText("♨");
                                boxNumber.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (box.isLearnedBox()) {
                                boxNumber.setText("");
                                boxNumber.setVisibility(View.INVISIBLE);
                            } else boxNumber.setText(String.valueOf(box.getOrder()));
                        }
                    } else {
                        boxNumber.setVisibility(View.INVISIBLE);
                    }
                }

                View sayButtonFirst = holder.items.get(j_2.FIRST).linearLayoutSayButton;
                View sayButtonSecond = holder.items.get(j_2.SECOND).linearLayoutSayButton;

                // Each button's visibility follows its flag on every bind.
                if (sayButtonFirst != null) {
                    sayButtonFirst.setVisibility(this.mSpeakButtonFirst ? View.VISIBLE : View.GONE);
                    // The listener is set again on every bind, so it speaks the record this
                    // recycled row currently shows.
                    sayButtonFirst.setOnClickListener(v -> {
                        if (this != null && recordInfo != null) {
                            this.onSpeak(recordInfo, j_2.FIRST);
                        }
                    });
                }

                if (sayButtonSecond != null) {
                    sayButtonSecond.setVisibility(this.mSpeakButtonSecond ? View.VISIBLE : View.GONE);
                    sayButtonSecond.setOnClickListener(v -> {
                        if (this != null && recordInfo != null) {
                            this.onSpeak(recordInfo, j_2.SECOND);
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger2.error("fillViewHolder", e);
        }
    }

    /**
     * The word comes from slot lang mapped through the record's direction, but only when
     * mSpeakButtonFirst is set; mSpeakButtonSecond also allows the SECOND slot. With first off and
     * second on, a FIRST tap hands null to mSpeakable and a SECOND tap hands it the second word.
     * With no mSpeakable nothing is called.
     */
    protected void onSpeak(SectionedRecordInfo sectionedRecordInfo, j_2 lang) {
        if (this.mSpeakable != null) {
            IWord word = this.mSpeakButtonFirst ? sectionedRecordInfo.record.getWord(lang.k(sectionedRecordInfo.direction)) : null;
            if (this.mSpeakButtonSecond && lang.equals(j_2.SECOND)) {
                word = sectionedRecordInfo.record.getWord(lang.k(sectionedRecordInfo.direction));
            }

            this.mSpeakable.onSpeak(word, false);
        }
    }

    public boolean addAd(int sectionId, String description) {
        return super.addItem(sectionId, new SectionedAdInfo(description));
    }

    @Override
    public SectionedAdapter<ListViewAdapter.ItemData, SectionedHeaderInfo>.ItemData getItemData(int pos) {
        // Every lookup passes through correctItemType, so each itemType check in this class sees
        // the corrected value.
        ItemData itemData = super.getItemData(pos);
        return _sectionedSimpleHolderCreator.correctItemType(itemData);
    }

    /**
     * Gives null for any row that is not type 0, such as headers and sub-categories.
     */
    public IRecord getItemRecord(int pos) {
        SectionedAdapter<ListViewAdapter.ItemData, SectionedHeaderInfo>.ItemData itemData = getItemData(pos);
        return itemData.itemType == 0 ? ((SectionedRecordInfo)itemData.info).record : null;
    }

    /**
     * Gives null for any row that is not type 3.
     */
    public IBase getItemSubCategory(int pos) {
        SectionedAdapter<ListViewAdapter.ItemData, SectionedHeaderInfo>.ItemData itemData = getItemData(pos);
        return itemData.itemType == TYPE_SUB_CATEGORY_ITEM ? ((SectionedSubCategoryInfo)itemData.info).subCategory : null;
    }

    /**
     * The type comes from the holder creator's detectType rather than from itemType directly.
     */
    public int getItemViewType(int position) {
        SectionedAdapter<ListViewAdapter.ItemData, SectionedHeaderInfo>.ItemData itemData = getItemData(position);
        int res = _sectionedSimpleHolderCreator.detectType(itemData);
        return res;
    }

    /**
     * SectionedSubCategoryInfo extends SectionedRecordInfo, so sub-category entries also pass the
     * instanceof test and are kept only when their record field is non-null.
     */
    public List<SectionedRecordInfo> getSelectedRecords() {
        List<SectionedRecordInfo> records = new ArrayList<>();
        for (ListViewAdapter.ItemData itemData : getSelectedItems()) {
            if (itemData instanceof SectionedRecordInfo) {
                SectionedRecordInfo recordInfo = (SectionedRecordInfo) itemData;
                if (recordInfo.record != null) {
                    records.add(recordInfo);
                }
            }
        }
        return records;
    }

    /**
     * Keeps every selected SectionedSubCategoryInfo, with no check on its sub-category.
     */
    public List<SectionedSubCategoryInfo> getSelectedSubCategories() {
        List<SectionedSubCategoryInfo> result = new ArrayList<>();
        for (ListViewAdapter.ItemData itemData : getSelectedItems()) {
            if (itemData instanceof SectionedSubCategoryInfo) {
                SectionedSubCategoryInfo subCategoryInfo = (SectionedSubCategoryInfo) itemData;
                result.add(subCategoryInfo);
            }
        }
        return result;
    }

    private void fillSectionHeaderHolder(SectionedHeaderViewHolder holder, final int pos) {
        final ItemData itemData = getItemData(pos);
        try {
            if (itemData.itemType == 1) {
                // The count is the size of the section's list in mData, whatever kinds of entries
                // that list holds. A failure, such as a section id with no list, is logged and the
                // text is left unchanged.
                int numberOfWords = mData.get(itemData.sectionId).size();
                holder.mWordsNumber.setText(String.valueOf(numberOfWords));
            }
        } catch (Exception e) {
            Logger2.error("fillSectionHeaderHolder", e);
        }
    }

    private void fillFoldedSectionHeaderHolder(SectionedHeaderViewHolder holder, final int pos) {
        final ItemData itemData = getItemData(pos);
        try {
            if (itemData.itemType == 2) {
                // Same count as for open headers, written only for type 2.
                int numberOfWords = mData.get(itemData.sectionId).size();
                holder.mWordsNumber.setText(String.valueOf(numberOfWords));
            }
        } catch (Exception e) {
            Logger2.error("fillFoldedSectionHeaderHolder", e);
        }
    }

}
