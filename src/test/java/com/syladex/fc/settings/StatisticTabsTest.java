package com.syladex.fc.settings;

import android.app.Dialog;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.presentation.features.statistics.activities.StatisticActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 20: the statistics screen opens on the free words tab; a premium tab is refused for a free user. */
@RunWith(RobolectricTestRunner.class)
public class StatisticTabsTest {

    @Test
    public void freeUserSeesWordsTabAndIsRefusedTheQualityTab() {
        StatisticActivity activity = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        SettingsScreens.idle();
        TextView words = activity.findViewById(R.id.textview_learning_statistic);
        TextView quality = activity.findViewById(R.id.textview_quality_statistic);
        assertTrue("words tab active", words.isSelected());
        assertNull(ShadowDialog.getLatestDialog());

        quality.performClick();
        SettingsScreens.idle();

        Dialog dialog = SettingsScreens.latestDialog();
        assertTrue("premium feature dialog shown", dialog.isShowing());
        assertFalse("quality tab not opened", quality.isSelected());
        assertTrue(words.isSelected());
    }
}
