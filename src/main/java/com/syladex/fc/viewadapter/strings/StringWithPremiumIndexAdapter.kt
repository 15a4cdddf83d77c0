/*
 * Base adapter that reads its rows from an AdapterProvider and shows each row's text. In the
 * drop-down list it also shows a premium marker and a selection highlight. The provider must be
 * non-null before any count, item or view is requested, or checkNotNull throws. getView inflates
 * the main row once, caches its children in an ItemView tag and sets only the text.
 * getDropDownView instead looks up its children on every call and applies both the highlight and
 * the premium marker.
 */
package com.syladex.fc.viewadapter.strings

import H2.a_2

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.syladex.fc.R
import com.syladex.fc.viewadapter.strings.providers.AdapterProvider
import com.syladex.fc.viewadapter.strings.providers.StringWithPremiumIndexAdapterProvider

public class StringWithPremiumIndexAdapter : BaseAdapter {
    private var mLayoutResourceId: Int;
    private var mLayoutDropDownResourceId: Int;
    private var mSelectedItemId: Int? = null;

    private var _dataProvider: AdapterProvider<StringWithPremiumIndexAdapterProvider.Data>? = null;
    private val mContext: Context;
    private var _withSelectedIndex: Boolean;

    /**
     * With JvmOverloads, Java callers also get an overload without withSelectedIndex, which then
     * defaults to false. Drop-down rows use the same layout as the main rows.
     */
    @JvmOverloads
    public constructor(context: Context, layoutResourceId: Int, dataProvider: AdapterProvider<StringWithPremiumIndexAdapterProvider.Data>?, withSelectedIndex: Boolean = false) {
        mContext = context;
        mLayoutResourceId = layoutResourceId;
        mLayoutDropDownResourceId = layoutResourceId;
        _withSelectedIndex = withSelectedIndex;

        _dataProvider = dataProvider;
    }

    /**
     * Takes a separate layout for drop-down rows. Highlighting stays off unless withSelectedIndex
     * is true.
     */
    @JvmOverloads
    public constructor(context: Context, layoutResourceId: Int, layoutDropDownResourceId: Int, dataProvider: AdapterProvider<StringWithPremiumIndexAdapterProvider.Data>?, withSelectedIndex: Boolean = false) {
        mContext = context;
        mLayoutResourceId = layoutResourceId;
        mLayoutDropDownResourceId = layoutDropDownResourceId;
        _withSelectedIndex = withSelectedIndex;

        _dataProvider = dataProvider;
    }

    private fun createDropDownItem(): View {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The view is inflated with no parent, so the root layout parameters of the drop-down
        // layout are not applied.
        val view = inflater.inflate(mLayoutDropDownResourceId, null)
        return view;
    }

    private fun createItem(parent: ViewGroup): View {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(mLayoutResourceId, parent, false)
        return view;
    }

    override public fun getCount():Int {
        return checkNotNull(_dataProvider).getCount();
    }

    override public fun getItem(position: Int): StringWithPremiumIndexAdapterProvider.Data {
        return checkNotNull(_dataProvider).getItem(position);
    }

    /**
     * The id is simply the position; for example, row 4 has id 4.
     */
    override public fun getItemId(position: Int): Long {
        return position.toLong();
    }

    override public fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup):View {
        var row = convertView;

        if (row == null) {
            row = createDropDownItem();
        }

        val mainView = row.findViewById<View>(R.id.main_layout);
        val txtTitle = row.findViewById<TextView>(R.id.tvItem);
        val imageViewPremiumIndex = row.findViewById<ImageView>(R.id.imageViewPremiumIndex);

        val dataProvider: AdapterProvider<StringWithPremiumIndexAdapterProvider.Data> = checkNotNull(_dataProvider);

        val current = dataProvider.getItem(position);

        if(mainView != null) {
            mainView.setBackgroundColor(Color.TRANSPARENT);
            if(_withSelectedIndex) {
                // The highlight needs both the constructor flag and a prior setSelectedItemId
                // call. For example, after setSelectedItemId(2) with the flag true, only position
                // 2 is highlighted.
                if(mSelectedItemId != null && mSelectedItemId == position) {
                    mainView.setBackgroundColor(a_2.a.m(mContext, R.attr.colorSelectListItem));
                }
            }
        }

        if(imageViewPremiumIndex != null)
            // GONE is used rather than INVISIBLE, so the marker takes no space on non-premium
            // rows.
            imageViewPremiumIndex.setVisibility(if(current.premiumIndex) View.VISIBLE else  View.GONE);

        // txtTitle is used without a null check, so the drop-down layout must contain R.id.tvItem.
        txtTitle.setText(current.item);
        return row;
    }

    override public fun getView(position: Int, convertView: View?, parent: ViewGroup):View {
        var row = convertView;
        var view: ItemView;

        if (row == null) {
            row = createItem(parent);

            view = ItemView(
                row.findViewById(R.id.main_layout),
                row.findViewById(R.id.tvItem),
                row.findViewById(R.id.imageViewPremiumIndex)
            );
            row.setTag(view);
        }
        else {
            // A recycled row must be one that this method created, because only those rows carry
            // an ItemView tag.
            view = row.getTag()  as ItemView;
        }

        checkNotNull(view.txtTitle).setText(checkNotNull(_dataProvider).getItem(position).item);
        return row;
    }

    fun setSelectedItemId(selectedItemId: Int) {
        mSelectedItemId = selectedItemId;
    }

    data class ItemView(
        var mainView: View? = null,
        var txtTitle: TextView? = null,
        var imageViewPremiumIndex: ImageView? = null,
    );
}
