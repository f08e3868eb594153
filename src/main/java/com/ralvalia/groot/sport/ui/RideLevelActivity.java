/*
 * Shows riding level progress for a record id taken from the launching intent: a list header with
 * the total mileage, the gap to the next level and the current level, followed by one row per
 * level. initView builds the header and binds the adapter to levelList. Each onResume rereads the
 * length unit and the level data from SportLevelManager, refills that same list and notifies the
 * adapter, so returning to the screen picks up new data. The unitSystem field is shared with the
 * adapter, which converts each row's mileage when the unit is not metric.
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
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.sport.R;
import com.ralvalia.groot.sport.base.BaseSportActivity;
import com.ralvalia.groot.sport.model.SportLevelManager;
import com.ralvalia.groot.sport.model.entity.SportLevel;

import java.util.ArrayList;
import java.util.List;

public class RideLevelActivity extends BaseSportActivity {
    public RyRecyclerView recyclerView;
    public LevelAdapter levelAdapter;
    /**
     * Set in initData and passed to SportLevelManager as is; it stays 0 when the extra is missing.
     */
    public int recordId;
    /**
     * This list instance also backs levelAdapter, so onResume changes its contents instead of
     * replacing it.
     */
    public List<SportLevel.Level> levelList;
    public RyTextView tvMileage;
    public RyTextView tvNextGap;
    public RyTextView tvCurrentLevel;
    public int unitSystem;
    public TextView unitText;

    public class LevelAdapter extends BaseQuickAdapter<SportLevel.Level, BaseViewHolder> {
        public LevelAdapter(List<SportLevel.Level> list) {
            super(R.layout.C, list);
        }

        @Override
        public void convert(BaseViewHolder baseViewHolder, SportLevel.Level level) {
            // Non-metric mileage is converted to miles, formatted with no decimals and parsed back
            // to an int; for example, 62.14 becomes "62" and then 62. If anything throws, the row
            // shows 0 and the exception is logged.
            int mileage;
            try {
                String milesText = String.format(LocaleUtil.getDefault(), "%.0f", new Object[]{Float.valueOf(SportUtil.kilometersToMiles((float) level.getMileage()))});
                mileage = RideLevelActivity.this.unitSystem == UnitInfo.UNIT_METRIC ? level.getMileage() : Integer.parseInt(milesText);
            } catch (Exception e) {
                Logger.logError(BaseQuickAdapter.TAG, "LevelAdapter:" + ExceptionUtils.getStackMessage(e));
                mileage = 0;
            }
            // The upper connector is hidden on the first level row, where the layout position
            // minus the header count is 0. The lower one is hidden on the last adapter position.
            // Reached levels get the reached text colour and gradient colours.
            baseViewHolder.setVisible(R.id.l, baseViewHolder.getLayoutPosition() - getHeaderLayoutCount() != 0).setVisible(R.id.k, baseViewHolder.getAdapterPosition() != getItemCount() - 1).setText(R.id.H, String.format(LocaleUtil.getDefault(), RideLevelActivity.this.getString(R.string.t), new Object[]{Integer.valueOf(level.getLevel())})).setText(R.id.I, String.format(LocaleUtil.getDefault(), RideLevelActivity.this.getString(R.string.k), new Object[]{Integer.valueOf(mileage), RideLevelActivity.this.unitSystem == UnitInfo.UNIT_METRIC ? RideLevelActivity.this.getString(R.string.T) : RideLevelActivity.this.getString(R.string.U)})).setTextColor(R.id.I, ResourceLoader.getAttrColor(RideLevelActivity.this.context, level.isReach() ? R.attr.a : R.attr.b));
            ((RyShadowGradientLayout) baseViewHolder.getView(R.id.v)).setColors(ResourceLoader.getColor(RideLevelActivity.this.context, level.isReach() ? R.color.f : R.color.k), ResourceLoader.getColor(RideLevelActivity.this.context, level.isReach() ? R.color.d : R.color.k), ResourceLoader.getColor(RideLevelActivity.this.context, level.isReach() ? R.color.e : R.color.c));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.e);
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void onResume() {
        super.onResume();
        // Read again on every resume, before the adapter is notified, so a changed unit setting
        // applies to both the header and the rows.
        this.unitSystem = this.userService.getLengthUnit();
        SportLevel sportLevel = new SportLevelManager().getSportLevel(SportLevelManager.Type.RIDE, this.recordId);
        if (sportLevel != null) {
            if (this.unitSystem == UnitInfo.UNIT_METRIC) {
                this.unitText.setText(getString(R.string.T));
                this.tvMileage.setText("" + SportUtil.roundToTwoDecimals(sportLevel.getTotalMileage()));
            } else {
                this.unitText.setText(getString(R.string.U));
                this.tvMileage.setText("" + SportUtil.roundToTwoDecimals(SportUtil.kilometersToMiles(sportLevel.getTotalMileage())));
            }
            // A total of zero shows a fixed next-gap string and level 0 instead of the manager's
            // figures.
            if (sportLevel.getTotalMileage() == 0.0f) {
                this.tvNextGap.setText(getString(R.string.s));
                this.tvCurrentLevel.setText(String.format(LocaleUtil.getDefault(), getString(R.string.t), new Object[]{0}));
            } else {
                // The gap is converted to miles when the unit is not metric and rounded to two
                // decimals before it fills the format string together with the unit label.
                this.tvNextGap.setText(String.format(LocaleUtil.getDefault(), getString(R.string.C), new Object[]{Float.valueOf(SportUtil.roundToTwoDecimals(this.unitSystem == UnitInfo.UNIT_METRIC ? sportLevel.getNextGap() : SportUtil.kilometersToMiles(sportLevel.getNextGap()))), this.unitSystem == UnitInfo.UNIT_METRIC ? getString(R.string.T) : getString(R.string.U)}));
                this.tvCurrentLevel.setText(String.format(LocaleUtil.getDefault(), getString(R.string.t), new Object[]{Integer.valueOf(sportLevel.getCurrentLevel())}));
            }
            this.levelList.clear();
            this.levelList.addAll(sportLevel.getLevelList());
            this.levelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView() {
        ((FeatureTitleBar) findViewById(R.id.C)).setTitle(getString(R.string.r));
        // The header is inflated with no parent and attached through addHeaderView. It takes
        // adapter position 0, which the position checks in convert allow for.
        View headerView = LayoutInflater.from(this.context).inflate(R.layout.B, null);
        this.unitText = (TextView) headerView.findViewById(R.id.L);
        this.tvMileage = (RyTextView) headerView.findViewById(R.id.K);
        this.tvNextGap = (RyTextView) headerView.findViewById(R.id.O);
        this.tvCurrentLevel = (RyTextView) headerView.findViewById(R.id.H);
        this.recyclerView = (RyRecyclerView) findViewById(R.id.s);
        this.levelList = new ArrayList<>();
        (this.levelAdapter = new LevelAdapter(this.levelList)).addHeaderView(headerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        this.recyclerView.setAdapter(this.levelAdapter);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            this.recordId = getIntent().getIntExtra("key_parcelable", 0);
        }
    }
}
