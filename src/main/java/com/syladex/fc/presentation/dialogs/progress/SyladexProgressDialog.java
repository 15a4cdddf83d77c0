/*
 * Builds a progress dialog that cannot be cancelled and has no title bar, driven by a nested
 * Builder that collects optional message, warning and premium-hint settings and applies them to
 * views from R.layout.dialog_progress in build(). After the dialog is built, updateMessage can
 * replace the main text while the dialog is in use.
 */
package com.syladex.fc.presentation.dialogs.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.graphics.drawable.ColorDrawable;
import com.syladex.fc.R;

import java.util.TimeZone;

import app.util2.AppUtilsKt;

public class SyladexProgressDialog extends Dialog {

    public SyladexProgressDialog(Context context) {
        super(context);
    }

    public static class Builder {
        /**
         * Held only to construct the dialog in build(); the setters below return this so calls can
         * be chained.
         */
        private final Context parent;
        private CharSequence content = null;
        private CharSequence warningMessage = null;
        /**
         * Boxed but never null: it starts false and the two showPremiumHint methods only set it to
         * true, so unboxing at the if in build() cannot fail.
         */
        private Boolean showPremiumHint = false;
        private String customPremiumHint = null;

        public Builder(final Context parent) {
            this.parent = parent;
        }

        public Builder content(final CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder showPremiumHint(final String customPremiumHint) {
            this.showPremiumHint = true;
            this.customPremiumHint = customPremiumHint;
            return this;
        }

        public Builder warningMessage(final CharSequence warningMessage) {
            this.warningMessage = warningMessage;
            return this;
        }

        /**
         * Sets only the flag, so calling this after showPremiumHint(String) keeps the custom text
         * set earlier.
         */
        public Builder showPremiumHint() {
            this.showPremiumHint = true;
            return this;
        }

        public SyladexProgressDialog build() {
            final SyladexProgressDialog result = new SyladexProgressDialog(parent);
            // Must run before setContentView, because Android rejects a window feature request
            // once content has been added.
            result.requestWindowFeature(Window.FEATURE_NO_TITLE);
            result.setCancelable(false);
            result.setContentView(R.layout.dialog_progress);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows
            // unless the warning branch below replaces it.
            result.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            final LinearLayout toastLayoutRoot = result.findViewById(R.id.toast_layout_root);
            final TextView textMessage = result.findViewById(R.id.text_Message);
            final LinearLayout linearlayoutWarningMessage = result.findViewById(R.id.linearlayout_warning_message);
            final TextView textviewWarning = result.findViewById(R.id.textview_warning);
            final LinearLayout linearlayoutPremiumHint = result.findViewById(R.id.linearlayout_premium_hint);
            final TextView textviewPremiumSync = result.findViewById(R.id.textview_premium_sync);
            TimeZone timeZone = AppUtilsKt.UTC_ZONE;
            // Both null and empty content hide the message row through GONE, so it takes no space
            // instead of leaving a blank line.
            if (AppUtilsKt.isNotEmptyCharSequence(content)) {
                textMessage.setVisibility(View.VISIBLE);
                textMessage.setText(content);
            } else {
                textMessage.setVisibility(View.GONE);
            }
            // When the flag is false the hint row's visibility is not touched, so it keeps
            // whatever the layout declares; with a null custom hint the layout's own text stays.
            if (showPremiumHint) {
                linearlayoutPremiumHint.setVisibility(View.VISIBLE);
                if (customPremiumHint != null)
                    textviewPremiumSync.setText(customPremiumHint);
            }
            if (AppUtilsKt.isNotEmptyCharSequence(warningMessage)) {
                linearlayoutWarningMessage.setVisibility(View.VISIBLE);
                textviewWarning.setVisibility(View.VISIBLE);
                textviewWarning.setText(warningMessage);
                // With a warning, padding becomes 17 dp sideways and 26 dp vertically and a
                // drawable background replaces the transparent one; without one, all four sides
                // get 12 dp.
                toastLayoutRoot.setPadding(AppUtilsKt.dpToPx(17), AppUtilsKt.dpToPx(26), AppUtilsKt.dpToPx(17), AppUtilsKt.dpToPx(26));
                result.getWindow().setBackgroundDrawableResource(R.drawable.normal_dialog_background);
            } else {
                linearlayoutWarningMessage.setVisibility(View.GONE);
                toastLayoutRoot.setPadding(AppUtilsKt.dpToPx(12), AppUtilsKt.dpToPx(12), AppUtilsKt.dpToPx(12), AppUtilsKt.dpToPx(12));
            }
            return result;
        }
    }

    /**
     * Forces the message view visible even when the dialog was built with empty content; it does
     * nothing if the view is not found, such as before a layout is set.
     */
    public void updateMessage(final CharSequence content) {
        final TextView textMessage = this.findViewById(R.id.text_Message);
        if (textMessage != null) {
            textMessage.setVisibility(View.VISIBLE);
            textMessage.setText(content);
        }
    }
}
