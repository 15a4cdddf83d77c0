/*
 * Routes a click to one of two static radio-choice handlers, passing on the stored item list and
 * button. A kind of 0 picks the LabeledPanel handler, and any other value picks the
 * RadioButtonsPanel one.
 */
package com.syladex.fc.presentation.controls.buttons;

import android.view.View;

import java.util.ArrayList;

public final class PanelClickListener implements View.OnClickListener {
  public final ArrayList items;
  public final RoundedRadioButton button;
  public final int kind;

  public PanelClickListener(ArrayList items, RoundedRadioButton button, int kind) {
    this.kind = kind;
    this.items = items;
    this.button = button;
  }

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        LabeledPanel.onRadioChoiceClicked(this.items, this.button, view);
        break;
      default:
        RadioButtonsPanel.onRadioButtonClick(this.items, this.button, view);
    }
  }
}
