/*
 * Generic list adapter over ListItemInfoHolder items with a checked flag. View holders are created
 * by reflection from a class name given at construction and kept in each row view's tag. getView
 * reuses the tagged holder or inflates a row and builds one, then calls onGetView, which
 * subclasses implement to fill the row. Selection helpers read and write the checked flags, and
 * sort applies an optional comparator. None of the mutators call notifyDataSetChanged, so callers
 * must.
 */
package com.syladex.fc.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ViewAdapter <T extends ListItemInfoHolder, V extends ListItemViewHolder> extends BaseAdapter {

    private Context context = null;
    private final List<T> list = new ArrayList<T>();
    private int itemResId = -1;
    /**
     * Holder class loaded at construction. It must implement ListItemViewHolder and have a
     * no-argument constructor that newInstance can call.
     */
    private Class<?> itemType = null;
    
    private ViewGroup parent = null;
    private Comparator<T> comparator = null;

    public ViewAdapter(Context context, String className, int itemResId) throws ClassNotFoundException {
        this.context = context;
        // An unknown class name throws ClassNotFoundException here rather than when the first row
        // is built.
        itemType = Class.forName(className);
        this.itemResId = itemResId;
    }

    public ViewAdapter(Context context, Comparator<T> comparator, String className, int itemResId) throws ClassNotFoundException {
        this.context = context;
        // Used only by sort(); without it sort does nothing.
        this.comparator = comparator;
        itemType = Class.forName(className);
        this.itemResId = itemResId;
    }

    private View newView(Context context, ViewGroup parent) {
        // Inflating against the parent without attaching lets the parent's layout params apply
        // while the ListView adds the view itself.
        final View view = LayoutInflater.from(context).inflate(itemResId, parent, false);
        return view;
    }

    public void addItem(T Holder) {
        list.add(Holder);
    }
    
    public void clear() {
    	list.clear();
    }
    
    protected final Context getContext() {
    	return context;
    }

    //region Adapter
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public final T getItem(int position) {
        // Positions outside the list, such as -1 or size(), return null instead of throwing.
        return ((position >= 0) && (position < list.size()))?list.get(position):null;
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions, so they change after sort or clear.
        return position;
    }
    
    @Override
    // Reuses the holder kept in the view tag, or inflates a new view and creates its holder
    public View getView (int position, View convertView, ViewGroup parent) {
        View target = null;
        ListItemViewHolder holder = null;
        this.parent = parent;
		
        try {
            if (convertView != null) {
                target = convertView;
                // A reused view already holds its holder in the tag, so init and onInitView are
                // not run again.
                holder = (ListItemViewHolder) target.getTag();
            } else {
                target = newView(context, parent);
                holder = (ListItemViewHolder) itemType.newInstance();
                // init must run before onInitView so the holder's views exist; the tag is set
                // last.
                holder.init(target, position);
                onInitView(position, holder);
                target.setTag(holder);
            }
            onGetView(position, holder);
        } catch (Exception e) {
            Log.e(getClass().getName(), "", e);
            // Any failure, including a bad holder class, is logged and then rethrown unchecked.
            throw new RuntimeException(e);
        }	
        
        return target;
    }
    //endregion
   
    protected void onInitView(int position, ListItemViewHolder holder) {
        
    }
    
    protected abstract void onGetView(int position, ListItemViewHolder holder);
    
    /**
     * Returns the live list, so changes made through it affect the adapter directly.
     */
    public final List<T> getItems() {
        return list;
    }

    public void clearSelected() {
        for (T item : getItems()) {
            item.checked = false;
        }
    }

    public int getSelectedCount() {
        List<T> items = getItems();
        int count = 0;
        for (T item : items) {
            if (item.checked){count++;}
        }
        return count;
    }


    /**
     * Returns the positions of the checked items in order, unmodifiable; with items 0 and 2
     * checked the result is [0, 2].
     */
    public List<Integer> getSelectedItems() {
        List<T> items = getItems();
        List<Integer> selected = new ArrayList<Integer>();
        for (int i=0; i<items.size(); i++) {
            if (items.get(i).checked) {
               selected.add(i);
            }
        }
        return Collections.unmodifiableList(selected);
    }

    public void setSelected(int index, boolean value) {
        // Out-of-range indexes give a null item and are ignored.
        T item = getItem(index);
        if (null != item) {
            item.checked = value;
        }
    }

    public void sort() {
    	if (comparator != null) {
        	// Collections.sort is stable, so items the comparator treats as equal keep their
        	// relative order.
        	Collections.sort(list, comparator);
        }
    }

}
