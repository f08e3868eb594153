/*
 * Shows running level progress: a header with total mileage, the gap to the next level and the
 * current level, followed by a list of levels. initData reads levelId, and initView builds the
 * header and binds levelList to LevelAdapter. Each onResume rereads the unit setting, asks
 * SportLevelManager for the run level, fills the header and replaces the list contents in place
 * before notifying the adapter. LevelAdapter reads the activity's unitType when it binds rows, so
 * a unit change shows after the next resume.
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
import com.ralvalia.groot.sport.base.BaseSportActivity;
import com.ralvalia.groot.sport.model.SportLevelManager;
import com.ralvalia.groot.sport.model.entity.SportLevel;

import java.util.ArrayList;
import java.util.List;

public class RunLevelActivity extends BaseSportActivity {
    public RyRecyclerView levelRecyclerView;
    /**
     * Holds a reference to levelList, so that list is refilled in place and never reassigned.
     */
    public LevelAdapter adapter;
    public RyTextView mileageText;
    public TextView unitText;
    public RyTextView nextGapText;
    public RyTextView levelText;

    public List<SportLevel.Level> levelList;
    /**
     * Taken from the "key_parcelable" extra; stays 0 when the extra is absent.
     */
    public int levelId;
    public int unitType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g);
    }

    /**
     * Runs on every resume, so returning from settings picks up unit changes. A null SportLevel
     * leaves the header and list as they were.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        unitType = userService.getLengthUnit();

        SportLevelManager sportLevelManager = new SportLevelManager();
        SportLevel sportLevel = sportLevelManager.getSportLevel(SportLevelManager.Type.RUN, levelId);
        if (sportLevel != null) {
            if (unitType == UnitInfo.UNIT_METRIC) {
                unitText.setText(R.string.T);
                mileageText.setText(SportUtil.roundToTwoDecimals(sportLevel.getTotalMileage()) + "");
            } else {
                unitText.setText(R.string.U);
                mileageText.setText(SportUtil.roundToTwoDecimals(SportUtil.kilometersToMiles(sportLevel.getTotalMileage())) + "");
            }

            // With zero mileage the gap shows fixed text R.string.A and the level shows 0.
            // Otherwise the gap is converted to miles for non-metric users, rounded, and shown
            // with the matching unit label.
            if (sportLevel.getTotalMileage() == 0) {
                nextGapText.setText(getString(R.string.A));
                levelText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.B), 0));
            } else {
                nextGapText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.C), SportUtil.roundToTwoDecimals(unitType == UnitInfo.UNIT_METRIC ? sportLevel.getNextGap() : SportUtil.kilometersToMiles(sportLevel.getNextGap())), getString(unitType == UnitInfo.UNIT_METRIC ? R.string.T : R.string.U)));
                levelText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.B), sportLevel.getCurrentLevel()));
            }

            // Clears and refills the same list instance the adapter holds, then tells the adapter
            // to rebind.
            levelList.clear();
            levelList.addAll(sportLevel.getLevelList());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            levelId = getIntent().getIntExtra("key_parcelable", 0);
        }
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.C);
        titleBar.setTitle(getString(R.string.y));

        // The header is inflated without a parent, so its text views are found in the header
        // rather than in the activity layout.
        View headView = LayoutInflater.from(context).inflate(R.layout.F, null);
        unitText = headView.findViewById(R.id.L);
        mileageText = headView.findViewById(R.id.K);
        nextGapText = headView.findViewById(R.id.O);
        levelText = headView.findViewById(R.id.H);

        levelRecyclerView = findViewById(R.id.s);
        levelList = new ArrayList<>();
        adapter = new LevelAdapter(levelList);
        // The header takes adapter position 0, which shifts every level row by
        // getHeaderLayoutCount.
        adapter.addHeaderView(headView);
        levelRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        levelRecyclerView.setAdapter(adapter);
    }

    public class LevelAdapter extends BaseQuickAdapter<SportLevel.Level, BaseViewHolder> {
        public LevelAdapter(List<SportLevel.Level> data) {
            super(R.layout.G, data);
        }

        @Override
        public void convert(BaseViewHolder helper, SportLevel.Level item) {
            // Mileage stays 0 if formatting or parsing throws; the error is logged. The imperial
            // value is rounded to whole miles by "%.0f" and then parsed; for example, about 6.21
            // miles becomes 6.
            int mileage = 0;
            try {
                String milesText = String.format(LocaleUtil.getDefault(), "%.0f", SportUtil.kilometersToMiles(item.getMileage()));
                mileage = unitType == UnitInfo.UNIT_METRIC ? item.getMileage() : Integer.parseInt(milesText);
            } catch (Exception e) {
                Logger.logError(BaseQuickAdapter.TAG, "LevelAdapter:" + ExceptionUtils.getStackMessage(e));
            }
            // Connector R.id.l is hidden on the first level row, and R.id.k is hidden on the last
            // adapter position.
            helper.setVisible(R.id.l, helper.getLayoutPosition() - getHeaderLayoutCount() != 0).setVisible(R.id.k, helper.getAdapterPosition() != getItemCount() - 1).setText(R.id.H, String.format(LocaleUtil.getDefault(), getString(R.string.B), item.getLevel()));
            helper.setText(R.id.I, String.format(LocaleUtil.getDefault(), getString(R.string.z), mileage, unitType == UnitInfo.UNIT_METRIC ? getString(R.string.T) : getString(R.string.U)))
                    .setTextColor(R.id.I, ResourceLoader.getAttrColor(context, item.isReach() ? R.attr.a : R.attr.b));

            // Reached levels get gradient colours i, g and h; unreached levels get k, k and c.
            RyShadowGradientLayout shadowGradientLayout = helper.getView(R.id.v);
            shadowGradientLayout.setColors(ResourceLoader.getColor(context, item.isReach() ? R.color.i : R.color.k),
                    ResourceLoader.getColor(context, item.isReach() ? R.color.g : R.color.k),
                    ResourceLoader.getColor(context, item.isReach() ? R.color.h : R.color.c));
        }
    }
}
