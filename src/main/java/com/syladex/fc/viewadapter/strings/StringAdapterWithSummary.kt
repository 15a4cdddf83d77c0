/*
 * Array adapter that shows each element as a name line and a summary line, and can highlight one
 * row. getView inflates a row only when no recycled view is given. It caches the three child views
 * in a THolder stored as the view tag and reuses that holder afterwards. The highlight compares
 * selectedItemId with the row position, not with any field of the element.
 */
package com.syladex.fc.viewadapter.strings

import H2.a_2

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.syladex.fc.R

public class StringAdapterWithSummary<T : StringAdapterWithSummary.TElement>: ArrayAdapter<T> {

    public var selectedItemId: Int? = null;
    // Your sent context
    private var _context: Context;
    // Layout resource used for each row
    private var _layoutResourceId: Int;

    constructor(
        _context: Context,
        _layoutResourceId: Int,
        data: List<T> = mutableListOf() // Default value if not provided
    ) : super(_context, _layoutResourceId, data) {
        this._layoutResourceId = _layoutResourceId;
        this._context = _context;
    }


    override public fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var currentConvertView = convertView;
        var holder: THolder? = null;
        if (currentConvertView == null) {
            // The cast requires the context to be an Activity; any other Context throws
            // ClassCastException here.
            val layoutInflater = (_context as Activity).getLayoutInflater();
            currentConvertView = layoutInflater.inflate(_layoutResourceId, parent, false);

            holder = THolder();
            holder.mainView = currentConvertView.findViewById<View>(R.id.main_layout)
            holder.textViewName = currentConvertView.findViewById<TextView>(R.id.name);
            holder.textViewSummary = currentConvertView.findViewById<TextView>(R.id.tvSummary);
            currentConvertView.setTag(holder);
        }
        else {
            holder = currentConvertView.getTag() as THolder;
        }

        val current: TElement? = getItem(position);
        // A null element in the list throws NullPointerException here.
        val currentItem: TElement = current!!;

        holder.textViewName?.setText(currentItem.item);
        holder.textViewSummary?.setText(currentItem.summary);
		if(holder.mainView != null) {
			// Each row is reset to transparent first, because a recycled view may still carry the
			// highlight from the position it showed before.
			holder.mainView?.setBackgroundColor(Color.TRANSPARENT);
			if(selectedItemId != null) {
				if(selectedItemId != null && selectedItemId == position) {
					holder.mainView?.setBackgroundColor(a_2.a.m(_context, R.attr.colorSelectListItem));
				}
			}
		}
        return currentConvertView!!;
    }

    class THolder {
        public var mainView: View? = null;
        public var textViewName: TextView? = null;
        public var textViewSummary: TextView? = null;
        public constructor() {}
    }

    /**
     * The class is open so callers can subclass it. tag carries extra data that this adapter never
     * reads.
     */
    public open class TElement {
        public val item: String;
        public val summary: String;
        public val tag: Any?;

        public constructor(item: String, summary: String, tag: Any?) {
            this.item = item;
            this.summary = summary;
            this.tag = tag;
        }
    }
}
