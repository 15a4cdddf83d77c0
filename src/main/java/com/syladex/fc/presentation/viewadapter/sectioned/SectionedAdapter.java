/*
 * Base for list adapters that flatten a list of sections into ListView rows. Sections live in two
 * parallel lists, mHeaderData and mData, which addSection keeps at the same index. Each section
 * can hide its items (mFolded) or its header row (mHeaderItemNotShow), and a section without items
 * takes no row at all. getCount, getItemData and getSelectedItemIds each apply this same mapping
 * from row position to section and item, so a change to one must be made in all three. Subclasses
 * supply row views through createView, createViewHolder and fillViewHolder, which getView calls in
 * that order for new views.
 */
package com.syladex.fc.presentation.viewadapter.sectioned;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity;
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter;

import java.util.ArrayList;
import java.util.List;

import app.util2.Localizer;

public abstract class SectionedAdapter<T extends ListViewAdapter.ItemData, TS extends SectionedAdapter.ListHeaderInfoInfo> extends BaseAdapter {

    /**
     * Row kinds returned by getItemViewType; TYPE_ITEM, TYPE_HEADER and TYPE_FOLDED_HEADER are 0
     * to 2, matching getViewTypeCount of 3 as ListView requires.
     */
    public static final int TYPE_ITEM_UNKNOWN = -1;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOLDED_HEADER = 2;

    protected IOnItemClickListener mListener;
    protected LayoutInflater mInflater;

    /**
     * Result of mapping one row position: for an item, positionId is its index in the section and
     * info is set; for a header, positionId is -1 and headerInfo is set. A position past the end
     * maps to TYPE_ITEM with sectionId -1 and null info.
     */
    public class ItemData
    {
        public ItemData(int _itemType, int _sectionId, int _pos, T _itemData, TS _headerData)
        {
            itemType = _itemType;
            sectionId = _sectionId;
            positionId = _pos;
            info = _itemData;
            headerInfo = _headerData;
        }
        public int itemType;
        public int sectionId;
        public int positionId;
        public T info;
        public TS headerInfo;
    }

    public interface IOnItemClickListener
    {
        void onClick(SectionedAdapter sender, SectionedAdapter.ItemData item);
    }

    /**
     * Per-section display state: mFolded keeps the header but hides the items, and
     * mHeaderItemNotShow drops the header row.
     */
    public static class ListHeaderInfoInfo extends ListViewAdapter.ItemData
    {
        public ListHeaderInfoInfo(boolean folded, boolean headerItemNotShow)
        {
            super(false);
            mFolded = folded;
            mHeaderItemNotShow = headerItemNotShow;
        }
        public boolean mFolded;
        public boolean mHeaderItemNotShow;
    }

    public SectionedAdapter(ISupportLanguageOperationActivity baseActivity) {
        this(baseActivity, null);
    }
    public SectionedAdapter(ISupportLanguageOperationActivity baseActivity, IOnItemClickListener listener) {
        mContext = baseActivity.getActivity();
        mLocalizer = baseActivity.getLocalizer();
        mInflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListener = listener;
    }
    protected List<List<T>> mData = new ArrayList<List<T>>();
    protected List<TS> mHeaderData = new ArrayList<TS>();
    protected Context mContext;
    protected Localizer mLocalizer;

    /**
     * Accepts only an index already returned by addSection; otherwise nothing is added and false
     * comes back.
     */
    public boolean addItem(int sectionIndex, T data)
    {
        if ((sectionIndex >= 0) && (sectionIndex < mHeaderData.size()))
        {
            mData.get(sectionIndex).add(data);
            return true;
        }
        return false;
    }

    /**
     * Appends the header and an empty item list together so both lists keep the same size; the
     * returned index is what addItem expects.
     */
    public int addSection(TS header)
    {
        mHeaderData.add(header);
        mData.add(new ArrayList<T>());
        return mHeaderData.size() - 1;
    }
    public void clear()
    {
        mData.clear();
        mHeaderData.clear();
    }

    /**
     * Unchecks every item, including items in folded sections that have no row.
     */
    public void clearSelected()
    {
        for (List<T> itemList : mData)
            for (T item : itemList)
                item.checked = false;
    }

    Context getContext()
    {
        return mContext;
    }

    /**
     * Example: A (shown header, 2 items), B (shown header, 3 items, folded) and C (hidden header,
     * 1 item) give 3 + 1 + 1 = 5 rows. An empty section adds nothing, even with its header shown.
     */
    @Override
    public int getCount()
    {
        int c = 0;
        for (int i=0;i<mData.size();++i) {
            if (!mHeaderData.get(i).mFolded)
                c += mData.get(i).size();
            if (!mHeaderData.get(i).mHeaderItemNotShow)
                c += mData.get(i).size() > 0 ? 1 : 0;
        }
        return c;
    }

    public T getInfo(int sectionID, int itemId)
    {
        if (sectionID < 0 || sectionID >= mData.size())
            return null;
        List<T> current = mData.get(sectionID);
        if (itemId < 0 || itemId >= current.size())
            return null;
        return current.get(itemId);
    }

    @Override
    public Object getItem(int position)
    {
        ItemData itemData = getItemData(position);
        // Items return their T data, and headers, folded or not, return the section's header
        // object. An out-of-range position returns null through the TYPE_ITEM branch.
        return itemData.itemType == TYPE_ITEM ? itemData.info : mHeaderData.get(itemData.sectionId);
    }

    /**
     * Walks the sections, subtracting each section's rows from position until it falls inside one.
     * With the sections from getCount, position 4 becomes 2 after A's two items, 1 after A's
     * header and 0 after B's header, then lands on C's item 0 because C has no header row.
     */
    public ItemData getItemData(int position)
    {
        for (int section=0; section < mData.size();++section)
        {
            List<T> current = mData.get(section);
            if (current.isEmpty())
                continue;
            if (position == 0 && !mHeaderData.get(section).mHeaderItemNotShow)
                return new ItemData(mHeaderData.get(section).mFolded ? TYPE_FOLDED_HEADER : TYPE_HEADER, section, -1, null, mHeaderData.get(section));
            if (!mHeaderData.get(section).mFolded)
            {
                // With a header row the section's items occupy positions 1..size, and without one
                // 0..size-1; adding 1 in the hidden-header case lets both use the same bound.
                if (position + (mHeaderData.get(section).mHeaderItemNotShow? 1 : 0) <= current.size())
                {
                    int indexPosition = mHeaderData.get(section).mHeaderItemNotShow ? position : position -1;
                    return new ItemData(TYPE_ITEM, section, indexPosition, getInfo(section, indexPosition), null);
                }
                else
                    position -= current.size();
            }
            // Removes the header's row; together with the item subtraction above, this skips the
            // whole section.
            if (!mHeaderData.get(section).mHeaderItemNotShow)
                position -= 1;
        }
        return new ItemData(TYPE_ITEM, -1, -1, null, null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        return getItemData(position).itemType;
    }

    /**
     * Headers and out-of-range positions carry no info, so they read as unselected, and
     * setSelected ignores them the same way.
     */
    public boolean getSelected(int position)
    {
        ItemData itemData = getItemData(position);
        if (itemData != null && itemData.info != null)
            return itemData.info.checked;
        return false;
    }

    public int getSelectedCount()
    {
        int count = 0;
        for (List<T> itemList: mData)
            for (T item:itemList)
                if (item.checked)
                    ++count;
        return count;
    }

    /**
     * Indices are row positions as getItemData maps them: empty sections take no row, a shown
     * header takes one, and the items of a folded section take none.
     */
    public List<Integer> getSelectedItemIds()
    {
        List<Integer> checkedIds = new ArrayList<Integer>();
        int index = 0;

        for (int section=0; section<mData.size(); section++)
        {
            List<T> valuesSection = mData.get(section);
            if (valuesSection.isEmpty())
                continue;
            if (!mHeaderData.get(section).mHeaderItemNotShow)
                index++;
            if (mHeaderData.get(section).mFolded)
                continue;
            for (int i = 0; i < valuesSection.size(); i++)
             {
                 if (valuesSection.get(i).checked)
                     checkedIds.add(index);
                 index++;
             }
        }

        return checkedIds;
    }


    /**
     * Unlike getSelectedItemIds, this includes checked items inside folded sections.
     */
    public List<T> getSelectedItems()
    {
        List<T> checkedIds = new ArrayList<T>();
        for (List<T> valuesSection: mData)
            for (T itemData: valuesSection)
                if (itemData.checked)
                    checkedIds.add(itemData);
        return checkedIds;
    }

    public SectionedAdapter getSelf()
    {
        return this;
    }

    /**
     * A new view gets a holder from createViewHolder stored as its tag, and a recycled convertView
     * reuses its tag. ListView passes back only a view of the same getItemViewType, so the holder
     * matches the row kind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemData itemData = getItemData(position);

        Object holder;
        if (convertView == null)
        {
            convertView = createView(itemData.itemType);
            holder = createViewHolder(convertView, itemData.itemType);
            convertView.setTag(holder);
        }
        else
            holder = convertView.getTag();

        fillViewHolder(holder, itemData.itemType, position);

        return convertView;
     }
     @Override
     public int getViewTypeCount() {
         return  3;
    }

    public void setSelected(int position, boolean selected)
    {
        ItemData itemData = getItemData(position);
        if (itemData != null && itemData.info != null)
            itemData.info.checked = selected;
    }

    public abstract View createView(int viewType);
    public abstract Object createViewHolder(View view, int viewType);
    public abstract void fillViewHolder(Object viewHolder, int viewType, int position);
}
