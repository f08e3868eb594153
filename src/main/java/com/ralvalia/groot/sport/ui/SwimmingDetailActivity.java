/*
 * Shows one swimming record: a header with the user's avatar and name, session totals and session
 * metrics, followed by one list row per swimming style. initView builds the header and hands it,
 * together with the shared styleItems list, to the adapter. initData reads the record id from the
 * intent, starts the fetch and fills in the avatar and name. When the fetch succeeds, loadDetail
 * stores the result in detail, appends its styles to styleItems and calls bindDetail to fill the
 * header texts. Both initData and the fetch callback write into views that initView creates, so
 * initView must have run first.
 */
package com.ralvalia.groot.sport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyRoundImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.sport.R;
import com.ralvalia.groot.sport.base.BaseSportActivity;
import com.ralvalia.groot.sport.model.api.SportApi;
import com.ralvalia.groot.sport.model.entity.SportHistoryDetail;

import java.util.ArrayList;
import java.util.List;

public class SwimmingDetailActivity extends BaseSportActivity implements View.OnClickListener {

    public RyRecyclerView recyclerView;

    public RyRoundImageView avatarImage;
    public RyTextView nameText;

    public RyTextView distanceText;
    public RyTextView durationText;
    public RyTextView caloriesText;

    public RyTextView paceText;
    public RyTextView poolLengthText;
    public RyTextView strokesText;
    public RyTextView swolfText;
    public RyTextView lapsText;
    public RyTextView mainStyleText;

    public View swolfHelpButton;
    public RyImageView swolfHelpIcon;
    /**
     * Taken from the "key_parcelable" extra; it stays 0 when the extra is absent, and then no
     * fetch is made.
     */
    public int recordId;

    /**
     * Null until a fetch succeeds; loadDetail only sends a request while it is null, and
     * bindDetail does nothing while it is null.
     */
    public SportHistoryDetail detail;

    /**
     * Fetches the record asynchronously; a failure is only logged, which leaves the header values
     * empty and the list without style rows.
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
                    SwimmingDetailActivity.this.detail = result.getResult();
                    // Appends to the same list instance the adapter was built with, so the notify
                    // on the next line is what makes the new rows appear.
                    styleItems.addAll(result.getResult().getRun().getSwimStyleList());
                    styleAdapter.notifyDataSetChanged();
                    bindDetail();
                }
            });
        }
    }

    public final void bindDetail() {
        if (detail != null) {
            SportHistoryDetail.Run run = detail.getRun();
            durationText.setText(TimeFormat.formatDuration(run.getTotalTime()));
            distanceText.setText(String.format(LocaleUtil.getDefault(), "%d", run.getTotalDistance()));
            caloriesText.setText(String.format(LocaleUtil.getDefault(), "%d", run.getTotalCalorie()));

            // Treats the pace as a count of seconds and splits it into minutes and seconds, each
            // padded to two digits: 125 becomes 02'05''.
            paceText.setText(String.format(LocaleUtil.getDefault(), "%02d%s%02d%s", run.getTotalPace() / 60, "'", run.getTotalPace() % 60, "''"));
            poolLengthText.setText(String.format(LocaleUtil.getDefault(), "%d", run.getPoolLength()));
            strokesText.setText(String.format(LocaleUtil.getDefault(), "%d", run.getNumberOfStrokes()));
            swolfText.setText(String.format(LocaleUtil.getDefault(), "%d", run.getSwolf()));
            lapsText.setText(String.format(LocaleUtil.getDefault(), "%d", run.getLaps()));
            // getMainStyle is passed to getString, so its value must be a string resource id.
            mainStyleText.setText(getString(run.getMainStyle()));
        }
    }

    /**
     * Renders one item_swimming_style row per style entry, formatting distance, strokes, SWOLF and
     * pace the same way as the header totals.
     */
    public class SwimmingStyleAdapter extends BaseQuickAdapter<SportHistoryDetail.Run.SwimStyleItem, BaseViewHolder> {

        public SwimmingStyleAdapter(List<SportHistoryDetail.Run.SwimStyleItem> data) {
            super(R.layout.item_swimming_style, data);
        }

        @Override
        public void convert(BaseViewHolder helper, SportHistoryDetail.Run.SwimStyleItem item) {
            // The pace is split the same way as the header pace, so 65 seconds shows as 01'05''.
            helper.setText(R.id.tv_style_distance, String.format(LocaleUtil.getDefault(), "%d", item.getDistance()))
                    .setText(R.id.tv_strokes, String.format(LocaleUtil.getDefault(), "%d", item.getNumberOfStrokes()))
                    .setText(R.id.tv_duration, TimeFormat.formatDuration(item.getDuration()))
                    .setText(R.id.tv_style_pace, String.format(LocaleUtil.getDefault(), "%02d%s%02d%s", item.getPace() / 60, "'", item.getPace() % 60, "''"))
                    .setText(R.id.tv_swolf, String.format(LocaleUtil.getDefault(), "%d", item.getSwolf()))
                    .setText(R.id.tv_style, SwimmingDetailActivity.this.getString(item.getStyleCode()));
        }
    }

    /**
     * Created in initView and shared with styleAdapter; it must exist before loadDetail's callback
     * adds to it.
     */
    public List<SportHistoryDetail.Run.SwimStyleItem> styleItems;
    public SwimmingStyleAdapter styleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_swimming_detail, false, true);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            // getIntExtra falls back to 0 if the extra holds a value of another type.
            recordId = getIntent().getIntExtra("key_parcelable", 0);
            loadDetail();
        }
        AccountInfo accountInfo = getAccountInfo();
        if (accountInfo != null) {
            // With no icon URL, a built-in avatar is chosen by sex: 0 gives the male image, 1 the
            // female one, and any other value the default image.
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
        recyclerView = findViewById(R.id.recycler_view);
        // Inflated without a parent and added as the adapter's header, so the summary scrolls
        // together with the style rows instead of staying fixed.
        View headerView = LayoutInflater.from(context).inflate(R.layout.header_swimming_detail, null);
        avatarImage = headerView.findViewById(R.id.iv_avatar);
        nameText = headerView.findViewById(R.id.tv_name);

        distanceText = headerView.findViewById(R.id.tv_distance);
        durationText = headerView.findViewById(R.id.tv_duration);
        caloriesText = headerView.findViewById(R.id.tv_calorie);

        paceText = headerView.findViewById(R.id.tv_pace);
        poolLengthText = headerView.findViewById(R.id.tv_pool_length);
        strokesText = headerView.findViewById(R.id.tv_strokes);
        mainStyleText = headerView.findViewById(R.id.tv_main_style);
        swolfText = headerView.findViewById(R.id.tv_swolf);
        lapsText = headerView.findViewById(R.id.tv_laps);

        swolfHelpButton = headerView.findViewById(R.id.swolf_help_layout);
        swolfHelpIcon = headerView.findViewById(R.id.iv_swolf_help);
        // Both the help icon and its surrounding layout open the SWOLF explanation, which is why
        // onClick checks both ids.
        swolfHelpIcon.setOnClickListener(this);
        swolfHelpButton.setOnClickListener(this);

        styleItems = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        styleAdapter = new SwimmingStyleAdapter(styleItems);
        styleAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(styleAdapter);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.swolf_help_layout || id == R.id.iv_swolf_help) {
            Intent intent = new Intent(this, SwimmingSwolfIntroduceActivity.class);
            startActivity(intent);
        }
    }
}
