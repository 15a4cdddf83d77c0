/*
 * Lets helper code reach the host activity and its localizer, and start an activity for a result,
 * without depending on the activity class.
 */
package com.syladex.fc.presentation.core.interfaces;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.util2.Localizer;

public interface ISupportLocalizerActivity {
    AppCompatActivity getActivity();
    Localizer getLocalizer();
    void startActivityForResult(Intent intent, int requestCode);
}
