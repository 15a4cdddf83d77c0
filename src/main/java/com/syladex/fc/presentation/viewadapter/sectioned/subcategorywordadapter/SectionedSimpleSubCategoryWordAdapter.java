/*
 * Binds a sectioned list to row views: word records, section headers in open and folded form, and
 * sub-category rows, with ad rows also addable. Every row is first passed through the holder
 * creator by getItemData and getItemViewType, which settles its type. createView then inflates the
 * layout for that type, createViewHolder builds the holder, and fillViewHolder sends it to a
 * per-type fill method. Header alpha and folded state live in the base class's mHeaderData, and
 * row lists per section live in mData. The speak-button and Cyrillic flags are read on each bind,
 * so a setter only shows after the rows are bound again. Rows are added through addSection
 * followed by addItem, addSubCategory or addAd, using the section id that addSection returned.
 */
package com.syladex.fc.presentation.viewadapter.sectioned.subcategorywordadapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper;
import com.syladex.fc.infrastructure.helpers.text.TextHelper;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.interfaces.ISpeakable;
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter;
import com.syladex.fc.presentation.viewadapter.categories.CategoryBaseAdapterItemView;
import com.syladex.fc.presentation.viewadapter.sectioned.IStartPlayListener;
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedAdapter;
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedAdapterHelper;
import com.syladex.fc.statistic.sqlite.IBox;
import com.syladex.fc.statistic.sqlite.IState;

import java.util.ArrayList;
import java.util.List;

import app.util2.AppUtilsKt;
import app.util2.Logger;

import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;
import grammar.SampleFormatter;

public class SectionedSimpleSubCategoryWordAdapter
        extends SectionedAdapter<ListViewAdapter.ItemData, SectionedHeaderInfo> {

    /**
     * Used both as the view type and as the itemType of sub-category rows, so getItemSubCategory
     * and the bind switch compare against the same value.
     */
    public static final int TYPE_SUB_CATEGORY_ITEM = 3;
    /**
     * The next three flags are only read while binding or speaking, so changing them has no effect
     * on rows already on screen until the list is bound again.
     */
    private boolean mSpeakButtonFirst = false;
    private boolean mSpeakButtonSecond = false;
    private boolean mHighlightCyrillicChars = false;
    /**
     * Built once in the constructor from the parent's activity; type detection, type correction
     * and holder creation all go through this one instance.
     */
    private SectionedSimpleHolderCreator _sectionedSimpleHolderCreator = null;
    private ISpeakable mSpeakable;
    private IStartPlayListener mStartPlayListener;
    private ISupportLanguageOperationActivity _parent;

    public SectionedSimpleSubCategoryWordAdapter(
            ISupportLanguageOperationActivity parent,
            IOnItemClickListener listener,
            IStartPlayListener startPlayListener,
            ISpeakable speakable) {
        // The base class is given the parent and the click listener first, and the holder creator
        // is built afterwards, because later binds depend on the activity that the parent
        // supplies.
        super(parent, listener);
        _parent = parent;
        mSpeakable = speakable;
        mStartPlayListener = startPlayListener;
        _sectionedSimpleHolderCreator = new SectionedSimpleHolderCreator(parent.getActivity());
    }

    // View types: 0 - record item, 1 - header, 2 - folded header, 3 - sub-category item
    @Override
    public View createView(final int type) {
        // A type outside 0 to 3 matches no case, so null is returned.
        View view = null;
        switch (type) {
            case 0:
                view = mInflater.inflate(R.layout.item_words_list, null);
                break;
            case 1:
                view = mInflater.inflate(R.layout.item_header_words_list, null);
                break;
            case 2:
                view = mInflater.inflate(R.layout.item_folded_header_words_list, null);
                break;
            case TYPE_SUB_CATEGORY_ITEM:
                view = mInflater.inflate(R.layout.item_classic_base, null);
                break;
        }
        return view;
    }

    @Override
    public Object createViewHolder(View v, final int type) {
        // Holder creation is delegated so that the holder class matches the type that the same
        // creator's detectType chose for the row.
        return _sectionedSimpleHolderCreator.createViewHolder(v, type);
    }

    @Override
    public void fillViewHolder(Object holder, final int type, final int position) {
        // getItemData is the overridden version, so itemData already carries the corrected
        // itemType; the type argument and itemData.itemType may still differ, which is why each
        // fill method checks itemType again.
        ItemData itemData = getItemData(position);
        switch (type) {
            case 0:
                fillItem(holder, itemData, position);
                break;
            case 1:
                fillHeader(holder, itemData, position);
                break;
            case 2:
                fillFoldedHeader(holder, itemData, position);
                break;
            case TYPE_SUB_CATEGORY_ITEM:
                fillSubCategory(holder, itemData, position);
                break;
        }
        return;
    }

    /**
     * Binds both sides of a word record into the holder. Any exception is logged and stops the
     * bind where it happened, so a row can be left partly filled.
     */
    private void fillViewHolder(SectionedRecordViewHolder holder, int position) {
        final ItemData itemData = getItemData(position);
        try {
            if (itemData.itemType == 0) {
                SectionedRecordInfo item = (SectionedRecordInfo) itemData.info;
                // Read once per bind and applied to both sides, deciding whether
                // createWordWithGender shows gender.
                boolean show_gender = getPreferences().getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR);
                // Each side picks its word through side.getType(item.direction), so an inverted
                // record swaps which word lands in the first and second slots.
                for (IndexType side : IndexType.values()) {
                    IWord word = item.record.getWord(side.getType(item.direction));
                    LanguageType language = word.getLanguage();
                    // The partner language of the pair is needed because the helper decides on
                    // Cyrillic highlighting from the pair, not from one language alone.
                    LanguageType language2 = item.record.getLanguagePair().getPartner(language);
                    SpannableString spannableText = new SpannableString(word.getWord());

                    // Highlighting only happens when the adapter flag is set, the helper allows it
                    // for this language pair, and the text actually contains Cyrillic characters;
                    // it colours the spannable in the theme's strong-error stroke colour.
                    if (mHighlightCyrillicChars) {
                        if (getTextHelper().shouldHighlightCyrillicChars(language, language2)) {
                            if (getTextHelper().isContainedCirillicChars(spannableText, true)) {
                                getTextHelper().highlightCyrillicChars(spannableText, AppUtilsKt.getThemeColor(getContext(), R.attr.stroke_error_strong), true);
                            }
                        }
                    }
                    CharSequence text = getLanguageHelper().createWordWithGender(
                            spannableText,
                            word.getGenders(),
                            getLanguageHelper().excludeGenderFromShowing(language),
                            language,
                            show_gender);

                    final SectionedRecordViewHolder.Item holderItem = holder.items.get(side);
                    // A layout may lack the views for one side, in which case that side is skipped
                    // but the other side is still bound.
                    if (holderItem != null) {
                        holderItem.word.setText(text);
                        // For languages whose native fields are excluded, transcription and sample
                        // are always hidden. Otherwise each one is shown only when it is not
                        // blank.
                        if (!getLanguageHelper().excludeNativeFields(language)) {
                            String wordTranscription = item.record.getWord(side.getType(item.direction)).getTranscription();
                            String wordSample = item.record.getWord(side.getType(item.direction)).getSample();

                            // Visibility is set on every bind, not only when text exists, because
                            // recycled holders may still show values from an earlier row.
                            holderItem.transcr.setVisibility(!AppUtilsKt.isBlankString(wordTranscription) ? View.VISIBLE : View.GONE);
                            holderItem.mSample.setVisibility(!AppUtilsKt.isBlankString(wordSample) ? View.VISIBLE : View.GONE);

                            if (!AppUtilsKt.isBlankString(wordTranscription)) {
                                // A transcription such as "abc" is shown as "[abc]".
                                holderItem.transcr.setText("[" + wordTranscription + "]");
                            }
                            if (!AppUtilsKt.isBlankString(wordSample)) {
                                // Samples are reformatted for the word's language through the
                                // shared SampleFormatter instance before display.
                                String formattedSample = ((SampleFormatter) SampleFormatter.instance.getValue()).format(wordSample, word.getLanguage());
                                holderItem.mSample.setText(formattedSample);
                            }
                        } else {
                            holderItem.transcr.setVisibility(View.GONE);
                            holderItem.mSample.setVisibility(View.GONE);
                        }

                        if (holderItem.mLinearLayoutParent != null) {
                            // Rows in section 0 are always fully opaque, while rows in later
                            // sections take that section header's alpha, so a header added with
                            // alpha 0.5 dims all of its rows.
                            if (itemData.sectionId > 0) {
                                final SectionedHeaderInfo headerInfo = mHeaderData.get(itemData.sectionId);
                                holderItem.mLinearLayoutParent.setAlpha(headerInfo.mAlpha);
                            } else {
                                holderItem.mLinearLayoutParent.setAlpha(1.0f);
                            }
                        }
                    }
                }

                final ImageView image = holder.items.get(IndexType.FIRST).mImageIndex;
                if (image != null) {
                    // The media flag switches between two spacings: with media, no outer padding
                    // and an 8 dp bottom margin under each side; without media, 3 dp top and
                    // bottom padding and no margins.
                    boolean containsImage = item.record.containedMedia();
                    holder.items.get(IndexType.FIRST).mImageIndex.setVisibility(containsImage ? View.VISIBLE : View.GONE);
                    if (containsImage) {
                        holder.layout.setPadding(0, 0, 0, 0);
                        ((ViewGroup.MarginLayoutParams) holder.items.get(IndexType.FIRST).mLinearLayoutParent.getLayoutParams()).setMargins(0, 0, 0, AppUtilsKt.dpToPx(8));
                        ((ViewGroup.MarginLayoutParams) holder.items.get(IndexType.SECOND).mLinearLayoutParent.getLayoutParams()).setMargins(0, 0, 0, AppUtilsKt.dpToPx(8));
                    } else {
                        holder.layout.setPadding(0, AppUtilsKt.dpToPx(3), 0, AppUtilsKt.dpToPx(3));
                        ((ViewGroup.MarginLayoutParams) holder.items.get(IndexType.FIRST).mLinearLayoutParent.getLayoutParams()).setMargins(0, 0, 0, 0);
                        ((ViewGroup.MarginLayoutParams) holder.items.get(IndexType.SECOND).mLinearLayoutParent.getLayoutParams()).setMargins(0, 0, 0, 0);
                    }
                }

                final ProgressBar progressBar = holder.items.get(IndexType.FIRST).mProgressBar;
                if (progressBar != null) {
                    // The progress bar is shown only for records whose extra status is NORMAL; it
                    // is made INVISIBLE rather than GONE so the row keeps its width.
                    boolean showProgressBar = item.record.getState().getExtraStatus().equals(IState.ExtraStatus.NORMAL);
                    if (showProgressBar) {
                        // Stored progress is scaled by 100 and truncated, so 0.426 becomes 42.
                        progressBar.setProgress((int) (item.record.getState().getProgress() * 100));
                    }
                    progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.INVISIBLE);
                }

                final TextView boxName = holder.items.get(IndexType.FIRST).boxName;
                if (boxName != null) {
                    // The box label is shown for NORMAL records only. A zero box shows "♨" while
                    // the game status is IS_LEARNING and is hidden otherwise. A learned box is
                    // hidden, and any other box shows its order number.
                    if (item.record.getState().getExtraStatus().equals(IState.ExtraStatus.NORMAL)) {
                        IState state = item.record.getState();
                        IBox box = state.getBox();
                        boxName.setVisibility(View.VISIBLE);

                        if (box.isZeroBox()) {
                            boxName.setText("");
                            boxName.setVisibility(View.INVISIBLE);
                            if (state.getGameStatus().equals(IState.GameStatus.IS_LEARNING)) {
                                boxName.setText("♨");
                                boxName.setVisibility(View.VISIBLE);
                            }
                        } else if (box.isLearnedBox()) {
                            boxName.setText("");
                            boxName.setVisibility(View.INVISIBLE);
                        } else {
                            boxName.setText(String.valueOf(box.getOrder()));
                        }
                    } else {
                        boxName.setVisibility(View.INVISIBLE);
                    }
                }

                View buttonSpeakFirst = holder.items.get(IndexType.FIRST).linearLayoutSayButton;
                View buttonSpeakSecond = holder.items.get(IndexType.SECOND).linearLayoutSayButton;

                // Each button's visibility follows its flag on every bind.
                if (buttonSpeakFirst != null) {
                    buttonSpeakFirst.setVisibility(mSpeakButtonFirst ? View.VISIBLE : View.GONE);
                    // The listener captures this row's record, so a recycled view gets a new
                    // listener on each bind and never speaks a stale row.
                    buttonSpeakFirst.setOnClickListener(view -> speakFirstIfPresent(this, item, view));
                }

                if (buttonSpeakSecond != null) {
                    buttonSpeakSecond.setVisibility(mSpeakButtonSecond ? View.VISIBLE : View.GONE);
                    buttonSpeakSecond.setOnClickListener(view -> speakSecondIfPresent(this, item, view));
                }
            }
        } catch (Exception e) {
            Logger.error("fillViewHolder", e);
        }
    }

    /**
     * Fill view holder with data from specified position.
     *
     * @param holder        is View holder instance
     * @param position      is position of used item data
     */
    private void fillItem(Object holder, ItemData itemData, final int position) {
        // Only record rows are bound here; any other type is logged and the holder is left
        // untouched.
        if (itemData.itemType != 0) {
            Logger.log("rowType should be TYPE_ITEM");
            return;
        }
        fillViewHolder((SectionedRecordViewHolder) holder, position);
    }

    /**
     * Fill view holder with data from specified position.
     *
     * @param holder        is View holder instance
     * @param position      is position of used item data
     */
    private void fillHeader(final Object holder, final ItemData itemData, final int position) {
        // The cast assumes the holder creator produced a SectionedHeaderViewHolder for this type,
        // otherwise a ClassCastException is thrown.
        SectionedHeaderViewHolder sectionedHeaderHolder = (SectionedHeaderViewHolder) holder;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header info is looked up at click time, not at bind time, so the click acts
                // on the section's current state.
                final SectionedHeaderInfo info = mHeaderData.get(itemData.sectionId);
                // Clicking an open header (type 1) sets folded to true, and clicking a folded
                // header (type 2) sets it to false, so each click toggles the section.
                info.mFolded = itemData.itemType == 1;
                // The outside listener is told about the click before the refresh.
                // notifyDataSetChanged then rebinds every row, letting the holder creator pick the
                // new header type and show or hide the section's rows.
                if (mListener != null) {
                    mListener.onClick(getSelfAdapter(), itemData);
                }
                notifyDataSetChanged();
            }
        };
        // The close control and the whole header share one listener, so both toggle the section
        // the same way.
        sectionedHeaderHolder.mCloseSection.setOnClickListener(listener);
        sectionedHeaderHolder.mMainLayout.setOnClickListener(listener);

        // Both header types are accepted, but the helper called next only writes the count for
        // type 1.
        if (itemData.itemType == 1 || itemData.itemType == 2) {
            fillSectionHeaderHolder(sectionedHeaderHolder, position);
        } else {
            Logger.error("rowType should be TYPE_HEADER", new Exception());
            return;
        }
    }

    /**
     * Fill view holder with data from specified position.
     *
     * @param holder        is View holder instance
     * @param position      is position of used item data
     */
    private void fillFoldedHeader(final Object holder, final ItemData itemData, final int position) {
        // Same toggle wiring as fillHeader. Only the helper differs, and it writes the count only
        // for type 2.
        SectionedHeaderViewHolder sectionedHeaderHolder = (SectionedHeaderViewHolder) holder;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SectionedHeaderInfo info = mHeaderData.get(itemData.sectionId);
                info.mFolded = itemData.itemType == 1;
                if (mListener != null) {
                    mListener.onClick(getSelfAdapter(), itemData);
                }
                notifyDataSetChanged();
            }
        };
        sectionedHeaderHolder.mCloseSection.setOnClickListener(listener);
        sectionedHeaderHolder.mMainLayout.setOnClickListener(listener);

        if (itemData.itemType == 1 || itemData.itemType == 2) {
            fillFoldedSectionHeaderHolder(sectionedHeaderHolder, position);
        } else {
            Logger.error("rowType should be TYPE_FOLDER_HEADER", new Exception());
            return;
        }

    }

    /**
     * Shows how many rows the folded section holds, read from the section's list in mData. Any
     * failure, for example a missing section, is logged instead of thrown.
     */
    private void fillFoldedSectionHeaderHolder(SectionedHeaderViewHolder holder, int position) {
        ItemData itemData = getItemData(position);
        try {
            if (itemData.itemType == 2) {
                // The count includes every row added to the section, so sub-category and ad rows
                // count as well as word records.
                int number = mData.get(itemData.sectionId).size();
                holder.mWordsNumber.setText(String.valueOf(number));

            }
        } catch (Exception exception) {
            Logger.error("fillFoldedSectionHeaderHolder", exception);
        }
    }

    /**
     * Same count logic as the folded variant, but it only writes when the row is an open header.
     */
    private void fillSectionHeaderHolder(SectionedHeaderViewHolder holder, int position) {
        ItemData itemData = getItemData(position);
        try {
            if (itemData.itemType == 1) {
                int number = mData.get(itemData.sectionId).size();
                holder.mWordsNumber.setText(String.valueOf(number));

            }
        } catch (Exception exception) {
            Logger.error("fillSectionHeaderHolder", exception);
        }
    }

    private void fillSubCategory(Object holder, ItemData itemData, int position) {
        // Sub-category rows carry SectionedSubCategoryInfo and are bound into a
        // CategoryBaseAdapterItemView; both casts assume the holder creator kept these types in
        // step.
        SectionedSubCategoryInfo subCategoryInfo = (SectionedSubCategoryInfo) itemData.info;

        CategoryBaseAdapterItemView viewHolder = (CategoryBaseAdapterItemView) holder;

        IBase subCategory = subCategoryInfo.subCategory;
        boolean showInDirectDirection = subCategoryInfo.direction;
        // The name is taken from the first side in the row's direction. If it is blank, the
        // opposite direction's name is used instead, so a category named only in one language
        // still gets a label.
        String subCategoryNAme = subCategory.getName(IndexType.FIRST.getType(showInDirectDirection));
        if (AppUtilsKt.isBlankString(subCategoryNAme)) {
            subCategoryNAme = subCategoryInfo.subCategory.getName(IndexType.FIRST.getType(!subCategoryInfo.direction));
        }

        viewHolder.text.setText(subCategoryNAme);

        // The stored progress is truncated to an int before it is given to the bar.
        int progress = (int) subCategoryInfo.subCategory.getProgress();
        viewHolder.progressBar.setProgress(progress);

        // The bar gets four counts by general status (new, game learning, Leitner learning,
        // learned) and, separately, the number of words due for repetition at the current date.
        viewHolder.progressBar.setProgressInfo(
                subCategoryInfo.subCategory.getAllNumberOf(IState.GeneralStatus.NEW_WORDS),
                subCategoryInfo.subCategory.getAllNumberOf(IState.GeneralStatus.GAME_LEARNING),
                subCategoryInfo.subCategory.getAllNumberOf(IState.GeneralStatus.LEITNER_LEARNING),
                subCategoryInfo.subCategory.getAllNumberOf(IState.GeneralStatus.HAVE_LEARNED)
        );
        viewHolder.progressBar.setLeitnerNeedToLearnWord(subCategoryInfo.subCategory.getNumberOfWordForRepeating(AppUtilsKt.currentDate()));

        // A sub-category with no NORMAL words is put in disable mode, which makes playSubCategory
        // ignore its clicks.
        boolean disableMode = subCategoryInfo.subCategory.getAllNumberOf(IState.ExtraStatus.NORMAL) == 0;
        viewHolder.progressBar.setDisableMode(disableMode);
        viewHolder.progressBar.setOnClickListener(view -> playSubCategory(viewHolder, this, position, view));

        // A row counts as new when it was created less than a day ago; for example, a category
        // created 20 hours ago is later than now minus one day, so the badge shows.
        boolean isNewBase = AppUtilsKt.addDays(-1).before(subCategoryInfo.subCategory.getCreationDate());
        boolean containsImage = subCategoryInfo.isSubCategoryContainsImage();
        boolean containsSubCategory = false;
        if (subCategoryInfo.subCategory != null) {
            containsSubCategory = subCategoryInfo.subCategory.getSubCategories().size() > 0;
        }

        // Excluded words are counted through the adapter info, and their count badge is shown only
        // when it is above zero.
        int hiddenWords = subCategoryInfo.getSectionedCategoryAdapterInfo().getNumberOfWords(IState.ExtraStatus.EXCLUDED_FROM_LEARNING);

        viewHolder.newBase.setVisibility(isNewBase ? View.VISIBLE : View.GONE);
        viewHolder.mImageIndex.setVisibility(containsImage ? View.VISIBLE : View.GONE);
        viewHolder.mSubCategoryIndex.setVisibility(containsSubCategory ? View.VISIBLE : View.GONE);
        viewHolder.mHiddenWordsIndex.setVisibility(hiddenWords > 0 ? View.VISIBLE : View.GONE);

        if (hiddenWords > 0) {
            viewHolder.mHiddenWordsNumber.setText(String.valueOf(hiddenWords));
        }
        viewHolder.mCategorySize.setText(SectionedAdapterHelper.getCategorySizeText(getContext(), subCategoryInfo.getSectionedCategoryAdapterInfo()));

        // Sub-categories outside section 0 hide the progress bar, which also hides the play entry
        // point, and take the section header's alpha; section 0 rows show the bar and are fully
        // opaque.
        if (itemData.sectionId > 0) {
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            if (viewHolder.mLinearLayoutMain != null) {
                final SectionedHeaderInfo headerInfo = mHeaderData.get(itemData.sectionId);
                viewHolder.mLinearLayoutMain.setAlpha(headerInfo.mAlpha);
            }
        } else {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            if (viewHolder.mLinearLayoutMain != null) {
                viewHolder.mLinearLayoutMain.setAlpha(1.0f);
            }
        }
    }

    /**
     * Static entry so SectionedClickListener can reach the private handler.
     */
    public static void dispatchProgressBarClick(SectionedSimpleSubCategoryWordAdapter adapter, CategoryBaseAdapterItemView holder,
                                                SectionedSimpleSubCategoryWordAdapter targetAdapter, int position, View view) {
        adapter.playSubCategory(holder, targetAdapter, position, view);
    }

    /**
     * The disable mode is checked when the click happens, so it matches the most recent bind. The
     * adapter and position are forwarded so the listener can find the row through
     * getItemSubCategory.
     */
    private void playSubCategory(CategoryBaseAdapterItemView viewHolder,
                                 SectionedSimpleSubCategoryWordAdapter adapter,
                                 int position, View view) {
        if (!viewHolder.progressBar.getDisableMode()) {
            if (mStartPlayListener != null) {
                mStartPlayListener.onStartPlayListener(adapter, position);
            }
        }
    }

    @Override
    public int getItemViewType(final int position) {
        ItemData itemData = getItemData(position);
        // The holder creator chooses the type from the corrected item data, so createView,
        // createViewHolder and fillViewHolder all receive the same type for a row.
        return _sectionedSimpleHolderCreator.detectType(itemData);
    }

    public SectionedSimpleSubCategoryWordAdapter getSelfAdapter() {
        return this;
    }

    /**
     * Sets only the first-side flag; the second-side flag keeps its current value.
     */
    public void setSpeakButton(boolean v) {
        mSpeakButtonFirst = v;
    }

    public void setSpeakButtons(boolean first, boolean second) {
        mSpeakButtonFirst = first;
        mSpeakButtonSecond = second;
    }

    public void setHighlightCirillicChars(boolean value) {
        mHighlightCyrillicChars = value;
    }

    /**
     * Runs from the second speak button's listener and does nothing when the adapter or record is
     * missing.
     */
    private static void speakSecondIfPresent(SectionedSimpleSubCategoryWordAdapter adapter, SectionedRecordInfo itemData, View group) {
        if (adapter != null && itemData != null) {
            adapter.onSpeak(itemData, IndexType.SECOND);
        }
    }

    private static void speakFirstIfPresent(SectionedSimpleSubCategoryWordAdapter adapter, SectionedRecordInfo itemData, View group) {
        if (adapter != null && itemData != null) {
            adapter.onSpeak(itemData, IndexType.FIRST);
        }
    }

    /**
     * Nothing happens when no ISpeakable was given. The word always comes from the requested side
     * in the record's direction. With the first flag on, that word is spoken for either side. With
     * only the second flag on, it is spoken for SECOND, while a FIRST request passes null to
     * onSpeak.
     */
    public void onSpeak(SectionedRecordInfo record, IndexType side) {
        if (mSpeakable != null) {
            IWord wordFirst = null;
            if (mSpeakButtonFirst) {
                wordFirst = record.record.getWord(side.getType(record.direction));
            }
            // The second side's word takes precedence when its speak button is enabled
            IWord wordAny = mSpeakButtonSecond && side.equals(IndexType.SECOND)
                    ? record.record.getWord(side.getType(record.direction))
                    : wordFirst;
            mSpeakable.onSpeak(wordAny, false);
        }
    }

    public int addSection(final String title) {
        // Defaults to full opacity, not folded and speakable; the returned id is what addItem,
        // addSubCategory and addAd expect as sectionId.
        return addSection(title, 1.0f, false, false);
    }

    public int addSection(final String title,
                          final float alpha,
                          final boolean folded,
                          final boolean unspeakable) {
        return addSection(new SectionedHeaderInfo(title, alpha, folded, unspeakable));
    }

    public boolean addItem(final int sectionId, final IRecord record,
                           final boolean invertLangugae, final boolean allowToPlaySound) {
        // The invert flag becomes the record's direction, which decides which word goes in the
        // first slot and which in the second when the row is bound.
        return addItem(sectionId, new SectionedRecordInfo(record, invertLangugae, allowToPlaySound));
    }

    public boolean addSubCategory(final int sectionId, final IBase subCategory,
                                  final boolean invertLangugae, final boolean allowToUseAdd) {
        return addItem(sectionId, new SectionedSubCategoryInfo(subCategory, invertLangugae, allowToUseAdd));
    }

    public boolean addAd(final int sectionId, final String keywords) {
        // Ad rows are wrapped in SectionedAdInfo and stored like any other section item.
        return addItem(sectionId, new SectionedAdInfo(keywords));
    }

    public Context getContext() {
        return mContext;
    }

    private PreferenceParams getPreferences() {
        // The preference, text and language helpers are all reached through the application
        // context, which must be a MainApplication, otherwise the cast throws.
        return getApplication().getProvider().getInfrastructure().getPreferences().getPreferences();
    }

    private MainApplication getApplication() {
        return (MainApplication) getContext().getApplicationContext();
    }

    private TextHelper getTextHelper() {
        return getApplication().getProvider().getInfrastructure().getHelpers().getTextHelper();
    }

    private LanguageHelper getLanguageHelper() {
        return getApplication().getProvider().getInfrastructure().getHelpers().getLanguageHelper();
    }

    @Override
    public int getViewTypeCount() {
        // An adapter must return types from zero up to one less than this count; type 3 is used
        // for sub-category rows, so the count has to cover it.
        return super.getViewTypeCount() + 2;
    }

    @Override
    public ItemData getItemData(final int position) {
        ItemData item = super.getItemData(position);
        // Every lookup goes through correctItemType, so binding, typing and the item getters all
        // see the same adjusted itemType.
        return _sectionedSimpleHolderCreator.correctItemType(item);
    }

    public IRecord getItemRecord(final int position) {
        // Returns null for any row that is not a word record, such as headers or sub-categories.
        IRecord record = null;
        SectionedAdapter<ListViewAdapter.ItemData, SectionedHeaderInfo>.ItemData item = getItemData(position);
        if (item.itemType == 0) {
            final SectionedRecordInfo data = (SectionedRecordInfo) item.info;
            record = data.record;
        }
        return record;
    }

    public IBase getItemSubCategory(final int position) {
        // Returns null unless the row is a sub-category.
        IBase record = null;
        SectionedAdapter<ListViewAdapter.ItemData, SectionedHeaderInfo>.ItemData item = getItemData(position);
        if (item.itemType == TYPE_SUB_CATEGORY_ITEM) {
            final SectionedSubCategoryInfo data = (SectionedSubCategoryInfo) item.info;
            record = data.subCategory;
        }
        return record;
    }

    public List<SectionedRecordInfo> getSelectedRecords() {
        List<SectionedRecordInfo> records = new ArrayList<>();
        // Keeps only selected record entries that actually hold a record; other selected kinds are
        // dropped.
        for (ListViewAdapter.ItemData item : getSelectedItems()) {
            if (item instanceof SectionedRecordInfo) {
                final SectionedRecordInfo recordItem = (SectionedRecordInfo) item;

                if (recordItem.record != null) {
                    records.add(recordItem);
                }
            }
        }
        return records;
    }

    public List<SectionedSubCategoryInfo> getSelectedSubCategories() {
        List<SectionedSubCategoryInfo> records = new ArrayList<>();
        // Keeps selected sub-category entries; unlike getSelectedRecords, entries whose
        // subCategory is null are not filtered out.
        for (ListViewAdapter.ItemData item : getSelectedItems()) {
            if (item instanceof SectionedSubCategoryInfo) {
                final SectionedSubCategoryInfo recordItem = (SectionedSubCategoryInfo) item;
                records.add(recordItem);
            }
        }
        return records;
    }
}
