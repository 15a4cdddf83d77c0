/*
 * Builds a plain, non-cancelable, untitled dialog whose container width is a fraction of the
 * screen width. The caller's layout is inflated into a stub, and an optional localized text, plain
 * or HTML, fills the text view. The single OK button dismisses the dialog and then reports OK to
 * the caller's listener. makeDialog only builds the dialog, so the caller must show it.
 */
package com.syladex.fc.dialogs;

import H2.AppUtils;
import H2.Localizer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syladex.fc.R;

import java.util.HashMap;
import java.util.Map;

public class SyladexFeaturesDialog {

    /**
     * The one result the dialog can report, bound to its only button.
     */
    public enum DialogClickResultEnum {
        OK,
    }

    public interface OnDialogClickListener {
        void onClick(DialogClickResultEnum resultCode);
    }

    /**
     * layoutId is inflated into the dialog's stub; textId is used only when above zero; htmlReader
     * chooses between the HTML and the plain localized string.
     */
    public static class InputParameters {
        Integer layoutId;
        Integer textId;
        Boolean htmlReader;

        public InputParameters(@NonNull Integer layoutId, @NonNull Integer textId, @NonNull Boolean htmlReader) {
            this.layoutId = layoutId;
            this.textId = textId;
            this.htmlReader = htmlReader;
        }
    }

    /**
     * Dismisses the dialog first and then reports its fixed result. The listener is called
     * unconditionally, so it must not be null.
     */
    public static class DialogClickListener implements View.OnClickListener {

        private Dialog mDialog;
        private DialogClickResultEnum mResult;
        private OnDialogClickListener onOkClicklistener;

        public DialogClickListener(
                Dialog dialog,
                DialogClickResultEnum result,
                OnDialogClickListener listener
        ) {
            this.mDialog = dialog;
            this.mResult = result;
            this.onOkClicklistener = listener;
        }

        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            onOkClicklistener.onClick(mResult);
        }
    }


    public SyladexFeaturesDialog() {

    }

    /**
     * Width example: on a 1080 px wide screen with widthCoeff 0.8 the container gets (int)(1080 *
     * 0.8) = 864 px. The dialog is returned without being shown.
     */
    static public Dialog makeDialog(Activity activity, InputParameters parameters, float widthCoeff, OnDialogClickListener onClickListener) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.document_feature_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.ll_container);
        ViewGroup.LayoutParams params = ll.getLayoutParams();
        params.width = (int) (AppUtils.INSTANCE.getScreenWidth(activity) * widthCoeff);
        ll.setLayoutParams(params);

        Map<View, DialogClickListener> mButtonsClickListener = new HashMap<>();

        // The button ids and results are parallel arrays: index i pairs a button with the result
        // its click reports, so both arrays must keep the same length.
        int[] id = new int[]{
                R.id.btn_ok
        };
        DialogClickResultEnum[] result = new DialogClickResultEnum[]{
                DialogClickResultEnum.OK
        };

        View view;
        for (int i = 0; i < id.length; i++) {
            view = dialog.findViewById(id[i]);
            DialogClickListener dialogClickListener = new DialogClickListener(
                    dialog,
                    result[i],
                    onClickListener
            );
            view.setOnClickListener(dialogClickListener);
            mButtonsClickListener.put(view, dialogClickListener);
        }

        // Every call makes a fresh dialog, so the stub is inflated exactly once per dialog;
        // layoutId must name a valid layout resource.
        ViewStub stub = (ViewStub) dialog.findViewById(R.id.vs_stub_layout);
        stub.setLayoutResource(parameters.layoutId);
        stub.inflate();
        Localizer localizer = Localizer.getInstance();
        // A textId of zero or below leaves the text view untouched. The lookup runs after
        // inflation, so tv_text may also come from the inflated layout.
        if (parameters.textId > 0) {
            TextView textView = dialog.findViewById(R.id.tv_text);
            textView.setText(parameters.htmlReader ? localizer.getHtmlString(parameters.textId) : localizer.getString(parameters.textId));
        }
        return dialog;
    }
}
