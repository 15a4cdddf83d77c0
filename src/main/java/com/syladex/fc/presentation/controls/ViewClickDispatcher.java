/*
 * Routes a click to a static handler chosen by the integer given at construction. Type 0 casts the
 * receiver to TextViewStruct and any other value casts it to GenderView, so a receiver of the
 * wrong class throws ClassCastException.
 */
package com.syladex.fc.presentation.controls;

import android.view.View;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int type;
    public final Object receiver;

    public ViewClickDispatcher(Object obj, int i) {
        this.type = i;
        this.receiver = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        switch (this.type) {
            case 0:
                TextViewStruct.dispatchClick((TextViewStruct) this.receiver, it);
                return;
            default:
                GenderView.invokeInitClick((GenderView) this.receiver, it);
                return;
        }
    }
}
