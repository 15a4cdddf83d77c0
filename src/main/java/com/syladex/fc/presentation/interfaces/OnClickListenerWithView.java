/*
 * Click listener that holds a view. The view starts as the one passed to the constructor and is
 * replaced by whichever view was last clicked, so subclasses can read it through the protected
 * field.
 */
package com.syladex.fc.presentation.interfaces;

import android.view.View;

public class OnClickListenerWithView implements View.OnClickListener {
    protected View view;
    public OnClickListenerWithView(View view)    {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        this.view = v;
    }
}
