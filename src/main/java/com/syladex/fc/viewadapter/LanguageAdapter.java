/*
 * Lists languages in a spinner-style adapter, sorted by the shared comparator: first by load
 * order, then by original name. The collapsed view shows the localized language string. Drop-down
 * rows show the localized string, the language's own name, an optional marker for predefined
 * categories, and a dimmed colour for disabled rows. Disabling works in two steps: disable stores
 * the row positions, and setDisableOption turns the check on.
 */
package com.syladex.fc.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.util.Helper;
import com.syladex.fc.util.Localizer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LanguageAdapter extends ViewAdapter<LanguageAdapter.Info, LanguageAdapterViewHolder>
{
    private Context parentContext = null;
    private Localizer localizer = null;
    private boolean disableOption = false;
    private List<Integer> disabledList = new ArrayList<>();
    private boolean templateDialog = false;
    /**
     * Sorts ascending by getLOrder, so order 1 comes before order 2. Equal orders are broken by
     * original name only when both names are non-null. A null Info or a null language compares as
     * equal to anything.
     */
    private static Comparator<Info> comparator = new Comparator<Info>()
    {
        private int compareLOrder(ILanguage lhs, ILanguage rhs)
        {
            if (lhs.getLOrder() < rhs.getLOrder())
                return -1;
            if (lhs.getLOrder() > rhs.getLOrder())
                return 1;
            return 0;
        }

        @Override
        public int compare(Info lhs, Info rhs)
        {
            if(lhs != null && rhs != null && lhs.getInfo()!=null && rhs.getInfo()!=null)
            {
                final int lorderCompare = compareLOrder(lhs.getInfo(), rhs.getInfo());
                // With equal orders but a missing original name on either side, this falls through
                // and returns 0.
                if (lorderCompare == 0)
                {
                    if((lhs.getInfo().getOriginalName() != null) && (rhs.getInfo().getOriginalName() != null))
                        return lhs.getInfo().getOriginalName().compareTo(rhs.getInfo().getOriginalName());
                }
                return lorderCompare;
            }
            else
                return 0;
        }
    };

    public LanguageAdapter(Context context) throws ClassNotFoundException
    {
        // templateDialog defaults to false, so drop-down rows from this constructor never show the
        // category marker.
        this(context, false);
        parentContext = context;
    }

    public LanguageAdapter(Context context, boolean templateDialog) throws ClassNotFoundException
    {
        // Passes the comparator to the base so added items are kept sorted. The layout given here
        // is used for the collapsed view.
        super(context, comparator, LanguageAdapterViewHolder.class.getName(), R.layout.dropdown_local_item_template);
        localizer = new Localizer(context);
        parentContext = context;
        this.templateDialog = templateDialog;
    }

    public void addItem(ILanguage record)
    {
        addItem(record, false);
    }

    public void addItem(ILanguage record, boolean hasPredefinedCategories)
    {
        addItem(new Info(record, hasPredefinedCategories));
    }

    /**
     * Returns false once setDisableOption has been called, even if no positions are listed.
     * Returning false makes the list ask isEnabled for each row.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return !disableOption;
    }

    /**
     * Replaces any earlier list. The ids are compared against row positions in isEnabled, not
     * against language ids.
     */
    public void disable(List<Integer> ids)
    {
        disabledList.clear();
        disabledList.addAll(ids);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // Inflates a new row only when the list has no recycled view to reuse.
        if(convertView == null)
        {
            final LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_item_local_view, null);
        }

        final ImageView defaultCategoryMark = (ImageView)convertView.findViewById(R.id.iLangDefaultCategory);
        final TextView langCodeView = (TextView)convertView.findViewById(R.id.itemLanguageNameDropDown);
        final TextView langNameView = (TextView)convertView.findViewById(R.id.itemLanguageCodeDropDown);

        // The marker appears only in template dialogs for languages with predefined categories.
        // INVISIBLE keeps its space, so rows stay aligned either way.
        if(templateDialog)
        {
            if(getItem(position).hasDefaultCategoryIndex())
            {
                defaultCategoryMark.setVisibility(View.VISIBLE);
            }
            else
            {
                defaultCategoryMark.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            defaultCategoryMark.setVisibility(View.INVISIBLE);
        }

        // langCodeView receives the localized string and langNameView the language's own name,
        // matching the variable names rather than the view ids.
        final String langView = localizer.getStringForLanguage(getItem(position).getInfo());

        final String langName = getItem(position).getInfo().getName();

        langCodeView.setText(langView);
        langNameView.setText(langName);

        // The colour is set on every bind because a recycled view may still carry the other state.
        if(!isEnabled(position))
            langCodeView.setTextColor(Helper.getAttrColor(getContext(), R.attr.disableTextColor));
        else
            langCodeView.setTextColor(Helper.getAttrColor(getContext(), R.attr.textColor));

        return convertView;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // The int position is boxed to Integer, so contains matches the stored ids by value.
        return !(disableOption == true && disabledList.contains(position));
    }

    @Override
    protected void onGetView(int position, ListItemViewHolder iholder)
    {
        final LanguageAdapterViewHolder holder = (LanguageAdapterViewHolder)iholder;
        final Info wpi = getItem(position);
        // The collapsed view shows only the localized string for the language.
        holder.originalName.setText(localizer.getStringForLanguage(wpi.lang));
    }

    public void setDisableOption()
    {
        this.disableOption = true;
    }

    /**
     * equals compares only language ids; hasPredefinedCategories plays no part in equality.
     */
    public static class Info extends ListItemInfoHolder
    {
        public ILanguage lang = null;
        public boolean hasPredefinedCategories = false;

        public Info(ILanguage lang, boolean hasPredefinedCategories)
        {
            super(false);
            this.lang = lang;
            this.hasPredefinedCategories = hasPredefinedCategories;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() == obj.getClass())
            {
                Info other = (Info) obj;
                if (this.lang.getId() != other.lang.getId())
                    return false;
                return true;
            }
            return false;
        }

        public ILanguage getInfo()
        {
            return this.lang;
        }

        public boolean hasDefaultCategoryIndex()
        {
            return this.hasPredefinedCategories;
        }

        @Override
        public int hashCode()
        {
            // Derived from the language object's own hashCode, giving 31 for a null language.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((lang == null) ? 0 : lang.hashCode());
            return result;
        }
    }
}
