/*
 * Section header item holding the header name and an alpha value, and passing its header and
 * footer flags to the adapter's base header type.
 */
package com.syladex.fc.presentation.viewadapter.sectioned.subcategorywordadapter;

import com.syladex.fc.presentation.viewadapter.sectioned.SectionedAdapter;

public class SectionedHeaderInfo extends SectionedAdapter.ListHeaderInfoInfo {
    public String mName;
    public float mAlpha;

    public SectionedHeaderInfo(String name, float alpha, boolean hasHeader, boolean hasFooter) {
        super(hasHeader, hasFooter);
        this.mName = name;
        this.mAlpha = alpha;
    }
}
