/*
 * Keeps an on/off state per STAT_TYPE for a set of checked buttons in an Activity, shows that
 * state on the buttons and reports changes to a Tabs.IButtonControlsListener. addButton finds a
 * button and its label by id, seeds the state from the default map, and wires the button to
 * onNiceButtonChanged and the label to a toggle of the button. mButtonStates holds the state.
 * updateButtonsSilently and invalidate detach each button's listener while they work, so their own
 * setChecked calls never re-enter onNiceButtonChanged. A user change is accepted only if the
 * listener allows it and it would not leave zero checked states.
 */
package com.syladex.fc.statistic;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syladex.fc.controls.buttons.NiceCheckedButton;

import java.util.EnumMap;
import java.util.Map;

public class ButtonControls {
    private Activity mParent;
    private Map<STAT_TYPE, Integer> mIds;
    private Map<STAT_TYPE, Integer> mLabelIds;
    private Map<STAT_TYPE, Boolean> mButtonDefaultStates;
    private EnumMap<STAT_TYPE, NiceCheckedButton> mNiceCheckedButtons = new EnumMap<>(STAT_TYPE.class);
    private EnumMap<STAT_TYPE, TextView> mNiceCheckedButtonLabels = new EnumMap<>(STAT_TYPE.class);
    private EnumMap<STAT_TYPE, Boolean> mButtonStates = new EnumMap<>(STAT_TYPE.class);
    private Tabs.IButtonControlsListener mListener;

    public ButtonControls(Activity parent, Map<STAT_TYPE, Integer> ids, Map<STAT_TYPE, Integer> labelIds, Map<STAT_TYPE, Boolean> buttonDefaultStates) {
        mParent = parent;
        mIds = ids;
        mLabelIds = labelIds;
        mButtonDefaultStates = buttonDefaultStates;
    }

    /**
     * The state and label are stored even when the button view is not found, so a type can be
     * counted as checked without any visible button. Returns this so calls can be chained.
     */
    public ButtonControls addButton(final STAT_TYPE buttonType) {
        final NiceCheckedButton button = (NiceCheckedButton) mParent.findViewById(mIds.get(buttonType));
        final TextView label = (TextView) mParent.findViewById(mLabelIds.get(buttonType));
        if (button != null) {
            mNiceCheckedButtons.put(buttonType, button);
        }
        mButtonStates.put(buttonType, mButtonDefaultStates.get(buttonType));
        mNiceCheckedButtonLabels.put(buttonType, label);

        // Pushes the states onto every button registered so far before this button's listener is
        // attached, so setting its initial checked value does not reach onNiceButtonChanged.
        updateButtonsSilently();
        if (button != null) {
            button.setOnCheckedChangeListener((v, isChecked) -> onNiceButtonChanged(buttonType, v, isChecked));
        }

        if (label != null) {
            // A click on the label is forwarded to the button, so it takes the same path as a
            // direct tap.
            label.setOnClickListener((view) -> {
                if (button != null) {
                    button.toggle(true);
                }
            });
        }
        return this;
    }

    /**
     * Only types already added are updated; an unknown type is ignored. The buttons are re-synced
     * silently either way, and the listener is not told.
     */
    public void check(STAT_TYPE type, boolean isChecked) {
        if (mButtonStates.containsKey(type)) {
            if ((mButtonStates.get(type).booleanValue() != isChecked)) {
                mButtonStates.put(type, isChecked);
            }
        }
        updateButtonsSilently();
    }

    /**
     * Returns the live map, not a copy, so writes by a caller change this object's state.
     */
    public Map<STAT_TYPE, Boolean> getNiceButtonStates() {
        return mButtonStates;
    }

    /**
     * Types never added are skipped. Example: states {A=true, B=false, C=true} give 2.
     */
    protected int getNumberOfCheckedButtons() {
        int count = 0;
        for (STAT_TYPE type : STAT_TYPE.values()) {
            if (mButtonStates.containsKey(type)) {
                count += mButtonStates.get(type).booleanValue() ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Sends the current states to the listener once for each registered button while that button's
     * listener is detached. With three buttons, onChangeStates runs three times.
     */
    public void invalidate() {
        for (STAT_TYPE type : mNiceCheckedButtons.keySet()) {
            NiceCheckedButton nb = mNiceCheckedButtons.get(type);
            NiceCheckedButton.OnCheckedChangeListener l = nb.getOnCheckedChangeListener();
            nb.setOnCheckedChangeListener(null);
            if (mListener != null) {
                mListener.onChangeStates(mButtonStates);
            }
            nb.setOnCheckedChangeListener(l);
        }
    }

    /**
     * The button has already flipped when this runs. A rejected change sets it back with the
     * listener detached, so the revert does not call this method again. Example: only A is checked
     * and the user unchecks it. isChecked is false and the count is 1, so A is re-checked and
     * nothing is reported.
     */
    public void onNiceButtonChanged(STAT_TYPE type, View buttonView, boolean isChecked) {
        NiceCheckedButton checkedButton = (NiceCheckedButton) buttonView;
        NiceCheckedButton.OnCheckedChangeListener l = checkedButton.getOnCheckedChangeListener();
        checkedButton.setOnCheckedChangeListener(null);
        boolean changed = true;
        // the last checked button can't be unchecked
        if (isChecked || getNumberOfCheckedButtons() != 1) {
            if (mListener.canWeChangeState(type)) {
                mButtonStates.put(type, isChecked);
            } else {
                checkedButton.setChecked(!checkedButton.isChecked());
                changed = false;
            }
        } else {
            checkedButton.setChecked(!checkedButton.isChecked());
            changed = false;
        }
        // The listener is restored before anyone is notified, so a callback that changes buttons
        // still reaches this method.
        checkedButton.setOnCheckedChangeListener(l);

        if (changed && mListener != null) {
            mListener.onChangeStates(mButtonStates);
        }
    }

    public void setOnChangeStatesListener(Tabs.IButtonControlsListener listener) {
        mListener = listener;
    }

    /**
     * Sets each registered button from mButtonStates with its listener removed, so no change
     * callbacks or notifications fire.
     */
    protected void updateButtonsSilently() {
        for (STAT_TYPE type : mNiceCheckedButtons.keySet()) {
            NiceCheckedButton nb = mNiceCheckedButtons.get(type);
            NiceCheckedButton.OnCheckedChangeListener l = nb.getOnCheckedChangeListener();
            nb.setOnCheckedChangeListener(null);
            nb.setChecked(mButtonStates.get(type));
            nb.setOnCheckedChangeListener(l);
        }
    }
}
