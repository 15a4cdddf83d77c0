/*
 * Holds category rows for a list, both database-backed categories and free-text entries, stored as
 * CategoryListAdapterItemView records. Position lookups return -1 or an empty name when nothing
 * fits.
 */
package com.syladex.fc.viewadapter.categories;

import android.content.Context;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.viewadapter.base.ListViewAdapter;

import n2.j_2;

public abstract class CategoryBaseAdapter extends ListViewAdapter<CategoryListAdapterItemView, CategoryBaseAdapterItemView> {


    public CategoryBaseAdapter(final Context context, final String itemViewClassName, final int itemResId) throws ClassNotFoundException {
        super(context, itemViewClassName, itemResId);
    }

    /**
     * A text-only row, unchecked and with no category behind it.
     */
    public void addItem(CharSequence customText) {
        addItem(new CategoryListAdapterItemView(customText));
    }

    public void addItem(IBase base, j_2 type, boolean defaultCategory, boolean checked) {
        addItem(new CategoryListAdapterItemView(base, type, defaultCategory, checked));
    }

    /**
     * Stops at the first row whose text marks it as custom.
     */
    public boolean containsCustomItems() {
        for (CategoryListAdapterItemView ciai : this.getItems()) {
            if (ciai.isCustomItem()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives -1 both for an out-of-range position and for a row without a category.
     */
    public Integer getId(final int position) {
        CategoryListAdapterItemView item = this.getItem(position);
        if (item != null)
            return item.getId();
        return -1;
    }

    public String getName(int position) {
        CategoryListAdapterItemView item = this.getItem(position);
        if (item != null)
            return item.getName();
        return "";
    }
}
