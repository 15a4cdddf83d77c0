/*
 * Binds one statistics tab: its title view, line chart, content layout, the ButtonControls for its
 * toggles, and the text views that show total figures. activate shows or hides the chart and
 * layout, and when showing them it re-sends the button states so the chart can be redrawn.
 * Listeners flow downward: Tabs registers a listener here, and it is handed on to the
 * ButtonControls.
 */
package com.syladex.fc.presentation.features.statistics.controls;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.syladex.fc.presentation.features.statistics.enums.STAT_TOTAL_TYPE;
import com.syladex.fc.presentation.features.statistics.enums.STAT_TYPE;

import java.util.EnumMap;
import java.util.Set;

import app.util2.Logger;

public class TabControls {

    private Activity mParent;

    private TextView mTextView;
    private LineChart mChart;
    private LinearLayout mLayout;
    /**
     * Each total type maps to its text view and a format pattern that setTotalTextViewText applies
     * to the value.
     */
    private EnumMap<STAT_TOTAL_TYPE, Pair<TextView, String>> mTotalTextViews = new EnumMap<STAT_TOTAL_TYPE, Pair<TextView, String>>(
            STAT_TOTAL_TYPE.class);
    private ButtonControls mButtonControls;

    private View.OnClickListener mOnClickListener;
    private Tabs.IButtonControlsListener mButtonControlListener;

    public TabControls(Activity activity, int textId, int chartId, int layoutId, ButtonControls buttonControls) {
        mParent = activity;
        mTextView = activity.findViewById(textId);

        mChart = activity.findViewById(chartId);
        mLayout = activity.findViewById(layoutId);
        setButtonControls(buttonControls);
    }

    /**
     * Only the tab being shown re-sends its button states, through ButtonControls.invalidate.
     */
    public void activate(boolean v) {
        mTextView.setSelected(v);
        mChart.setVisibility((v) ? View.VISIBLE : View.GONE);
        mLayout.setVisibility((v) ? View.VISIBLE : View.GONE);
        if (v) {
            mButtonControls.invalidate();
        }
    }

    /**
     * Returns this for chaining; a type with no id in the map is skipped, so it has no text view
     * to update.
     */
    public TabControls addTotalTextView(STAT_TOTAL_TYPE type, EnumMap<STAT_TOTAL_TYPE, Integer> ids, String text) {
        Integer id = ids.get(type);
        if (id == null) {
            return this;
        }
        mTotalTextViews.put(type, Pair.create((TextView) mParent.findViewById(id), text));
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

    public Set<STAT_TOTAL_TYPE> getTotalTextViews() {
        return mTotalTextViews.keySet();
    }

    /**
     * Installs a forwarding listener that reaches whatever mButtonControlListener holds when an
     * event arrives; setOnButtonControlListener later replaces it with the given listener itself.
     */
    public void setButtonControls(ButtonControls controls) {
        mButtonControls = controls;
        mButtonControls.setOnChangeStatesListener(new Tabs.IButtonControlsListener() {

            @Override
            public boolean canWeChangeState(STAT_TYPE target) {
                return mButtonControlListener.canWeChangeState(target);
            }

            @Override
            public void onChangeStates(EnumMap<STAT_TYPE, Boolean> states) {
                if (mButtonControlListener != null) {
                    mButtonControlListener.onChangeStates(states);
                }
            }
        });
    }

    public void setOnButtonControlListener(Tabs.IButtonControlsListener listener) {
        mButtonControlListener = listener;
        if (mButtonControls != null) {
            mButtonControls.setOnChangeStatesListener(mButtonControlListener);
        }
    }

    public void setOnTabClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        if (mTextView != null) {
            mTextView.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * With a pattern of "%s min" and text "12", the view shows "12 min"; any exception thrown
     * while formatting or setting the text is logged and swallowed.
     */
    public void setTotalTextViewText(STAT_TOTAL_TYPE type, String text) {
        try {
            Pair<TextView, String> pair = mTotalTextViews.get(type);
            if (pair != null) {
                if (pair.second != null) {
                    text = String.format(pair.second, text);
                }
                if (pair.first != null) {
                    pair.first.setText(text);
                }
            }
        } catch (Exception e) {
            Logger.logError("TabControls::setTotalTextViewText", e);
        }
    }

}
