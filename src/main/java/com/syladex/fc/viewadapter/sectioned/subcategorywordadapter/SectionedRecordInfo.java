/*
 * List item wrapping one record with its display direction and, when the record's parent is an
 * IBase, that base's language pair.
 */
package com.syladex.fc.viewadapter.sectioned.subcategorywordadapter;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.viewadapter.base.ListViewAdapter;

import n2.g_2;

public class SectionedRecordInfo extends ListViewAdapter.ItemData
{
    public IRecord record;
    public boolean direction;
    public g_2 languagePair;

    protected SectionedRecordInfo(boolean isSelectable)
    {
        super(isSelectable);
    }

    public SectionedRecordInfo(IRecord record, boolean direction, boolean isSelectable)
    {
        super(isSelectable);
        this.direction = direction;
        this.record = record;
        this.languagePair = null;
        // The language pair stays null for records without an IBase parent; otherwise L is called
        // on the pair with this item's direction.
        if ((record.getParent() != null) && (record.getParent() instanceof IBase))
        {
            IBase parentBase = (IBase)record.getParent();
            this.languagePair = parentBase.getLanguagePair();
            this.languagePair.L(this.direction);
        }

    }
}
