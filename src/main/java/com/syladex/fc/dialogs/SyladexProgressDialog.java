/*
 * Builds a non-cancelable, untitled progress dialog from the dialog_progress layout, with an
 * optional main message and an optional warning block. The Builder stores the two texts. build()
 * chooses visibility, padding and background depending on whether each text passes b_2.a.l0.
 * updateMessage can replace the message later and makes its view visible even if build() hid it.
 */
package com.syladex.fc.dialogs;

import U2.b_2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syladex.fc.R;

public class SyladexProgressDialog extends Dialog {

    public SyladexProgressDialog(final Context context) {
        super(context);
    }

    /**
     * Works once build() has set the content view; if text_Message is not found, nothing happens.
     */
    public void updateMessage (final CharSequence message) {
        TextView messageView = (TextView) this.findViewById(R.id.text_Message);
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    public static class Builder  {

        private final Context parent;
        private CharSequence content = null;
        private CharSequence warningMessage = null;

        public Builder(final Context parent) {
            this.parent = parent;
        }

        public SyladexProgressDialog build() {
            final SyladexProgressDialog dialog = new SyladexProgressDialog(this.parent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back presses cannot close it, so the caller must dismiss it.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final LinearLayout linearLayoutContainer = (LinearLayout) dialog.findViewById(R.id.toast_layout_root);
            final TextView textview = (TextView) dialog.findViewById(R.id.text_Message);
            final LinearLayout warningLinearLayout = (LinearLayout) dialog.findViewById(R.id.linearlayout_warning_message);
            final TextView warningTextView = (TextView) dialog.findViewById(R.id.textview_warning);

            // Without content, the message view is removed from layout (GONE), not just hidden.
            if (b_2.a.l0(this.content)) {
                textview.setVisibility(View.VISIBLE);
                textview.setText(this.content);
            } else {
                textview.setVisibility(View.GONE);
            }

            // With a warning, the padding grows to 17 and 26 (each passed through b_2.a.h) and
            // normal_dialog_background replaces the transparent background. Without one, the
            // padding is 12 on all sides and the window stays transparent.
            if (b_2.a.l0(this.warningMessage)) {
                warningLinearLayout.setVisibility(View.VISIBLE);
                warningTextView.setVisibility(View.VISIBLE);
                warningTextView.setText(this.warningMessage);
                linearLayoutContainer.setPadding(b_2.a.h(17), b_2.a.h(26), b_2.a.h(17), b_2.a.h(26));
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.normal_dialog_background);
            } else {
                warningLinearLayout.setVisibility(View.GONE);
                linearLayoutContainer.setPadding(b_2.a.h(12), b_2.a.h(12), b_2.a.h(12), b_2.a.h(12));
            }

            return dialog;
        }

        public Builder content(final CharSequence content) {
            this.content = content;

            return this;
        }

        public Builder warningMessage(final CharSequence warningMessage) {
            this.warningMessage = warningMessage;

            return this;
        }
    }
}
