/*
 * Caches a list row's label, percentage text and progress bar during init, so that the adapter can
 * fill them in without looking the views up again.
 */
package com.syladex.fc.viewadapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syladex.fc.R;

public class BasesAdapterViewHolder implements ListItemViewHolder {
    TextView text;
    TextView textProcent;
    ProgressBar progress;
    View view;

    @Override
    public void init(View view, int position) {
        text = (TextView) view.findViewById( R.id.text1 );
        textProcent = (TextView) view.findViewById( R.id.text1Procent );
        progress = (ProgressBar) view.findViewById(R.id.progress_bar_view);
        this.view = view;

    }

    public View getView() {
        return view;
    }

    @Override
    public String toString() {
        // Describes every cached view in one string, which is handy when logging which row a
        // holder is bound to.
        return "view " + view + ", text " + text + ", procent " + textProcent + ", progressBar " + progress;
    }
}
