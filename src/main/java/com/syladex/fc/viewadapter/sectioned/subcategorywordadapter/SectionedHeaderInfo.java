/*
 * Header data for one section: its display name, the alpha used to fade that section's rows, and
 * the expand and collapse flags passed to the base class.
 */
package com.syladex.fc.viewadapter.sectioned.subcategorywordadapter;

import com.syladex.fc.viewadapter.sectioned.SectionedAdapter;

public class SectionedHeaderInfo extends SectionedAdapter.ListHeaderInfoInfo
{
    public String mName;
    public float mAlpha;
    public SectionedHeaderInfo(String mName, float alpha, boolean isExpandable, boolean isCollapsible)
    {
        super(isExpandable, isCollapsible);
        this.mName = mName;
        mAlpha = alpha;
    }
}
