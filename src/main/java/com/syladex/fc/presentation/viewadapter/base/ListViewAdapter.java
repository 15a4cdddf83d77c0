/*
 * Provides a list adapter base that keeps an ordered list of item data, each carrying a checked
 * flag, and builds rows through a holder class loaded by name. getView inflates the layout given
 * at construction, creates a holder reflectively, runs init and onInitView once per new row, and
 * stores the holder as the row's tag. On every call, for new and recycled rows alike, it then runs
 * the abstract onGetView to bind the data at that position. Selection lives in the data items
 * themselves, and positions are plain list indices that also serve as item ids. None of the
 * mutators here call notifyDataSetChanged, so the list shows changes only after the caller does.
 */
package com.syladex.fc.presentation.viewadapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util2.Logger;

public abstract class ListViewAdapter<T_ITEM_DATA extends ListViewAdapter.ItemData, T_ITEM_VIEW extends ListViewAdapter.ItemView> extends BaseAdapter {

    /**
     * The class named in the constructor must implement this and have a no-argument constructor,
     * because getView creates it with Class.newInstance.
     */
    public static interface ItemView {
        public void init(View view, int position);
        public View getView();
    }

    public static class ItemData {
        /**
         * Selection flag read and written by every selection method of the adapter.
         */
        public Boolean checked = false;

        public ItemData(boolean checked) {
            this.checked = checked;
        }
    }


    private Context context = null;
    private final List<T_ITEM_DATA> list = new ArrayList<T_ITEM_DATA>();
    private int itemResId = -1;
    /**
     * Resolved once by Class.forName in the constructors, so an unknown class name makes
     * construction throw ClassNotFoundException.
     */
    private Class<?> _type;
    /**
     * Last parent passed to getView; null until the first row is requested.
     */
    private ViewGroup parent = null;

    private ListViewAdapter() {
        comparator = null;
    }

    public ListViewAdapter(Context context, String classNameType, int resId) throws ClassNotFoundException {
        comparator = null;
        this.context = context;
        _type = Class.forName(classNameType);
        itemResId = resId;
    }

    public ListViewAdapter(Context context, Comparator<T_ITEM_DATA> comparator, String classNameType,  int resId) throws ClassNotFoundException {
        this.context = context;
        this.comparator = comparator;
        _type = Class.forName(classNameType);
        itemResId = resId;
    }

    private View newView(Context context, ViewGroup parent) {
        // Passing the parent with attachToRoot false lets the row's layout params resolve against
        // the list without adding the row to it, since the AdapterView adds returned rows itself.
        return LayoutInflater.from(context).inflate(itemResId, parent, false);
    }

    /**
     * Returns the new item's index, which stays its position until clear or sort; on a list of 3
     * items it returns 3.
     */
    public int addItem(T_ITEM_DATA item) {
        int result = list.size();
        list.add(item);
        return result;
    }

    public void clear() {
        list.clear();
    }

    /**
     * Only resets flags; every item stays in the list.
     */
    public void clearSelected() {
        List<T_ITEM_DATA> items = getItems();
        for (T_ITEM_DATA item : items) {
            item.checked = false;
        }
    }

    public final Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public final T_ITEM_DATA getItem(int position) {
        // Out-of-range positions give null instead of throwing, which getSelected and setSelected
        // rely on.
        if (position < 0 || position >= list.size())
            return null;
        return list.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final List<T_ITEM_DATA> getItems() {
        // Hands out the internal list itself, so adding or removing through it changes the
        // adapter's contents directly.
        return list;
    }

    public ViewGroup getParent() {
        return parent;
    }

    public boolean getSelected(int position) {
        T_ITEM_DATA item = getItem(position);
        return (item != null) ? item.checked : false;
    }

    public int getSelectedCount() {
        int result = 0;
        List<T_ITEM_DATA> items = getItems();
        for (T_ITEM_DATA item : items) {
            if (item.checked)
                result++;
        }
        return result;
    }

    /**
     * The returned list is read-only, but its elements are the live items, so changing their flags
     * changes the adapter's selection.
     */
    public List<T_ITEM_DATA> getSelectedDataItems() {
        List<T_ITEM_DATA> listObj = getItems();
        List<T_ITEM_DATA> result = new ArrayList<T_ITEM_DATA>();
        for (int i = 0; i < listObj.size(); i++) {
            ListViewAdapter.ItemData item = listObj.get(i);
            if (item.checked) {
                result.add((T_ITEM_DATA)item);
            }
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Collects positions of checked items; flags true, false, true give 0 and 2.
     */
    public List<Integer> getSelectedItems() {
        List<T_ITEM_DATA> listObj = getItems();
        List<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < listObj.size(); i++) {
            ListViewAdapter.ItemData item = listObj.get(i);
            if (item.checked) {
                result.add(Integer.valueOf(i));
            }
        }
        return Collections.unmodifiableList(result);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        this.parent = parent;
        try {
            ListViewAdapter.ItemView itemView = null;
            if(view != null) {
                // A recycled row reuses the holder stored in its tag, so init and onInitView are
                // skipped for it.
                itemView = (ListViewAdapter.ItemView) view.getTag();
            } else {
                view = newView(context, parent);
                // the view holder is instantiated from the class named in the constructor
                itemView = (ListViewAdapter.ItemView) _type.newInstance();
                // init sees only the position the row was first built for; later reuse passes the
                // current position through onGetView alone.
                itemView.init(view, position);
                onInitView(position, (T_ITEM_VIEW)itemView);
                view.setTag(itemView);
            }
            onGetView(position, (T_ITEM_VIEW)itemView);

        }
        catch(Exception e) {
            // Any failure while building or binding is logged and rethrown, so no null or unbound
            // view is returned.
            Logger.error("error: ", e);
            throw new RuntimeException(e);
        }
        return view;
    }

    public boolean isFirstIndex(int index){
        return index == 0;
    }

    public boolean isLastIndex(int index){
        // With 3 items only index 2 is last; on an empty list no index from 0 up matches.
        return list.size() == index + 1;
    }

    /**
     * Optional hook, called once per newly built row before its first onGetView.
     */
    public void onInitView(int position, T_ITEM_VIEW view) {
    }

    public abstract void onGetView(int position, T_ITEM_VIEW view);

    public void setSelected(int position, boolean select) {
        T_ITEM_DATA item = getItem(position);
        if (item != null)
            item.checked = select;
    }

    private Comparator<T_ITEM_DATA> comparator = null;

    public void sort() {
        // Collections.sort is stable, so equal items keep their order; positions and selected
        // indices shift after sorting.
        if (comparator != null)
            Collections.sort(list, comparator);
    }
}
