/*
 * Non-selectable list item that carries only the ad unit id for an ad row.
 */
package com.syladex.fc.viewadapter.sectioned.subcategorywordadapter;

public class SectionedAdInfo extends SectionedRecordInfo
{
    public String unitId;
    public SectionedAdInfo(String unit_id)
    {
        super(false);
        unitId = unit_id;
    }

}
