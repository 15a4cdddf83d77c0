/*
 * Shows a list popup for choosing one value of an IEnumIdAble type and reports the choice through
 * OnDialogClickListener. Builder.build takes every value from the default value's getValues, shows
 * their localized texts in a StringAdapter with the current value's id marked as selected, and
 * sizes the dialog by a width coefficient. A row click and the close button both go through exit,
 * which maps the adapter's item id back to a value, dismisses the dialog and only then calls the
 * listener.
 */
package com.syladex.fc.dialogs;

import U2.b_2;
import app.util2.Logger;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syladex.fc.R;
import com.syladex.fc.domain.enums.IEnumIdAble;
import com.syladex.fc.main.ISupportLanguageOperationActivity;
import com.syladex.fc.presentation.viewadapter.strings.StringAdapter;
import com.syladex.fc.presentation.viewadapter.strings.providers.StringAdapterProvider;

import java.util.ArrayList;
import java.util.List;

public class SyladexPopupEnumListDialog {

    public enum ResultCode {
        OK, CANCEL, ERROR
    }

    public static class DialogResult<T extends IEnumIdAble> {
        /**
         * Defaults to OK; exit overwrites it with the code it receives.
         */
        public ResultCode resultCode = ResultCode.OK;
        public T result;
        public DialogResult(T result) {
            this.result = result;
        }
    }

    public interface OnDialogClickListener {
        void onClick(Dialog dialog, DialogResult result);
    }

    public static class Builder<T extends IEnumIdAble<T>> {
        /**
         * Supplies the full value list through getValues and is the fallback result when no id
         * matches.
         */
        private final T mDefaultValue;
        private final T mCurrentValue;
        private final List<T> mValues = new ArrayList<>();
        private ISupportLanguageOperationActivity mParent;
        private Dialog mDialog;
        private Float mWidthCoeff = 0.8f;
        private boolean mIsModal = true;
        private boolean showCancelButton = true;
        private OnDialogClickListener mListener;
        private StringAdapter<String> mAdapter;

        public Builder(ISupportLanguageOperationActivity parent, T currentValue, T defaultValue) {
            mParent = parent;

            mCurrentValue = currentValue;
            mDefaultValue = defaultValue;

            // Default width coefficient comes from the popupDialogSize dimension; restrictWidth
            // can override it before build.
            mWidthCoeff = b_2.a.R(mParent.getActivity(),
                    R.dimen.popupDialogSize).getFloat();
        }

        public Builder setResultListener(OnDialogClickListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setModal(boolean isModal) {
            mIsModal = isModal;
            return this;
        }

        public Builder restrictWidth(float coeff) {
            mWidthCoeff = coeff;
            return this;
        }

        public Builder showCancelButton(boolean show) {
            showCancelButton = show;
            return this;
        }

        public Dialog build() {
            final List<String> values = new ArrayList<>();

            // mValues and the display strings are filled in the same order from getValues.
            for (T test : mDefaultValue.getValues()) {
                mValues.add(test);
                values.add(test.getText(mParent.getLocalizer()));
            }

            mDialog = new Dialog(mParent.getActivity());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // A modal dialog ignores back press and outside taps; setModal(false) allows them.
            mDialog.setCancelable(!mIsModal);

            mDialog.setContentView(R.layout.dialog_word_sort_type);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LinearLayout layoutTmp = mDialog.findViewById(R.id.toast_layout_root);
            ListView listViewItems = mDialog.findViewById(R.id.listview_items);
            FrameLayout closeBtn = mDialog.findViewById(R.id.framelayout_close_button);

            // Any exception while wiring the adapter, width or close button is logged and the
            // dialog is still returned, possibly with those parts not set up.
            try {
                mAdapter = new StringAdapter<>(mParent.getActivity(), R.layout.item_popup_sorting,
                        new StringAdapterProvider(values), true);

                // Marks the row whose id equals the current value's id.
                mAdapter.setSelectedItemId(mCurrentValue.getId());

                listViewItems.setAdapter(mAdapter);

                listViewItems.setOnItemClickListener((parent, view, position, id) -> {
                    exit(position, ResultCode.OK);
                });

                ViewGroup.LayoutParams params = layoutTmp.getLayoutParams();

                params.width = (int)((float)b_2.a.T(mParent.getActivity()) *
                        mWidthCoeff);
                layoutTmp.setLayoutParams(params);

                if(showCancelButton) {
                    closeBtn.setVisibility(View.VISIBLE);
                    closeBtn.setOnClickListener(v -> {
                        // Cancel goes through the same exit path as a row click, with index -1 and
                        // code CANCEL.
                        exit(-1, ResultCode.CANCEL);
                    });
                }
                else {
                    closeBtn.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Logger2.error("SyladexPopupEnumListDialog::build", e);
            }

            return mDialog;
        }

        /**
         * Builds and shows in one call; build alone returns the dialog without showing it.
         */
        public Dialog show() {
            Dialog dialog =  build();
            dialog.show();
            return dialog;
        }


        /**
         * The reported value is the entry of mValues whose getId equals the adapter's item id at
         * index, else mDefaultValue. The dialog is dismissed before the listener runs, and with no
         * listener nothing is reported.
         */
        protected void exit(Integer index, ResultCode resultCode) {
            T enumValue = mDefaultValue;
            if (index != null) {
                int itemId = (int)mAdapter.getItemId(index);
                enumValue = mDefaultValue;
                for (T i : mValues)
                    if (i.getId() == itemId) {
                        enumValue = i;
                        break;
                    }
            }

            DialogResult dialogResult = new DialogResult<T>(enumValue);
            dialogResult.result = enumValue;
            dialogResult.resultCode = resultCode;

            mDialog.dismiss();
            if (mListener != null)
                mListener.onClick(mDialog, dialogResult);
        }
    }
}
