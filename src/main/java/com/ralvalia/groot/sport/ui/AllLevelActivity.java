/*
 * Shows a sport level screen: a header with total mileage, the distance to the next level and the
 * current level, above a list of every level styled by whether it has been reached. initView
 * builds the header, the empty backing list and the adapter. initData then fetches the SportLevel
 * for the key passed in the intent and fills both, so initView must have run first or the text
 * fields and list are null. The adapter and the activity share the levels list, which is why
 * initData adds to it in place and calls notifyDataSetChanged rather than replacing it.
 */
package com.ralvalia.groot.sport.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyShadowGradientLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.sport.base.BaseSportActivity;
import com.ralvalia.groot.sport.model.SportLevelManager;
import com.ralvalia.groot.sport.model.entity.SportLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AllLevelActivity extends BaseSportActivity {

    public int levelKey;
    public RyTextView mileageText;
    public RyTextView gapText;
    public RyTextView levelText;
    public RyRecyclerView recyclerView;
    public List<SportLevel.Level> levels;
    public LevelAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_level);
    }

    @Override
    public void initData() {
        // Without the "key_parcelable" extra, levelKey keeps its default of 0 and that key is used
        // for the lookup.
        if (getIntent().hasExtra("key_parcelable")) {
            levelKey = getIntent().getIntExtra("key_parcelable", 0);
        }
        SportLevel sportLevel = new SportLevelManager().getSportLevel(SportLevelManager.Type.ALL, levelKey);
        if (sportLevel != null) {
            // Mileage is rounded to a whole number, so 12.6 shows as "13".
            mileageText.setText(String.format(Locale.getDefault(), "%.0f", sportLevel.getTotalMileage()));
            // A zero total means nothing has been recorded, so a fixed message and level 0 replace
            // the gap and the computed level.
            if (sportLevel.getTotalMileage() == 0) {
                gapText.setText(R.string.sport_level_no_mileage);
                levelText.setText(String.format(Locale.getDefault(), getString(R.string.sport_level_format), 0));
            } else {
                gapText.setText(String.format(Locale.getDefault(), getString(R.string.sport_level_next_gap_format), sportLevel.getNextGap()));
                levelText.setText(String.format(Locale.getDefault(), getString(R.string.sport_level_format), sportLevel.getCurrentLevel()));
            }
            levels.addAll(sportLevel.getLevelList());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView() {
        final FeatureTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.sport_all_level_title));

        // Inflated with no parent and attached as the adapter's header, so it scrolls with the
        // list and counts as an adapter item.
        final View header = LayoutInflater.from(context).inflate(R.layout.header_all_level, null);
        mileageText = header.findViewById(R.id.total_mileage_text);
        gapText = header.findViewById(R.id.next_gap_text);
        levelText = header.findViewById(R.id.level_text);

        recyclerView = findViewById(R.id.level_recycler_view);
        levels = new ArrayList<>();
        adapter = new LevelAdapter(levels);
        adapter.addHeaderView(header);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds one SportLevel.Level per row into item_sport_level, with connector lines, texts and
     * colours chosen from the item's reached state.
     */
    public class LevelAdapter extends BaseQuickAdapter<SportLevel.Level, BaseViewHolder> {

        public LevelAdapter(List<SportLevel.Level> data) {
            super(R.layout.item_sport_level, data);
        }

        /**
         * Positions include the header. With one header and five levels, the first level sits at
         * layout position 1, so 1 - 1 = 0 hides its top line. getItemCount is 6, so the level at
         * adapter position 5 hides its bottom line.
         */
        @Override
        public void convert(BaseViewHolder helper, SportLevel.Level item) {
            // The top line is hidden on the first item, the bottom line on the last one
            helper.setVisible(R.id.top_line, (helper.getLayoutPosition() - getHeaderLayoutCount()) != 0)
                    .setVisible(R.id.bottom_line, helper.getAdapterPosition() != (getItemCount() - 1))
                    .setText(R.id.level_text, String.format(Locale.getDefault(), getString(R.string.sport_level_format), item.getLevel()))
                    .setText(R.id.mileage_text, String.format(Locale.getDefault(), getString(R.string.sport_level_mileage_format), item.getMileage()))
                    .setTextColor(R.id.mileage_text, ResourceLoader.getAttrColor(AllLevelActivity.this.context, item.isReach() ? R.attr.level_reached_text_color : R.attr.level_unreached_text_color));
            RyShadowGradientLayout layout = helper.getView(R.id.shadow_gradient_layout);
            // Reached levels get a start-to-end gradient and a reached shadow; unreached levels
            // pass the same colour for start and end, giving a flat fill.
            layout.setColors(
                    ResourceLoader.getColor(AllLevelActivity.this.context, item.isReach() ? R.color.level_reached_start_color : R.color.level_unreached_color),
                    ResourceLoader.getColor(AllLevelActivity.this.context, item.isReach() ? R.color.level_reached_end_color : R.color.level_unreached_color),
                    ResourceLoader.getColor(AllLevelActivity.this.context, item.isReach() ? R.color.level_reached_shadow_color : R.color.level_unreached_shadow_color));
        }
    }
}
