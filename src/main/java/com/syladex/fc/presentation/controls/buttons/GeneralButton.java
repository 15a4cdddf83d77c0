/*
 * The calls screens make on a button, whatever view implements it: text, visibility and enabled
 * state, a click listener and a SeverityType.
 */
package com.syladex.fc.presentation.controls.buttons;

import android.view.View;
import com.syladex.fc.presentation.enums.SeverityType;

public interface GeneralButton {
    CharSequence getText();
    int getVisibility();
    boolean isEnabled();
    void setEnabled(boolean enabled);

    void setOnClickListener(View.OnClickListener listener);
    void setSeverity(SeverityType severityType);
    void setText(CharSequence value);
    void setVisibility(int visibility);
}
