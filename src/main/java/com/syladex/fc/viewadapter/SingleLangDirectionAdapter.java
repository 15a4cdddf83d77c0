/*
 * Shows the languages of LangDirectionAdapter entries, taking only one side (type) of each
 * direction and naming it through a Localizer. getText passes fullMode to the localizer, while the
 * dropdown rows use its single-argument form. findPosition maps a language back to its row index
 * for the current side.
 */
package com.syladex.fc.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.util.Localizer;

public class SingleLangDirectionAdapter extends LangDirectionAdapter {

    /**
     * Language side shown and searched; setType changes it for later getText, dropdown and
     * findPosition calls.
     */
    private IndexType type;
    private Localizer localizer = null;
    private boolean fullMode = true;
    
    public SingleLangDirectionAdapter(Context context, IndexType type, boolean fullMode) throws ClassNotFoundException {
        super(context);
        this.type = type;
        this.fullMode = fullMode;
        this.localizer = new Localizer(context);
    }

    public void setType(IndexType type) {
        this.type = type;
    }

	@Override
	protected String getText(LangDirectionAdapter.Info info) {
		// Names the selected side's language for the spinner, passing fullMode along.
		return localizer.getStringForLanguage(info.getInfo(type), fullMode);
	}
	
	/**
	 * Linear scan returning the first row whose language on the current side equals the argument,
	 * or -1 if none does. With three rows where only the second matches, the result is 1.
	 */
	public int findPosition(ILanguage language) {
        for (int i=0; i<getItems().size(); i++) {
        	LangDirectionAdapter.Info info = getItem(i);
        	ILanguage curLang = info.get().getLanguage(type);
        	if (curLang.equals(language)) {
        		return i;
        	}
        } 
        return -1;
    }
	

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A supplied convertView is reused; otherwise the dropdown item layout is inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lang_simple_spinner_dropdown_item, null);
        }
        LangDirectionAdapter.Info info = getItem(position);
        TextView label = (TextView) convertView.findViewById(R.id.label);
        // Unlike getText, this ignores fullMode.
        label.setText(localizer.getStringForLanguage(info.getInfo(type)));
        return convertView;
    }

	public void setFullMode(boolean fullMode) {
		this.fullMode = fullMode;
	}    
}
