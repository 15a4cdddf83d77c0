/*
 * Fills rows that show a category's language pair and name. It keeps its own copy of the items
 * alongside ArrayAdapter's storage. getView reads that copy, so items must enter through the
 * constructor or add to keep both in step.
 */
package com.syladex.fc.viewadapter.categories;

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

import n2.g_2;
import n2.j_2;

public class SimpleCategoryWithLanguageDirectionListAdapter extends ArrayAdapter<SimpleCategoryWithLanguageDirectionListAdapter.ItemData> {

    public static class ItemData {
        public Integer id = null;
        public g_2 languagePair = null;
        /**
         * Keyed by direction; createName needs a non-null FIRST entry.
         */
        public Map<j_2, String> names = null;

        public ItemData(final Integer id, g_2 languagePair, final Map<j_2, String> names) {
            this.id = id;
            this.names = names;
            this.languagePair = languagePair;
        }
    }


    private ArrayList<ItemData> list = new ArrayList<ItemData>();
    private Context context = null;

    public SimpleCategoryWithLanguageDirectionListAdapter(final Context context, int textViewResourceId, ArrayList<ItemData> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.list.addAll(items);
    }

    public SimpleCategoryWithLanguageDirectionListAdapter(final Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    private String createLanguagePairName(final ItemData item) {
        g_2 p = item.languagePair;
        // Joins the two language names with an arrow, giving "A -> B".
        return p.y0().getName() + " -> " + p.q1().getName();
    }

    private String createName(final ItemData item)
    {
        String name1 = item.names.get(j_2.FIRST);
        String name2 = item.names.get(j_2.SECOND);
        // Identical names are shown once; otherwise both are joined, so "Food" and "Essen" give
        // "Food / Essen".
        if (name1.equals(name2))
            return name1;
        return TextUtils.concat(name1, " / ", name2).toString();
    }

    @Override
    public void add(ItemData item) {
        // Adds to both ArrayAdapter's list and the local copy, so getCount and getView agree.
        super.add(item);
        this.list.add(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemData item = this.list.get(position);

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored. With a null root, the
        // layout's own root params are not resolved against a parent.
        View rowView = vi.inflate(R.layout.item_with_languages_direction_view_layout, null);
        TextView languagePair = (TextView) rowView.findViewById(R.id.textViewIdLanguagePair);
        TextView categoryName = (TextView) rowView.findViewById(R.id.textViewIdName);
        languagePair.setText(this.createLanguagePairName(item));
        categoryName.setText(this.createName(item));

        return rowView;
    }
}
