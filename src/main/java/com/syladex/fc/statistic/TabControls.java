/*
 * Groups the views of one statistics tab (a title TextView, a LineChart, a LinearLayout and a
 * ButtonControls) and shows or hides them together. It also keeps total-value TextViews, each with
 * an optional format pattern, which are filled through setTotalTextViewText. Button state changes
 * are relayed to a listener given through setOnButtonControlListener. Tab title clicks go to the
 * listener given through setOnTabClickListener.
 */
package com.syladex.fc.statistic;

import app.util2.Logger;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import java.util.EnumMap;
import java.util.Set;

public class TabControls {
    private Activity mParent;
    private LinearLayout mLayout;
    private TextView mTextView;
    private LineChart mChart;
    private ButtonControls mButtonControls;
    private Tabs.IButtonControlsListener mButtonControlListener;
    private View.OnClickListener mOnClickListener;
    /**
     * Each total type maps to its view and an optional String.format pattern.
     */
    private EnumMap<STAT_TOTAL_TYPE, Pair<TextView, String>> mTotalTextViews = new EnumMap(STAT_TOTAL_TYPE.class);

    public TabControls(Activity parent, int textViewId, int chartViewId, int layoutId, ButtonControls buttonControls) {
        mParent = parent;
        mTextView = mParent.findViewById(textViewId);
        mChart = mParent.findViewById(chartViewId);
        mLayout = mParent.findViewById(layoutId);

        setButtonControls(buttonControls);
    }

    /**
     * On activation, invalidate re-sends the button states, so the outer listener can redraw this
     * tab's chart.
     */
    public void activate(boolean isActive) {
        mTextView.setSelected(isActive);
        mChart.setVisibility(isActive ? View.VISIBLE : View.GONE);
        mLayout.setVisibility(isActive ? View.VISIBLE : View.GONE);
        if (isActive) {
            mButtonControls.invalidate();
        }
    }

    /**
     * Types with no entry in the id map are skipped. Returns this so calls can be chained.
     */
    public TabControls addTotalTextView(STAT_TOTAL_TYPE type, EnumMap<STAT_TOTAL_TYPE, Integer> id, String prepareText) {
        Integer idVal = id.get(type);
        if (idVal != null) {
            mTotalTextViews.put(type, Pair.create((TextView) mParent.findViewById(idVal), prepareText));
        }
        return this;
    }

    public ButtonControls getButtonControls() {
        return mButtonControls;
    }

    public LineChart getChart() {
        return mChart;
    }

    public LinearLayout getLayout() {
        return mLayout;
    }

    public TextView getTextView() {
        return mTextView;
    }

    /**
     * Returns the live key set. Tabs iterates it to request one total per view.
     */
    public Set<STAT_TOTAL_TYPE> getTotalTextViews() {
        return mTotalTextViews.keySet();
    }

    protected void setButtonControls(ButtonControls buttonControls) {
        mButtonControls = buttonControls;
        // This interim listener forwards to mButtonControlListener, so a listener set later is
        // still reached.
        mButtonControls.setOnChangeStatesListener(new Tabs.IButtonControlsListener() {
            @Override
            public boolean canWeChangeState(STAT_TYPE type) {
                return mButtonControlListener.canWeChangeState(type);
            }

            @Override
            public void onChangeStates(EnumMap<STAT_TYPE, Boolean> states) {
                if (mButtonControlListener != null) {
                    mButtonControlListener.onChangeStates(states);
                }
            }
        });
    }

    /**
     * Installs the given listener directly on the ButtonControls, which replaces the forwarding
     * one from setButtonControls.
     */
    public void setOnButtonControlListener(Tabs.IButtonControlsListener listener) {
        mButtonControlListener = listener;
        if (mButtonControls != null) {
            mButtonControls.setOnChangeStatesListener(listener);
        }
    }

    public void setOnTabClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        if (mTextView != null) {
            mTextView.setOnClickListener(listener);
        }
    }

    /**
     * The pattern is applied with value as its single argument. Example: pattern "%s min" and
     * value "12" give "12 min". A failure such as a bad pattern is logged rather than thrown.
     */
    public void setTotalTextViewText(STAT_TOTAL_TYPE type, String value) {
        try {
            Pair<TextView, String> pair = mTotalTextViews.get(type);
            if (pair != null) {
                String text = value;
                if (pair.second != null) {
                    text = String.format(pair.second, value);
                }
                if (pair.first != null) {
                    pair.first.setText(text);
                }
            }
        } catch (Exception e) {
            Logger2.logError("TabControls::setTotalTextViewText", e);
        }
    }
}
