/*
 * Shows a non-cancelable rate prompt with four buttons. Each button closes the dialog and passes
 * its own DialogClickResultEnum value to one callback.
 */
package com.syladex.fc.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.syladex.fc.R;
import com.syladex.fc.util.Helper;

import java.util.HashMap;
import java.util.Map;

public class SyladexRateDialog {
    /**
     * The public form always sizes the width and never the height.
     */
    public static Dialog makeDialog(Activity parent, float widthCoeff, OnDialogClickListener listener) {
        return makeDialog(parent, true, widthCoeff, false, listener);
    }
    protected static Dialog makeDialog(Activity parent, boolean needWidth, float widthCoeff, boolean needHeight,
                                       OnDialogClickListener listener) {
        final Dialog dialog = new Dialog(parent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.activity_rate_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout llMainLayout = (LinearLayout) dialog.findViewById(R.id.llMainLayout);
        if (needWidth) {
            ViewGroup.LayoutParams params = llMainLayout.getLayoutParams();
            params.width = (int) (Helper.getScreenSizeWidthInPixels(parent) * widthCoeff);
            llMainLayout.setLayoutParams(params);
        }

        // The button ids and result values are matched by index: btRate gives RATE, btFeedback
        // gives FEEDBACK, btNever gives NEVER_SHOW and btLate gives SHOW_LATE. Reordering one
        // array without the other would swap results.
        int[] buttons = { R.id.btRate, R.id.btFeedback, R.id.btNever, R.id.btLate, };
        DialogClickResultEnum[] vals = { DialogClickResultEnum.RATE, DialogClickResultEnum.FEEDBACK,
                DialogClickResultEnum.NEVER_SHOW, DialogClickResultEnum.SHOW_LATE, };
        Map<View, DialogClickListener> fromViewToClickListenerMap = new HashMap<View, DialogClickListener>();
        for (int i = 0; i < vals.length; ++i) {
            View currentView = dialog.findViewById(buttons[i]);
            // Each button gets its own listener bound to that button's result value.
            DialogClickListener currentListener = new DialogClickListener(dialog, vals[i], listener);
            currentView.setOnClickListener(currentListener);
            fromViewToClickListenerMap.put(currentView, currentListener);
        }

        return dialog;

    }

    public enum DialogClickResultEnum {
        RATE, FEEDBACK, NEVER_SHOW, SHOW_LATE, ERROR;
    };

    public interface OnDialogClickListener {
        void onClick(DialogClickResultEnum result);
    }

    /**
     * The callback is called without a null check, so makeDialog needs a non-null listener.
     */
    public static class DialogClickListener implements View.OnClickListener {
        private OnDialogClickListener onOkClicklistener;
        private Dialog dialog;
        private DialogClickResultEnum result;

        public DialogClickListener(Dialog dialog, DialogClickResultEnum result, OnDialogClickListener onOkClicklistener) {
            this.dialog = dialog;
            this.result = result;
            this.onOkClicklistener = onOkClicklistener;
        }

        @Override
        public void onClick(View v) {
            // The dialog is closed first, then the result is passed to the callback.
            dialog.dismiss();
            onOkClicklistener.onClick(result);
        }
    }

}
