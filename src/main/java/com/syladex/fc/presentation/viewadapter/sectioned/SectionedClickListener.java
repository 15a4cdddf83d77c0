/*
 * Routes a progress bar click on a category row back to the adapter that drew it. The listener
 * keeps a source adapter, two object slots, the row position and a mode, and onClick picks one of
 * three static dispatchProgressBarClick methods by that mode, casting the slots to the types that
 * method needs.
 */
package com.syladex.fc.presentation.viewadapter.sectioned;

import android.view.View;

import com.syladex.fc.presentation.viewadapter.ExtendedBasesAdapterViewHolder;
import com.syladex.fc.presentation.viewadapter.categories.CategoryBaseAdapterItemView;
import com.syladex.fc.presentation.viewadapter.sectioned.subcategorywordadapter.SectionedSimpleSubCategoryWordAdapter;

public final class SectionedClickListener implements View.OnClickListener {
    // 0 - extended category adapter, 1 - simple category adapter, otherwise sub-category word adapter
    public final int mode;
    public final SectionedAdapter adapter;
    /**
     * What data and payload hold depends on the constructor used; onClick casts them according to
     * mode.
     */
    public final Object data;
    public final Object payload;
    public final int position;

    /**
     * Used for modes 1 and above, storing the row holder in data and the target adapter in
     * payload.
     */
    public SectionedClickListener(SectionedAdapter sectionedAdapter, CategoryBaseAdapterItemView view, SectionedAdapter targetAdapter, int position, int mode) {
        this.mode = mode;
        this.adapter = sectionedAdapter;
        this.data = view;
        this.payload = targetAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // Mode 0 reads the holder from payload and the target adapter from data, the
                // layout that only the four-argument constructor produces, so mode 0 listeners
                // must come from it.
                SectionedExtendedCategoryAdapter.dispatchProgressBarClick((SectionedExtendedCategoryAdapter)this.adapter, (ExtendedBasesAdapterViewHolder)this.payload, (SectionedExtendedCategoryAdapter)this.data, this.position, view);
                return;
            }
            case 1: {
                SectionedSimpleCategoryAdapter.dispatchProgressBarClick((SectionedSimpleCategoryAdapter)this.adapter, (CategoryBaseAdapterItemView)this.data, (SectionedSimpleCategoryAdapter)this.payload, this.position, view);
                return;
            }
        }
        // Any mode other than 0 or 1, such as 2, goes to the sub-category word adapter.
        SectionedSimpleSubCategoryWordAdapter.dispatchProgressBarClick((SectionedSimpleSubCategoryWordAdapter)this.adapter, (CategoryBaseAdapterItemView)this.data, (SectionedSimpleSubCategoryWordAdapter)this.payload, this.position, view);
    }

    /**
     * Always mode 0, and stores the holder in payload and the target adapter in data, the reverse
     * of the other constructor.
     */
    public SectionedClickListener(SectionedExtendedCategoryAdapter sectionedAdapter, ExtendedBasesAdapterViewHolder holder, SectionedExtendedCategoryAdapter targetAdapter, int position) {
        this.mode = 0;
        this.adapter = sectionedAdapter;
        this.payload = holder;
        this.data = targetAdapter;
        this.position = position;
    }
}
