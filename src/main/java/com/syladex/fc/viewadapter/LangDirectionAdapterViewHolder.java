/*
 * Keeps the row's TextView, looked up once by id in init, so LangDirectionAdapter can set the pair
 * text directly.
 */
package com.syladex.fc.viewadapter;

import android.view.View;
import android.widget.TextView;

import com.syladex.fc.R;

class LangDirectionAdapterViewHolder implements ListItemViewHolder
{
    TextView text;
    View view;

    public LangDirectionAdapterViewHolder()
    {
    }

    public TextView getText()
    {
        return text;
    }

    /**
     * The type argument is not used, since every row has the same layout.
     */
    @Override
    public void init(View view, int type)
    {
        text = (TextView) view.findViewById(R.id.text);
        this.view = view;
    }
}
