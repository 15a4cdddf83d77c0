/*
 * List item for one record. It stores the direction and, when the record's parent is an IBase,
 * that parent's language pair.
 */
package com.syladex.fc.presentation.viewadapter.sectioned.subcategorywordadapter;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter;

import app.grammar.LanguagePair2;

public class SectionedRecordInfo extends ListViewAdapter.ItemData {
    public boolean direction;
    public IRecord record;
    public LanguagePair2 languagePair;

    /**
     * For items with no record, such as the ad item. direction, record and languagePair keep their
     * default values.
     */
    public SectionedRecordInfo(boolean hasFooter) {
        super(hasFooter);
    }

    public SectionedRecordInfo(IRecord record, boolean direction, boolean hasFooter) {
        super(hasFooter);
        this.direction = direction;
        this.record = record;
        LanguagePair2 langPair = null;

        // languagePair stays null when the record has no parent or the parent is not an IBase.
        // Otherwise the pair's reversed flag is set to direction before the pair is stored.
        if (record.getParent() != null) {
            if (record.getParent() instanceof IBase) {
                IBase base = (IBase) record.getParent();
                langPair = base.getLanguagePair();
                ((LanguagePair2) langPair).reversed = direction;
            }
        }
        this.languagePair = langPair;
    }
}
