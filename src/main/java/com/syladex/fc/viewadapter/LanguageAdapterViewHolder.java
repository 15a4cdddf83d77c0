/*
 * Caches the collapsed spinner view's name TextView, found in init, so LanguageAdapter.onGetView
 * can set it without repeated lookups.
 */
package com.syladex.fc.viewadapter;

import android.view.View;
import android.widget.TextView;

import com.syladex.fc.R;

public class LanguageAdapterViewHolder implements ListItemViewHolder
{
    TextView originalName;
    View view;

    @Override
    public void init(View view, int type)
    {
        originalName = (TextView)view.findViewById(R.id.itemLanguageNameDropDown);
        this.view = view;
    }
}
