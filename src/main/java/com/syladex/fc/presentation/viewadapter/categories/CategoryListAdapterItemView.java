/*
 * Holds the data for one category row: either a stored category (IBase) read through a language
 * side, or a custom entry made of text and a tag. Most getters delegate to the category and return
 * fallback values such as -1, 0, the epoch date or an empty string for custom entries. Word counts
 * per ExtraStatus are captured once in the category constructor, while the other counts are read
 * live on each call.
 */
package com.syladex.fc.presentation.viewadapter.categories;


import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter;
import com.syladex.fc.statistic.sqlite.IState;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import app.util2.AppUtilsKt;

import com.syladex.fc.base.sqlite.IndexType;

public class CategoryListAdapterItemView  extends ListViewAdapter.ItemData {
    private IBase base;
    private CharSequence customText = null;
    private String customTag = null;
    private IndexType type;
    private boolean defaultCategoryForAdding;
    private boolean isShowCustomLayout = false;

    /**
     * Filled only by the category constructor; for custom entries it stays empty, so
     * getNumberOfWords with a status returns null.
     */
    private Map<IState.ExtraStatus, Integer> mDetailedWordSize = new EnumMap<IState.ExtraStatus, Integer>(IState.ExtraStatus.class);

    public CategoryListAdapterItemView(IBase category, IndexType languageSide, boolean defaultCategoryForAdding, boolean checkbox) {
        super(checkbox);
        base = category;
        type = languageSide;
        this.defaultCategoryForAdding = defaultCategoryForAdding;
        if (category != null) {
            for (IState.ExtraStatus status : IState.ExtraStatus.values()) {
                mDetailedWordSize.put(status, category.getAllNumberOf(status));
            }
        }
    }

    public CategoryListAdapterItemView(CharSequence text, String id, boolean showCustomLayout) {
        // Custom entries always start unchecked.
        super(false);
        customText = text;
        customTag = id;
        this.isShowCustomLayout = showCustomLayout;
    }

    /**
     * True if any record of the category reports media; custom entries give false.
     */
    public boolean containImages() {
        boolean containImage = false;
        if (base != null) {
            for (int i = 0; i < base.getRecordSize(); i++) {
                if (base.getRecord(i).containedMedia()) {
                    containImage = true;
                }
            }
        }
        return containImage;
    }

    public IBase getCategory() {
        return base;
    }

    public Date getCreationDate() {
        return (base != null) ? base.getCreationDate() : AppUtilsKt.getEpochDate();
    }

    public Integer getId() {
        return (base != null) ? base.getId() : -1;
    }

    public Integer getLeitnerNeedToLearnWord() {
        // Counts the category's words due for repetition as of the current date.
        return (base != null) ? base.getNumberOfWordForRepeating(AppUtilsKt.currentDate()) : 0;
    }

    public String getName() {
        String text = null;
        if (base != null) {
            text = base.getName(type);
            // An empty name for the chosen side falls back to the name for the side returned by
            // type.getType(true).
            text = (!AppUtilsKt.isEmptyString(text)) ? text : base.getName(type.getType(true));
            if (defaultCategoryForAdding) {
                // Prefixes a bullet and a space to mark the default category for adding.
                text = "\u2022 " + text;
            }
        } else if (isCustomItem()) {
            text = customText.toString();
        } else {
            // Reached when there is no category and the custom text is blank or null.
            text = "";
        }
        return text;
    }

    public Integer getNumberOf(IState.GeneralStatus status) {
        return (base != null) ? base.getNumberOf(status) : -1;
    }

    public int getNumberOfSubCategories(){
        return base.getSubCategories().size();
    }

    public Integer getNumberOfWords() {
        return (base != null) ? base.getRecordSize() : 0;
    }

    public int getProgresInfo(IState.GeneralStatus status) {
        return (base != null) ? base.getAllNumberOf(status) : 0;
    }

    public Integer getProgress() {
        if (base != null) {
            base.getProgress();
            return (int) base.getProgress();
        }
        return 0;
    }

    public boolean isCustomItem() {
        // Custom status depends only on customText, not on customTag.
        return !AppUtilsKt.isBlankOrNull(customText);
    }

    public boolean isShowCustomLayout() {
        return isShowCustomLayout;
    }

    public boolean isCustomItem(String id) {
        // A null tag gives false, while a null id throws, because the call is made on id.
        return id.equalsIgnoreCase(this.customTag);
    }

    public Integer getNumberOfWords(IState.ExtraStatus status) {
        // Returns the count captured at construction, not a live value.
        return mDetailedWordSize.get(status);
    }


}
