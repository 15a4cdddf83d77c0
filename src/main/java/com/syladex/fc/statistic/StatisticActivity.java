/*
 * Shows learning statistics as three line-chart tabs (words, time, quality), with a spinner that
 * filters every chart by language pair. Once the database is ready, onAfterDatabaseCreation builds
 * one data set per STAT_TYPE from StatisticDataProvider and one reusable container per tab, fills
 * the spinner lists, and wires the tabs. Tabs calls back into updateChart and
 * updateChartTotalInformation, which read the shared mLineDataSets, mLineDatas and
 * mSelectedLanguagePair fields. Which series are switched on is stored in PreferenceParams as a
 * set of type ids and read again on the next start. Series other than the free word counters, and
 * tabs other than WORDS, are gated on the view model's premium flag.
 */
package com.syladex.fc.statistic;

import app.util2.Logger;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.syladex.fc.R;
import com.syladex.fc.billing.GooglePlayBilling;
import com.syladex.fc.helpers.ActivityHelper;
import com.syladex.fc.helpers.premium.InvestListener;
import com.syladex.fc.main.AbstractThemeActivityAppCompat;
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.presentation.viewadapter.strings.StringAdapter;
import com.syladex.fc.presentation.viewadapter.strings.providers.StringAdapterProvider;
import com.syladex.fc.statistic.viewmodels.StatisticViewModel;
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.time4j.J_2;
import net.time4j.n_2;

import s5.v_2;

import u1.j_2;
import u1.k_2;
import u1.l_2;

import z2.g_2;

public class StatisticActivity extends AbstractThemeActivityAppCompat {
    /**
     * Alpha values run from 0 to 255, so 17 gives a fill of about 7% opacity and 204 gives value
     * text at about 80%.
     */
    static final int ALPHA_FOR_FILL = 17;
    static final int ALPHA_FOR_VALUE_TEXT = 204;
    /**
     * Vertical grid lines (187) are drawn more opaque than horizontal ones (85).
     */
    static final int GRID_X_ALPHA_COLOUR = 187;
    static final int GRID_Y_ALPHA_COLOUR = 85;
    static final float CIRCLE_RADIUS = 5f;
    /**
     * Time series use smaller circles (4.2 and 1) than count series (5 and 2), chosen in
     * prepareDataSet.
     */
    static final float CIRCLE_RADIUS_TIME = 4.2f;
    static final float CIRCLE_HOLE_RADIUS = 2f;
    static final float CIRCLE_HOLE_RADIUS_TIME = 1f;
    static final float CUBIC_INTENSITY = 0.1f;

    /**
     * These work out to 86400, 3600, 60 and 1000, and makeTimeDistanceString uses them to convert
     * milliseconds.
     */
    final long SECONDS_IN_DAY = TimeUnit.DAYS.toSeconds(1);
    final long SECONDS_IN_HOUR = TimeUnit.HOURS.toSeconds(1);
    final long SECONDS_IN_MINUTE = TimeUnit.MINUTES.toSeconds(1);
    final long MILLIS_IN_SECOND = TimeUnit.SECONDS.toMillis(1);

    /**
     * Receives the view model in onCreate and is released in onDestroy; _viewModel stays null
     * until onCreate runs.
     */
    private final StatisticActivityObserver _observers = new StatisticActivityObserver(this);
    private StatisticViewModel _viewModel = null;
    private ClosableDisposables _disposables = ClosableDisposables.Companion.getFactory().create();

    /**
     * Static lookup tables shared by every tab's ButtonControls and TabControls, which map each
     * series or total type to its view ids.
     */
    static final EnumMap<STAT_TYPE, Integer> mStaticNiceButtonResIds = new EnumMap<>(STAT_TYPE.class);
    static final EnumMap<STAT_TYPE, Integer> mStaticNiceButtonLabelResIds = new EnumMap<>(STAT_TYPE.class);
    static final EnumMap<STAT_TOTAL_TYPE, Integer> mStaticTotalTextViewResIds = new EnumMap<>(STAT_TOTAL_TYPE.class);
    static final EnumMap<STAT_TYPE, Integer> mColors = new EnumMap<>(STAT_TYPE.class);
    static {
        mStaticNiceButtonResIds.put(STAT_TYPE.WORDS_LEARNED, R.id.nicecheckbutton_learned_records);
        mStaticNiceButtonResIds.put(STAT_TYPE.WORDS_LEARNING, R.id.nicecheckbutton_learning_records);
        mStaticNiceButtonResIds.put(STAT_TYPE.WORDS_REPEATED, R.id.nicecheckbutton_repeated_records);
        mStaticNiceButtonResIds.put(STAT_TYPE.TIME_LEARNING,  R.id.nicecheckbutton_learning_time);
        mStaticNiceButtonResIds.put(STAT_TYPE.TIME_REPEATED,  R.id.nicecheckbutton_repeated_time);
        mStaticNiceButtonResIds.put(STAT_TYPE.TIME_COMMON,    R.id.nicecheckbutton_common_time);
        mStaticNiceButtonResIds.put(STAT_TYPE.QUALITY_RIGHT,  R.id.nicecheckbutton_right_answers);
        mStaticNiceButtonResIds.put(STAT_TYPE.QUALITY_WRONG,  R.id.nicecheckbutton_wrong_answers);

        mStaticNiceButtonLabelResIds.put(STAT_TYPE.WORDS_LEARNED, R.id.textview_learned_records);
        mStaticNiceButtonLabelResIds.put(STAT_TYPE.WORDS_LEARNING, R.id.textview_learning_records);
        mStaticNiceButtonLabelResIds.put(STAT_TYPE.WORDS_REPEATED, R.id.textview_repeated_records);
        mStaticNiceButtonLabelResIds.put(STAT_TYPE.TIME_LEARNING,  R.id.textview_learning_time);
        mStaticNiceButtonLabelResIds.put(STAT_TYPE.TIME_REPEATED,  R.id.textview_repeating_time);
        mStaticNiceButtonLabelResIds.put(STAT_TYPE.TIME_COMMON,    R.id.textview_common_time);
        mStaticNiceButtonLabelResIds.put(STAT_TYPE.QUALITY_RIGHT,  R.id.textview_right_answers);
        mStaticNiceButtonLabelResIds.put(STAT_TYPE.QUALITY_WRONG,  R.id.textview_wrong_answers);

        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_WORDS_LEARNED, R.id.textview_words_learned_value);
        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_WORDS_LEARNING, R.id.textview_words_learning_value);
        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_WORDS_TOTAL, R.id.textview_words_total_words);
        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_WORDS_CATEGORIES, R.id.textview_words_total_categories);
        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_TIME_LEARNING,  R.id.textview_time_learning_value);
        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_TIME_REPEATING, R.id.textview_time_repeating_value);
        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_TIME, R.id.textview_time_total_value);
        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_QUALITY_LEARNING, R.id.textview_quality_learning_value);
        mStaticTotalTextViewResIds.put(STAT_TOTAL_TYPE.TOTAL_QUALITY_REPEATING, R.id.textview_quality_repeating_value);

        // These values are theme attribute ids, not colors, and getColorForStatisticType resolves
        // them against a Context; several types share one attribute, such as WORDS_LEARNING and
        // TIME_LEARNING.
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
     * Keeps the RGB channels and replaces only the alpha, so applyAlpha(204, opaque red) gives red
     * at about 80% opacity.
     */
    private int applyAlpha(int alpha, int color) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    static int getColorForStatisticType(Context context, STAT_TYPE statType) {
        // A null context or a type with no entry in mColors falls back to Color.BLUE instead of
        // resolving a theme attribute.
        if (context == null || !mColors.containsKey(statType)) {
            return Color.BLUE;
        }
        return U2.b_2.a.l(context, mColors.get(statType));
    }

    /**
     * Returns an empty map if PreferenceParams is unavailable. Otherwise every type starts false,
     * and a type becomes true only if its id string is in the saved set.
     */
    private Map<STAT_TYPE, Boolean> getNiceButtonStates() {
        PreferenceParams params = PreferenceParams.getInstance();
        Map<STAT_TYPE, Boolean> buttonStates = new EnumMap<>(STAT_TYPE.class);
        if (params != null) {
            Set<String> param = params.getParam(PreferenceParams.Types.STATISTIC_NICE_BUTTONS, Collections.<String>emptySet());
            for (STAT_TYPE type : STAT_TYPE.values()) {
                buttonStates.put(type, false);
            }
            // An empty saved set brings back the three defaults. Because updateNiceButtonStats
            // writes an empty set when every button is off, switching all series off leads to the
            // defaults on the next start.
            if (!param.isEmpty()) {
                for (STAT_TYPE type : STAT_TYPE.values()) {
                    buttonStates.put(type, param.contains(String.valueOf(type.getId())));
                }
            } else {
                buttonStates.put(STAT_TYPE.WORDS_LEARNING, true);
                buttonStates.put(STAT_TYPE.TIME_LEARNING, true);
                buttonStates.put(STAT_TYPE.QUALITY_RIGHT, true);
            }
        }
        return buttonStates;
    }

    /**
     * Count series truncate to int, so 3.7 shows as "3" and 0.4 shows as blank. Time series treat
     * the value as milliseconds and format it as a duration. In both cases a value at or below
     * zero prints nothing, which keeps zero points unlabelled.
     */
    private v1.e_2 getValueFormatter(STAT_TYPE statType) {
        return (statType != STAT_TYPE.TIME_COMMON && statType != STAT_TYPE.TIME_LEARNING && statType != STAT_TYPE.TIME_REPEATED ?
                new v1.e_2() {
                    @Override
                    public String getFormattedValue(float value) {
                        int val = (int)value;
                        return val <= 0 ? "" : String.valueOf(val);
                    }
                } :
                new v1.e_2() {
                    @Override
                    public String getFormattedValue(float value) {
                        return value <= 0 ? "" : makeTimeDistanceString((long)value);
                    }
                });
    }

    /**
     * Converts milliseconds to seconds and keeps seconds up to one hour; anything longer is shown
     * in whole minutes. For example, 7,200,000 ms is 7200 s, which is more than 3600, so it
     * becomes 120 minutes. The result is formatted for the default locale.
     */
    private String makeTimeDistanceString(long millis) {
        long distance = millis / MILLIS_IN_SECOND;
        net.time4j.g_2 units = net.time4j.g_2.SECONDS;
        if (distance > SECONDS_IN_DAY) {
            units = net.time4j.g_2.MINUTES;
            distance = distance / SECONDS_IN_MINUTE;
        } else if (distance > SECONDS_IN_HOUR) {
            units = net.time4j.g_2.MINUTES;
            distance = distance / SECONDS_IN_MINUTE;
        }
        n_2 time = n_2.s(distance, units).y(n_2.W);
        return J_2.e(Locale.getDefault()).h(time, v_2.SHORT);
    }

    private static final Integer resourceTitleId = R.string.action_statistic_title;

    private StatisticDataProvider mDataProvider;

    private Spinner mLanguageSpinner;
    private StringAdapter<String> mLanguageAdapter;
    /**
     * Replaces each tab's container with a fresh one, so updateChart never reuses series that were
     * added for an earlier language pair.
     */
    private void prepareAllData() {
        mLineDatas.clear();
        for (TABS_TYPE type : TABS_TYPE.values()) {
            mLineDatas.put(type, new k_2());
        }
    }

    /**
     * Rebuilds one data set per STAT_TYPE for the current mSelectedLanguagePair; a null pair
     * stands for the "all" entry.
     */
    private void prepareAllDataSets() {
        mLineDataSets.clear();
        for (STAT_TYPE statType : STAT_TYPE.values()) {
            List<j_2> data = mDataProvider.prepareDate(statType, mSelectedLanguagePair);
            mLineDataSets.put(statType, prepareDataSet(statType, data));
        }
    }

    /**
     * mLanguagePairs and mLanguagePairStrings are kept parallel, so a spinner position indexes
     * both lists. Index 0 holds null and the "all" label.
     */
    private void prepareSpinnerData() {
        mLanguagePairs.clear();
        mLanguagePairStrings.clear();
        List<g_2> languagePairs = getDatabase().getLanguagePairs();
        mLanguagePairs.add(null);
        mLanguagePairStrings.add("<" + getLocalizer().d(R.string.dialog_statistic_language_pair_all) + ">");
        String str;
        for (g_2 lp : languagePairs) {
            // A pair is labelled by its two abbreviations in upper case, for example "AB - CD".
            str = lp.j1().getAbbr2().toUpperCase() + " - " + lp.A0().getAbbr2().toUpperCase();
            mLanguagePairStrings.add(str);
            mLanguagePairs.add(lp);
        }
        // Resets the selection to the "all" entry, which matches setSelection(0) in
        // initializeControls.
        mSelectedLanguagePair = mLanguagePairs.get(0);
    }

    /**
     * A static empty map shared by all instances, returned when no database is loaded.
     */
    static final HashMap<Long, IUserStatisticItemView> mEmptyWholeStatistic = new HashMap<>();

    /**
     * Falls back to mEmptyWholeStatistic if either the database or its entire-database object is
     * null, so callers always get a non-null map.
     */
    protected Map<Long, IUserStatisticItemView> getWholeStatistic() {
        return getDatabase() == null
                || getDatabase().getEntireDataBase() == null ?
                mEmptyWholeStatistic :
                getDatabase().getEntireDataBase().getUserStatistic().getMergedItems();
    }

    /**
     * Must run after prepareSpinnerData, because the adapter is built over mLanguagePairStrings,
     * and before tabs.activateTab.
     */
    protected void initializeControls() {
        Map<STAT_TYPE, Boolean> buttonStates = getNiceButtonStates();
        mLanguageSpinner = findViewById(R.id.spinner_languages);
        mLanguageAdapter = new StringAdapter<>(
                this,
                R.layout.item_statistic_string,
                R.layout.item_popup_string,
                new StringAdapterProvider(mLanguagePairStrings)
        );
        mLanguageSpinner.setAdapter(mLanguageAdapter);
        mLanguageSpinner.setSelection(0);
        mLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside the pair list, so a stale index cannot cause an
                // out-of-range read.
                if (position < 0 || position >= mLanguagePairs.size()) {
                    return;
                }

                mSelectedLanguagePair = mLanguagePairs.get(position);
                // Data sets are rebuilt for the new pair, and the tab containers are renewed,
                // before tabs.update() redraws anything.
                prepareAllDataSets();
                prepareAllData();
                tabs.update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Each tab is given its title view, chart and totals layout, plus buttons for its own
        // series. All three tabs share one buttonStates map loaded from preferences.
        tabs.addTabControls(
                TABS_TYPE.WORDS,
                new TabControls(
                        this,
                        R.id.textview_learning_statistic,
                        R.id.chart_words,
                        R.id.linearlayout_general_words,
                        new ButtonControls(this,
                                mStaticNiceButtonResIds,
                                mStaticNiceButtonLabelResIds,
                                buttonStates)
                                .addButton(STAT_TYPE.WORDS_LEARNED)
                                .addButton(STAT_TYPE.WORDS_LEARNING)
                                .addButton(STAT_TYPE.WORDS_REPEATED)
                )
                        .addTotalTextView(
                                STAT_TOTAL_TYPE.TOTAL_WORDS_LEARNED,
                                mStaticTotalTextViewResIds,
                                getLocalizer().d(R.string.dialog_statistic_words_tab_value_label_only))
                        .addTotalTextView(
                                STAT_TOTAL_TYPE.TOTAL_WORDS_LEARNING,
                                mStaticTotalTextViewResIds,
                                getLocalizer().d(R.string.dialog_statistic_words_tab_value_label_only))
                        .addTotalTextView(
                                STAT_TOTAL_TYPE.TOTAL_WORDS_TOTAL,
                                mStaticTotalTextViewResIds,
                                getLocalizer().d(R.string.dialog_statistic_words_tab_value_label_only))
                        .addTotalTextView(
                                STAT_TOTAL_TYPE.TOTAL_WORDS_CATEGORIES,
                                mStaticTotalTextViewResIds,
                                getLocalizer().d(R.string.dialog_statistic_words_tab_value_label_only))
        );
        tabs.addTabControls(
                TABS_TYPE.TIME,
                new TabControls(
                        this,
                        R.id.textview_time_statistic,
                        R.id.chart_time,
                        R.id.linearlayout_general_time,
                        new ButtonControls(this, mStaticNiceButtonResIds, mStaticNiceButtonLabelResIds, buttonStates)
                                .addButton(STAT_TYPE.TIME_LEARNING)
                                .addButton(STAT_TYPE.TIME_REPEATED)
                                .addButton(STAT_TYPE.TIME_COMMON)
                )
                        .addTotalTextView(STAT_TOTAL_TYPE.TOTAL_TIME_LEARNING, mStaticTotalTextViewResIds, null)
                        .addTotalTextView(STAT_TOTAL_TYPE.TOTAL_TIME_REPEATING, mStaticTotalTextViewResIds, null)
                        .addTotalTextView(STAT_TOTAL_TYPE.TOTAL_TIME, mStaticTotalTextViewResIds, null)
        );
        tabs.addTabControls(
                TABS_TYPE.QUALITY,
                new TabControls(
                        this,
                        R.id.textview_quality_statistic,
                        R.id.chart_quality,
                        R.id.linearlayout_general_quality,
                        new ButtonControls(this, mStaticNiceButtonResIds, mStaticNiceButtonLabelResIds, buttonStates)
                                .addButton(STAT_TYPE.QUALITY_RIGHT)
                                .addButton(STAT_TYPE.QUALITY_WRONG)
                )
                        .addTotalTextView(
                                STAT_TOTAL_TYPE.TOTAL_QUALITY_LEARNING,
                                mStaticTotalTextViewResIds,
                                getLocalizer().d(R.string.dialog_statistic_quality_tab_quality_value_label))
                        .addTotalTextView(
                                STAT_TOTAL_TYPE.TOTAL_QUALITY_REPEATING,
                                mStaticTotalTextViewResIds,
                                getLocalizer().d(R.string.dialog_statistic_quality_tab_quality_value_label))

        );
        tabs.setOnChartUpdateListener(
                new Tabs.IUpdateChartListener() {
                    // WORDS_REPEATED sits on the words tab but still needs premium. Any refused
                    // toggle opens the purchase dialog and returns false.
                    @Override
                    public boolean canWeChangeState(STAT_TYPE type) {
                        // Only the word counters are available without premium
                        boolean val = type.equals(STAT_TYPE.WORDS_LEARNING) ||
                                type.equals(STAT_TYPE.WORDS_LEARNED) ||
                                _viewModel.isPremium();
                        if (!val) {
                            getPurchaseDialogHelper().start(getSupportFragmentManager());
                        }
                        return val;
                    }

                    @Override
                    public boolean canWeSwitchTo(TABS_TYPE type) {
                        // Only the WORDS tab can be opened without premium; any other tab opens
                        // the purchase dialog instead.
                        boolean val = type.equals(TABS_TYPE.WORDS) || _viewModel.isPremium();
                        if (!val) {
                            getPurchaseDialogHelper().start(getSupportFragmentManager());
                        }
                        return val;
                    }

                    @Override
                    public void onUpdateChart(TABS_TYPE type, EnumMap<STAT_TYPE, Boolean> states) {
                        // The chart is redrawn first, and then the full set of enabled buttons is
                        // saved.
                        StatisticActivity.this.updateChart(type, states);
                        updateNiceButtonStats(states);
                    }

                    @Override
                    public void onUpdateChartTotalInformation(TABS_TYPE type, STAT_TOTAL_TYPE totalType) {
                        StatisticActivity.this.updateChartTotalInformation(type, totalType);
                    }
                }
        );
    }

    /**
     * Collects the ids of the enabled buttons across all tabs, not only the changed one, so the
     * saved set always describes every tab.
     */
    private void updateNiceButtonStats(Map<STAT_TYPE, Boolean> states) {
        PreferenceParams params = PreferenceParams.getInstance();
        if (params == null) {
            return;
        }
        final Set<String> poc = new HashSet<>();
        for (TABS_TYPE type : TABS_TYPE.values()) {
            for (Map.Entry<STAT_TYPE, Boolean> state : tabs.getTab(type).getButtonControls().getNiceButtonStates().entrySet()) {
                if (!state.getValue()) {
                    continue;
                }
                poc.add(String.valueOf(state.getKey().getId()));
            }
        }
        params.setParam(PreferenceParams.Types.STATISTIC_NICE_BUTTONS, poc);
    }

    /**
     * mLineDataSets holds one series per STAT_TYPE for the selected pair, and mLineDatas holds one
     * chart container per tab; both are rebuilt when the pair changes.
     */
    private Tabs tabs = new Tabs();
    private EnumMap<STAT_TYPE, l_2> mLineDataSets = new EnumMap<>(STAT_TYPE.class);
    private EnumMap<TABS_TYPE, k_2> mLineDatas = new EnumMap<>(TABS_TYPE.class);
    private List<g_2> mLanguagePairs = new ArrayList<>();
    private List<String> mLanguagePairStrings = new ArrayList<>();
    private g_2 mSelectedLanguagePair = null;


    @Override
    protected void onAfterDatabaseCreation() {
        super.onAfterDatabaseCreation();
        // The order matters: data sets are built while mSelectedLanguagePair is still null
        // ("all"), the spinner lists must exist before initializeControls, and tabs need their
        // controls before WORDS is activated.
        recoverLanguages();
        try {
            mDataProvider = new StatisticDataProvider(getWholeStatistic(), getDatabase().getEntireDataBase());
            mDataProvider.init();
            prepareAllDataSets();
            prepareAllData();
            prepareSpinnerData();
            initializeControls();
            tabs.activateTab(TABS_TYPE.WORDS);

        } catch (Exception ex) {
            Logger2.error("StatisticActivity::onAfterDatabaseCreation", ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);
        _viewModel = getViewModelsProvider().getStatisticViewModel();
        _viewModel.onCreate();
        _observers.onCreate(_viewModel);
        initToolbar(resourceTitleId);
        setTitle(resourceTitleId);
        // Chart and control setup is not done here; it happens in onAfterDatabaseCreation.
        initializeDatabase();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view model, the observers and the disposables that were set up in onCreate
        // and at construction.
        _viewModel.onDestroy();
        _observers.onDestroy();
        _disposables.clear();
    }

    final private InvestListener mInvestListener = new InvestListener() {
        @Override
        public void onInvestClick(GooglePlayBilling.SkuProductId productId) {
            // _self is declared after this field, but it is read only when the click happens, so
            // it has already been assigned by then.
            ActivityHelper.finishWithBuyingSign(_self, productId);
        }

        @Override
        public void onCancelClick() {

        }

        @Override
        public void onConsumeClick(GooglePlayBilling.SkuProductId productId) {

        }
    };

    private final Activity _self = this;

    /**
     * Every series gets the label "Learned", but the legend is turned off in tuneChart, so the
     * label is never shown. Time series get smaller value text and circles; all series use the
     * type's themed color for the line, circles and fill.
     */
    protected l_2 prepareDataSet(STAT_TYPE statType, List<j_2> data) {
        l_2 dataSet = new l_2(data, "Learned");

        int valueTextSize = R.dimen.textSizeForItem;
        float circleRadius = CIRCLE_RADIUS;
        float circleHoleRadius = CIRCLE_HOLE_RADIUS;

        if (statType.equals(STAT_TYPE.TIME_COMMON)
                || statType.equals(STAT_TYPE.TIME_LEARNING)
                || statType.equals(STAT_TYPE.TIME_REPEATED)) {
            valueTextSize = R.dimen.textSizeForSubItem;
            circleRadius = CIRCLE_RADIUS_TIME;
            circleHoleRadius = CIRCLE_HOLE_RADIUS_TIME;
        }

        dataSet.U(getColorForStatisticType(this, statType)); // setColor
        // The value text uses the series color at alpha 204, so it reads a little lighter than the
        // line.
        dataSet.V(applyAlpha(ALPHA_FOR_VALUE_TEXT, getColorForStatisticType(this, statType)));
        dataSet.W(U2.b_2.a.H(this, valueTextSize)); // setValueTextSize
        dataSet.i0(getColorForStatisticType(this, statType)); // setCircleColor
        dataSet.h(getValueFormatter(statType)); // setValueFormatter

        dataSet.m0(l_2.a_2.CUBIC_BEZIER); // setMode
        dataSet.g0(2.0f); // setLineWidth
        dataSet.l0(CUBIC_INTENSITY); // setCubicIntensity
        dataSet.k0(circleRadius); // setCircleRadius
        dataSet.j0(circleHoleRadius); // setCircleHoleRadius
        dataSet.d0(true); // setDrawFilled
        dataSet.f0(getColorForStatisticType(this, statType)); // setFillColor
        dataSet.e0(ALPHA_FOR_FILL); // setFillAlpha

        return dataSet;
    }

    /**
     * Re-applied after each setData in updateChart; the data-set count is passed on only when the
     * chart has data, because updateChart may set it to null.
     */
    protected void tuneChart(TABS_TYPE type) {
        LineChart chart = tabs.getTab(type).getChart();
        Date date = U2.b_2.a.U(0);
        final XAxisDateValueFormatter valueFormatter = new XAxisDateValueFormatter(date);
        chart.getXAxis().O(valueFormatter);
        // At most 6 x units are visible at once, and the x granularity of 1 keeps labels on whole
        // steps.
        chart.setVisibleXRangeMaximum(6);
        chart.setAutoScaleMinMaxEnabled(true);
        // A minimum of -0.1 on both y axes draws zero values just above the bottom edge instead of
        // on it.
        chart.getAxisLeft().F(-0.1f); // setAxisMinimum
        chart.getAxisRight().F(-0.1f); // setAxisMinimum

        if (chart.getData() != null) {
            int dataSetCount = ((k_2)chart.getData()).m();
            chart.M(dataSetCount);
        }
        chart.getXAxis().J(1f); // setGranularity

        chart.getXAxis().K(true); // setGranularityEnabled
        int dividerColor = U2.b_2.a.l(this, R.attr.colorDisabledText);
        chart.getXAxis().k(2f, 2f, 0f);
        chart.getAxisRight().k(2f, 15f, 0f);
        chart.getAxisLeft().k(2f, 15f, 0f);
        // Grid lines use the disabled-text color with separate alphas for the x and y axes, while
        // axis text uses that color at full strength.
        chart.getXAxis().L(applyAlpha(GRID_X_ALPHA_COLOUR, dividerColor));

        chart.getAxisLeft().L(applyAlpha(GRID_Y_ALPHA_COLOUR, dividerColor));
        chart.getAxisRight().L(applyAlpha(GRID_Y_ALPHA_COLOUR, dividerColor));
        chart.getXAxis().S(t1.g_2.a_2.BOTTOM);
        chart.getXAxis().N(7, false); // setLabelCount
        chart.getXAxis().h(dividerColor); // setTextColor

        chart.getXAxis().i(U2.b_2.a.H(this, R.dimen.textSizeForSubItem)); // setTextSize
        chart.setHardwareAccelerationEnabled(true);
        chart.getXAxis().G(false);
        chart.getXAxis().H(true);
        chart.getAxisLeft().G(false);
        chart.getAxisLeft().I(false);
        chart.getAxisLeft().h(dividerColor); // setTextColor
        chart.getAxisLeft().H(false);

        chart.getAxisRight().h(dividerColor); // setTextColor
        chart.getAxisRight().G(false);
        chart.getAxisRight().I(false);
        chart.getAxisRight().H(false);
        chart.getDescription().g(false); // setEnabled(false)
        chart.getLegend().g(false); // setEnabled(false)
        chart.p(0, 0, 0, 30);
    }

    /**
     * Adds only the series whose state is true to the tab's reused container. A tab with every
     * series switched off gets null data instead of an empty container.
     */
    protected void updateChart(TABS_TYPE pageType, EnumMap<STAT_TYPE, Boolean> states) {
        LineChart chart = tabs.getTab(pageType).getChart();
        chart.d();
        k_2 data = mLineDatas.get(pageType);
        data.e();
        for (STAT_TYPE statType : states.keySet()) {
            if (states.containsKey(statType) && states.get(statType)) {
                data.a(mLineDataSets.get(statType));
            }
        }

        if (data.h().size() > 0) {
            chart.setData(data);
        } else {
            chart.setData(null);
        }

        // tuneChart must follow setData, because it reads chart.getData().
        tuneChart(pageType);
        chart.invalidate();
    }

    /**
     * The TIME tab shows totals as durations, so 5,400,000 ms becomes 90 minutes; other tabs show
     * the raw number from getInfo for the selected pair.
     */
    protected void updateChartTotalInformation(TABS_TYPE pageType, STAT_TOTAL_TYPE totalType) {
        tabs.getTab(pageType).setTotalTextViewText(
                totalType,
                pageType.equals(TABS_TYPE.TIME) ? makeTimeDistanceString(mDataProvider.getInfo(totalType, mSelectedLanguagePair)) : String.valueOf(mDataProvider.getInfo(totalType, mSelectedLanguagePair))
        );
    }
}
