/*
 * Lists categories for a dialog, each row showing a category's name for the FIRST and SECOND
 * language sides. add keeps a private list alongside the ArrayAdapter's own storage, and getView
 * reads rows from that private list. Each getView call inflates a new row and ignores convertView.
 */
package com.syladex.fc.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IndexType;

import java.util.ArrayList;
import java.util.Map;

public class SimpleCategoryListAdapter extends ArrayAdapter<SimpleCategoryListAdapter.Info> {

    /**
     * One category: its id and its names keyed by language side.
     */
    public static class Info {
        public Integer id;
        public Map<IndexType, String> names;
        
        public Info(Integer id, Map<IndexType, String> names) {
            this.id = id;
            this.names = names;
        }
    }

    /**
     * Filled only through add(Info), so it mirrors just the items added that way.
     */
    private ArrayList<Info> list = new ArrayList<>();
    private Context context;

    /**
     * picture_item is handed to the base adapter; getView inflates its own row layout instead.
     */
    public SimpleCategoryListAdapter(Context context, int picture_item) {
        super(context, picture_item);
        this.context = context;
    }
 

    @Override
    public void add(Info info) {
       super.add(info);
       list.add(info);
    }
 

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position indexes the private list, so every row must have been added through add(Info).
        Info info = list.get(position);        
        View row = null;
        LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.dialog_add_categrory_item, null);

        TextView name_first = (TextView) row.findViewById(R.id.category_first_name);
        TextView name_second = (TextView) row.findViewById(R.id.category_second_name);

        name_first.setText(info.names.get(IndexType.FIRST));
        name_second.setText(info.names.get(IndexType.SECOND));
        return row;
    }
 
}
