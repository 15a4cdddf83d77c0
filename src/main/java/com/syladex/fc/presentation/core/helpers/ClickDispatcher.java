/*
 * Implements five listener interfaces in one class and, for each callback, picks a static handler
 * by the kind fixed at construction. Each callback has its own mapping: the no-argument click
 * knows only kind 2, the dialog-and-button click only kind 5, and the popup-result click kinds 0,
 * 4 and 7, while every other value goes to that callback's default handler. A kind therefore means
 * something only for the callback it was created for; kind 5 used as a popup listener, for
 * example, reaches WordEditActivity.onPopupDialogResult. The preference and tab callbacks ignore
 * kind. The class also carries one-line static helpers that cast an object or read or set a
 * platform constant or field.
 */
package com.syladex.fc.presentation.core.helpers;

import android.adservices.topics.TopicsManager;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.view.WindowManager;

import androidx.preference.Preference;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.features.app_settings.fragments.PrivacySettingsFragment;
import com.syladex.fc.presentation.features.games.learn.auxiliary.OnSimpleClickListener;
import com.syladex.fc.presentation.features.games.learn.view.ReviewItView;
import com.syladex.fc.presentation.features.games.learn.view.ReviewItViewNew;
import com.syladex.fc.presentation.features.games.learn.view.TypeItView;
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper;
import com.syladex.fc.presentation.features.main.screens.MainActivity;
import com.syladex.fc.presentation.features.word_editing.WordEditActivity;

import java.util.stream.IntStream;

import java.nio.channels.SeekableByteChannel;

// Shared listener; kind selects the handler each callback forwards to.

public final class ClickDispatcher implements OnSimpleClickListener, SyladexCustomLayoutDialog.OnDialogClickListener, Preference.OnPreferenceClickListener, TabLayoutMediator.TabConfigurationStrategy, SyladexPopupDialog.OnDialogClickListener {

    public final int kind;

    public ClickDispatcher(int kind) {
        this.kind = kind;
    }

    /**
     * Like the other casting helpers, this throws ClassCastException when o is of another type,
     * and a null o comes back as null.
     */
    public static TopicsManager asTopicsManager(Object o) {
        return (TopicsManager) o;
    }

    public static ColorSpace.Named displayP3ColorSpace() {
        return ColorSpace.Named.DISPLAY_P3;
    }

    public static ImageDecoder.Source asImageDecoderSource(Object o) {
        return (ImageDecoder.Source) o;
    }

    public static SeekableByteChannel asSeekableByteChannel(Object o) {
        return (SeekableByteChannel) o;
    }

    /**
     * codePoints yields Unicode code points, so a surrogate pair counts once, while chars below
     * yields each UTF-16 unit; for a single emoji, codePoints gives one value and chars gives two.
     */
    public static IntStream codePoints(CharSequence sequence) {
        return sequence.codePoints();
    }

    public static void setInPreferredColorSpace(BitmapFactory.Options options, ColorSpace inPreferredColorSpace) {
        options.inPreferredColorSpace = inPreferredColorSpace;
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int layoutInDisplayCutoutMode) {
        params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

    public static ColorSpace.Named srgbColorSpace() {
        return ColorSpace.Named.SRGB;
    }

    public static Class topicsManagerClass() {
        return TopicsManager.class;
    }

    public static IntStream chars(CharSequence sequence) {
        return sequence.chars();
    }

    @Override
    public final void onClick() {
        switch (this.kind) {
            case 2: {
                ReviewItView.noOp();
                return;
            }
            default:
        }
        ReviewItViewNew.noOp();
    }

    @Override
    public final void onClick(Dialog dialog, int button) {
        switch (this.kind) {
            case 5: {
                ActivityHelper.onLongPressDialogResult(dialog, button);
                return;
            }
            default:
        }
        ActivityHelper.onSubCategoryHintResult(dialog, button);
    }

    @Override
    public final void onClick(SyladexPopupDialog.DialogResult dialogResult) {
        switch (this.kind) {
            case 0: {
                PredefinedCategoriesHelper.onPredefinedAgreementResult(dialogResult);
                return;
            }
            case 4: {
                TypeItView.onKeyboardMessageResult(dialogResult);
                return;
            }
            case 7: {
                MainActivity.invokeMergeAtLeastTwoItemsResult(dialogResult);
                return;
            }
            default:
        }
        WordEditActivity.onPopupDialogResult(dialogResult);
    }

    @Override
    public final boolean onPreferenceClick(Preference p) {
        // Every kind reaches the same handler, and its boolean is handed back to the preference
        // framework as the click-handled flag.
        return PrivacySettingsFragment.throwTestCrash(p);
    }

    /**
     * Leaves each tab as it was created; nothing is set from the position.
     */
    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        // no tab configuration
    }
}
