package com.syladex.fc.dialogs;

import H2.AppUtils;
import app.util2.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syladex.fc.R;
import com.syladex.fc.main.ISupportLocalizerActivity;
import com.syladex.fc.viewadapter.languages.lang_adapter.LangAdapter;
import com.syladex.fc.viewadapter.languages.lang_adapter.LangAdapterItemData;

import n2.BuiltInLanguage;
import com.syladex.core.languages.LanguageType;

/**
 * Lets the user choose a native language from the built-in languages and reports the choice.
 * Builder creates a non-cancelable dialog; tapping the language label opens a popup list, and the
 * chosen language is stored in the builder and shown on the label. The OK button sends the stored
 * language (null if none was chosen or preset) to the result listener and then dismisses the
 * dialog. The setters must be called before build, because build reads the preset language and the
 * hint flag once.
 */
public class SyladexNativeLanguageDialog {

    public enum ResultCode {
        OK,
        CANCEL
    }

    /**
     * language is whatever the builder held when OK was tapped, so it can be null.
     */
    public static class Result {
        public ResultCode result;
        public LanguageType language;

        public Result(ResultCode result, LanguageType language) {
            this.result = result;
            this.language = language;
        }
    }

    public interface OnResultListener {
        void onResultClick(Result result);
    }

    /**
     * Holds the dialog's state for its whole lifetime: the popup callback writes the selected
     * language into these fields, and the OK button reads them.
     */
    public static class Builder {
        private ISupportLocalizerActivity mParent = null;
        private Dialog mDialog;
        private TextView textViewLanguage;
        private LangAdapter adapter;

        /**
         * Placeholder only; the constructor replaces it with the resource value.
         */
        private Float mWidthCoeff = 0.8f;
        private OnResultListener mOnResultListener = null;
        private LanguageType mNativeLanguage = null;
        /**
         * Position of the selected language in the adapter; -1 means nothing has been selected or
         * preset.
         */
        private int mNativeLanguageId = -1;
        private boolean mShowHintText = true;

        public Builder(ISupportLocalizerActivity parent) {
            mParent = parent;

            // Reads the width coefficient from an integer resource as a float through TypedValue.
            TypedValue outValueWidth = AppUtils.INSTANCE.getTypedValue((Activity) mParent.getActivity(), R.integer.dialog_size_width_coeff);
            mWidthCoeff = outValueWidth.getFloat();
        }

        /**
         * Uses the adapter and label created in build, so it only works on a built dialog.
         */
        private class LanguageNameOnClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                showLanguageSelectionDialog(mParent.getActivity(), adapter, new OnLanguageSelectListener() {
                    @Override
                    public void onLanguageSelect(int languageId, LanguageType language) {
                        // A null language leaves the previous selection and label unchanged.
                        if (language != null) {
                            mNativeLanguageId = languageId;
                            mNativeLanguage = adapter.getItem(mNativeLanguageId).lang;
                            textViewLanguage.setText(mNativeLanguage.getOriginalName());
                        }
                    }
                });
                return;
            }
        }

        /**
         * Opens a non-modal popup list over a 0.8 dim with no dividers, sized by its own width
         * resource. Only an OK result whose item exists in the adapter reaches the listener; any
         * other result is ignored.
         */
        private void showLanguageSelectionDialog (Activity activity, LangAdapter adapter, OnLanguageSelectListener listener)   {
            new SyladexPopupListDialog
                    .Builder<>(activity, adapter)
                    .setWidthRestrictionCoeff (AppUtils.INSTANCE.getTypedValue(activity, R.integer.dialog_popup_list_size_width_coeff).getFloat())
                    .setModal(false)
                    .setDimLevel(0.8f)
                    .setDividerVisibility(false)
                    .setResultListener(result -> {
                        if (result.type == DialogResultType.OK) {
                            LangAdapterItemData itemData = adapter.getItem(result.itemId);
                            if (itemData != null) {
                                listener.onLanguageSelect(result.itemId, itemData.lang);
                            }
                        }
                    })
                    .build()
                    .show();
        }

        /**
         * Creates a new Dialog on each call and overwrites mDialog, the adapter and the label
         * view.
         */
        public Dialog build() {
            mDialog = new Dialog(mParent.getActivity());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(false);
            mDialog.setContentView(R.layout.lang_edit_dialog_selectable_native);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            LinearLayout ll = (LinearLayout) mDialog.findViewById(R.id.ll_container);
            ViewGroup.LayoutParams params = ll.getLayoutParams();
            // Same width rule as the other dialogs, e.g. 1080 px × 0.8 gives 864 px.
            params.width = (int) (AppUtils.INSTANCE.getScreenWidth(mParent.getActivity()) * mWidthCoeff);
            ll.setLayoutParams(params);

            Button btnOk = (Button) mDialog.findViewById(R.id.btn_ok);
            TextView textViewTitle = (TextView) mDialog.findViewById(R.id.tv_title);

            TextView textViewHint = (TextView) mDialog.findViewById(R.id.tv_hint);

            textViewTitle.setText(mParent.getLocalizer().getHtmlString(R.string.SYLADEX_SELECT_NATIVE_LANGUAGE_DIALOG_TITLE));
            textViewHint.setText(mParent.getLocalizer().getHtmlString(R.string.SYLADEX_SELECT_NATIVE_LANGUAGE_DIALOG_HINT));
            textViewHint.setVisibility(mShowHintText ? View.VISIBLE : View.GONE);

            // Sends the current mNativeLanguage, which the popup may have changed since build.
            btnOk.setOnClickListener((v) -> exit(ResultCode.OK, mNativeLanguage));

            // A failure while filling the list is logged, and the dialog is still returned,
            // possibly without the language list or the label's click handler.
            try {
                textViewLanguage = (TextView) mDialog.findViewById(R.id.tv_language);

                adapter = new LangAdapter(mParent.getActivity(), R.layout.lang_text_view_item_with_delete_button, true);
                for (LanguageType lang : BuiltInLanguage.values()) {
                    // Only non-null, visible languages with a positive localization id are
                    // offered.
                    if (lang != null && lang.isVisible() && lang.getLocalizationId() > 0) {
                        adapter.addItem(lang);
                    }
                }

                // Sorting comes before the preset language's id is looked up, so the stored id
                // refers to positions in the sorted list.
                adapter.sort();
                if (mNativeLanguage != null) {
                    textViewLanguage.setText(mNativeLanguage.getOriginalName());
                    mNativeLanguageId = adapter.getId(mNativeLanguage);
                }

                textViewLanguage.setOnClickListener(new LanguageNameOnClickListener());

            } catch (Exception exception) {
                Logger2.logError(
                        "SyladexNativeLanguageDialog::build",
                        exception
                );
            }

            return mDialog;
        }

        /**
         * The listener is notified before the dialog is dismissed; without a listener the dialog
         * just closes.
         */
        protected void exit(ResultCode result, LanguageType language) {
            if (mOnResultListener != null) {
                mOnResultListener.onResultClick(new Result(result, language));
            }

            mDialog.dismiss();
        }

        /**
         * Must be called before build for the label and the stored id to reflect it.
         */
        public Builder setNativeLanguage(@NonNull LanguageType language) {
            this.mNativeLanguage = language;
            return this;
        }

        public Builder setOnResultListener(@NonNull OnResultListener listener) {
            this.mOnResultListener = listener;
            return this;
        }

        /**
         * Takes effect only when set before build; hiding uses GONE, so the hint takes no space.
         */
        public Builder showHintText(boolean enable) {
            this.mShowHintText = enable;
            return this;
        }
    }

    /**
     * Internal callback between the popup list and the builder, carrying the adapter id and the
     * language.
     */
    interface OnLanguageSelectListener {
        void onLanguageSelect(int selectedLangId, LanguageType language);
    }

}
