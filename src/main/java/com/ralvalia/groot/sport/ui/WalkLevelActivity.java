/*
 * Shows the walking level screen: a header with total mileage, current level and the distance left
 * to the next level, above a list of every level's mileage threshold. initData reads the level
 * from the launching intent, and initView builds the header views and an adapter over the shared
 * levelList. onResume relies on those views and that list: it asks SportLevelManager for the walk
 * level, fills the header, then refills levelList in place and notifies the adapter. Distances
 * arrive in kilometres and are converted to miles when the user's length unit is not metric.
 */
package com.ralvalia.groot.sport.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.SportUtil;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyShadowGradientLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.model.entity.UnitInfo;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.sport.base.BaseSportActivity;
import com.ralvalia.groot.sport.model.SportLevelManager;
import com.ralvalia.groot.sport.model.entity.SportLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 走路等级Activity
 **/
public class WalkLevelActivity extends BaseSportActivity {
    public TextView unitText;
    public RyTextView mileageText;
    public RyTextView levelText;
    public RyRecyclerView recyclerView;
    public LevelAdapter adapter;
    public List<SportLevel.Level> levelList;
    public RyTextView nextGapText;
    /**
     * Read again on every resume; LevelAdapter.convert reads this same field, so the header and
     * the rows show the same unit.
     */
    public int unitType;
    /**
     * Stays 0 unless the intent carries a "key_parcelable" int; passed unchanged to getSportLevel.
     */
    public int level;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walk_level);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        unitType = ModuleManager.getInstance().getUserService().getLengthUnit();

        SportLevelManager sportLevelManager = new SportLevelManager();
        SportLevel sportLevel = sportLevelManager.getSportLevel(SportLevelManager.Type.WALK, level);

        // On a null level the header and list keep whatever they showed before.
        if (null == sportLevel) {
            return;
        }

        if (unitType == UnitInfo.UNIT_METRIC) {
            unitText.setText(R.string.unit_metric);
            // The total is treated as kilometres and rounded to two decimals before it is shown.
            mileageText.setText("" + SportUtil.roundToTwoDecimals(sportLevel.getTotalMileage()));
        } else {
            unitText.setText(R.string.unit_imperial);
            mileageText.setText("" + SportUtil.roundToTwoDecimals(SportUtil.kilometersToMiles(sportLevel.getTotalMileage())));
        }
        // A zero total shows the no-mileage tip and level 0 in place of a gap to the next level.
        if (sportLevel.getTotalMileage() == 0) {
            nextGapText.setText(R.string.level_no_mileage_tip);
            levelText.setText(String.format(Locale.getDefault(), getString(R.string.level_format), 0));
        } else {
            // The gap is converted to miles for non-metric users before rounding, and the matching
            // unit label is passed as the second format argument.
            float nextGap = unitType == UnitInfo.UNIT_METRIC ? sportLevel.getNextGap() : SportUtil.kilometersToMiles(sportLevel.getNextGap());
            nextGapText.setText(String.format(
                    LocaleUtil.getDefault(),
                    getString(R.string.next_level_gap_format),
                    SportUtil.roundToTwoDecimals(nextGap),
                    getString(unitType == UnitInfo.UNIT_METRIC ? R.string.unit_metric : R.string.unit_imperial)));
            levelText.setText(String.format(Locale.getDefault(), getString(R.string.level_format), sportLevel.getCurrentLevel()));
        }
        // The list is cleared and refilled rather than replaced because the adapter holds this
        // same reference; a new list would leave the adapter showing the old one.
        levelList.clear();
        levelList.addAll(sportLevel.getLevelList());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        // Without the extra, level keeps its current value.
        if (getIntent().hasExtra("key_parcelable")) {
            level = getIntent().getIntExtra("key_parcelable", 0);
        }
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = (FeatureTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.walk_level_title));
        // The header is inflated without a parent, so its text views are found through headView
        // rather than the activity.
        View headView = LayoutInflater.from(context).inflate(R.layout.header_walk_level, null);

        unitText = headView.findViewById(R.id.tv_unit);
        mileageText = headView.findViewById(R.id.tv_total_mileage);
        nextGapText = headView.findViewById(R.id.tv_next_gap);
        levelText = headView.findViewById(R.id.tv_level);
        recyclerView = findViewById(R.id.rv_level);

        levelList = new ArrayList<>();

        adapter = new LevelAdapter(levelList);
        // With the header added, item rows start at adapter position 1, which the line visibility
        // in convert accounts for.
        adapter.addHeaderView(headView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Inner class so each row can read the activity's current unitType when it binds.
     */
    public class LevelAdapter extends BaseQuickAdapter<SportLevel.Level, BaseViewHolder> {

        public LevelAdapter(List<SportLevel.Level> data) {
            super(R.layout.item_walk_level, data);
        }

        @Override
        public void convert(BaseViewHolder helper, SportLevel.Level item) {
            // If conversion or parsing throws, the error is logged and the row shows 0.
            int mileage = 0;
            try {
                // "%.0f" rounds the mile value to a whole number, which is then parsed back into
                // the int shown for imperial users; metric users get item.getMileage() as is.
                String milesText = String.format(
                        LocaleUtil.getDefault(), "%.0f", SportUtil.kilometersToMiles(item.getMileage()));
                mileage = unitType == UnitInfo.UNIT_METRIC ? item.getMileage() : Integer.parseInt(milesText);
            } catch (Exception e) {
                Logger.logError(TAG, "LevelAdapter:" + ExceptionUtils.getStackMessage(e));
            }

            // Connector lines: the top one is hidden on the first level row (layout position minus
            // header count is 0) and the bottom one on the last item. With the single header and
            // three levels, rows sit at positions 1 to 3 and getItemCount() is 4, so row 1 loses
            // its top line and row 3 its bottom line. Text and gradient colours switch on
            // item.isReach().
            helper.setVisible(R.id.line_top, helper.getLayoutPosition() - getHeaderLayoutCount() != 0)
                    .setVisible(R.id.line_bottom, helper.getAdapterPosition() != getItemCount() - 1)
                    .setText(R.id.tv_level, String.format(Locale.getDefault(), getString(R.string.level_format), item.getLevel()))
                    .setText(R.id.tv_level_mileage, String.format(
                            LocaleUtil.getDefault(),
                            getString(R.string.level_mileage_format),
                            mileage,
                            getString(unitType == UnitInfo.UNIT_METRIC ? R.string.unit_metric : R.string.unit_imperial)))
                    .setTextColor(R.id.tv_level_mileage, ResourceLoader.getAttrColor(context,
                            item.isReach() ? R.attr.level_reach_text_color : R.attr.level_unreach_text_color));
            ((RyShadowGradientLayout) helper.getView(R.id.layout_shadow_gradient)).setColors(
                    ResourceLoader.getColor(context, item.isReach() ? R.color.level_reach_start : R.color.level_unreach),
                    ResourceLoader.getColor(context, item.isReach() ? R.color.level_reach_end : R.color.level_unreach),
                    ResourceLoader.getColor(context, item.isReach() ? R.color.level_reach_shadow : R.color.level_unreach_shadow));
        }
    }
}
