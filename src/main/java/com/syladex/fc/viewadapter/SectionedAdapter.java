/*
 * Flattens sections of items into one list for a BaseAdapter. Each section can have a header row;
 * a folded section shows only its header, and a section with no items takes no rows. getItemData
 * maps a flat position to a section and index, and getView, getItem and getItemViewType all depend
 * on it. Subclasses create and fill views for row type 0 (item), 1 (open header) or 2 (folded
 * header), and each view keeps its holder as a tag.
 */
package com.syladex.fc.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedAdapter<T extends ListItemInfoHolder, TS extends SectionedAdapter.ListHeaderInfoInfo>
		extends BaseAdapter
{
	/**
	 * mData and mHeaderData are parallel: index i holds section i's items and header. addSection
	 * and clear keep them in step.
	 */
	protected List<List<T>> mData = new ArrayList<List<T>>();
	protected List<TS> mHeaderData = new ArrayList<TS>();
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected IOnItemClickListener mListener;

	public static class ListHeaderInfoInfo extends ListItemInfoHolder
	{
		/**
		 * mFolded hides the section's items; mHeaderItemNotShow hides the header row itself.
		 */
		public boolean mFolded = false;
		public boolean mHeaderItemNotShow = false;
		
		public ListHeaderInfoInfo(boolean folded, boolean notShow)
		{
			super(false);
			mFolded = folded;
			mHeaderItemNotShow = notShow;
		}
	}

	/**
	 * itemType is 0 for an item, 1 for an open header and 2 for a folded header. Header rows have
	 * positionId -1 and a null info.
	 */
	public class ItemData
	{
		public int itemType = 0;
		public int sectionId = -1;
		public int positionId = -1;
		public T info;
		public TS headerInfo;

		public ItemData(int itemType, int sectionId, int positionId, T info, TS headerInfo)
		{
			this.itemType = itemType;
			this.sectionId = sectionId;
			this.positionId = positionId;
			this.info = info;
			this.headerInfo = headerInfo;
		}
	}

	public interface IOnItemClickListener
	{
		public abstract void onClick(SectionedAdapter<?,?> adapter, SectionedAdapter<?,?>.ItemData itemData);
	}

	public SectionedAdapter(Context context, IOnItemClickListener clickListener)
	{
		super();
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListener = clickListener;
	}

	/**
	 * Returns the new section's index, which addItem expects.
	 */
	public int addSection(TS header)
	{
		mHeaderData.add(header);
		mData.add(new ArrayList<T>());
		return mHeaderData.size()-1;
	}
	
	public void clear()
	{
		mData.clear();
		mHeaderData.clear();
	}
	
	public void clearSelected()
	{
		for(List<T> sl : mData)
		{
			for(T i : sl)
			{
				i.checked = false;
			}
		}
	}

	/**
	 * Returns false and adds nothing when the section index does not exist.
	 */
	public boolean addItem(int section, T info)
	{
		if(section >= 0 && section < mHeaderData.size())
		{
			mData.get(section).add(info);
			return true;
		}
		return false;
	}
	
	public abstract View createView(int type);
	
	public abstract Object createViewHolder(View view, int type);
	
	public abstract void fillViewHolder(Object holder, int type, int position);
	
	Context getContext()
	{
		return mContext;
	}
	
	@Override
	public int getCount()
	{
		// For example, a section with 3 items and a shown, unfolded header counts 4 rows. Folded,
		// it counts 1. Empty, it counts 0.
		int count = 0;
		for(int i = 0; i < mData.size(); i++)
		{
			if(!mHeaderData.get(i).mFolded)
				count += mData.get(i).size();
			if(!mHeaderData.get(i).mHeaderItemNotShow)
				count += mData.get(i).size()>0?1:0;
		}
		return count;
	}
	
	protected T getInfo(int section, int position)
	{
		if( section >= 0 && section < mData.size())
		{
			List<T> l = mData.get(section); 
			if(position >= 0 && position < l.size())
				return l.get(position);
		}
		return null;
	}
	
	@Override
	public Object getItem(int position)
	{
		final ItemData id = getItemData(position);
		
		// Header rows return their header object rather than an item.
		if(id.itemType == 0)
			return id.info;
		else
			return mHeaderData.get(id.sectionId);
	}
	
	
	
	public ItemData getItemData(int position)
	{
		for(int i = 0; i < mData.size(); i++)
		{
			List<T> l = mData.get(i);
			if(!l.isEmpty())
			{
				// Example with section 0 holding 2 items and a shown header, and section 1 holding
				// 3 items. Position 0 is the header of section 0, and positions 1 and 2 are its
				// items 0 and 1. Position 3 is reduced by 2 and then by 1 to 0, which is the
				// header of section 1.
				if(position == 0 && !mHeaderData.get(i).mHeaderItemNotShow)
				{
					final int headerItemType = (mHeaderData.get(i).mFolded?2:1);
					return new ItemData(headerItemType, i, -1, null, mHeaderData.get(i));
				}
				if(!mHeaderData.get(i).mFolded)
				{
					// A hidden header adds 1 here, so the last item with position size-1 still
					// passes the pos <= size test.
					final int pos = position + (mHeaderData.get(i).mHeaderItemNotShow?1:0);
					if(pos <= l.size())
					{
						int tposition = mHeaderData.get(i).mHeaderItemNotShow?position:position-1;
						return new ItemData(0, i, tposition, getInfo(i, tposition), null);
					}
					else
						position -= l.size(); 
				}
				// a shown header also takes one row of this section
				if(!mHeaderData.get(i).mHeaderItemNotShow)
					position -= 1;
			}
		}
		// A position past the last row returns type 0 with null info and section -1.
		return new ItemData(0, -1, -1, null, null);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		final ItemData it = getItemData(position);
		return it.itemType;
	}
	
	public int getSelectedCount()
	{
		int result = 0;
		for(List<T> sl : mData)
		{
			for(T i : sl)
			{
				if(i.checked)
					result++;
			}
		}
		return result;
	}
	
	public List<T> getSelectedItems()
	{
		final List<T> result = new ArrayList<T>();
		for(List<T> sl : mData)
		{
			for(T i : sl)
			{
				if(i.checked)
					result.add(i);
			}
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ItemData it = getItemData(position);
		View view = convertView;
		Object viewHolder = null;
		// Creates a view and holder only when nothing is recycled. Reuse works because
		// getItemViewType lets the list hand back a view of the same type.
		if(convertView==null)
		{
			view = createView(it.itemType);
			viewHolder = createViewHolder(view, it.itemType);
			view.setTag(viewHolder);
		}
		else
			viewHolder = view.getTag();
		
		fillViewHolder(viewHolder, it.itemType, position);
		return view;
	}

	@Override
	public int getViewTypeCount()
	{
		// Matches the three itemType values 0, 1 and 2.
		return 3;
	}
	
	public void setSelected(int position, boolean value)
	{
		ItemData id = getItemData(position);
		// Header rows and positions past the end have a null info, so they are ignored.
		if(id != null && id.info != null)
			id.info.checked = value;
	}

}
