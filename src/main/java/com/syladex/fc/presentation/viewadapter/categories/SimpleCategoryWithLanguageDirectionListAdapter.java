/*
 * Adapts a list of simple category entries, showing each row's language direction above its name
 * or names. It keeps its own copy of the items, fed by add and the list constructor, and getView
 * reads rows from that copy rather than from the ArrayAdapter storage. Each call inflates a new
 * row from item_simple_category_list, without reusing the recycled view.
 */
package com.syladex.fc.presentation.viewadapter.categories;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syladex.fc.R;

import java.util.ArrayList;
import java.util.Map;

import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.core.languages.LanguageType;

public class SimpleCategoryWithLanguageDirectionListAdapter  extends ArrayAdapter<SimpleCategoryWithLanguageDirectionListAdapter.ItemData> {
    /**
     * Only add and the list constructor fill this copy; getView indexes into it, so it must hold
     * every position the superclass reports.
     */
    private ArrayList<ItemData> list = new ArrayList<ItemData>();
    private Context context;

    public static class ItemData {
        public Integer id;
        public LanguagePair2 languagePair;
        /**
         * Expected to hold names under IndexType.FIRST and IndexType.SECOND, both read by
         * createName.
         */
        public Map<IndexType, String> names;

        public ItemData(Integer id, LanguagePair2 languagePair, Map<IndexType, String> names) {
            this.id = id;
            this.names = names;
            this.languagePair = languagePair;
        }
    }

    public SimpleCategoryWithLanguageDirectionListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    public SimpleCategoryWithLanguageDirectionListAdapter(Context context, int resource, ArrayList<ItemData> objects) {
        super(context, resource, objects);
        this.context = context;
        this.list.addAll(objects);
    }

    @Override
    public void add(ItemData object) {
        // Updating both stores keeps the superclass count equal to this list's size.
        super.add(object);
        list.add(object);
    }

    @Override
    public View getView(int position, View item, ViewGroup parent) {
        ItemData data = list.get(position);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no parent given, the root layout params from the XML are not resolved against the
        // list.
        View viewHolder = mInflater.inflate(R.layout.item_simple_category_list, null);

        TextView lanuguagePair = (TextView) viewHolder.findViewById(R.id.textview_language_pair);
        TextView name = (TextView) viewHolder.findViewById(R.id.textview_name);
        lanuguagePair.setText(createLanguagePairName(data));
        name.setText(createName(data));
        return viewHolder;
    }

    private String createName(ItemData data) {
        String first = data.names.get(IndexType.FIRST);
        String second = data.names.get(IndexType.SECOND);
        String result= "";
        // Equal names show once; "Animals" and "Tiere" give "Animals / Tiere". The FIRST name must
        // not be null, since equals is called on it.
        if (first.equals(second)) {
            result = first;
        } else {
            // TextUtils.concat returns a CharSequence, so it is converted back to String.
            result = TextUtils.concat(first, " / ",second).toString();
        }
        return result;
    }

    private String createLanguagePairName(ItemData data) {
        // The pair must be a LanguagePair2 holding LanguageType on both sides, or the casts throw.
        // The result looks like "English -> German".
        LanguagePair2 languagePair = (LanguagePair2)data.languagePair;
        String result = ((LanguageType) languagePair.getFirst()).name() +" -> " +((LanguageType) languagePair.getSecond()).name() ;
        return result;
    }
}
