/*
 * Lists language pairs for navigation and marks at most one row with bold text and a themed
 * background. The base adapter builds the rows and creates ItemView holders by reflection from the
 * class name passed in the constructor. onGetView binds the names and the marking on each bind.
 * The marked row is chosen by position, either while adding or later by matching a pair.
 */
package com.syladex.fc.viewadapter.languages;

import E.h_2;

import H2.a_2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syladex.fc.R;
import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.viewadapter.base.ListViewAdapter;

import java.util.List;

import n2.g_2;
import n2.j_2;
import n2.m_2;

public class LanguageNavigationAdapter  extends ListViewAdapter<LanguageNavigationAdapter.ItemData, LanguageNavigationAdapter.ItemView> {

	public static class ItemData extends ListViewAdapter.ItemData {
        g_2 mPair = null;

        public ItemData(g_2 pair) {
            super(false);
            this.mPair = pair;
        }
    }
	
	/**
	 * Must keep a public no-arg constructor, because the base adapter creates it by reflection.
	 */
	public static class ItemView implements ListViewAdapter.ItemView {
	    
	    View mView;
		TextView mTextViewFirstLanguage;
		TextView mTextViewSecondLanguage;
        ConstraintLayout _constraintLayoutRoot;

        @Override
		public void init(final View root, final int position) {
			mView = root;
			_constraintLayoutRoot = (ConstraintLayout)mView.findViewById(R.id._constraintLayoutRoot);
			mTextViewFirstLanguage = (TextView)mView.findViewById(R.id.textViewNavigationLanguageFirst);
			mTextViewSecondLanguage = (TextView)mView.findViewById(R.id.textViewNavigationLanguageSecond);
		}

        @Override
        public View getView() {
            return  mView;
        }
    }

    /**
     * -1 means no row is marked; compared against positions in onGetView.
     */
    private Integer mMarkedItemId = -1;
    /**
     * Field initializers run after the super constructor has stored the context, so getContext
     * already works here.
     */
    private final Typeface typefaceBold = getTypefaceBold();
    private final Typeface typefaceNormal = getTypefaceNormal();

	public LanguageNavigationAdapter(final Context context, final List<g_2> pairs, boolean autoChecked) throws ClassNotFoundException {
		super(context, ItemView.class.getName(), R.layout.navigation_screen_list_item_layout);
		// Each pair is wrapped in a new m_2, given L(autoChecked) and added unmarked; nothing is
		// added when a_2.a.l0 holds for the list.
		if (!a_2.a.l0(pairs))
		{
			for (g_2 p:pairs)
			{
                g_2 pair = new m_2(p);
                pair.L(autoChecked);
				this.addItem(pair, false);
			}
		}
	}

	public void addItem(g_2 pair, boolean large)
	{
		int position = this.addItem(new ItemData(pair));
		// A later large add moves the mark to the newer row.
		if (large)
		{
			mMarkedItemId = position;
		}
	}
	
	public void setMarkedItem(g_2 pair)
	{
		for (int i=0; i<this.getCount(); ++i)
		{
			ItemData item = this.getItem(i);
			if (item != null)
			{
				// The loop does not break, so the last matching row wins; with no match, the
				// previous mark stays.
				if (item.mPair.d1(pair.y0(), pair.q1()))
					mMarkedItemId = i;
			}
		}
	}

	@Override
	protected void onGetView(int position, ItemView itemView) {
		ItemData itemData = this.getItem(position);
		if (itemData != null) {

            g_2 pair = itemData.mPair;
			itemView.mTextViewFirstLanguage.setText(LanguageHelper.getLanguageName(pair, j_2.FIRST, false));
			itemView.mTextViewSecondLanguage.setText(LanguageHelper.getLanguageName(pair, j_2.SECOND, false));

            // Typeface and background are set in both cases because recycled holders may still
            // carry a previous row's marking.
            itemView.mTextViewFirstLanguage.setTypeface(position == this.mMarkedItemId ? this.typefaceBold : this.typefaceNormal);
            itemView.mTextViewSecondLanguage.setTypeface(position == this.mMarkedItemId ? this.typefaceBold : this.typefaceNormal);
            itemView._constraintLayoutRoot.setBackgroundColor(position == this.mMarkedItemId ? a_2.a.m(getContext(),R.attr.text_view_categories_bg) : Color.TRANSPARENT);
		}
	}

    private Typeface getTypefaceBold() {
        // Falls back to the default sans-serif bold when h_2.g returns null.
        Typeface baseTypeface = h_2.g(this.getContext(), R.font.roboto_bold_italic);
        return (baseTypeface == null
                ? Typeface.create ("sans-serif", Typeface.BOLD)
                : Typeface.create (baseTypeface, Typeface.BOLD));

    }

    private Typeface getTypefaceNormal() {
        Typeface baseTypeface = h_2.g(this.getContext(), R.font.roboto_bold_italic);
        return baseTypeface == null
                ? Typeface.create ("sans-serif", Typeface.NORMAL)
                : baseTypeface;
    }
}
