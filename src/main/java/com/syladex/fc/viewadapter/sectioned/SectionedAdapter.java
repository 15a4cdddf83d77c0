/*
 * Presents a list of sections, each a header row followed by its item rows, as one flat row
 * sequence for an Android list view. mHeaderData and mData are parallel lists indexed by section
 * id and filled through addSection and addItem. getCount and getItemData work out the flat layout
 * from them on every call, skipping empty sections, the item rows of folded sections and hidden
 * headers. getView asks the subclass to create a view and holder only when no recycled view is
 * supplied, then always calls fillViewHolder with the row's type and position. Selection lives in
 * each item's checked flag, and none of the mutators call notifyDataSetChanged, so callers must do
 * so.
 */
package com.syladex.fc.viewadapter.sectioned;

import H2.e_2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syladex.fc.main.ISupportLanguageOperationActivity;
import com.syladex.fc.viewadapter.base.ListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedAdapter<T extends ListViewAdapter.ItemData, TS extends SectionedAdapter.ListHeaderInfoInfo> extends BaseAdapter {
    /**
     * Row types returned by getItemViewType; for view recycling they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOLDED_HEADER = 2;
    public static final int TYPE_ITEM_UNKNOWN = -1;
    public interface IOnItemClickListener {
        void onClick(SectionedAdapter adapter, SectionedAdapter.ItemData info);
    }
    /**
     * Per-section state: mFolded hides the section's item rows and mHeaderItemNotShow removes its
     * header row; with both set the section takes no rows at all.
     */
    public static class ListHeaderInfoInfo extends ListViewAdapter.ItemData {
        public boolean mFolded;
        public boolean mHeaderItemNotShow;
        public ListHeaderInfoInfo(boolean isFolded, boolean isHeaderItemNotShow) {
            super(false);
            this.mFolded = isFolded;
            this.mHeaderItemNotShow = isHeaderItemNotShow;
        }
    }

    /**
     * One resolved row, an inner class so it can carry T and TS; positionId is the index within
     * the section and is -1 for header rows, info is set only for item rows and headerInfo only
     * for header rows.
     */
    public class ItemData {
        public int itemType;
        public int positionId;
        public int sectionId;
        public T info;
        public TS headerInfo;
        public ItemData(int _itemType, int _sectionId, int _positionId, T _info, TS _headerInfo) {
            this.itemType = _itemType;
            this.sectionId = _sectionId;
            this.positionId = _positionId;
            this.info = _info;
            this.headerInfo = _headerInfo;
        }
    }

    /**
     * Index i of this list and of mHeaderData both belong to section i, which is why addSection
     * appends to both.
     */
    protected List<List<T>> mData = new ArrayList<>();
    protected List<TS> mHeaderData = new ArrayList<>();
    protected Context mContext;
    protected e_2 mLocalizer;
    protected IOnItemClickListener mListener;
    protected LayoutInflater mInflater;

    public SectionedAdapter(ISupportLanguageOperationActivity supportLanguageActivity) {
        this(supportLanguageActivity, null);
    }

    public SectionedAdapter(ISupportLanguageOperationActivity supportLanguageActivity, IOnItemClickListener listener) {
        this.mContext = supportLanguageActivity.getActivity();
        this.mLocalizer = supportLanguageActivity.getLocalizer();
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mListener = listener;
    }

    /**
     * Returns false without adding anything when sectionId is not the index of an existing
     * section.
     */
    public boolean addItem(int sectionId, T info) {
        if ((sectionId < 0) || (sectionId >= mHeaderData.size())) return false;
        List<T> listItems = mData.get(sectionId);
        listItems.add(info);
        return true;
    }

    public int addSection(TS info) {
        mHeaderData.add(info);
        mData.add(new ArrayList<T>());
        // The returned id is the new section's index, to be passed to addItem.
        return mHeaderData.size() - 1;
    }

    public void clear() {
        mData.clear();
        mHeaderData.clear();
    }
    public void clearSelected() {
        // Items in folded sections are unchecked too, not only the visible rows.
        for (List<T> listItems: mData) {
            for (T itemData : listItems) {
                itemData.checked = false;
            }
        }
    }

    Context getContext() { return this.mContext;}

    @Override
    public int getCount() {
        // Example: a section with three items and a visible header adds 4, the same section folded
        // adds 1, and folded with a hidden header adds 0; an empty section adds 0 whatever its
        // flags.
        int totalItems = 0;
        for (int sectionId = 0; sectionId < mData.size(); ++sectionId) {
            if (!mHeaderData.get(sectionId).mFolded) {
                totalItems += mData.get(sectionId).size();
            }

            if (!mHeaderData.get(sectionId).mHeaderItemNotShow) {
                totalItems += mData.get(sectionId).size() > 0 ? 1 : 0;
            }
        }
        return totalItems;
    }

    protected T getInfo(int sectionId, int itemId) {
        if ((sectionId < 0) || (sectionId >= mData.size())) return null;
        List<T> listItems = mData.get(sectionId);
        if ((itemId < 0) || (itemId >= listItems.size())) return null;
        return listItems.get(itemId);
    }

    @Override
    public Object getItem(int position) {
        ItemData info = getItemData(position);
        if (info.itemType == TYPE_ITEM)
            return info.info ;
        // Header rows return their section's header info rather than an item.
        return mHeaderData.get(info.sectionId) ;
    }

    /**
     * Walks the sections and subtracts each one's row count from the position until the position
     * falls inside a section, so each call costs time linear in the number of sections.
     */
    public ItemData getItemData(int position) {
        int positionId = position;
        for (int sectionId = 0; sectionId < mData.size(); ++sectionId)
        {
            List<T> listItems = mData.get(sectionId);
            if (listItems.isEmpty()) {
                continue;
            }
            // With a visible header, relative position 0 is the header row, typed as folded when
            // the section is folded.
            if ((positionId == 0) && !mHeaderData.get(sectionId).mHeaderItemNotShow) {
                int type = mHeaderData.get(sectionId).mFolded ? TYPE_FOLDED_HEADER : TYPE_HEADER;
                return new ItemData(type, sectionId, -1, null, mHeaderData.get(sectionId));
            }
            if (!mHeaderData.get(sectionId).mFolded) {
                // Example with a visible header and three items: relative positions 1 to 3 pass
                // and map to item indexes 0 to 2. Position 4 fails, drops to 1 after subtracting
                // the items and to 0 after the header step, which is the next section's first row.
                // With the header hidden, the +1 lets positions 0 to 2 pass unchanged.
                if ((positionId + (mHeaderData.get(sectionId).mHeaderItemNotShow ? 1 : 0)) <= listItems.size()) {
                    int posId = mHeaderData.get(sectionId).mHeaderItemNotShow ? positionId : positionId - 1;
                    return new ItemData(TYPE_ITEM, sectionId, posId, getInfo(sectionId, posId), null);
                }
                positionId -= listItems.size();
            }
            // a visible header also takes one row
            if (!mHeaderData.get(sectionId).mHeaderItemNotShow) {
                positionId -= 1;
            }
        }
        // Positions past the last row give an item-typed result with section -1 and null info.
        return new ItemData(TYPE_ITEM, -1, -1, null, null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type = getItemData(position).itemType;
        return type;
    }
    public boolean getSelected(int position) {
        ItemData itemData = getItemData(position);
        // Header rows carry null info, so they never count as selected; setSelected ignores them
        // the same way.
        if ((itemData != null) && (itemData.info != null)) {
            return itemData.info.checked;
        }
        return false;
    }
    public int getSelectedCount() {
        int counter = 0;
        for (List<T> listItems: mData) {
            for (T itemData : listItems) {
                if (itemData.checked) ++counter;
            }
        }
        return counter;
    }

    /**
     * Returns flat row positions counted as getItemData counts them: a visible header takes a
     * position and a folded section contributes only its header. Example: header, unchecked a,
     * checked b gives [2]. Checked items in folded sections are left out here, while
     * getSelectedCount and getSelectedItems include them.
     */
    public List<Integer> getSelectedItemIds() {
        List<Integer> idList = new ArrayList<>();
        int posId = 0;
        for (int sectionId = 0; sectionId < mData.size(); ++sectionId) {
            List<T> listItems = mData.get(sectionId);
            if (listItems.isEmpty()) continue;
            if (!mHeaderData.get(sectionId).mHeaderItemNotShow) ++posId;
            if (mHeaderData.get(sectionId).mFolded) continue;
            for (int j = 0; j < listItems.size(); ++j, ++posId) {
                if (listItems.get(j).checked) {
                    idList.add(posId);
                }
            }
        }
        return idList;
    }

    public List<T> getSelectedItems() {
        List<T> selectedList = new ArrayList<>();
        for (List<T> listItems: mData) {
            for (T itemData : listItems) {
                if (itemData.checked) selectedList.add(itemData);
            }
        }
        return selectedList;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ItemData info = getItemData(position);
        // Only a freshly created view gets a holder as its tag; a recycled view keeps the holder
        // built for its type, which relies on the list view passing back views of the type given
        // by getItemViewType.
        if (convertView == null) {
            view = createView(info.itemType);
            Object viewHolder = createViewHolder(view, info.itemType);
            view.setTag(viewHolder);
        }
        Object holder = view.getTag();
        fillViewHolder(holder, info.itemType, position);
        return view;
    }
    public void setSelected(int position, boolean selected)  {
        ItemData itemData = getItemData(position);
        if ((itemData != null) && (itemData.info != null)) {
            itemData.info.checked = selected;
        }
    }

    /**
     * createView is called first, createViewHolder on its result, and fillViewHolder on every
     * bind, including recycled views.
     */
    public abstract void fillViewHolder(Object viewHolder, int type, int position);
    public abstract Object createViewHolder(View view, int type);
    public abstract View createView(int type);
    /**
     * Lets anonymous listeners in subclasses pass the adapter itself, where this would refer to
     * the listener.
     */
    SectionedAdapter getSelf() { return this; }
}
