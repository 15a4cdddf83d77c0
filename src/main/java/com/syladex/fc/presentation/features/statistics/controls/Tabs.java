/*
 * Holds one TabControls per TABS_TYPE and shows only the active one. Adding a tab wires its title
 * click to a switch that the IUpdateChartListener may refuse. It also wires the tab's button
 * changes to a chart redraw followed by a refresh of each total figure on that tab. invalidate
 * applies the active tab to every registered tab.
 */
package com.syladex.fc.presentation.features.statistics.controls;

import android.view.View;

import com.syladex.fc.presentation.features.statistics.enums.STAT_TOTAL_TYPE;
import com.syladex.fc.presentation.features.statistics.enums.STAT_TYPE;
import com.syladex.fc.presentation.features.statistics.enums.TABS_TYPE;

import java.util.EnumMap;

public class Tabs {
    private EnumMap<TABS_TYPE, TabControls> mControls = new EnumMap<TABS_TYPE, TabControls>(
            TABS_TYPE.class);
    private TABS_TYPE mActiveTabType;

    private IUpdateChartListener mUpdateChartListener;

    public Tabs() {
        mControls.clear();
    }

    /**
     * An unregistered type leaves the active tab unchanged, but all tabs are still refreshed and
     * the current active type is returned.
     */
    public TABS_TYPE activateTab(TABS_TYPE type) {
        if (mControls.containsKey(type)) {
            mActiveTabType = type;
        }
        invalidate();
        return mActiveTabType;
    }

    /**
     * Each added tab becomes active, so after setup the last tab added is active until activateTab
     * is called.
     */
    public void addTabControls(final TABS_TYPE type, final TabControls tabControls) {
        mControls.put(type, tabControls);
        mActiveTabType = type;
        tabControls.setOnTabClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canWeSwitchTo = mUpdateChartListener.canWeSwitchTo(type);
                if (canWeSwitchTo) {
                    activateTab(type);
                }
            }
        });
        tabControls.setOnButtonControlListener(new IButtonControlsListener() {
            @Override
            public boolean canWeChangeState(STAT_TYPE type) {
                return mUpdateChartListener.canWeChangeState(type);
            }

            // Here type is the tab this control set belongs to; the chart is redrawn first, then
            // each total figure registered on that tab is refreshed.
            @Override
            public void onChangeStates(EnumMap<STAT_TYPE, Boolean> states) {
                if (mUpdateChartListener != null) {

                    mUpdateChartListener.onUpdateChart(type, states);

                    for (STAT_TOTAL_TYPE t: tabControls.getTotalTextViews()) {
                        mUpdateChartListener.onUpdateChartTotalInformation(type, t);
                    }
                }
            }
        });
    }

    public TabControls getTab(TABS_TYPE type) {
        return mControls.get(type);
    }

    /**
     * Iterates in TABS_TYPE declaration order; only the active type is activated, and every other
     * tab is hidden.
     */
    public void invalidate() {
        for (TABS_TYPE type : mControls.keySet()) {
            mControls.get(type).activate(type == mActiveTabType);
        }
    }

    public void setOnChartUpdateListener(IUpdateChartListener listener) {
        mUpdateChartListener = listener;
    }


    public void update() {
        invalidate();
    }

    public interface IUpdateChartListener {
        public void onUpdateChart(TABS_TYPE tab, EnumMap<STAT_TYPE, Boolean> states);
        public void onUpdateChartTotalInformation(TABS_TYPE tab, STAT_TOTAL_TYPE totalType);
        public boolean canWeSwitchTo(TABS_TYPE target);
        public boolean canWeChangeState(STAT_TYPE target);
    }

    public interface IButtonControlsListener {
        public void onChangeStates(EnumMap<STAT_TYPE, Boolean> states);
        public boolean canWeChangeState(STAT_TYPE target);
    }
}
