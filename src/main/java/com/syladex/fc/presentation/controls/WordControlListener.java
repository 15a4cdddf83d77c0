/*
 * Implements three callback interfaces on one object and forwards each callback to a static
 * method, casting the stored receiver to the type that method takes. onChanged and onAction expect
 * a WordControl and onGone expects a WordControl.ClickListener. So a given instance can serve only
 * the callbacks that match its receiver's real class.
 */
package com.syladex.fc.presentation.controls;

import android.view.View;

import com.syladex.fc.presentation.controls.interfaces.GenderChangedListener;
import com.syladex.fc.presentation.controls.interfaces.OnGoneListener;
import com.syladex.fc.presentation.interfaces.IActionListener;

public final class WordControlListener implements GenderChangedListener, IActionListener, OnGoneListener {
    public final Object receiver;

    public WordControlListener(Object obj) {
        this.receiver = obj;
    }

    @Override // com.syladex.fc.presentation.controls.interfaces.GenderChangedListener
    public final void onChanged() {
        WordControl.ClickListener.handleGenderChanged((WordControl) this.receiver);
    }

    @Override // com.syladex.fc.presentation.controls.interfaces.OnGoneListener
    public final void onGone(View v) {
        WordControl.ClickListener.handleGone((WordControl.ClickListener) this.receiver, v);
    }

    @Override // com.syladex.fc.presentation.interfaces.IActionListener
    public final void onAction() {
        WordControl.handleAction((WordControl) this.receiver);
    }
}
