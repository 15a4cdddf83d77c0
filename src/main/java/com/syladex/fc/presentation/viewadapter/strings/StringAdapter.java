/*
 * Adapts items from an AdapterProvider to a list or spinner, showing each item's text in the
 * tvText view of the given layout. Count and items come straight from the provider, and an item's
 * id is its position. With the selected-index option on, the row whose position equals the id set
 * by setSelectedItemId gets the theme's long-selection color on its view_main background.
 * Drop-down rows use their own layout when one is given and otherwise reuse the main layout.
 */
package com.syladex.fc.presentation.viewadapter.strings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.presentation.viewadapter.strings.providers.AdapterProvider;

import app.util2.AppUtilsKt;

public class StringAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final int mLayoutResourceId;
    /**
     * Null until setSelectedItemId is called, and while it is null no row is highlighted.
     */
    private Integer mSelectedItemId = null;
    private final int mLayoutDropDownResourceId;
    private AdapterProvider<T> _dataProvider;
    private boolean _withSelectedIndex;

    public StringAdapter(Context context, int layoutResourceId, int layoutDropDownResourceId, AdapterProvider<T> dataProvider) {
        this(context, layoutResourceId, layoutDropDownResourceId, dataProvider, false);
    }

    /**
     * Private, so a separate drop-down layout is only available with the selection option off,
     * through the public four-argument constructor.
     */
    private StringAdapter(Context context, int layoutResourceId, int layoutDropDownResourceId, AdapterProvider<T> dataProvider, boolean withSelectedIndex) {
        mLayoutResourceId = layoutResourceId;
        mLayoutDropDownResourceId = layoutDropDownResourceId;
        mContext = context;
        this._withSelectedIndex = withSelectedIndex;
        this._dataProvider = dataProvider;
    }

    public StringAdapter(Context context, int layoutResourceId, AdapterProvider<T> dataProvider) {
        this(context, layoutResourceId, dataProvider, false);
    }

    /**
     * The only constructor that can turn the selection option on; it uses the same layout for rows
     * and drop-down entries.
     */
    public StringAdapter(Context context, int layoutResourceId, AdapterProvider<T> dataProvider, boolean withSelectedIndex) {
        mLayoutResourceId = layoutResourceId;
        mLayoutDropDownResourceId = layoutResourceId;
        mContext = context;
        this._withSelectedIndex = withSelectedIndex;
        this._dataProvider = dataProvider;
    }

    @Override
    public int getCount() {
        return _dataProvider.getCount();
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // Reuses the recycled view when given, but drop-down views keep no holder, so tvText and
        // view_main are looked up on every call.
        View lastView = view;
        if (lastView == null) {
            final LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            lastView = inflater.inflate(this.mLayoutDropDownResourceId, null);
        }
        TextView txtTitle = (TextView) lastView.findViewById(R.id.tvText);
        View mainLayout = lastView.findViewById(R.id.view_main);
        T title = this._dataProvider.getItem(position);
        if (mainLayout != null) {
            // Clears the background first so a recycled view that was highlighted for another
            // position does not keep the color.
            mainLayout.setBackgroundColor(0);
            // mSelectedItemId is an Integer, so the comparison unboxes it; the null check before
            // it keeps that from throwing.
            if (this._withSelectedIndex && this.mSelectedItemId != null && this.mSelectedItemId == position) {
                mainLayout.setBackgroundColor(AppUtilsKt.getThemeColor(this.mContext, R.attr.colorLongItemSelection));
            }
        }
        // Char sequences are set as they are so any styling spans survive; other items show their
        // toString text.
        if (title instanceof CharSequence) {
            txtTitle.setText((CharSequence) title);
        } else {
            txtTitle.setText(title.toString());
        }

        return lastView;
    }

    @Override
    public T getItem(int position) {
        return this._dataProvider.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;
        ItemView holder;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates against the parent without attaching, and caches both views in an ItemView
            // tag so recycled rows skip the lookups.
            row = inflater.inflate(this.mLayoutResourceId, parent, false);
            holder = new ItemView();
            holder.txtTitle = (TextView)row.findViewById(R.id.tvText);
            holder.mainLayout = row.findViewById(R.id.view_main);
            row.setTag(holder);
        } else {
            holder = (ItemView)row.getTag();
        }

        T title = this._dataProvider.getItem(position);
        holder.txtTitle.setText(title.toString());
        if (holder.mainLayout != null) {
            // The background is touched only when the option is on and a selection exists: the
            // selected position gets the theme color and every other row is reset to transparent
            // (0).
            if (this._withSelectedIndex && this.mSelectedItemId != null) {
                if (this.mSelectedItemId == position) {
                    holder.mainLayout.setBackgroundColor(AppUtilsKt.getThemeColor(this.mContext, R.attr.colorLongItemSelection));
                }
                else {
                    holder.mainLayout.setBackgroundColor(0);
                }
            }
        }

        return row;
    }

    /**
     * Stores the position to highlight; rows pick it up on their next bind, since this method does
     * not ask the list to redraw.
     */
    public void setSelectedItemId(int selectedItemId) {
        this.mSelectedItemId = selectedItemId;
    }

    public static class ItemView {
        TextView txtTitle;
        View mainLayout;
    }
}
