/*
 * One click listener serves two kinds of sectioned word-list click: kind 0 passes the clicked view
 * and its record info to the adapter's record-click handler, and every other kind goes to its
 * record-button handler.
 */
package com.syladex.fc.presentation.viewadapter.sectioned.subcategorywordadapter;

import android.view.View;

public final class SectionedWordClickListener implements View.OnClickListener
{
    public final int kind;
    public final SectionedSimpleSubCategoryWordAdapter adapter;
    public final SectionedRecordInfo info;

    /**
     * n is stored as kind, and only 0 is checked, so any other value selects the button handler.
     */
    public SectionedWordClickListener(SectionedSimpleSubCategoryWordAdapter sectionedSimpleSubCategoryWordAdapter, SectionedRecordInfo sectionedRecordInfo, int n) {
        this.kind = n;
        this.adapter = sectionedSimpleSubCategoryWordAdapter;
        this.info = sectionedRecordInfo;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                SectionedSimpleSubCategoryWordAdapter.onRecordClick(this.adapter, this.info, view);
                return;
            }
            default: {
                SectionedSimpleSubCategoryWordAdapter.onRecordButtonClick(this.adapter, this.info, view);
                return;
            }
        }
    }
}
