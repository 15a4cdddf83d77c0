package com.syladex.fc.presentation.controls.buttons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * A check button of the statistics screen. It keeps the listener it was given so callers can
 * detach it for a while and put it back.
 */
public class NiceCheckedButton extends AppCompatCheckBox {
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public NiceCheckedButton(Context context) {
        super(context);
    }

    public NiceCheckedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NiceCheckedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public OnCheckedChangeListener getOnCheckedChangeListener() {
        return mOnCheckedChangeListener;
    }

    /**
     * Flips the checked state; with notify false the listener is not called.
     */
    public void toggle(boolean notify) {
        if (notify) {
            toggle();
        } else {
            OnCheckedChangeListener listener = mOnCheckedChangeListener;
            setOnCheckedChangeListener(null);
            toggle();
            setOnCheckedChangeListener(listener);
        }
    }
}
