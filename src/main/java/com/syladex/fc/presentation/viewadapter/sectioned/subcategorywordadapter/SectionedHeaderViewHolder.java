/*
 * Plain holder for a section header's views: the name text, the word count text, the close icon
 * and the main layout.
 */
package com.syladex.fc.presentation.viewadapter.sectioned.subcategorywordadapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class SectionedHeaderViewHolder {
    public TextView mHeaderName;
    public TextView mWordsNumber;
    public ImageView mCloseSection;
    public RelativeLayout mMainLayout;

    public SectionedHeaderViewHolder() {}
}
