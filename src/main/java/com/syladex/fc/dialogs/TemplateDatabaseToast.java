/*
 * Builds the modal dialog where the user picks a native language and a language to learn from two
 * spinners, then reports the pair to a caller-supplied OnClickListener. makeDialog fills both
 * spinners from the DataBaseList and pre-selects them from the device locale. It keeps the two
 * choices apart by disabling, in each spinner's adapter, the item currently chosen in the other
 * spinner. ISO 639-2 codes are compared through isLangsEqual, so alternative codes for one
 * language match. Any failure while building is logged to Crashlytics and yields a null dialog.
 */
package com.syladex.fc.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.data.DataBaseList;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.exception.FlashCardsException;
import com.syladex.fc.main.ISupportLanguageOperationActivity;
import com.syladex.fc.util.Helper;
import android.util.Log;
import com.syladex.fc.viewadapter.LanguageAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TemplateDatabaseToast
{
    
    /**
     * Carries both adapters and spinners into the accept button's anonymous subclass, which reads
     * the chosen items through these fields; the base onClick does nothing.
     */
    static class OnInternalClickListener
        implements View.OnClickListener
    {
        
        public LanguageAdapter first_language_adapter;
        public LanguageAdapter second_language_adapter;
        public Spinner first_language;
        public Spinner second_language;
        
        public OnInternalClickListener(
                LanguageAdapter language,  LanguageAdapter language_,  Spinner spinner,  Spinner spinner_)
        {
            
            super();
            first_language_adapter = language;
            second_language_adapter = language_;
            first_language = spinner;
            second_language = spinner_;
            
        }
        
        public void onClick(View view)
        {
        }
        
    }
    
    
    /**
     * CREATE lists every visible language and hides the close icon; ADD lists only languages with
     * template databases and shows it.
     */
    public enum MODE {CREATE, ADD}
    
    
    /**
     * Always passes cutStep as true, so the dialog width is set to the screen width times k.
     */
    public static <T extends ISupportLanguageOperationActivity> Dialog makeDialog(
            T activity, MODE modeId, float k, DataBaseList databaselist, com.syladex.fc.dialogs.TemplateDatabaseToast.OnClickListener dialogclicklistener)
    {
        
        return makeDialog(activity, modeId, true, k, databaselist, dialogclicklistener);
        
    }
    
    /**
     * Gives both spinners the larger current width as their minimum, so neither shrinks below the
     * other; for widths 120 and 180 both get a minimum of 180.
     */
    protected static void makeSpinnersEqualWidth(Spinner spinner_ch_eng, Spinner spinner_eng_rus)
    {
        
        int width_eng_rus = spinner_eng_rus.getWidth();
        int width_ch_eng = spinner_ch_eng.getWidth();
        int maxWidth = width_ch_eng >= width_eng_rus ? width_ch_eng : width_eng_rus;
        spinner_ch_eng.setMinimumWidth(maxWidth);
        spinner_eng_rus.setMinimumWidth(maxWidth);
    }
    
    
    /**
     * Returns "eng" when the default locale's ISO3 lookup throws, so callers always get a non-null
     * code.
     */
    private static String getGuiISO3Language()
    {
        
        String str = "eng";
        
        try
        {
            str = Locale.getDefault().getISO3Language();
        }
        catch (Exception ex)
        {
        }
        
        return str;
        
    }
    
    /**
     * Scans the adapter's items in order and returns the position of the first whose abbreviation
     * isLangsEqual to s1, or -1 when none matches; items with a null abbreviation are skipped.
     */
    protected static int findAbbrLanguageId(LanguageAdapter adapter, String s1)
    {
        int i = 0, icount = adapter.getCount();
        
        while (i < icount)
        {
            String abl = adapter.getItem(i).getInfo().getAbbr();
            if (abl != null)
            {
                if (isLangsEqual(s1, abl))
                    return i;
            }
            ++i;
        }
        return -1;
    }
    
    
    /**
     * Each inner list groups ISO 639-2 codes that are treated as the same language when matching.
     */
    static final List<List<String>> mISO3Langs;
    static
    {
        mISO3Langs = new ArrayList<List<String>>();
        mISO3Langs.add(Arrays.asList("nor", "nob", "nno"));    // Norwegian lang,  nor, nob, nno
        mISO3Langs.add(Arrays.asList("alb", "sqi"));           // Albanian
    }
    
    /**
     * Exact string equality first, then membership in a shared group: "nob" and "nno" match
     * through the Norwegian list, while "alb" and "nob" do not. l1 must be non-null.
     */
    static boolean isLangsEqual(String l1, String l2)
    {
        
        if (l1.equals(l2))
            return true;
        
        for (List<String> ulistl2 : mISO3Langs)
        {
            if (ulistl2.contains(l1) && ulistl2.contains(l2))
                return true;
        }
        
        return false;
    }
    
    
    /**
     * Callback with empty defaults; callers override onAcceptClick to receive the two chosen
     * languages and onCancelClick for the close icon.
     */
    public static class OnClickListener
    {
        
        public OnClickListener()
        {
        }
        
        public void onAcceptClick(View view, ILanguage inf1, ILanguage linf2)
        {
        }
        
        public void onCancelClick()
        {
        }
        
    }
    
    
    /**
     * Returns null instead of throwing when anything fails, so callers must check the result.
     */
    protected static <T extends ISupportLanguageOperationActivity> Dialog makeDialog(
            T activity,
            MODE modeId,
            boolean cutStep,
            float k,
            final DataBaseList databaseList,
            final OnClickListener ondialogclicklistener)
    {
        
        try
        {
            
            final Dialog dialog = new Dialog(activity.getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the dialog closes only through the save button or the close icon.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.template_db_toast);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            
            
            TextView textViewChineseLanguage = dialog.findViewById(R.id.template_db_toast_text_cinese_language);
            TextView textViewEnglishLanguage = dialog.findViewById(R.id.template_db_toast_text_english_language);
            LinearLayout outerDialogWrapper = (LinearLayout) dialog.findViewById(R.id.linear_layout_outer_add_db);
            Button continueCreateDictionary = (Button) dialog.findViewById(R.id.add_db_button_save);
            ImageView close = (ImageView) dialog.findViewById(R.id.add_db_imageview_close);
            Spinner spinner_ch_eng =  (Spinner) dialog.findViewById(R.id.spinner_selected_lang);
            Spinner spinner_eng_rus =  (Spinner) dialog.findViewById(R.id.spinner2_selected_lang);
            LanguageAdapter adapter_ch_eng = new LanguageAdapter(activity.getActivity(), true);
            LanguageAdapter adapter_eng_rus = new LanguageAdapter(activity.getActivity(), true);
            close.setVisibility(modeId.equals(MODE.ADD) ? View.VISIBLE : View.INVISIBLE);
            SparseArray<ILanguage> languages = databaseList.getLanguages();
            HashMap<ILanguage,SparseArray<String>> dataBaseMap = databaseList.getListOfTemplateDatabase();
            // Thrown inside the try, so it ends in the catch below and the method returns null.
            if (languages.size() == 0)
                throw new FlashCardsException("Cannot continue because langs.size() == 0");
            // Only non-null visible languages are considered; isTemplate is also handed to the
            // adapter for each added item.
            for (int index = 0; index < languages.size(); ++index)
            {
                ILanguage li = languages.valueAt(index);
                if (li != null && li.isVisible())
                {
                    
                    boolean isTemplate = dataBaseMap.containsKey(li);
                    boolean createMode = modeId.equals(MODE.CREATE);
                    boolean addMode = modeId.equals(MODE.ADD);
                    
                    boolean include = createMode ||
                            (addMode && isTemplate);
                    if (include)
                    {
                        adapter_ch_eng.addItem(li, isTemplate);
                        adapter_eng_rus.addItem(li, isTemplate);
                    }
                }
            }
            // Sorting happens before any selection, so the positions found below refer to the
            // sorted order.
            adapter_ch_eng.sort();
            adapter_eng_rus.sort();
            adapter_ch_eng.setDisableOption();
            adapter_eng_rus.setDisableOption();
            spinner_ch_eng.setAdapter(adapter_ch_eng);
            spinner_eng_rus.setAdapter(adapter_eng_rus);
            String gui = getGuiISO3Language();
            
            // learned language defaults to English, or Spanish when the UI is English
            String langLearned = "eng";
            if ("eng".equals(gui))
                langLearned = "spa";
            
            // If the UI language is not listed, English is selected as native instead, the miss is
            // logged, and Spanish becomes the learned default so the two spinners do not both
            // start on English.
            int gil = findAbbrLanguageId(adapter_ch_eng, gui);
            if (gil == -1)
            {
                gil = findAbbrLanguageId(adapter_ch_eng, "eng");
                String msg = String.format("We tried to find lang <%s> but could not", gui);
                Crashlytics.log(Log.ERROR, "TemplateDatabaseToast::makeDialog", msg);
                Crashlytics.logException(new Throwable(msg));
                langLearned = "spa";
            }
            
            // For UI "deu" the learned language is "eng"; for UI "eng" it is "spa". If the chosen
            // learned code is not listed, Spanish is tried.
            int gil1 = findAbbrLanguageId(adapter_ch_eng, langLearned);
            if (gil1 == -1)
            {
                gil1 = findAbbrLanguageId(adapter_ch_eng, "spa");
            }
            
            spinner_ch_eng.setSelection(gil);
            spinner_eng_rus.setSelection(gil1);
            // Each adapter disables the item selected in the other spinner, so the same language
            // cannot be chosen on both sides.
            adapter_ch_eng.disable(Collections.singletonList(gil1));
            adapter_eng_rus.disable(Collections.singletonList(gil));
            
            // Re-applies the cross-disabling on every change and re-equalizes widths, because item
            // labels can differ in length.
            spinner_ch_eng.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener()
                    {
                        
                        public void onItemSelected(AdapterView adapterView, View view, int i, long l)
                        {
                            adapter_eng_rus.disable(Collections.singletonList(i));
                            makeSpinnersEqualWidth(spinner_ch_eng, spinner_eng_rus);
                        }
                        
                        public void onNothingSelected(AdapterView adapterview)
                        {
                        }
                        
                    }
            );
            
            spinner_eng_rus.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener()
                    {
                        public void onItemSelected(AdapterView adapterView, View view, int i, long l)
                        {
                            adapter_ch_eng.disable(Collections.singletonList(i));
                            makeSpinnersEqualWidth(spinner_ch_eng, spinner_eng_rus);
                        }
                        
                        public void onNothingSelected(AdapterView adapterview)
                        {
                        }
                        
                    }
            );
    
            int textFromLanguage = modeId.equals(MODE.CREATE)? R.string.dialog_create_categories_mother_language : R.string.dialog_add_categories_mother_language;
            int textToLanguage = modeId.equals(MODE.CREATE)? R.string.dialog_create_categories_learned_language : R.string.dialog_add_categories_learned_language;
            textViewChineseLanguage.setText(activity.getLocalizer().getStringFromHtml(textFromLanguage));
            textViewEnglishLanguage.setText(activity.getLocalizer().getStringFromHtml(textToLanguage));
            // Width derivation: a 1080 px wide screen with k = 0.9 gives 972 px for the outer
            // wrapper.
            if (cutStep)
            {
                ViewGroup.LayoutParams layoutparams = outerDialogWrapper.getLayoutParams();
                layoutparams.width = (int) ((float) Helper.getScreenSizeWidthInPixels(activity.getActivity()) * k);
                outerDialogWrapper.setLayoutParams(layoutparams);
            }
            
            
            // Accept dismisses the dialog first, stores the native language preference only if
            // none has been saved yet, then passes both selected languages to the caller.
            continueCreateDictionary.setOnClickListener(
                    new OnInternalClickListener(adapter_ch_eng, adapter_eng_rus, spinner_ch_eng, spinner_eng_rus)
                    {
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            PreferenceParams prefs = PreferenceParams.getInstance();
                            if (prefs != null && !prefs.isParam(PreferenceParams.Types.NATIVE_LANGUAGE_CODE))
                            {
                                ILanguage langNative = first_language_adapter.getItem((int) first_language.getSelectedItemId()).getInfo();
                                if (langNative != null)
                                {
                                    prefs.setParam(PreferenceParams.Types.NATIVE_LANGUAGE_CODE, langNative.getAbbr());
                                }
                            }
                            ondialogclicklistener.onAcceptClick(
                                    view,
                                    first_language_adapter.getItem((int) first_language.getSelectedItemId()).getInfo(),
                                    first_language_adapter.getItem((int) second_language.getSelectedItemId()).getInfo()
                            );
                        }
                    }
            );
            
            
            close.setOnClickListener(
                    new android.view.View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            ondialogclicklistener.onCancelClick();
                        }
                    }
            );
            return dialog;
            
        }
        catch (Exception ex)
        {
            int tempList = -1;  String defLang = "empty";
            
            try
            {
            
                tempList = databaseList.getListOfTemplateLanguages().size();
                defLang = Locale.getDefault().getISO3Language();
                
            }
            catch (Exception exInner)
            {
            }
            
            Crashlytics.log(Log.ERROR, "TemplateDatabaseToast::makeDialog size:" + String.valueOf(tempList) + " defaultLang : " + defLang, ex.getMessage());
            Crashlytics.logException(ex);
            
            return null;
        }
        
    }
    
    
}
