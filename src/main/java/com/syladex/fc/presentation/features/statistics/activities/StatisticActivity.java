/*
 * Shows a learner's statistics as three tabbed line charts (words, time, answer quality) with
 * total-value labels, filtered by a language-pair spinner. Once the database is ready, a data
 * provider built from the merged user statistic yields one list of chart entries per statistic
 * type, and each list becomes a styled line data set cached by type. Each tab keeps one LineData
 * container; when its check buttons change, the container is refilled with the cached sets whose
 * buttons are on and given to that tab's chart. The checked buttons are saved in preferences as a
 * set of type ids and read back on the next start. Tabs and statistic types other than the words
 * ones pass through a premium check in the view model.
 */
package com.syladex.fc.presentation.features.statistics.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import com.github.mikephil.charting.formatter.ValueFormatter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.utils.Utils;
import com.syladex.fc.R;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.core.screens.AbstractThemeActivityAppCompat;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.features.statistics.controls.ButtonControls;
import com.syladex.fc.presentation.features.statistics.controls.TabControls;
import com.syladex.fc.presentation.features.statistics.controls.Tabs;
import com.syladex.fc.presentation.features.statistics.controls.XAxisDateValueFormatter;
import com.syladex.fc.presentation.features.statistics.enums.STAT_TOTAL_TYPE;
import com.syladex.fc.presentation.features.statistics.enums.STAT_TYPE;
import com.syladex.fc.presentation.features.statistics.enums.TABS_TYPE;
import com.syladex.fc.presentation.features.statistics.viewmodels.StatisticViewModel;
import com.syladex.fc.presentation.viewadapter.strings.StringAdapter;
import com.syladex.fc.presentation.viewadapter.strings.providers.StringAdapterProvider;
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView;


import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.util2.AppUtilsKt;
import app.util2.Logger;

import net.time4j.Duration;
import net.time4j.PrettyTime;
import net.time4j.IsoUnit;
import net.time4j.ClockUnit;

import app.chart.axis.AxisBase;

import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;


import net.time4j.format.TextWidth;

public class StatisticActivity extends AbstractThemeActivityAppCompat {
    /**
     * Alpha for value labels on the 0–255 scale used by Color.argb, so 204 leaves the labels at
     * about 80% opacity.
     */
    static final int ALPHA_FOR_VALUE_TEXT = 204;
    /**
     * Fill alpha under each line; at 17 of 255 the fill stays a faint tint of the line colour.
     */
    static final int ALPHA_FOR_FILL = 17;
    static final int GRID_X_ALPHA_COLOUR = 187;
    static final int GRID_Y_ALPHA_COLOUR = 85;
    /**
     * Circle sizes for chart points: time charts use the smaller *_TIME pair (4.2 outer, 1.0 hole)
     * and every other type uses 5.0 and 2.0.
     */
    static final float CIRCLE_HOLE_RADIUS = 2.0f;
    static final float CIRCLE_HOLE_RADIUS_TIME = 1.0f;
    static final float CIRCLE_RADIUS = 5.0f;
    static final float CIRCLE_RADIUS_TIME = 4.2f;
    /**
     * Curve smoothing passed to the data set with the horizontal Bezier mode.
     */
    static final float CUBIC_INTENSITY = 0.1f;
    /**
     * Unit constants for makeTimeDistanceString: 86400 seconds per day, 3600 per hour, 60 per
     * minute and 1000 milliseconds per second.
     */
    final long SECONDS_IN_DAY = TimeUnit.DAYS.toSeconds(1);
    final long SECONDS_IN_HOUR = TimeUnit.HOURS.toSeconds(1);
    final long SECONDS_IN_MINUTE = TimeUnit.MINUTES.toSeconds(1);
    final long MILLIS_IN_SECOND = TimeUnit.SECONDS.toMillis(1);
    private static final Integer resourceTitleId = R.string.action_statistic_title;
    /**
     * Created lazily by getObserver on first use, so onCreate and onDestroy get the same instance.
     */
    private StatisticActivityObserver _activityObservers = null;
    private StatisticViewModel _viewModel = null;
    /**
     * Holds the controls of each tab, filled once by initializeControls; the chart methods look
     * tabs up here, so they must not run before it.
     */
    private Tabs tabs = new Tabs();
    private StatisticDataProvider mDataProvider;
    /**
     * One styled line data set per statistic type for the selected language pair, rebuilt by
     * prepareAllDataSets and reused by updateChart without copying.
     */
    private EnumMap<STAT_TYPE, LineDataSet> mLineDataSets = new EnumMap<>(STAT_TYPE.class);
    /**
     * One LineData container per tab, refilled by updateChart with whichever cached data sets are
     * switched on.
     */
    private EnumMap<TABS_TYPE, LineData> mLineDatas = new EnumMap<>(TABS_TYPE.class);
    /**
     * Kept aligned by index with mLanguagePairStrings: index 0 holds null for "all pairs" and each
     * later index holds the pair whose label has the same index.
     */
    private List<LanguagePair2> mLanguagePairs = new ArrayList<>();
    private List<String> mLanguagePairStrings = new ArrayList<>();
    private LanguagePair2 mSelectedLanguagePair = null;
    private Spinner mLanguageSpinner;
    private StringAdapter<String> mLanguageAdapter;
    /**
     * Static lookup tables filled below: layout ids of each type's check button and label, layout
     * ids of each total text view, and the theme attribute resolved into each type's colour.
     */
    static final EnumMap<STAT_TYPE, Integer> mStaticNiceButtonResIds = new EnumMap<>(STAT_TYPE.class);
    static final EnumMap<STAT_TYPE, Integer> mStaticNiceButtonLabelResIds = new EnumMap<>(STAT_TYPE.class);
    static final EnumMap<STAT_TOTAL_TYPE, Integer> mStaticTotalTextViewResIds = new EnumMap<>(STAT_TOTAL_TYPE.class);
    static final EnumMap<STAT_TYPE, Integer> mColors = new EnumMap<>(STAT_TYPE.class);
    /**
     * Returned by getWholeStatistic when there is no database, so callers get an empty map rather
     * than null; the same instance is handed out every time.
     */
    static final HashMap<Long, IUserStatisticItemView> mEmptyWholeStatistic = new HashMap<Long, IUserStatisticItemView>();
    static {
        // Maps the eight statistic types listed here; a type missing from mColors is drawn in blue
        // by getColorForStatisticType.
        mStaticNiceButtonResIds.put(STAT_TYPE.WORDS_LEARNED, R.id.nicecheckbutton_learned_records);
        mStaticNiceButtonResIds.put(STAT_TYPE.WORDS_LEARNING, R.id.nicecheckbutton_learning_records);
        mStaticNiceButtonResIds.put(STAT_TYPE.WORDS_REPEATED, R.id.nicecheckbutton_repeated_records);
        mStaticNiceButtonResIds.put(STAT_TYPE.TIME_LEARNING, R.id.nicecheckbutton_learning_time);
        mStaticNiceButtonResIds.put(STAT_TYPE.TIME_REPEATED, R.id.nicecheckbutton_repeated_time);
        mStaticNiceButtonResIds.put(STAT_TYPE.TIME_COMMON, R.id.nicecheckbutton_common_time);
        mStaticNiceButtonResIds.put(STAT_TYPE.QUALITY_RIGHT, R.id.nicecheckbutton_right_answers);
        mStaticNiceButtonResIds.put(STAT_TYPE.QUALITY_WRONG, R.id.nicecheckbutton_wrong_answers);

        mStaticNiceButtonLabelResIds.put(STAT_TYPE.WORDS_LEARNED, R.id.textview_learned_records);
        mStaticNiceButtonLabelResIds.put(STAT_TYPE.WORDS_LEARNING, R.id.textview_learning_records);
        mStaticNiceButtonLabelResIds.put(STAT_TYPE.WORDS_REPEATED, R.id.textview_repeated_records);
        mStaticNiceButtonLabelResIds.put(STAT_TYPE.TIME_LEARNING, R.id.textview_learning_time);
        mStaticNiceButtonLabelResIds.put(STAT_TYPE.TIME_REPEATED, R.id.textview_repeating_time);
        mStaticNiceButtonLabelResIds.put(STAT_TYPE.TIME_COMMON, R.id.textview_common_time);
        mStaticNiceButtonLabelResIds.put(STAT_TYPE.QUALITY_RIGHT, R.id.textview_right_answers);
        mStaticNiceButtonLabelResIds.put(STAT_TYPE.QUALITY_WRONG, R.id.textview_wrong_answers);

        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_WORDS_LEARNED, R.id.textview_words_learned_value);
        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_WORDS_LEARNING, R.id.textview_words_learning_value);
        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_WORDS_TOTAL, R.id.textview_words_total_words);
        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_WORDS_CATEGORIES, R.id.textview_words_total_categories);
        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_TIME_LEARNING, R.id.textview_time_learning_value);
        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_TIME_REPEATING, R.id.textview_time_repeating_value);
        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_TIME, R.id.textview_time_total_value);
        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_QUALITY_LEARNING, R.id.textview_quality_learning_value);
        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_QUALITY_REPEATING, R.id.textview_quality_repeating_value);

        mColors.put(STAT_TYPE.WORDS_LEARNING, R.attr.colorProgressBarLearning);
        mColors.put(STAT_TYPE.WORDS_LEARNED, R.attr.colorProgressBar);
        mColors.put(STAT_TYPE.WORDS_REPEATED, R.attr.colorRepeatGameIcon);
        mColors.put(STAT_TYPE.TIME_LEARNING, R.attr.colorProgressBarLearning);
        mColors.put(STAT_TYPE.TIME_REPEATED, R.attr.colorRepeatGameIcon);
        mColors.put(STAT_TYPE.TIME_COMMON, R.attr.stroke_neutral_strong);
        mColors.put(STAT_TYPE.QUALITY_RIGHT, R.attr.text_success_strong);
        mColors.put(STAT_TYPE.QUALITY_WRONG, R.attr.text_error_strong);
    }

    /**
     * Static forwarders that let the anonymous listeners below and other code reach the private
     * preparation methods of a given activity.
     */
    public static void runPrepareAllData(final StatisticActivity activity) {
        activity.prepareAllData();
    }

    public static void runPrepareAllDataSets(final StatisticActivity activity) {
        activity.prepareAllDataSets();
    }

    public static void runUpdateNiceButtonStats(final StatisticActivity activity, final EnumMap<STAT_TYPE, Boolean> states) {
        activity.updateNiceButtonStats(states);
    }

    /**
     * Keeps the colour's red, green and blue and replaces only its alpha, so a theme colour can be
     * drawn semi-transparent.
     */
    private int applyAlpha(int alpha, int color) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
    /**
     * mColors holds theme attribute ids, not colours, so the value is resolved against the
     * context's theme; a null context or an unmapped type falls back to Color.BLUE.
     */
    public static int getColorForStatisticType(Context context, STAT_TYPE type) {
        if (context != null && mColors.containsKey(type)) {
            return AppUtilsKt.getThemeColor(context, mColors.get(type));
        }
        else {
            return Color.BLUE;
        }
    }

    /**
     * Builds the starting check state of every button from preferences: every type starts off,
     * then each type is on only if its id, as a string, is in the saved set.
     */
    private Map<STAT_TYPE, Boolean> getNiceButtonStates() {
        final PreferenceParams preferences = getPreferences();
        EnumMap<STAT_TYPE, Boolean> res = new EnumMap<>(STAT_TYPE.class);

        // The saved set holds the ids written by updateNiceButtonStats; with nothing saved the
        // empty set is used instead of null.
        Set<String> saved = (Set<String>) preferences.getParam(PreferenceParams.Types.STATISTIC_NICE_BUTTONS, Collections.EMPTY_SET);
        for (STAT_TYPE type : STAT_TYPE.values()) {
            res.put(type, false);
        }

        // With no saved choice, which includes the case where every button was last unchecked, one
        // line per tab is switched on: words being learned, learning time and right answers.
        if (saved.isEmpty()) {
            res.put(STAT_TYPE.WORDS_LEARNING, true);
            res.put(STAT_TYPE.TIME_LEARNING, true);
            res.put(STAT_TYPE.QUALITY_RIGHT, true);
        }
        else {
            for (STAT_TYPE type : STAT_TYPE.values()) {
                res.put(type, saved.contains(String.valueOf(type.getId())));
            }
        }

        return res;
    }

    /**
     * The observer is built with the application's dependencies, so this cast relies on the
     * application object being a MainApplication.
     */
    private StatisticActivityObserver getObserver() {
        if (_activityObservers == null) {
            _activityObservers = new StatisticActivityObserver(this, ((MainApplication) getApplication()).getDependencies());
        }
        return _activityObservers;
    }

    /**
     * Chooses how point values are printed on the chart: time types read the value as milliseconds
     * and print a short duration, and the rest print an integer count.
     */
    private ValueFormatter getValueFormatter(STAT_TYPE type) {
        ValueFormatter formatter;
        if (type == STAT_TYPE.TIME_COMMON || type == STAT_TYPE.TIME_LEARNING || type == STAT_TYPE.TIME_REPEATED) {
            formatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Zero and negative times print nothing, so days without activity carry no
                    // label on the time chart.
                    if (value <= 0) {
                        return "";
                    }

                    return formatTimeDistance(StatisticActivity.this, (long) value);
                }
            };

        }
        else {
            formatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // The cast truncates, so 2.7 prints "2" and 0.5 prints nothing because the
                    // truncated value is 0.
                    int intValue = (int) value;
                    if (intValue > 0) {
                        return String.valueOf(intValue);
                    }
                    return "";
                }
            };
        }
        return formatter;
    }

    /**
     * Turns milliseconds into a short localized duration text; durations of an hour or less are
     * built from whole seconds and longer ones from whole minutes, so the seconds part of a long
     * duration is dropped.
     */
    private String makeTimeDistanceString(long ms) {
        long timeDifferenceObsoleteSeconds = ms / MILLIS_IN_SECOND;
        final IsoUnit minutes = ClockUnit.MINUTES;
        final IsoUnit seconds = ClockUnit.SECONDS;
        IsoUnit units;
        // Example: 90,000,000 ms is 90,000 s, above one day, so it becomes 1,500 minutes and
        // prints as 1 day 1 hour.
        if (timeDifferenceObsoleteSeconds > SECONDS_IN_DAY) {
            timeDifferenceObsoleteSeconds /= SECONDS_IN_MINUTE;
            units = minutes;
        } else if (timeDifferenceObsoleteSeconds <= SECONDS_IN_HOUR) {
            units = seconds;
        } else {
            timeDifferenceObsoleteSeconds /= SECONDS_IN_MINUTE;
            units = minutes;
        }

        Duration<IsoUnit> duration = Duration.of(timeDifferenceObsoleteSeconds, units);

        // Normalize the duration into years, months, days, hours, minutes, seconds and nanoseconds
        Duration<IsoUnit> normalizedDuration = duration.with(Duration.STD_PERIOD);
        // Formatting uses the device's default locale and the short text width.
        return PrettyTime.of(Locale.getDefault()).print(normalizedDuration, TextWidth.SHORT);
    }

    /**
     * Replaces each tab's LineData with a fresh empty one, so updateChart never adds sets to a
     * container that still holds sets from an earlier language pair.
     */
    private void prepareAllData() {
        mLineDatas.clear();

        for (TABS_TYPE type : TABS_TYPE.values()) {
            LineData data = new LineData();
            mLineDatas.put(type, data);
        }
    }

    /**
     * Rebuilds every statistic type's line for the selected language pair; mDataProvider must be
     * set first, and a null pair is passed on to the provider unchanged.
     */
    private void prepareAllDataSets() {
        mLineDataSets.clear();

        for (STAT_TYPE type : STAT_TYPE.values()) {
            List<Entry> dataSet = mDataProvider.prepareDate(type, mSelectedLanguagePair);
            mLineDataSets.put(type, prepareDataSet(type, dataSet));
        }
    }

    /**
     * Rebuilds the spinner lists from the database's language pairs, putting the "all pairs" entry
     * first, and resets the selection to that entry.
     */
    private void prepareSpinnerData() {
        mLanguagePairs.clear();
        mLanguagePairStrings.clear();

        List<LanguagePair2> dataBaseLanguages = getDatabase().getLanguagePairs();

        // The null placeholder keeps both lists the same length, so a spinner position is directly
        // an index into mLanguagePairs.
        mLanguagePairs.add(null);
        mLanguagePairStrings.add("<" + getLocalizer().getString(R.string.dialog_statistic_language_pair_all) + ">");
        Iterator<LanguagePair2> iterator = dataBaseLanguages.iterator();
        final StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            // Codes are upper-cased in the default locale, so "en" and "de" give "EN - DE".
            final LanguagePair2 pair = iterator.next();
            final LanguageType first = pair.getFirst();
            final LanguageType second = pair.getSecond();

            // One builder is reused for every label, so it is emptied before each pair is
            // appended.
            sb.setLength(0);
            String pairString =  sb
                    .append(first.secondAbbreviation.toUpperCase())
                    .append(" - ")
                    .append(second.secondAbbreviation.toUpperCase())
                    .toString();

            mLanguagePairStrings.add(pairString);
            mLanguagePairs.add(pair);
        }
        // Index 0 is the null placeholder, so after a rebuild the selection always means "all
        // pairs".
        mSelectedLanguagePair = mLanguagePairs.get(0);
    }

    /**
     * Saves the checked buttons of every tab, not only the one that changed, by reading each tab's
     * ButtonControls; the saved ids are what getNiceButtonStates reads on the next start.
     */
    private void updateNiceButtonStats(Map<STAT_TYPE, Boolean> states) {
        final PreferenceParams preferences = getPreferences();
        Set<String> set = new HashSet<String>();

        // Each tab must already be registered by initializeControls, or getTab has no controls to
        // read here.
        for (TABS_TYPE tabType : TABS_TYPE.values()) {
            TabControls controls = tabs.getTab(tabType);
            ButtonControls buttonControls = controls.getButtonControls();
            EnumMap<STAT_TYPE, Boolean> buttonStates = buttonControls.getNiceButtonStates();
            for (EnumMap.Entry<STAT_TYPE, Boolean> entry: buttonStates.entrySet()) {
                if (entry.getValue()) {
                    set.add(String.valueOf(entry.getKey().getId()));
                }
            }
        }
        preferences.setParam(PreferenceParams.Types.STATISTIC_NICE_BUTTONS, set);
    }

    /**
     * Gives the provider the merged statistic items keyed by a long; the database and its
     * entire-database object are both checked before the items are read.
     */
    public Map<Long, IUserStatisticItemView> getWholeStatistic() {
        if (getDatabase() != null && getDatabase().getEntireDataBase() != null) {
            return getDatabase().getEntireDataBase().getUserStatistic().getMergedItems();
        }
        return mEmptyWholeStatistic;
    }

    /**
     * Builds the spinner and the three tabs and wires their listeners; it needs
     * mLanguagePairStrings filled beforehand, since the spinner's adapter is built over that list.
     */
    public void initializeControls() {
        Map<STAT_TYPE, Boolean> states = getNiceButtonStates();

        //init spinner
        mLanguageSpinner = (Spinner) findViewById(R.id.spinner_languages);
        mLanguageAdapter = new StringAdapter<>(this, R.layout.item_statistic_string, R.layout.item_popup_string, new StringAdapterProvider(mLanguagePairStrings));
        mLanguageSpinner.setAdapter(mLanguageAdapter);
        // Position 0 is the "all pairs" entry, matching the null that prepareSpinnerData selects.
        mLanguageSpinner.setSelection(0);
        mLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Order matters on a new selection: the data sets are rebuilt for the chosen pair
                // first, then the per-tab containers are emptied, and only then does tabs.update
                // redraw from both.
                if (position >= 0 && position < mLanguagePairs.size()) {
                    mSelectedLanguagePair = mLanguagePairs.get(position);
                    StatisticActivity.runPrepareAllDataSets(StatisticActivity.this);
                    StatisticActivity.runPrepareAllData(StatisticActivity.this);
                    tabs.update();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        // Each tab gets its header text, chart and totals layout ids plus its own ButtonControls;
        // all three share the same saved states map, and each adds buttons only for its own
        // statistic types.
        tabs.addTabControls(TABS_TYPE.WORDS, new TabControls(this,
                R.id.textview_learning_statistic,
                R.id.chart_words,
                R.id.linearlayout_general_words,
                new ButtonControls(this, mStaticNiceButtonResIds, mStaticNiceButtonLabelResIds, states)
                    .addButton(STAT_TYPE.WORDS_LEARNED)
                    .addButton(STAT_TYPE.WORDS_LEARNING)
                    .addButton(STAT_TYPE.WORDS_REPEATED)
                    )
                .addTotalTextView(STAT_TOTAL_TYPE.TOTAL_WORDS_LEARNED, mStaticTotalTextViewResIds, getLocalizer().getString(R.string.dialog_statistic_words_tab_value_label_only))
                .addTotalTextView(STAT_TOTAL_TYPE.TOTAL_WORDS_LEARNING, mStaticTotalTextViewResIds, getLocalizer().getString(R.string.dialog_statistic_words_tab_value_label_only))
                .addTotalTextView(STAT_TOTAL_TYPE.TOTAL_WORDS_TOTAL, mStaticTotalTextViewResIds, getLocalizer().getString(R.string.dialog_statistic_words_tab_value_label_only))
                .addTotalTextView(STAT_TOTAL_TYPE.TOTAL_WORDS_CATEGORIES, mStaticTotalTextViewResIds, getLocalizer().getString(R.string.dialog_statistic_words_tab_value_label_only))
        );

        tabs.addTabControls(TABS_TYPE.TIME, new TabControls(this,
                R.id.textview_time_statistic,
                R.id.chart_time,
                R.id.linearlayout_general_time,
                new ButtonControls(this, mStaticNiceButtonResIds, mStaticNiceButtonLabelResIds, states)
                        .addButton(STAT_TYPE.TIME_LEARNING)
                        .addButton(STAT_TYPE.TIME_REPEATED)
                        .addButton(STAT_TYPE.TIME_COMMON)
        )
                .addTotalTextView(STAT_TOTAL_TYPE.TOTAL_TIME_LEARNING, mStaticTotalTextViewResIds, null)
                .addTotalTextView(STAT_TOTAL_TYPE.TOTAL_TIME_REPEATING, mStaticTotalTextViewResIds, null)
                .addTotalTextView(STAT_TOTAL_TYPE.TOTAL_TIME, mStaticTotalTextViewResIds, null)
        );

        tabs.addTabControls(TABS_TYPE.QUALITY, new TabControls(this,
                R.id.textview_quality_statistic,
                R.id.chart_quality,
                R.id.linearlayout_general_quality,
                new ButtonControls(this, mStaticNiceButtonResIds, mStaticNiceButtonLabelResIds, states)
                        .addButton(STAT_TYPE.QUALITY_RIGHT)
                        .addButton(STAT_TYPE.QUALITY_WRONG)
        )
                .addTotalTextView(STAT_TOTAL_TYPE.TOTAL_QUALITY_LEARNING, mStaticTotalTextViewResIds, getLocalizer().getString(R.string.dialog_statistic_quality_tab_quality_value_label))
                .addTotalTextView(STAT_TOTAL_TYPE.TOTAL_QUALITY_REPEATING, mStaticTotalTextViewResIds, getLocalizer().getString(R.string.dialog_statistic_quality_tab_quality_value_label))
        );

        // The tabs call back here when buttons or totals change; the premium checks decide whether
        // a button may toggle or a tab may open.
        tabs.setOnChartUpdateListener(new Tabs.IUpdateChartListener() {
            @Override
            public void onUpdateChart(TABS_TYPE type, EnumMap<STAT_TYPE, Boolean> states) {
                // The chart is redrawn before the choice is saved, so the chart is already drawn
                // from the new button states by the time they are written to preferences.
                updateChart(type, states);
                runUpdateNiceButtonStats(StatisticActivity.this, states);
            }

            @Override
            public void onUpdateChartTotalInformation(TABS_TYPE type, STAT_TOTAL_TYPE totalType) {
                updateChartTotalInformation(type, totalType);
            }

            @Override
            public boolean canWeChangeState(final STAT_TYPE type) {
                // The two word-count types may always be toggled; any other type needs premium,
                // and without it the view model is told so it can react and the toggle is refused.
                if(type.equals(STAT_TYPE.WORDS_LEARNING) || type.equals(STAT_TYPE.WORDS_LEARNED) || getViewModel(StatisticActivity.this).isPremium()) {
                    return true;
                }
                getViewModel(StatisticActivity.this).onPremiumTabPressed();
                return false;
            }

            @Override
            public boolean canWeSwitchTo(final TABS_TYPE type) {
                // Only the words tab is open to everyone, which is also the tab activated after
                // setup.
                if(type.equals(TABS_TYPE.WORDS) || getViewModel(StatisticActivity.this).isPremium()) {
                    return true;
                }

                getViewModel(StatisticActivity.this).onPremiumTabPressed();
                return false;
            }
        });
    }

    /**
     * Runs once the database exists; the steps depend on each other: the provider needs the whole
     * statistic, the data sets need the provider, and the controls need the spinner lists.
     */
    @Override
    public void onAfterDatabaseCreation() {
        super.onAfterDatabaseCreation();
        // Presumably refreshes the language data held by the base class; nothing in this file
        // depends on any value it returns.
        recoverLanguages();

        try {
            mDataProvider = new StatisticDataProvider(getWholeStatistic(), getDatabase().getEntireDataBase());
            mDataProvider.init();

            prepareAllDataSets();
            prepareAllData();
            prepareSpinnerData();

            initializeControls();
            // Activating the words tab is the first point where a chart is drawn, so every
            // preparation step above must have succeeded.
            tabs.activateTab(TABS_TYPE.WORDS);

        } catch (Exception e) {
            // Any failure in setup is only logged, so the screen can stay partly built, for
            // example with a spinner but no tabs.
            Logger.error("StatisticActivity::onAfterDatabaseCreation", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before the view model and observer start, and the database is
        // initialized last, which later leads to onAfterDatabaseCreation.
        setContentView(R.layout.activity_statistic);
        _viewModel = getViewModelsProvider().getStatisticViewModel();
        _viewModel.onCreate();
        getObserver().onCreate(_viewModel);
        initToolbar(resourceTitleId);
        setTitle(resourceTitleId);
        initializeDatabase();
    }

    @Override
    public void onDestroy() {
        // Tears down the view model and then the observer that was attached to it in onCreate.
        super.onDestroy();
        _viewModel.onDestroy();
        getObserver().onDestroy();
    }

    /**
     * Static accessor used by the anonymous listeners above to reach the view model of the
     * enclosing activity.
     */
    public static StatisticViewModel getViewModel(StatisticActivity activity) { return activity._viewModel; }

    /**
     * Builds the chart line for one statistic type. A null list becomes an empty one and null
     * entries are skipped when the data set takes the smallest and largest x and y of the entries.
     */
    public LineDataSet prepareDataSet(final STAT_TYPE type, final List<Entry> values) {
        // Every type gets the same label, which is never shown because tuneChart disables the
        // legend.
        LineDataSet d = new LineDataSet(values, "Learned");

        int textSize = R.dimen.textSizeForItem;
        float circleRadius;
        float circleHoleRadius;
        // Counts and quality use the item text size and larger circles; the three time types use
        // the sub-item size and smaller circles, since their labels are longer duration texts.
        if (!type.equals(STAT_TYPE.TIME_COMMON) && !type.equals(STAT_TYPE.TIME_LEARNING) && !type.equals(STAT_TYPE.TIME_REPEATED)) {
            circleRadius = CIRCLE_RADIUS;
            circleHoleRadius = CIRCLE_HOLE_RADIUS;
        }
        else {
            textSize = R.dimen.textSizeForSubItem;
            circleRadius = CIRCLE_RADIUS_TIME;
            circleHoleRadius = CIRCLE_HOLE_RADIUS_TIME;
        }

        // Line, value text, circles and fill all come from the type's theme colour; only the value
        // text and the fill add their own alpha.
        int color = getColorForStatisticType(this, type);
        d.setColor(color);

        int valueTextColor = applyAlpha(ALPHA_FOR_VALUE_TEXT, getColorForStatisticType(this, type));
        d.setValueTextColor(valueTextColor);

        d.setValueTextSize(AppUtilsKt.getDimensionDp(this, textSize));

        int circleColor = getColorForStatisticType(this, type);
        d.setCircleColor(circleColor);

        ValueFormatter valueFormatter = getValueFormatter(type);
        // getValueFormatter always returns a formatter, so this check only guards against that
        // method changing.
        if (valueFormatter != null) {
            d.setValueFormatter(valueFormatter);
        }

        d.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        d.setLineWidth(2.0f);
        d.setCubicIntensity(CUBIC_INTENSITY);
        d.setCircleRadius(circleRadius);
        d.setCircleHoleRadius(circleHoleRadius);
        d.setDrawFilled(true);
        d.setFillColor(getColorForStatisticType(this, type));
        d.setFillAlpha(ALPHA_FOR_FILL);

        return d;
    }

    /**
     * Styles one tab's chart after its data is set: at most 6 x units are visible at once, both y
     * axes start at -0.1, and the view scrolls to the latest data.
     */
    public void tuneChart(TABS_TYPE type) {
        LineChart chart = tabs.getTab(type).getChart();

        // The x formatter is given today's date, so x values are read relative to today.
        Date now = AppUtilsKt.addDays(0);
        chart.getXAxis().formatter = new XAxisDateValueFormatter(now);
        chart.setVisibleXRangeMaximum(6);
        chart.setAutoScaleMinMaxEnabled(true);
        AxisBase axisLeft = chart.getAxisLeft();
        axisLeft.customAxisMin = true;
        // A minimum of -0.1 keeps zero-valued points just above the bottom edge instead of on it;
        // the range is recomputed from the axis's current max to match the new min.
        axisLeft.min = -0.1f;
        axisLeft.range = Math.abs(axisLeft.max - -0.1f);
        AxisBase axisRight = chart.getAxisRight();
        axisRight.customAxisMin = true;
        axisRight.min = -0.1f;
        axisRight.range = Math.abs(axisRight.max - -0.1f);

        // With data present, the view is moved to the data's largest x.
        if (chart.getData() != null) {
            float xMax = chart.getData().getXMax();
            chart.moveViewToX(xMax);
        }

        AxisBase xAxis = chart.getXAxis();
        // A granularity of 1 with granularity turned on keeps x labels on whole units, so no label
        // falls between two data points.
        xAxis.granularity = 1.0f;
        xAxis.granularityEnabled = true;
        chart.getXAxis().granularityEnabled = true;

        int textColor = AppUtilsKt.getThemeColor(this, R.attr.colorDisabledText);
        // The x grid uses short even dashes, while the y axes use sparse dots; the y grid lines
        // are turned off below anyway.
        chart.getXAxis().dashPathEffect = new DashPathEffect(new float[]{2.0f, 2.0f}, 0.0f);
        chart.getAxisRight().dashPathEffect = new DashPathEffect(new float[]{2.0f, 15.0f}, 0.0f);
        chart.getAxisLeft().dashPathEffect = new DashPathEffect(new float[]{2.0f, 15.0f}, 0.0f);

        chart.getXAxis().gridColor = applyAlpha(GRID_X_ALPHA_COLOUR, textColor); // адаптируется к теме, опрделяет цвет сетки
        chart.getAxisLeft().gridColor = applyAlpha(GRID_Y_ALPHA_COLOUR, textColor);
        chart.getAxisRight().gridColor = applyAlpha(GRID_Y_ALPHA_COLOUR, textColor);

        chart.getXAxis().position = 2;
        chart.getXAxis().labelCount = 7;
        chart.getXAxis().textColor = textColor;
        // the axis text size is kept between 6 and 24
        float textSize = AppUtilsKt.getDimensionDp(this, R.dimen.textSizeForSubItem);
        if (textSize > 24.0f) {
            textSize = 24.0f;
        }
        chart.getXAxis().textSize = Utils.convertDpToPixel(textSize < 6.0f ? 6.0f : textSize);
        chart.setHardwareAccelerationEnabled(true);
        chart.getXAxis().drawAxisLine = false;
        chart.getXAxis().drawGridLines = true;
        chart.getAxisLeft().drawAxisLine = false;
        // Both y axes are hidden apart from their text colour, so values are read only from the
        // point labels.
        chart.getAxisLeft().drawLabels = false;
        chart.getAxisLeft().textColor = textColor;
        chart.getAxisLeft().drawGridLines = false;
        chart.getAxisRight().textColor = textColor;
        chart.getAxisRight().drawAxisLine = false;
        chart.getAxisRight().drawLabels = false;
        chart.getAxisRight().drawGridLines = false;
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setExtraLeftOffset(0f);
        chart.setExtraTopOffset(0f);
        chart.setExtraRightOffset(0f);
        // The extra bottom offset of 30 leaves room below the plot for the x-axis labels.
        chart.setExtraBottomOffset(30f);

    }
    /**
     * Redraws one tab: the chart is cleared, the tab's container is emptied, and then the cached
     * set of each type whose state is true and that has a set is added.
     */
    public void updateChart(TABS_TYPE type, EnumMap<STAT_TYPE, Boolean> states ) {
        LineChart chart = tabs.getTab(type).getChart();
        chart.clear();
        LineData data = mLineDatas.get(type);
        // dataSets is the list held by data, so it grows as sets are added below and its size then
        // tells whether anything was switched on.
        List<LineDataSet> dataSets = data.getDataSets();
        if (dataSets != null) {
            dataSets.clear();
        }
        // The container is told about the emptied list before sets are added back, so its cached
        // minimum and maximum values start over.
        data.notifyDataChanged();

        for (final STAT_TYPE dataType : states.keySet()) {
            if (states.containsKey(dataType) && states.get(dataType)) {
                LineDataSet set = mLineDataSets.get(dataType);
                if (set == null) {
                    continue;
                }
                data.addDataSet(set);
            }
        }

        // With no switched-on sets the chart gets null data and shows its empty state rather than
        // an empty axis frame.
        if (dataSets.size() > 0) {
            chart.setData(data);
        } else {
            chart.setData(null);
        }

        // Styling runs after setData, because tuneChart scrolls to the data's largest x only when
        // the chart has data.
        tuneChart(type);
        chart.invalidate();
    }

    /**
     * Fills one total label from the provider for the selected pair; on the time tab the value is
     * read as milliseconds and printed as a duration, elsewhere it is printed as a plain number.
     */
    public void updateChartTotalInformation(TABS_TYPE type, STAT_TOTAL_TYPE totalType) {
        TabControls tabControls = tabs.getTab(type);
        if (type.equals(TABS_TYPE.TIME)) {
            tabControls.setTotalTextViewText(totalType, makeTimeDistanceString(mDataProvider.getInfo(totalType, mSelectedLanguagePair)));
        }
        else {
            tabControls.setTotalTextViewText(totalType, String.valueOf(mDataProvider.getInfo(totalType, mSelectedLanguagePair)));
        }
    }

    /**
     * Static accessors that hand out the activity's own list, tabs and selected pair directly, so
     * changes made through them affect the activity's state.
     */
    public static List getLanguagePairs2(StatisticActivity statisticActivity) {
        return statisticActivity.mLanguagePairs;
    }

    public static Tabs getTabs(StatisticActivity statisticActivity) {
        return statisticActivity.tabs;
    }

    public static void setSelectedLanguagePair(StatisticActivity statisticActivity,  LanguagePair2 pair) {
        statisticActivity.mSelectedLanguagePair = pair;
    }

    /**
     * Routes to makeTimeDistanceString, which the anonymous time formatter uses to print time
     * labels on chart points.
     */
    public static String formatTimeDistance(StatisticActivity statisticActivity, long ms) {
        return statisticActivity.makeTimeDistanceString(ms);
    }
}
