/*
 * Contract giving helpers a localizer, the activity and startActivityForResult without depending
 * on one activity class.
 */
package com.syladex.fc.main;

import U2.g_2;

import android.content.Intent;

import androidx.appcompat.app.d_2;

public interface ISupportLocalizerActivity {
  g_2 getLocalizer();

  d_2 getActivity();
  void startActivityForResult(Intent intent, int requestCode);
}
