/*
 * List item that carries an ad unit id and never has a footer.
 */
package com.syladex.fc.presentation.viewadapter.sectioned.subcategorywordadapter;

public class SectionedAdInfo extends SectionedRecordInfo {
    public String unitId;

    public SectionedAdInfo(String unitId) {
        super(false);
        this.unitId = unitId;
    }
}
