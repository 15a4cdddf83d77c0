/*
 * Click listener holding a view that is given at construction and replaced by whichever view is
 * clicked.
 */
package com.syladex.fc.editing.auxiliary;

import android.view.View;

public class OnClickListenerWithView implements View.OnClickListener {
    protected View view;

    public OnClickListenerWithView(View aView) {
        view = aView;
    }

    @Override
    public void onClick(View clickedView) {
        view = clickedView;
    }
}
