/*
 * Specializes the sectioned adapter for category lists: items wrap a category with a language id,
 * and headers carry a name and an alpha. Both header row kinds are built and filled here, while
 * item rows are left to subclasses through createItemView, createItemViewHolder and
 * fillItemViewHolder. Clicking a header toggles its section's folded flag, reports the click to
 * the item-click listener and refreshes the list. The item accessors return the underlying
 * category, with -1, an empty string or null for header rows.
 */
package com.syladex.fc.viewadapter.sectioned;

import app.util2.Logger;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IId;
import com.syladex.fc.main.ISupportLanguageOperationActivity;
import com.syladex.fc.viewadapter.base.ListViewAdapter;
import com.syladex.fc.viewadapter.categories.CategoryListAdapterItemView;

import java.util.ArrayList;
import java.util.List;

import n2.j_2;

public abstract class SectionedCategoryAdapter<ITEM_VIEW_HOLDER> extends SectionedAdapter<CategoryListAdapterItemView, SectionedCategoryAdapter.HeaderInfo> {
    /**
     * Subclasses call it with the adapter and a row position to start play.
     */
    protected IStartPlayListener<SectionedCategoryAdapter> mStartPlayListener;
    /**
     * mName is shown in unfolded headers; mAlpha is read by SectionedExtendedCategoryAdapter for
     * item rows of sections other than 0.
     */
    public static class HeaderInfo extends ListHeaderInfoInfo {
        public String mName;
        public float mAlpha;
        public HeaderInfo(String name, float alpha, boolean isFolded, boolean isHeaderItemNotShow) {
            super(isFolded, isHeaderItemNotShow);
            this.mName = name;
            this.mAlpha = alpha;
        }

    }

    public SectionedCategoryAdapter(ISupportLanguageOperationActivity supportLanguageActivity, IOnItemClickListener listener, IStartPlayListener<SectionedCategoryAdapter> startPlayListener) {
        super(supportLanguageActivity, listener);
        mStartPlayListener = startPlayListener;
    }

    /**
     * Wraps the category in a CategoryListAdapterItemView; like the base addItem, it returns false
     * and drops it when sectionId is not an existing section.
     */
    public boolean addItem(int sectionId, IBase category,  j_2 languageId, boolean checked, boolean folded) {
        CategoryListAdapterItemView adapterItem = new CategoryListAdapterItemView(category, languageId, checked, folded);
        return super.addItem(sectionId, adapterItem);
    }

    /**
     * Defaults to full opacity, not folded and header shown.
     */
    public int addSection(String name) {
        return addSection(name, 1.0f, false, false);
    }

    public int addSection(String name, float alpha, boolean isFolded, boolean isHeaderItemNotShow) {
        HeaderInfo headerInfo = new HeaderInfo(name, alpha, isFolded, isHeaderItemNotShow);
        return super.addSection(headerInfo);
    }

    @Override
    public View createView(int type) {
        // Only the three row types from getItemViewType are expected here; any other type gets
        // null.
        if (type == TYPE_ITEM) {
            return createItemView();
        } else if (type == TYPE_HEADER) {
            return mInflater.inflate(R.layout.category_section_view, null);
        } else if (type == TYPE_FOLDED_HEADER) {
            return mInflater.inflate(R.layout.category_folded_section_view, null);
        }
        return null;
    }

    @Override
    public Object createViewHolder(View view, int type) {
        if (type == TYPE_ITEM) {
            return createItemViewHolder(view);
        } else if (type == TYPE_HEADER) {
            ViewSectionHeaderHolder holder = new ViewSectionHeaderHolder();
            holder.mHeaderName = (TextView)view.findViewById(R.id.category_list_item_text);
            holder.mCategoriesNumber = (TextView)view.findViewById(R.id.category_number);
            holder.mCloseSection = (ImageView)view.findViewById(R.id.collapseButton);
            holder.mMainLayout = (RelativeLayout) view.findViewById(R.id.category_title_layout);
            return holder;
        } else if (type == TYPE_FOLDED_HEADER) {
            ViewSectionHeaderHolder holder = new ViewSectionHeaderHolder();
            // Folded headers have no name view, so both fill methods check mHeaderName for null
            // before setting text.
            holder.mHeaderName = null;
            holder.mCategoriesNumber = (TextView)view.findViewById(R.id.category_number);
            holder.mCloseSection = (ImageView)view.findViewById(R.id.collapseButton);
            holder.mMainLayout = (RelativeLayout) view.findViewById(R.id.category_title_layout);
            return holder;
        }

        return null;
    }

    @Override
    public void fillViewHolder(Object viewHolder, int type, int position) {
        // itemData is recomputed from the position, while type is the type the recycled view was
        // built for; comparing the two keeps a holder from being filled with a row of another
        // kind.
        ItemData itemData = getItemData(position);
        if (type == TYPE_ITEM) { //do not use rowType from ItemData. have to use input parameter
            if (viewHolder instanceof ListViewAdapter.ItemView) {
                // On a mismatch the warning is logged and the row is left as it was.
                if (itemData.itemType != TYPE_ITEM) {
                    Logger2.warning("rowType should be TYPE_ITEM");
                    return;
                }
                fillItemViewHolder((ITEM_VIEW_HOLDER)viewHolder, position);
            }
        } else if ((type == TYPE_HEADER) || (type == TYPE_FOLDED_HEADER)) {
            ViewSectionHeaderHolder holder = (ViewSectionHeaderHolder)viewHolder;
            // A new listener is set on each bind because header views are recycled across
            // sections; it captures this bind's itemData, so a click acts on the section shown at
            // bind time.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click on an expanded header folds the section and a click on a folded
                    // header unfolds it; notifyDataSetChanged then makes getCount and getItemData
                    // produce the new row layout.
                    mHeaderData.get(itemData.sectionId).mFolded = (itemData.itemType == TYPE_HEADER);
                    if (mListener != null) {
                        mListener.onClick(getSelf(), itemData);
                    }
                    notifyDataSetChanged();
                }
            };
            holder.mCloseSection.setOnClickListener(clickListener);
            holder.mMainLayout.setOnClickListener(clickListener);
            // A kind mismatch is logged with a stack trace, but the click listeners above are
            // already attached.
            if ((itemData.itemType == TYPE_HEADER) || (itemData.itemType == TYPE_FOLDED_HEADER)) {
                if (type == TYPE_HEADER) {
                    fillSectionHeaderHolder(holder, position);
                } else {
                    fillFoldedSectionHeaderHolder(holder, position);
                }
            } else {
                Logger2.error("rowType should be TYPE_HEADER", new Throwable("rowType should be TYPE_HEADER"));
            }
        }
    }

    /**
     * Shows the section's full item count, including items hidden by folding; any exception while
     * filling is logged instead of thrown.
     */
    protected void fillFoldedSectionHeaderHolder(ViewSectionHeaderHolder viewHolder, int position) {
        ItemData info = getItemData(position);
        try {
            if (info.itemType == TYPE_FOLDED_HEADER) {
                List<CategoryListAdapterItemView> listItems = mData.get(info.sectionId);
                int listSize = listItems.size();
                viewHolder.mCategoriesNumber.setText(String.valueOf(listSize));
                if (null != viewHolder.mHeaderName) {
                    viewHolder.mHeaderName.setText(info.headerInfo.mName);
                }
            }
        } catch (Exception e) {
            Logger2.error("fillFoldedSectionHeaderHolder", e);
        }
    }

    /**
     * Returns -1 for header rows, where getItem yields null.
     */
    public int getCategoryId(int position) {
        IId category = getItem(position);
        if (category != null) return category.getId();
        return -1;
    }
    public String getCategoryName(int position, j_2 langId) {
        IBase category = getItem(position);
        if (category != null) return category.getName(langId);
        return "";
    }

    /**
     * Includes checked categories in folded sections, since getSelectedItems reads every section.
     */
    public List<IBase> getSelectedCategories() {
        List<IBase> result = new ArrayList<>();
        List<CategoryListAdapterItemView> adapterItems = getSelectedItems();
        for (CategoryListAdapterItemView item: adapterItems) {
            result.add(item.getCategory());
        }
        return result;
    }

    /**
     * Narrows the base getItem: item rows give their category and header rows give null instead of
     * header info.
     */
    @Override
    public IBase getItem(int position) {
        ItemData info = getItemData(position);
        if (info.itemType == TYPE_ITEM)
            return info.info.getCategory() ;
        return null;
    }

    /**
     * Works like the folded variant but for TYPE_HEADER rows; the count shown is the section's
     * item total.
     */
    protected void fillSectionHeaderHolder(ViewSectionHeaderHolder viewHolder, int position) {
        ItemData info = getItemData(position);
        try {
            if (info.itemType == TYPE_HEADER) {
                String headerName = mHeaderData.get(info.sectionId).mName;
                List<CategoryListAdapterItemView> listItems = mData.get(info.sectionId);
                int listSize = listItems.size();
                viewHolder.mCategoriesNumber.setText(String.valueOf(listSize));
                if (null != viewHolder.mHeaderName) {
                    viewHolder.mHeaderName.setText(info.headerInfo.mName);
                }
            }
        } catch (Exception e) {
            Logger2.error("fillSectionHeaderHolder", e);
        }
    }

    protected abstract View createItemView();
    protected abstract void fillItemViewHolder(ITEM_VIEW_HOLDER holder, int position);
    protected abstract Object createItemViewHolder(View view);

    /**
     * View lookups for one header row, stored as the row view's tag; mHeaderName is null for
     * folded headers.
     */
    static public class ViewSectionHeaderHolder  {
        public TextView mHeaderName;
        public TextView mCategoriesNumber;
        public ImageView mCloseSection;
        public RelativeLayout mMainLayout;
    }
}
