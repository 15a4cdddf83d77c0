/*
 * Shows language pairs as text rows, for example "English - German", built from the first and
 * second language names. Each pair is wrapped in an Info that the base ViewAdapter stores.
 * onGetView fetches that Info by position and writes the joined text into the row holder's single
 * TextView.
 */
package com.syladex.fc.viewadapter;

import android.content.Context;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.ILanguagePair;
import com.syladex.fc.base.sqlite.IndexType;

public class LangDirectionAdapter extends ViewAdapter<LangDirectionAdapter.Info, LangDirectionAdapterViewHolder>
{
    public LangDirectionAdapter(Context context) throws ClassNotFoundException
    {
        super(context, LangDirectionAdapterViewHolder.class.getName(), R.layout.list_item_langdirection_view);
    }

    public void addItem(ILanguagePair item)
    {
        addItem(new Info(item));
    }

    /**
     * A null Info yields an empty string. Otherwise the FIRST language's name comes first, then "
     * - ", then the SECOND language's name.
     */
    protected String getText(Info info)
    {
        if(info == null)
            return "";
        return  info.getInfo(IndexType.FIRST).getName() + " - " + info.getInfo(IndexType.SECOND).getName();
    }

    @Override
    protected void onGetView(int position, ListItemViewHolder iholder)
    {
        ((LangDirectionAdapterViewHolder)iholder).getText().setText(getText(getItem(position)));
    }

    /**
     * Wraps one pair with checked set to false. Equality depends only on the pair, and two Infos
     * holding null pairs are equal.
     */
    public static class Info extends ListItemInfoHolder
    {
        private final ILanguagePair pair;

        public Info(ILanguagePair pair)
        {
            super(false);
            this.pair = pair;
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
                if (pair == null)
                {
                    if (other.pair != null)
                        return false;
                }
                else if (!pair.equals(other.pair))
                    return false;
                return true;
            }
            return false;
        }

        public ILanguagePair get()
        {
            return pair;
        }

        public ILanguage getInfo(IndexType type)
        {
            return pair.getLanguage(type);
        }

        @Override
        public int hashCode()
        {
            // Gives 31 + pair.hashCode(), or 31 for a null pair, which matches equals because both
            // use only the pair.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((pair == null) ? 0 : pair.hashCode());
            return result;
        }
    }
}
