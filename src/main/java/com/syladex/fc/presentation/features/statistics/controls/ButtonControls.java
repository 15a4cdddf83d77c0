/*
 * Keeps the checked state of a set of chart toggle buttons, keyed by STAT_TYPE, separately from
 * the button views. addButton looks up a button and its label by id, seeds the state from the
 * defaults and syncs the view. User toggles go through onNiceButtonChanged, which may undo the
 * change, and accepted states are pushed to the single IButtonControlsListener. Changes made from
 * code detach each button's change listener first, so they do not come back as user input.
 */
package com.syladex.fc.presentation.features.statistics.controls;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syladex.fc.presentation.controls.buttons.NiceCheckedButton;
import com.syladex.fc.presentation.features.statistics.enums.STAT_TYPE;

import java.util.EnumMap;
import java.util.Map;

public class ButtonControls {
    private Activity mParent;

    private EnumMap<STAT_TYPE, NiceCheckedButton> mNiceCheckedButtons = new EnumMap<>(STAT_TYPE.class);
    private EnumMap<STAT_TYPE, TextView> mNiceCheckedButtonLabels = new EnumMap<>(STAT_TYPE.class);
    /**
     * The source of truth for checked states; buttons are repainted from this map, never read back
     * into it.
     */
    private EnumMap<STAT_TYPE, Boolean> mButtonStates = new EnumMap<>(STAT_TYPE.class);
    private Map<STAT_TYPE, Integer> mIds;
    private Map<STAT_TYPE, Integer> mLabelIds;
    private Map<STAT_TYPE, Boolean> mButtonDefaultStates;

    private Tabs.IButtonControlsListener mListener;

    public ButtonControls(Activity activity,
                          Map<STAT_TYPE, Integer> ids,
                          Map<STAT_TYPE, Integer> labelIds,
                          Map<STAT_TYPE, Boolean> defaultStates) {
        mParent = activity;
        mIds = ids;
        mLabelIds = labelIds;
        mButtonDefaultStates = defaultStates;
    }

    /**
     * The state is recorded even when the button view is missing, so it still counts in
     * getNumberOfCheckedButtons; a click on the label toggles the button.
     */
    public ButtonControls addButton(final STAT_TYPE type) {
        final NiceCheckedButton button = (NiceCheckedButton) mParent.findViewById(mIds.get(type));
        final TextView labelView = (TextView) mParent.findViewById(mLabelIds.get(type));

        if (button != null) {
            mNiceCheckedButtons.put(type, button);
        }
        mButtonStates.put(type, mButtonDefaultStates.get(type));
        mNiceCheckedButtonLabels.put(type, labelView);
        updateButtonsSilently();

        if (button != null) {
            button.setOnCheckedChangeListener((buttonView, isChecked) -> {
                handleCheckedChanged(type, buttonView, isChecked);
            });
        }
        if (labelView != null) {
            labelView.setOnClickListener(view -> handleLabelClick(button, view));
        }
        return this;
    }

    /**
     * Types never added are ignored; all buttons are then repainted from the stored states.
     */
    public void check(STAT_TYPE type, boolean b) {
        if (mButtonStates.containsKey(type) && mButtonStates.get(type) != b) {
            mButtonStates.put(type, b);
        }
        updateButtonsSilently();

    }

    /**
     * Returns the live map, so a caller's changes alter this object's states.
     */
    public EnumMap<STAT_TYPE, Boolean> getNiceButtonStates() {
        return this.mButtonStates;
    }

    private static void handleLabelClick(NiceCheckedButton compoundButton, View view) {
        if (compoundButton != null) {
            compoundButton.toggle(true);
        }
    }

    private void handleCheckedChanged(STAT_TYPE type, View v, boolean isChecked) {
        onNiceButtonChanged(type, v, isChecked);
    }

    public int getNumberOfCheckedButtons() {
        int result = 0;
        for (STAT_TYPE t: STAT_TYPE.values()) {
            if (mButtonStates.containsKey(t)) {
                result += (mButtonStates.get(t)) ?  1 : 0;
            }
        }
        return result;
    }

    /**
     * Re-sends the current states to the listener without any user change; the listener is called
     * once per registered button.
     */
    public void invalidate() {
        for (STAT_TYPE key : mNiceCheckedButtons.keySet()) {
            NiceCheckedButton button = mNiceCheckedButtons.get(key);
            NiceCheckedButton.OnCheckedChangeListener listener = button.getOnCheckedChangeListener();
            button.setOnCheckedChangeListener(null);
            if (mListener != null) {
                mListener.onChangeStates(mButtonStates);
            }
            button.setOnCheckedChangeListener(listener);
        }
    }

    // Call back
    public void onNiceButtonChanged(final STAT_TYPE pressed, View v, boolean checked) {
        NiceCheckedButton button = (NiceCheckedButton) v;
        boolean isChanged = false;

        NiceCheckedButton.OnCheckedChangeListener listener = button.getOnCheckedChangeListener();
        button.setOnCheckedChangeListener(null);

        // Reads as (unchecking and only one button is checked) or the listener refuses. The stored
        // state still holds the old value here, so a count of 1 while unchecking means this is the
        // last checked button. In either case the view is flipped back while its listener is
        // detached, so no event fires and the states stay unchanged.
        if (!checked && getNumberOfCheckedButtons() == 1 || !mListener.canWeChangeState(pressed)) {
            button.setChecked(!button.isChecked());
        } else {
            isChanged = true;
            mButtonStates.put(pressed, checked);
        }

        button.setOnCheckedChangeListener(listener);
        if (isChanged && mListener != null) {
            mListener.onChangeStates(mButtonStates);
        }
    }

    // Back call listener
    public void setOnChangeStatesListener(Tabs.IButtonControlsListener listener) {
        mListener = listener;
    }

    /**
     * Sets each button from the stored state with its listener removed, so these changes from code
     * do not trigger onNiceButtonChanged.
     */
    public void updateButtonsSilently() {
        for (STAT_TYPE key : mNiceCheckedButtons.keySet()) {
            NiceCheckedButton button = mNiceCheckedButtons.get(key);
            NiceCheckedButton.OnCheckedChangeListener listener = button.getOnCheckedChangeListener();
            button.setOnCheckedChangeListener(null);
            button.setChecked(mButtonStates.get(key));
            button.setOnCheckedChangeListener(listener);
        }
    }
}
