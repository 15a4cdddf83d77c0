/*
 * Caches the views of one word row, which shows two language sides of a record. init looks up each
 * side's views by id and stores them in a map keyed by j_2.FIRST and j_2.SECOND, so binding code
 * can fetch a side's views by key. It also keeps the root view, which getView returns, and the
 * last-record layout. init must run before getView or the map is used; until then the view is null
 * and the map is empty.
 */
package com.syladex.fc.viewadapter.sectioned.subcategorywordadapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syladex.fc.R;
import com.syladex.fc.viewadapter.base.ListViewAdapter;

import java.util.HashMap;

import n2.j_2;

public class SectionedRecordViewHolder implements ListViewAdapter.ItemView
{
    ConstraintLayout layout;
    /**
     * Views of one language side of the row. Fields passed as null stay null, such as the second
     * side's box name, image index and progress bar, so callers must check them before use.
     */
    static class Item
    {
        LinearLayout mLinearLayoutParent;
        TextView boxName;
        TextView word;
        TextView transcr;
        TextView mSample;
        ImageView mImageIndex;
        ProgressBar mProgressBar;
        ImageView mImageViewButtonSay;
        LinearLayout linearLayoutSayButton;

        /**
         * The say-button layout comes before its image view in the parameter list, which is the
         * reverse of the field order.
         */
        public Item( LinearLayout parent, TextView _boxName, TextView _word, TextView _transcr, TextView _sample, ImageView imageIndex, ProgressBar progressBar, LinearLayout layoutSayButton, ImageView imageViewButtonSay )
        {
            this.mLinearLayoutParent = parent;
            this.boxName = _boxName;
            this.word = _word;
            this.transcr = _transcr;
            this.mSample = _sample;
            this.mImageIndex = imageIndex;
            this.mProgressBar = progressBar;
            this.mImageViewButtonSay = imageViewButtonSay;
            this.linearLayoutSayButton = layoutSayButton;
        }
    };

    HashMap<j_2, Item> items;

    View view;

    public SectionedRecordViewHolder()
    {
        items = new HashMap<j_2, Item>();
    }

    @Override
    public View getView()
    {
        return view;
    }

    @Override
    public void init(View itemView, int type)
    {
        items.put(j_2.FIRST, new Item(
                itemView.findViewById( R.id.linearLayout1 ),
                itemView.findViewById( R.id.boxName ),
                itemView.findViewById( R.id.word ),
                itemView.findViewById( R.id.transcription ),
                itemView.findViewById( R.id.sample ),
                itemView.findViewById(R.id.base_image_index),
                itemView.findViewById(R.id.progressBar),
                itemView.findViewById( R.id.sendButtonLayout ),
                itemView.findViewById( R.id.imageview_button_say )
        ));

        // Calling init again replaces both entries, since put overwrites the existing keys.
        items.put(j_2.SECOND, new Item(
                itemView.findViewById(R.id.linearlayout2_base),
                null,
                itemView.findViewById(R.id.word_already),
                itemView.findViewById(R.id.transcription_already),
                itemView.findViewById(R.id.sample_already),
                null,
                null, /* For the second language there isn't status/progressbar */
                itemView.findViewById( R.id.sendButtonLayout_already ),
                itemView.findViewById( R.id.imageview_button_say_already )
        ));
        layout = itemView.findViewById( R.id.lastRecordLayout );

        view = itemView;
    }
}
