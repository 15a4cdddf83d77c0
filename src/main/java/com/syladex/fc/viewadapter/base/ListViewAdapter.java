/*
 * Backs a list view with a list of data records, each carrying a checked flag, and builds every
 * row from one layout resource. The row holder class is named by string at construction. A holder
 * is created by reflection for each newly inflated row and kept as the row's tag, so recycled rows
 * reuse it. Subclasses bind data in onGetView on every getView call and may do one-time setup in
 * onInitView. The selection helpers read and write the checked flags in place, and sort reorders
 * the list with the optional comparator.
 */
package com.syladex.fc.viewadapter.base;

import app.util2.Logger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ListViewAdapter<T_ITEM_DATA extends ListViewAdapter.ItemData, T_ITEM_VIEW extends ListViewAdapter.ItemView>
        extends BaseAdapter {

    public static interface ItemView {
        public void init(final View root, final int position);

        public View getView();
    }


    public static class ItemData {
        /**
         * Boxed; the selection helpers unbox it, so setting it to null makes them throw.
         */
        public Boolean checked = false;

        public ItemData(final boolean checked) {
            this.checked = checked;
        }
    }

    private Context context = null;
    private final List<T_ITEM_DATA> list = new ArrayList<T_ITEM_DATA>();
    private int itemResId = -1;
    /**
     * Overwritten by each getView call with the parent it was given; null until the first row is
     * built.
     */
    private ViewGroup parent = null;
    private Class<?> _type;
    private Comparator<T_ITEM_DATA> comparator = null;

    private ListViewAdapter() {
        super();
    }

    /**
     * Class.forName throws if the holder name is unknown, and the class needs a no-arg constructor
     * that newInstance can call. Without a comparator, sort leaves the order unchanged.
     */
    public ListViewAdapter(Context context, String itemViewClassName, int itemResId) throws ClassNotFoundException {
        super();
        this.context = context;
        this._type = Class.forName(itemViewClassName);
        this.itemResId = itemResId;
    }

    public ListViewAdapter(Context context, Comparator<T_ITEM_DATA> comparator, String itemViewClassName, int itemResId) throws ClassNotFoundException {
        super();
        this.context = context;
        this.comparator = comparator;
        this._type = Class.forName(itemViewClassName);
        this.itemResId = itemResId;
    }

    private View newView(final Context context, final ViewGroup parent) {
        // attachToRoot is false: the parent only supplies layout params, and the list view
        // attaches the row itself.
        return LayoutInflater.from(context).inflate(itemResId, parent, false);
    }

    /**
     * Returns the index read before the add, so with three items present the new one gets 3. The
     * view is not notified here.
     */
    public int addItem(T_ITEM_DATA item) {
        final int position = list.size();
        list.add(item);
        return position;
    }

    public void clear() {
        list.clear();
    }

    protected final Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the live list, not a copy, so edits through it change what the adapter shows.
     */
    public final List<T_ITEM_DATA> getItems() {
        return list;
    }

    protected ViewGroup getParent() {
        return parent;
    }

    @Override
    public final T_ITEM_DATA getItem(int position) {
        if ((position >= 0) && (position < list.size()))
            return list.get(position);
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // The id is just the position, so it does not stay with an item across sort or clear.
        return position;
    }

    public boolean getSelected(final int position) {
        final T_ITEM_DATA item = this.getItem(position);
        if (item != null)
            return item.checked;
        return false;
    }

    public int getSelectedCount() {
        int count = 0;
        for (T_ITEM_DATA item : this.getItems()) {
            count += item.checked ? 1 : 0;
        }
        return count;
    }

    /**
     * Builds a new list and wraps it as unmodifiable, so it is a snapshot that later flag changes
     * do not alter.
     */
    public List<T_ITEM_DATA> getSelectedDataItems() {
        List<T_ITEM_DATA> result = new ArrayList<T_ITEM_DATA>();
        List<T_ITEM_DATA> items = this.getItems();
        for (int i = 0; i < items.size(); i++) {
            T_ITEM_DATA item = items.get(i);
            if (item.checked)
                result.add(item);
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Returns indexes of checked items: with items 0 and 2 checked, the result is [0, 2].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> result = new ArrayList<Integer>();
        List<T_ITEM_DATA> items = this.getItems();
        for (int i = 0; i < items.size(); i++) {
            T_ITEM_DATA item = items.get(i);
            if (item.checked)
                result.add(i);
        }
        return Collections.unmodifiableList(result);
    }

    public void clearSelected() {
        for (T_ITEM_DATA item : this.getItems()) {
            item.checked = false;
        }
    }

    public void setSelected(final int position, final boolean checked) {
        final T_ITEM_DATA item = this.getItem(position);
        if (item != null)
            item.checked = checked;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        this.parent = parent;
        View root = convertView;
        try {
            T_ITEM_VIEW itemView = null;
            // A non-null convertView is taken to come from this adapter, so its tag holds a holder
            // of the right type.
            if (root != null)
                itemView = (T_ITEM_VIEW) root.getTag();
            else {
                // Runs only for freshly inflated rows, so init and onInitView happen once per row
                // view, while onGetView below runs on every bind.
                root = newView(context, parent);
                itemView = (T_ITEM_VIEW) this._type.newInstance();
                itemView.init(root, position);
                onInitView(position,itemView);
                root.setTag(itemView);
            }

            onGetView(position, itemView);

        } catch (Exception ex) {
            // Any failure (class, cast or subclass code) is logged and rethrown, so no null or
            // unbound row is returned.
            Logger2.error("error: ", ex);
            throw new RuntimeException(ex);
        }
        return root;
    }

    public void sort() {
        if (comparator != null)
            Collections.sort(list, comparator);
    }

    protected void onInitView(int position, T_ITEM_VIEW itemView) {
    }

    protected abstract void onGetView(final int position, T_ITEM_VIEW itemView);
}
