/*
 * Builds the rows of a sectioned category list, where each section has a header followed by its
 * category rows. Every row is one of three view types: 0 for a category, 1 for an open section
 * header and 2 for a folded one. createViewHolder works on a view made by createView, and
 * fillViewHolder fills the holder it returns. Category rows go to the abstract createItemView,
 * createItemViewHolder and fillItemViewHolder that subclasses supply, while headers are built
 * here. A header click flips that section's fold flag in mHeaderData and redraws the list, and
 * getItem turns a position into its category or null for header rows.
 */
package com.syladex.fc.presentation.viewadapter.sectioned;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IId;
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity;
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter;
import com.syladex.fc.presentation.viewadapter.categories.CategoryListAdapterItemView;

import java.util.ArrayList;
import java.util.List;

import com.syladex.fc.base.sqlite.IndexType;
import app.util2.Logger;

/**
 * ITEM_VIEW_HOLDER is the holder type a subclass returns from createItemViewHolder and receives
 * back in fillItemViewHolder.
 */
public abstract class SectionedCategoryAdapter<ITEM_VIEW_HOLDER> extends SectionedAdapter<CategoryListAdapterItemView, SectionedCategoryAdapter.HeaderInfo> {

	/**
	 * One holder class serves both header layouts; for the folded layout mHeaderName stays null.
	 */
	public static class ViewSectionHeaderHolder {
		public TextView mHeaderName;
		public ImageView mCloseSection;
		public RelativeLayout mMainLayout;
		public TextView mCategoriesNumber;
	}

	/**
	 * Carries the header's display name and the alpha that subclasses apply to category rows of
	 * sections with an id above 0; the fold and badge flags are passed to the parent.
	 */
	public static class HeaderInfo extends ListHeaderInfoInfo {

		public String mName;
		public float mAlpha;

		//@formatter:off
		public HeaderInfo(String name, float alpha, boolean folded, boolean badgeVisible) {
			super(folded, badgeVisible);
			this.mName = name;
			this.mAlpha = alpha;
		}
		//@formatter:on		
	}
	
	/**
	 * Called by subclasses when an enabled progress bar is clicked; may be null, and callers check
	 * before use.
	 */
	protected IStartPlayListener<SectionedCategoryAdapter> mStartPlayListener;

	//@formatter:off
	public SectionedCategoryAdapter(ISupportLanguageOperationActivity context,
			IOnItemClickListener listener, IStartPlayListener<SectionedCategoryAdapter> startPlayListener) {
		super(context, listener);
		mStartPlayListener = startPlayListener;
	}
	//@formatter:on


	public boolean addItem(int sectionIndex, IBase category, IndexType side, boolean alpha, boolean badgeVisible) {
		// Wraps the category, the side, the alpha flag and the badge flag into a
		// CategoryListAdapterItemView, then hands it to the base addItem for that section.
		return addItem(sectionIndex,
				new CategoryListAdapterItemView(category, side, alpha, badgeVisible));
	}

	public int addSection(String title, float alpha, boolean folded, boolean badgeVisible) {
		return addSection(new HeaderInfo(title, alpha, folded, badgeVisible));
	}
	

	// view types: 0 - item, 1 - section header, 2 - folded section header
	@Override
	public View createView(int viewType) {
		View view = null;
		// Any view type other than 0, 1 or 2 yields a null view.
		if (0 == viewType) {
			view = createItemView();
		} else if (1 == viewType) {
			view = mInflater.inflate(R.layout.item_header_words_list, null);
		} else if (2 == viewType) {
			view = mInflater.inflate(R.layout.item_folded_header_words_list, null);
		}
		return view;
	}

	public abstract View createItemView();

	@Override
	public Object createViewHolder(View view, int viewType) {
		if (0 == viewType) {
			return createItemViewHolder(view);
		} else if (1 == viewType) {
			ViewSectionHeaderHolder holder = new ViewSectionHeaderHolder();
			holder.mHeaderName = (TextView) view.findViewById(R.id.textview_name);
			holder.mCategoriesNumber = (TextView) view.findViewById(R.id.textview_words_number);
			holder.mCloseSection = (ImageView) view.findViewById(R.id.imageview_close_section);
			holder.mMainLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_main);
			return holder;
		} else if (2 == viewType) {
			ViewSectionHeaderHolder holder = new ViewSectionHeaderHolder();
			// The folded layout has no name field, so the fill methods must test mHeaderName for
			// null before setting it.
			holder.mHeaderName = null;
			holder.mCategoriesNumber = (TextView) view.findViewById(R.id.textview_words_number);
			holder.mCloseSection = (ImageView) view.findViewById(R.id.imageview_close_section);
			holder.mMainLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_main);
			return holder;
		}
		return null;
	}
	
	public abstract Object  createItemViewHolder(View view);

	public abstract void fillItemViewHolder(ITEM_VIEW_HOLDER holder, int position);

	public void fillFoldedSectionHeaderHolder(ViewSectionHeaderHolder holder, final int position) {
		final SectionedAdapter<CategoryListAdapterItemView, HeaderInfo>.ItemData itemData = getItemData(position);
		try {
			// Returns without filling unless the row really is a folded header, so a holder whose
			// view type and item type disagree stays as it was.
			if (2 != itemData.itemType) {
				return;
			}
			List<CategoryListAdapterItemView> list = mData.get(itemData.sectionId);
			// The count is the size of the section's list in mData even while folded, so a folded
			// section holding 7 categories still shows "7".
			int num = list.size();
			holder.mCategoriesNumber.setText(String.valueOf(num));
			if (holder.mHeaderName != null) {
				holder.mHeaderName.setText(itemData.headerInfo.mName);
			}
		} catch (Exception e) {
			// Exceptions are logged rather than thrown, so a failing header leaves its row partly
			// filled instead of aborting the fill.
			Logger.logException("fillFoldedSectionHeaderHolder", e);
		}
	}

	public void fillSectionHeaderHolder(ViewSectionHeaderHolder holder, final int position) {
		final SectionedAdapter<CategoryListAdapterItemView, HeaderInfo>.ItemData itemData = getItemData(position);
		try {
			if (1 != itemData.itemType) {
				return;
			}
			String title = mHeaderData.get(itemData.sectionId).mName;
			List<CategoryListAdapterItemView> list = mData.get(itemData.sectionId);
			int num = list.size();
			holder.mCategoriesNumber.setText(String.valueOf(num));
			if (holder.mHeaderName != null) {
				holder.mHeaderName.setText(itemData.headerInfo.mName);
			}
		} catch (Exception e) {
			Logger.logException("fillSectionHeaderHolder", e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void fillViewHolder(final Object vh, int viewType, final int position) {
		// Held as a final local so the header click listener can still read this row's section and
		// type when it fires later.
		final SectionedAdapter<CategoryListAdapterItemView, HeaderInfo>.ItemData itemData = SectionedCategoryAdapter.this.getItemData(position);
		if (0 == viewType) {
			// A holder that is not a ListViewAdapter.ItemView is left unfilled without any log.
			if (vh instanceof ListViewAdapter.ItemView) {

				if (0 != itemData.itemType) {
					Logger.logMessage("rowType should be TYPE_ITEM");
					return;
				}
				
				fillItemViewHolder((ITEM_VIEW_HOLDER)vh, position);
			}
		} else if (1 == viewType || 2 == viewType) {
			final ViewSectionHeaderHolder holder = (ViewSectionHeaderHolder) vh;

			// A new listener is made on every fill, so a header view that is reused for another
			// position acts on the section it currently shows.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// An open header (type 1) sets folded to true and a folded header (type 2)
					// sets it to false, so each click toggles the section.
					mHeaderData.get(itemData.sectionId).mFolded = 1 == itemData.itemType;
					
					if (mListener != null) {
						mListener.onClick(SectionedCategoryAdapter.this.getSelf(), itemData);
					}
					
					// Redraws after the outside listener has run, so the rows are rebuilt with the
					// new fold state.
					notifyDataSetChanged();
				}
			};
			holder.mCloseSection.setOnClickListener(listener);
			holder.mMainLayout.setOnClickListener(listener);
			
			// The view type chooses the fill method, and each fill method then checks the item
			// type again.
			if (1 == itemData.itemType || 2 == itemData.itemType) {
				if (1 == viewType) {
					fillSectionHeaderHolder(holder, position);
				} else {
					fillFoldedSectionHeaderHolder(holder, position);
				}
			} else {
				Logger.logException("rowType should be TYPE_HEADER", new Throwable("rowType should be TYPE_HEADER"));
			}

		}
	}

	/**
	 * Get the Category id of the item at position.
	 * @param position position of the item
	 * 
	 * @return Category id of the item at the specified position
	 *         or <code>-1</code> if it's a section item.
	 */
	public int getCategoryId(int position) {
		// Stays -1 for header rows because getItem returns null for them.
		int result = -1;
		IId category = getItem(position);
		if (category != null) {
			result = category.getId();
		}
		return result;
	}

	@Override
	public IBase getItem(int position) {
		IBase result = null;
		final SectionedAdapter<CategoryListAdapterItemView, HeaderInfo>.ItemData itemData = getItemData(position);
		// Only type 0 rows carry a category; header rows give null.
		if (itemData.itemType == 0) {
			CategoryListAdapterItemView categoryListAdapterItemView = itemData.info;
			result = categoryListAdapterItemView.getCategory();
		}
		return result;
	}

	
	public String getCategoryName(int position, IndexType side) {
		IBase category = getItem(position);

		String result = "";
		if (category != null)
			result = category.getName(side);
		return result;
	}

	public int addSection(String title) {
		// Defaults to full opacity, an open section and no badge.
		return addSection(title, 1.0f, false, false);
	}

	
	public List<IBase> getSelectedCategories(){
		List<IBase> result = new ArrayList<IBase>();
		List<CategoryListAdapterItemView> selectedCategories = getSelectedItems();
		// Keeps the order in which getSelectedItems returns the selected rows.
		for(CategoryListAdapterItemView item : selectedCategories) {
			result.add(item.getCategory());
		}
		return result;
	}

	private boolean goInsideMode = false;

	public boolean isGoInsideMode() {
		return goInsideMode;
	}
}
