/*
 * Shows one training record: the sport type, duration and calories, a heart-rate line chart, and
 * six bars giving the time spent in each heart-rate zone. initView looks up the views and sets up
 * the bottom sheet. initData reads the record id, starts the fetch and fills in the avatar and
 * name. The fetch callback stores the result in detail and calls bindDetail, which fills every
 * data view from detail's run and leaves them untouched when the run is missing. The callback
 * writes to views that initView creates, so initView must have run first.
 */
package com.ralvalia.groot.sport.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.SportUtil;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyNestedScrollView;
import com.ralvalia.groot.base.ui.widgets.RyRoundImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.model.entity.SportRecordDomain;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.DigitFormater;
import com.ralvalia.groot.lib.common.util.DisplayUtil;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.sport.R;
import com.ralvalia.groot.sport.base.BaseSportActivity;
import com.ralvalia.groot.sport.model.api.SportApi;
import com.ralvalia.groot.sport.model.entity.SportHistoryDetail;
import com.ralvalia.groot.sport.widgets.HeartRateLineChart;
import com.ralvalia.groot.sport.widgets.SportRatioBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TrainingDetailActivity extends BaseSportActivity implements View.OnClickListener {

    public RyImageView backButton;
    public RyImageView moreButton;

    public RyRoundImageView avatarImage;
    public RyTextView nameText;
    public RyTextView typeText;
    //心率图表
    public HeartRateLineChart heartRateChart;

    public RyTextView durationText;
    public RyTextView caloriesText;

    /**
     * Taken from the "key_parcelable" extra; it stays 0 and nothing is fetched when the extra is
     * absent.
     */
    public int recordId;

    /**
     * Null until a fetch succeeds; while it is null, loadDetail may send a request and bindDetail
     * leaves the views blank.
     */
    public SportHistoryDetail detail;

    public SportRatioBar warmUpBar;
    public SportRatioBar otherBar;
    public SportRatioBar hiitBar;
    public SportRatioBar aerobicBar;
    public SportRatioBar anaerobicBar;
    public SportRatioBar maximumBar;

    /**
     * Sends a request only while no detail is held; a failed request is only logged, leaving the
     * data views empty.
     */
    public final void loadDetail() {

        if (detail == null) {
            SportApi.getSportHistoryDetail(recordId, new AsyncCallback<RestResult<SportHistoryDetail>, Error>() {
                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "getSportHistoryDetail onFailure:" + error);
                }

                @Override
                public void onSuccess(RestResult<SportHistoryDetail> result) {
                    Logger.logInfo(logTag, "getSportHistoryDetail onSuccess:" + GSON.toJson(result));
                    detail = result.getResult();
                    bindDetail();
                }
            });
        }
    }

    public final void bindDetail() {
        if (detail != null) {
            SportHistoryDetail.Run run = detail.getRun();
            if (run == null) {
                return;
            }

            // The run's type key is mapped to a display name through SportUtil.
            String typeName = SportUtil.getSportNameByKey(this, run.getType());
            typeText.setText(typeName);

            durationText.setText(TimeFormat.formatDuration(run.getTotalTime()));
            caloriesText.setText(String.format(LocaleUtil.getDefault(), "%d", run.getTotalCalorie()));

            if (!run.getHeartRates().isEmpty()) {
                // Sorts the run's own list in place by offset, so the chart points below are added
                // in time order.
                Collections.sort(run.getHeartRates(), new Comparator<SportRecordDomain.HeartRate>() {
                    @Override
                    public int compare(SportRecordDomain.HeartRate o1, SportRecordDomain.HeartRate o2) {
                        return o1.getOffset() - o2.getOffset();
                    }
                });
                // Tracks the highest sample for the chart title; it stays 0 unless some sample is
                // above 0.
                int maxValue = 0;
                ArrayList<Entry> values = new ArrayList<>();
                for (int i = 0; i < run.getHeartRates().size(); i++) {
                    SportRecordDomain.HeartRate item = run.getHeartRates().get(i);
                    if (maxValue < item.getValue()) {
                        maxValue = item.getValue();
                    }
                    // The first sample is repeated at x = 0 so the line starts at the chart's left
                    // edge; with interval 5 and offsets 2 and 4, the entries are (0, v0), (10, v0)
                    // and (20, v1).
                    if (i == 0) {
                        values.add(new Entry(0, item.getValue()));
                    }
                    // The x value is the offset times the run's interval, which the axis formatter
                    // below reads as seconds.
                    values.add(new Entry(item.getOffset() * run.getInterval(), item.getValue()));
                }
                // Requests as many labels as the last point's x value, 20 in the example above;
                // the false flag lets the chart adjust that count instead of forcing it.
                heartRateChart.getXAxis().setLabelCount(run.getHeartRates().get(run.getHeartRates().size() - 1).getOffset() * run.getInterval(), false);
                heartRateChart.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // Labels only whole minutes after zero: 120 gives "2", while 90 and 0 give
                        // an empty label.
                        int v = (int) value;
                        int sec = v % 60;
                        int min = (int) (value / 60.0F);
                        if (min > 0 && sec == 0) {
                            return String.format(LocaleUtil.getDefault(), "%d", min);
                        } else {
                            return "";
                        }
                    }
                });
                // The title string is formatted with the run's total heart rate value and the
                // highest sample found above.
                heartRateChart.showEntries(String.format(LocaleUtil.getDefault(), getString(R.string.heart_rate_chart_title), run.getTotalHeartRate(), maxValue), values);
            }

            if (run.getHeartRateRange() != null) {
                //将秒转换成分钟
                float warmupValue = DigitFormater.formatDigitFloor(run.getHeartRateRange().getWarmUp() / 60.0F, 1);
                float hiitValue = DigitFormater.formatDigitFloor(run.getHeartRateRange().getHiit() / 60.0F, 1);
                float aerobicValue = DigitFormater.formatDigitFloor(run.getHeartRateRange().getAerobic() / 60.0F, 1);
                float anaerobicValue = DigitFormater.formatDigitFloor(run.getHeartRateRange().getAnaerobic() / 60.0F, 1);
                float extremeValue = DigitFormater.formatDigitFloor(run.getHeartRateRange().getMaximum() / 60.0F, 1);
                // Every value, including the total, is floored to one decimal, so 95 seconds gives
                // 1.58 and then 1.5 minutes; the zone values can therefore add up to less than the
                // total.
                float totalMins = DigitFormater.formatDigitFloor(run.getTotalTime() / 60.0F, 1);
                // Total time that no zone accounts for goes to the other bar; if the zones add up
                // to more than the total the result is negative, so it is clamped at 0.
                float otherValue = totalMins - warmupValue - hiitValue - aerobicValue - anaerobicValue - extremeValue;
                otherValue = otherValue < 0 ? 0 : otherValue;

                // Each ratio is the zone's share of the total in whole percent, truncated: 4.5 of
                // 30.0 minutes gives 15. A total of 0 makes the division yield NaN or infinity,
                // which the int cast turns into 0 or Integer.MAX_VALUE.
                otherBar.setRatio((int) (otherValue * 100.0f / totalMins)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(context, R.string.format_minutes), otherValue));
                warmUpBar.setRatio((int) (warmupValue * 100.0f / totalMins)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(context, R.string.format_minutes), warmupValue));
                hiitBar.setRatio((int) (hiitValue * 100.0f / totalMins)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(context, R.string.format_minutes), hiitValue));
                aerobicBar.setRatio((int) (aerobicValue * 100.0f / totalMins)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(context, R.string.format_minutes), aerobicValue));
                anaerobicBar.setRatio((int) (anaerobicValue * 100.0f / totalMins)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(context, R.string.format_minutes), anaerobicValue));
                maximumBar.setRatio((int) (extremeValue * 100.0f / totalMins)).setRightText(String.format(LocaleUtil.getDefault(), ResourceLoader.getString(context, R.string.format_minutes), extremeValue));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_training_detail, false, true);
    }



    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            recordId = getIntent().getIntExtra("key_parcelable", 0);
            loadDetail();
        }
        AccountInfo accountInfo = getAccountInfo();
        if (accountInfo != null) {
            // Picks the avatar as the swimming detail screen does: the icon URL when one is set,
            // otherwise a built-in image chosen by sex 0, 1 or any other value.
            if (TextUtils.isEmpty(accountInfo.getIcon())) {
                if (accountInfo.getSex() == 0) {
                    ImageLoader.loadImageRes(context, R.drawable.ic_avatar_male, avatarImage);
                } else if (accountInfo.getSex() == 1) {
                    ImageLoader.loadImageRes(context, R.drawable.ic_avatar_female, avatarImage);
                } else {
                    ImageLoader.loadImageRes(context, R.drawable.ic_avatar_default, avatarImage);
                }
            } else {
                ImageLoader.loadUrl(context, accountInfo.getIcon(), avatarImage);
            }
            nameText.setText(accountInfo.getName());

        }
    }

    @Override
    public void initView() {

        backButton = findViewById(R.id.iv_back);
        moreButton = findViewById(R.id.iv_more);
        // Forces the title bar background to full opacity.
        findViewById(R.id.title_bar_background).setAlpha(1.0F);

        avatarImage = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        typeText = findViewById(R.id.tv_sport_type);
        durationText = findViewById(R.id.tv_duration);
        caloriesText = findViewById(R.id.tv_calorie);
        heartRateChart = findViewById(R.id.heart_rate_chart);

        otherBar = findViewById(R.id.bar_other);
        warmUpBar = findViewById(R.id.bar_warm_up);
        hiitBar = findViewById(R.id.bar_hiit);
        aerobicBar = findViewById(R.id.bar_aerobic);
        anaerobicBar = findViewById(R.id.bar_anaerobic);
        maximumBar = findViewById(R.id.bar_maximum);

        // A peek height equal to the screen height means the bottom sheet, even when collapsed, is
        // shown at up to the full screen height.
        BottomSheetBehavior.from((RyNestedScrollView) findViewById(R.id.bottom_sheet_scroll_view)).setPeekHeight(DisplayUtil.getScreenH(this));

        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button has an action here; it closes this screen.
        if (id == R.id.iv_back) {
            finish();
        }
    }
}
