/*
 * Robolectric tests of the statistics activity. A free user lands on the words tab, where the
 * chart is laid out and the total is a number with its label, and a tap on the quality tab brings
 * up a dialog instead of switching tabs. A premium user can open that tab and sees a percentage.
 * The chart's x-axis formats a day count in the default time zone.
 */
package com.syladex.fc.settings;

import android.app.Dialog;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.syladex.fc.R;
import com.syladex.fc.presentation.features.statistics.activities.StatisticActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The statistics screen opens on the free words tab; a premium tab is refused for a free user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device, so the layout shares the window as it would there
public class StatisticTabsTest {

    @Test
    public void freeUserSeesWordsTabAndIsRefusedTheQualityTab() {
        StatisticActivity activity = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        SettingsScreens.idle();
        TextView words = activity.findViewById(R.id.textview_learning_statistic);
        TextView quality = activity.findViewById(R.id.textview_quality_statistic);
        assertTrue("words tab active", words.isSelected());
        // There is no dialog before the tap, so the one fetched after it is the tab's response and
        // not a leftover from startup.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.statistic_tab_learning), words.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a frame passes: layout runs
        // A zero height means the layout left the chart no room.
        assertTrue("the chart has room", activity.findViewById(R.id.chart_words).getHeight() > 0);
        String categories = ((TextView) activity.findViewById(R.id.textview_words_total_categories)).getText().toString();
        // Only digits pass, so an empty text fails.
        assertTrue("the words tab shows its number: " + categories, categories.matches("\\d+"));
        // The label is read from the first child of the number's parent view, so the check depends
        // on the label coming first in that group.
        assertTrue("the number has its label", ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.textview_words_total_categories).getParent()).getChildAt(0))
                .getText().toString().equals(activity.getString(R.string.statistic_total_categories)));

        quality.performClick();
        SettingsScreens.idle();

        Dialog dialog = SettingsScreens.latestDialog();
        assertTrue("premium feature dialog shown", dialog.isShowing());
        // Both tab states are checked: the refused tab stays unselected and the words tab keeps
        // its selection.
        assertFalse("quality tab not opened", quality.isSelected());
        assertTrue(words.isSelected());
    }

    /** A premium user opens the quality tab: its totals read as percentages. */
    @Test
    public void premiumUserSeesQualityPercentages() {
        // Called before the activity is built, so what it sets up is in place when the screen
        // starts.
        com.syladex.fc.categories.MainScreen.premium();
        StatisticActivity activity = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        SettingsScreens.idle();
        activity.findViewById(R.id.textview_quality_statistic).performClick();
        SettingsScreens.idle();

        String quality = ((TextView) activity.findViewById(R.id.textview_quality_learning_value)).getText().toString();
        // One or more digits followed by a percent sign, for example 75%.
        assertTrue("quality shown as a percentage: " + quality, quality.matches("\\d+%"));
    }

    /** West of UTC the chart labels each day with its own date: day 19723 is 1 January 2024. */
    @Test
    public void chartLabelsShowTheDayWestOfUtc() {
        // TimeZone.setDefault changes the zone for the whole JVM, so the old one is kept here and
        // put back in finally, even when the assertion fails.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            StatisticActivity activity = Robolectric.buildActivity(StatisticActivity.class).setup().get();
            SettingsScreens.idle();
            LineChart chart = activity.findViewById(R.id.chart_words);
            // The formatter takes the day count as a float; the expected label is day and month,
            // two digits each.
            assertEquals("01.01", chart.getXAxis().getValueFormatter().getFormattedValue(19723f));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
