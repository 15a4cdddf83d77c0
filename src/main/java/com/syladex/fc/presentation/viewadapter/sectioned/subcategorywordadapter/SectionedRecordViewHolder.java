/*
 * Holds the views of one word row in a sectioned list. init finds the row's views by id and groups
 * them into two Item entries keyed by IndexType: FIRST for the word side and SECOND for the
 * translation side. It also keeps the row's ConstraintLayout and the root view, which getView
 * returns. Item is only a container for one side's views, so callers look up a side in items and
 * read its fields.
 */
package com.syladex.fc.presentation.viewadapter.sectioned.subcategorywordadapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syladex.fc.R;
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter;

import java.util.HashMap;

import com.syladex.fc.base.sqlite.IndexType;

public class SectionedRecordViewHolder implements ListViewAdapter.ItemView {
    View view;
    /**
     * Empty until init runs; afterwards it holds exactly the FIRST and SECOND entries.
     */
    HashMap<IndexType, Item> items = new HashMap<>();
    ConstraintLayout layout;


    /**
     * Views for one side of the row. A field is null when that side's layout has no such view.
     */
    public static class Item {
        public Item(LinearLayout parentLayout, TextView boxName, TextView word, TextView transcr,
                    TextView sample, ImageView imageIndex, ProgressBar progressBar,
                    LinearLayout linearLayoutSayButton,ImageView imageViewButtonSay) {
            this.mLinearLayoutParent = parentLayout;
            this.boxName = boxName;
            this.word = word;
            this.transcr = transcr;
            this.mSample = sample;
            this.mImageIndex = imageIndex;
            this.mProgressBar = progressBar;
            this.mImageViewButtonSay = imageViewButtonSay;
            this.linearLayoutSayButton = linearLayoutSayButton;
        }
        LinearLayout mLinearLayoutParent;
        TextView boxName;
        TextView word;
        TextView transcr;
        TextView mSample;
        ImageView mImageIndex;
        ProgressBar mProgressBar;
        LinearLayout linearLayoutSayButton;
        ImageView mImageViewButtonSay;
    }

    @Override
    public View getView() {
        // Returns null until init has stored the root view.
        return view;
    }

    @Override
    public void init(View view, int buttonCount) {
        LinearLayout parentLayout = view.findViewById(R.id.linearlayout_first_word);
        TextView boxName = view.findViewById(R.id.textview_box);
        TextView word = view.findViewById(R.id.tvWord);
        TextView transcr = view.findViewById(R.id.tvTranscription_1);
        TextView sample = view.findViewById(R.id.textview_sample_1);
        ImageView imageIndex = view.findViewById(R.id.imageview_image_index);
        ProgressBar progressBar = view.findViewById(R.id.progressbar_learned);
        LinearLayout linearLayoutSayButton = view.findViewById(R.id.linearlayout_say_word_first_row);
        ImageView imageViewButtonSay = view.findViewById(R.id.imageview_say_word_first_row);
        // Only the first side gets a box name, an image index and a progress bar.
        Item i = new Item(parentLayout, boxName, word, transcr, sample, imageIndex, progressBar, linearLayoutSayButton, imageViewButtonSay);
        this.items.put(IndexType.FIRST, i);

        // The local variables are reused for the second side, and the views that side lacks are
        // not looked up.
        parentLayout = view.findViewById(R.id.linearlayout_second_word);
        word = view.findViewById(R.id.tvTranslate);
        transcr = view.findViewById(R.id.tvTranscription_2);
        sample = view.findViewById(R.id.textview_sample_2);
        linearLayoutSayButton = view.findViewById(R.id.linearlayout_say_word_second_row);
        imageViewButtonSay = view.findViewById(R.id.imageview_say_word_second_row);

        // boxName, mImageIndex and mProgressBar are null for SECOND, so code that reads them must
        // check the side first.
        i = new Item(parentLayout, null, word, transcr, sample, null, null, linearLayoutSayButton, imageViewButtonSay);
        this.items.put(IndexType.SECOND, i);

        this.layout = view.findViewById(R.id.wordrow);

        // The root is stored last, so getView returns non-null only after every lookup above has
        // finished.
        this.view = view;
    }

}
