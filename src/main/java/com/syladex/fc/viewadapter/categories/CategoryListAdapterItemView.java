/*
 * Holds one row's data for category lists: either an IBase category shown under a language
 * direction, or a plain text entry. The getters read the category live and fall back to fixed
 * values when no category is set. The per-ExtraStatus counts are the exception, since they are
 * copied once at construction.
 */
package com.syladex.fc.viewadapter.categories;

import H2.a_2;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.viewadapter.base.ListViewAdapter;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import n2.j_2;

public class CategoryListAdapterItemView extends ListViewAdapter.ItemData {

    private IBase base = null;
    private j_2 type = null;
    /**
     * Filled once in the constructor and empty when base is null, so lookups then return null.
     */
    private Map<IState.ExtraStatus, Integer> mDetailedWordSize = new EnumMap<>(IState.ExtraStatus.class);
    /**
     * When true, getName prefixes the name with a bullet.
     */
    private boolean defaultCategoryForAdding = false;
    private CharSequence customText = null;

    public CategoryListAdapterItemView(IBase base, j_2 type, boolean defaultCategory, boolean checked) {
        super(checked);
        this.base = base;
        this.type = type;
        this.defaultCategoryForAdding = defaultCategory;

        if (base != null)
        {
            for (IState.ExtraStatus es: IState.ExtraStatus.values())
            {
                mDetailedWordSize.put(es, base.getAllNumberOf(es));
            }
        }
    }

    public CategoryListAdapterItemView(CharSequence customText) {
        super(false);
        this.base = null;
        this.type = null;
        this.defaultCategoryForAdding = false;
        this.customText = customText;
    }

    public IBase getCategory() {
        return base;
    }

    public Date getCreationDate() {
        if (base != null)
            return base.getCreationDate();
        return a_2.a.N();
    }

    public Integer getId() {
        if (base != null)
            return base.getId();
        return -1;
    }

    /**
     * Unlike the other getters, this one needs a non-null base.
     */
    public int getNumberOfSubCategories() {
        return base.getSubCategories().size();
    }

    public Integer getProgress() {
        if (base != null) {
            base.getProgress();
            // The cast narrows the category's progress to an int.
            return (int) base.getProgress();
        }
        return 0;
    }

    public int getProgresInfo(final IState.GeneralStatus state) { return base == null ? 0 : base.getAllNumberOf(state); }

    public String getName() {
        if (base != null) {
            String result = base.getName(type);
            // When the a_2.a.k0 check holds for this name, the name is read again for the
            // direction given by type.k(true).
            if (a_2.a.k0(result))
                result = base.getName(type.k(true));
            return defaultCategoryForAdding ? ("• " + result) : result;
        }
        else if (this.isCustomItem())
            return customText.toString();
        return "";
    }

    public boolean containImages() {
        if(base !=null)
        {
            boolean result =false;
            // Scans every record without stopping early; any record with media makes the result
            // true.
            for(int i = 0; i< base.getRecordSize(); ++i)
            {
                if (base.getRecord(i).containedMedia())
                    result = true;
            }
            return result;
        }
        else
            return false;
    }

    public Integer getNumberOfWords() {
        if (base != null)
            return base.getRecordSize();
        return 0;
    }

    public Integer getLeitnerNeedToLearnWord() {
        if (base != null)
            return base.getNumberOfWordForRepeating(a_2.a.z());
        return 0;
    }

    /**
     * Returns -1 for a missing category, while getNumberOfWords returns 0 in that case.
     */
    public Integer getNumberOf(final IState.GeneralStatus state) {
        if (base != null)
            return base.getNumberOf(state);
        return -1;
    }

    public boolean isCustomItem() {
        // Decided by the text alone, not by whether base is set.
        return !a_2.a.j0(customText);
    }

    public Integer getNumberOfWords(IState.ExtraStatus status) {
        return mDetailedWordSize.get(status);
    }
}
