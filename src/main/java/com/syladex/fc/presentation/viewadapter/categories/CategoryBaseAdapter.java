/*
 * Specializes the list adapter for category rows, whose data items are CategoryListAdapterItemView
 * objects and whose holders are CategoryBaseAdapterItemView. The addItem overloads build the data
 * item either from a stored category or from custom text and a tag, and the position lookups fall
 * back to -1 or an empty string when the position is out of range.
 */
package com.syladex.fc.presentation.viewadapter.categories;

import android.content.Context;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter;

import java.util.Iterator;

import com.syladex.fc.base.sqlite.IndexType;

public abstract class CategoryBaseAdapter extends ListViewAdapter<CategoryListAdapterItemView, CategoryBaseAdapterItemView> {
    public CategoryBaseAdapter(Context context, String classNameType, int layoutId) throws ClassNotFoundException {
        super(context, classNameType, layoutId);
    }

    public void addItem(CharSequence name, String id) {
        // Custom entry without the custom layout flag, and unchecked.
        addItem(new CategoryListAdapterItemView(name, id, false));
    }

    public void addItem(CharSequence name, String id, boolean showCustomLayout) {
        addItem(new CategoryListAdapterItemView(name, id, showCustomLayout));
    }

    public void addItem(IBase category, IndexType languageSide, boolean hasIcons, boolean checkbox) {
        addItem(new CategoryListAdapterItemView(category, languageSide, hasIcons, checkbox));
    }

    /**
     * True as soon as any item has custom text; categories never count.
     */
    public boolean containsCustomItems() {
        Iterator<CategoryListAdapterItemView> it = getItems().iterator();
        while (it.hasNext()) {
            if (it.next().isCustomItem()) {
                return true;
            }
        }
        return false;
    }

    public boolean containsCustomItems(String id) {
        Iterator<CategoryListAdapterItemView> it = getItems().iterator();
        while (it.hasNext()) {
            // Matching is by tag, ignoring case; the id must not be null, since the item calls
            // equalsIgnoreCase on it.
            if (it.next().isCustomItem(id)) {
                return true;
            }
        }
        return false;
    }

    public Integer getId(int position) {
        CategoryListAdapterItemView item = getItem(position);
        // -1 comes back both for an out-of-range position and for a custom item that has no
        // category.
        return (item != null) ? item.getId() : -1;
    }

    public String getName(int position) {
        CategoryListAdapterItemView categoryItem = getItem(position);
        return (categoryItem != null) ? categoryItem.getName() : "";
    }


}
