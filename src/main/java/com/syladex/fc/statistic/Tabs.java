/*
 * Keeps one TabControls per TABS_TYPE, tracks the active one and turns tab clicks and button state
 * changes into calls on a single IUpdateChartListener. A tap on a tab title asks canWeSwitchTo
 * before calling activateTab. A button change triggers onUpdateChart and then one
 * onUpdateChartTotalInformation for each total view of that tab. invalidate shows the active tab
 * and hides the rest.
 */
package com.syladex.fc.statistic;

import android.view.View;

import java.util.EnumMap;

public class Tabs {
    /**
     * Each call carries the tab type, so one listener can serve every tab.
     */
    interface IUpdateChartListener {
        boolean canWeChangeState(STAT_TYPE type);
        boolean canWeSwitchTo(TABS_TYPE type);
        void onUpdateChart(TABS_TYPE tabType, EnumMap<STAT_TYPE, Boolean> states);
        void onUpdateChartTotalInformation(TABS_TYPE tabType, STAT_TOTAL_TYPE info);
    }

    interface IButtonControlsListener {
        boolean canWeChangeState(STAT_TYPE type);
        void onChangeStates(EnumMap<STAT_TYPE, Boolean> states);
    }

    private EnumMap<TABS_TYPE, TabControls> mControls = new EnumMap(TABS_TYPE.class);
    private IUpdateChartListener mUpdateChartListener;
    private TABS_TYPE mActiveTabType;

    public Tabs() {
        mControls.clear();
    }

    /**
     * An unknown type leaves the active tab unchanged, but the views are still refreshed. Returns
     * the tab that is active afterwards.
     */
    public TABS_TYPE activateTab(TABS_TYPE tabType) {
        if ((mControls.containsKey(tabType))) {
            mActiveTabType = tabType;
        }
        invalidate();

        return mActiveTabType;
    }

    /**
     * Each added tab becomes the active one, so the last one added is active until activateTab is
     * called. Visibility is not updated until activateTab or update runs.
     */
    public void addTabControls(TABS_TYPE type, TabControls tabControls) {
        mControls.put(type, tabControls);
        mActiveTabType = type;
        tabControls.setOnTabClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUpdateChartListener.canWeSwitchTo(type)) {
                    activateTab(type);
                }
            }
        });

        tabControls.setOnButtonControlListener(new IButtonControlsListener() {
            @Override
            public boolean canWeChangeState(STAT_TYPE type) {
                return mUpdateChartListener.canWeChangeState(type);
            }

            @Override
            public void onChangeStates(EnumMap<STAT_TYPE, Boolean> states) {
                if (mUpdateChartListener != null) {
                    mUpdateChartListener.onUpdateChart(type, states);
                    for (STAT_TOTAL_TYPE totalType : tabControls.getTotalTextViews()) {
                        mUpdateChartListener.onUpdateChartTotalInformation(type, totalType);
                    }
                }
            }
        });
    }

    public TabControls getTab(TABS_TYPE type) {
        return mControls.get(type);
    }

    /**
     * Activating a tab also makes its ButtonControls resend its states, which leads to
     * onUpdateChart for that tab.
     */
    protected void invalidate() {
        for (TABS_TYPE key : mControls.keySet()) {
            mControls.get(key).activate(key == mActiveTabType);
        }
    }

    public void setOnChartUpdateListener(IUpdateChartListener listener) {
        mUpdateChartListener = listener;
    }

    public void update() {
        invalidate();
    }
}
