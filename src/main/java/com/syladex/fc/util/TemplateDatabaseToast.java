/*
 * Builds a dialog with no title that the user cannot cancel. It shows a message and two spinners,
 * each filled with the same languages (the keys of the template map) sorted by id, and hands the
 * two chosen languages to a caller-supplied listener when the accept button is pressed. Whenever
 * one spinner's selection changes, that position is passed to the other adapter's disable call,
 * and the pair starts at positions 0 and 1. The public overload always resizes the content to a
 * fraction of the screen width, while the protected one can skip that. Only the map's keys are
 * read; its SparseArray values are not used here.
 */
package com.syladex.fc.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.viewadapter.LanguageAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class TemplateDatabaseToast {
	
	/**
	 * Carries both adapters and both spinners. Its own onClick does nothing, so the anonymous
	 * subclass in makeDialog supplies the real behaviour.
	 */
	static class OnInnerAcceptClickListener implements View.OnClickListener{
		public LanguageAdapter first_language_adapter,second_language_adapter;
		public Spinner first_language,second_language;
		
		public OnInnerAcceptClickListener(LanguageAdapter l1adapter,LanguageAdapter l2adapter,Spinner sp1,Spinner sp2){
			first_language_adapter = l1adapter;
			second_language_adapter = l2adapter;
			first_language = sp1;
			second_language = sp2;
		}
		public void onClick(View v) {};
	};
	
	/**
	 * Callers subclass this and override onClick, because the default body does nothing.
	 */
	public static class OnAcceptClickListener
	{
		// this method should be override
		// first_language, second_language are selected languages
		public void onClick(View v, ILanguage first_language, ILanguage second_language) {};
	};
	
	public static Dialog makeDialog(Activity activity, CharSequence text, float widthCoeff, 
			HashMap<ILanguage,SparseArray<String>> template_databases, OnAcceptClickListener onOkClicklistener)
	{
		return makeDialog(activity, text, true, widthCoeff, template_databases, onOkClicklistener);
	}
	
	/**
	 * If anything in the try block throws ClassNotFoundException, the message is logged and null
	 * is returned, so callers must check the result before calling show.
	 */
	protected static Dialog makeDialog(final Activity activity, CharSequence text, boolean changeWidth, float widthCoeff, 
			HashMap<ILanguage,SparseArray<String>> template_databases, final OnAcceptClickListener onOkClicklistener)
	{
		try
		{		
	        final Dialog dialog = new Dialog(activity);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // The dialog cannot be cancelled, so the accept button's dismiss is the only exit
	        // wired up here.
	        dialog.setCancelable(false);
	        dialog.setContentView(R.layout.toast_accept);
	        
	        // A colour of 0 is fully transparent, so only the layout's own background is visible
	        // around the content.
	        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	                
	        TextView textMessage = (TextView) dialog.findViewById(R.id.toast_message);
	        LinearLayout contentLayout = (LinearLayout)dialog.findViewById(R.id.toast_accept_layout);
	        Button dactionButton = (Button) dialog.findViewById(R.id.dtoast_action_accept);	
	        final Spinner first_language =  (Spinner) dialog.findViewById(R.id.first_language_in_msg_of_template);
	        final Spinner second_language =  (Spinner) dialog.findViewById(R.id.second_language_in_msg_of_template);
	        
	        
		        final LanguageAdapter first_language_adapter = new LanguageAdapter(activity,true);
		        final LanguageAdapter second_language_adapter = new LanguageAdapter(activity,true);
		        
		        // The TreeMap sorts languages by ascending id, so both spinners list them in the
		        // same order. If two languages share an id, only the last one iterated is kept.
		        TreeMap<Integer, ILanguage> sortedDirectoryMap = new TreeMap<Integer, ILanguage>();
		        for(ILanguage language_info : template_databases.keySet())
		        	sortedDirectoryMap.put(language_info.getId(), language_info);
		        
		        first_language_adapter.setDisableOption();
		        second_language_adapter.setDisableOption();
		        for(Map.Entry<Integer, ILanguage> e:sortedDirectoryMap.entrySet()){
		        	first_language_adapter.addItem(e.getValue());
		        	second_language_adapter.addItem(e.getValue());
		        }
		        
	        
	        
	        first_language.setAdapter(first_language_adapter);
	        second_language.setAdapter(second_language_adapter);
	        
	        // The spinners start on different entries. The matching positions are disabled in the
	        // opposite adapter so that the adapters agree with these starting selections.
	        first_language.setSelection(0);
	        second_language.setSelection(1);
	        
	        first_language_adapter.disable(Collections.singletonList(1));
	        second_language_adapter.disable(Collections.singletonList(0));
	        
	        
	        
	        // For example, choosing position 2 in the first spinner passes [2] to the second
	        // adapter's disable call, and the second spinner's listener does the reverse.
	        first_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	        	public void onItemSelected(AdapterView<?> parent, View selectedView,int position, long id) {
	        		second_language_adapter.disable(Collections.singletonList((int)position));
	        	}

				public void onNothingSelected(AdapterView<?> parent) {}
	        	});
	        
	        second_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	        	public void onItemSelected(AdapterView<?> parent, View selectedView,int position, long id) {
	        		first_language_adapter.disable(Collections.singletonList((int)position));
	        	}

				public void onNothingSelected(AdapterView<?> parent) {}
	        	});
	        
	        textMessage.setText(text);
	        
	        // The width is the screen width in pixels times the coefficient, truncated by the int
	        // cast; for example, 1080 × 0.8 gives 864 px.
	        if (changeWidth)
	        {
	        	ViewGroup.LayoutParams contentLayoutLayoutParams = contentLayout.getLayoutParams();
	        	contentLayoutLayoutParams.width = (int)(Helper.getScreenSizeWidthInPixels(activity) * widthCoeff);
		        contentLayout.setLayoutParams(contentLayoutLayoutParams);
	        }

	        
	        final Dialog finalDialog = dialog;
	        
	        dactionButton.setOnClickListener(new OnInnerAcceptClickListener(first_language_adapter,second_language_adapter,first_language,second_language) {
				public void onClick(View v) {
					finalDialog.dismiss();
					// The dialog is dismissed before the callback runs. Each spinner's selected
					// item id is used as an index into first_language_adapter, which works for the
					// second spinner too because both adapters received the same items in the same
					// order.
					onOkClicklistener.onClick(v,first_language_adapter.getItem((int) first_language.getSelectedItemId()).getInfo(),first_language_adapter.getItem((int) second_language.getSelectedItemId()).getInfo());
				}
			});
	        
	        return dialog;
		}
		catch(ClassNotFoundException e)
		{
			Log.d("TemplateDatabaseToast::makeDialog", e.getMessage());
			return null;
		}
	}
};
