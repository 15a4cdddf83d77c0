/*
 * Shows items from an AdapterProvider as single lines of text in a spinner-style list and can tint
 * the row at one chosen position. getCount and getItem pass straight through to the provider.
 * getView caches its child views in an ItemView stored as the row's tag, while getDropDownView
 * looks them up on every call. Highlighting needs both the withSelectedIndex flag and a position
 * given through setSelectedItemId.
 */
package com.syladex.fc.viewadapter.strings;

import H2.a_2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.viewadapter.strings.providers.AdapterProvider;

//human readable string adapter for combobox 
public class StringAdapter<T> extends BaseAdapter {

    /**
     * Holds the views that getView found once, so reused rows skip findViewById; getView reads it
     * back from the row's tag.
     */
    static class ItemView {
        TextView txtTitle;
        View mainLayout;
    }

    private final int mLayoutResourceId;
    private final int mLayoutDropDownResourceId;

    private final Context mContext;

    // return data from this source
    private AdapterProvider<T> _dataProvider;
    private boolean _withSelectedIndex;
    /**
     * Null means no row is highlighted. The value is compared with list positions, which match the
     * ids from getItemId.
     */
    private Integer mSelectedItemId = null;

    public StringAdapter(Context context, int layoutResourceId, AdapterProvider<T> dataProvider) {
        this(context, layoutResourceId, dataProvider, false);
    }

    public StringAdapter(Context context, int layoutResourceId, AdapterProvider<T> dataProvider, boolean withSelectedIndex) {
        mLayoutResourceId = layoutResourceId;
        // With this constructor the closed view and the drop-down rows use the same layout.
        mLayoutDropDownResourceId = layoutResourceId;
        mContext = context;
        _withSelectedIndex = withSelectedIndex;
        _dataProvider = dataProvider;
    }

    public StringAdapter(Context context, int layoutResourceId, int layoutDropDownResourceId, AdapterProvider<T> dataProvider) {
        this(context, layoutResourceId, layoutDropDownResourceId, dataProvider, false);
    }

    /**
     * The only public caller passes false, so highlighting is never on when a separate drop-down
     * layout is used.
     */
    private StringAdapter(
          Context context
        , int layoutResourceId
        , int layoutDropDownResourceId
        , AdapterProvider<T> dataProvider
        , boolean withSelectedIndex) {
        mLayoutResourceId = layoutResourceId;
        mLayoutDropDownResourceId = layoutDropDownResourceId;
        mContext = context;
        _withSelectedIndex = withSelectedIndex;
        _dataProvider = dataProvider;
    }

    @Override
    public int getCount() {
        return _dataProvider.getCount();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mLayoutDropDownResourceId, null);
        }
        TextView txtTitle = convertView.findViewById(R.id.at_list_item_header_title);
        View mainLayout = convertView.findViewById(R.id.at_list_item_header_layout);

        T item = _dataProvider.getItem(position);
        if (mainLayout != null) {
            // Rows are reused, so a row first gets a transparent background, which clears a
            // highlight left over from an earlier position.
            mainLayout.setBackgroundColor(Color.TRANSPARENT);

            // The Integer is unboxed for the comparison, so a selection of 2 tints only the row at
            // position 2.
            if (_withSelectedIndex && mSelectedItemId != null && mSelectedItemId == position) {
                mainLayout.setBackgroundColor(a_2.a.m(mContext, R.attr.lx_green_transparent));
            }
        }

        // CharSequence items are set as they are, so any styling survives; other items use their
        // toString text.
        if (item instanceof CharSequence) {
            txtTitle.setText((CharSequence) item);
        }
        else {
            txtTitle.setText(item.toString());
        }
        return convertView;
    }

    @Override
    public T getItem(int position) {
        return _dataProvider.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions; position 3 gives id 3.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mLayoutResourceId, parent, false);
            holder = new ItemView();
            holder.txtTitle = convertView.findViewById(R.id.at_list_item_header_title);
            holder.mainLayout = convertView.findViewById(R.id.at_list_item_header_layout);
            convertView.setTag(holder);
        }
        else {
            holder = (ItemView) convertView.getTag();
        }

        T item = _dataProvider.getItem(position);
        // Unlike the drop-down rows, items are always shown through toString here.
        holder.txtTitle.setText(item.toString());

        if (holder.mainLayout != null) {
            // With highlighting off or no selection set, the background is left as the layout
            // defines it.
            if (_withSelectedIndex && mSelectedItemId != null) {
                if (mSelectedItemId == position) {
                    holder.mainLayout.setBackgroundColor(a_2.a.m(mContext, R.attr.lx_green_transparent));
                }
                else {
                    holder.mainLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        return convertView;
    }

    /**
     * Only stores the position. Rows already on screen keep their background until they are bound
     * again.
     */
    public void setSelectedItemId(int selectedItemId) {
        mSelectedItemId = selectedItemId;
    }
}
