/*
 * Holds references to a section header row's views: its layout, name text, close icon and
 * word-count text.
 */
package com.syladex.fc.viewadapter.sectioned.subcategorywordadapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class SectionedHeaderViewHolder
{
    public RelativeLayout mMainLayout;
    public TextView mHeaderName;
    public ImageView mCloseSection;
    public TextView mWordsNumber;
}
