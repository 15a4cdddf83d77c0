/*
 * Lets one object act as both a simple click listener and a game settings dialog listener for a
 * PlayerActivity. The two onClick overloads are told apart only by their parameters. Neither keeps
 * state: each forwards straight to a static PlayerActivity method with the stored activity.
 */
package com.syladex.fc.presentation.features.games.player.activity;

import com.syladex.fc.presentation.dialogs.gamesettings.SyladexGameSettingsDialog;
import com.syladex.fc.presentation.features.games.learn.auxiliary.OnSimpleClickListener;

public final class PlayerActivityDialogListener implements OnSimpleClickListener, SyladexGameSettingsDialog.OnDialogClickListener {
   public final PlayerActivity activity;

   public PlayerActivityDialogListener(PlayerActivity playerActivity) {
      this.activity = playerActivity;
   }

   @Override
   public void onClick() {
      PlayerActivity.onCreateTouched(this.activity);
   }

   @Override
   public void onClick(SyladexGameSettingsDialog.DialogResult dialogResult) {
      PlayerActivity.onSettingsDialogResult(this.activity, dialogResult);
   }
}
