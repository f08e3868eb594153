/*
 * Shows health expenditure charts as three pages (day, week and month) in a ViewPager2, with a tab
 * strip above it that is the only way to switch page. setupViewPager builds the titles and a
 * fragment list in the same order, swaps in fragments the framework restored after recreation, and
 * links the pager and the indicator in both directions. initData listens on the event bus for
 * 12/24-hour format changes and passes each one to the page currently on screen. That observer and
 * setupViewPager share the viewPager and fragments fields.
 */
package com.ralvalia.groot.main.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.util.livedatabus.LiveEventBus;
import com.ralvalia.groot.main.base.BaseMainActivity;
import com.ralvalia.groot.main.base.BaseMainFragment;
import com.ralvalia.groot.main.ui.fragment.HealthExpendFragment;
import com.ralvalia.groot.main.ui.viewmodel.HealthExpendViewModel;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class HealthExpendActivity extends BaseMainActivity {

    /**
     * Tab strip above the pager. Its title clicks move the pager, and the pager callback forwards
     * page events back to it.
     */
    public MagicIndicator indicator;
    public ViewPager2 viewPager;
    /**
     * Tab labels, in the same order as the fragments list, so index i in both describes one page.
     */
    public String[] titles;
    /**
     * Pages in display order. The adapter returns these exact objects, which lets the format
     * observer find the visible page by position.
     */
    public List<BaseMainFragment> fragments;

    /**
     * Each title matches at least its own branch, so three fragments are always added. If two
     * titles are equal ignoring case, the earlier branch wins: equal week and month strings give a
     * WEEK page in both the second and third slots.
     */
    public final void setupViewPager() {
        indicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.viewPager);
        titles = new String[]{getString(R.string.device_data_blood_oxygen_view_chart_title_for_day),
                getString(R.string.device_data_blood_oxygen_view_chart_title_for_week),
                getString(R.string.device_data_blood_oxygen_view_chart_title_for_month)};
        fragments = new ArrayList<>();
        for (String title : titles) {
            if (title.equalsIgnoreCase(getString(R.string.device_data_blood_oxygen_view_chart_title_for_day)))
                fragments.add(HealthExpendFragment.newInstance(HealthExpendViewModel.Type.DAY));
            else if (title.equalsIgnoreCase(getString(R.string.device_data_blood_oxygen_view_chart_title_for_week)))
                fragments.add(HealthExpendFragment.newInstance(HealthExpendViewModel.Type.WEEK));
            else if (title.equalsIgnoreCase(getString(R.string.device_data_blood_oxygen_view_chart_title_for_month)))
                fragments.add(HealthExpendFragment.newInstance(HealthExpendViewModel.Type.MONTH));
        }
        // After recreation the adapter shows the pages restored by the fragment manager, so the
        // list takes those instances in place of the new ones.
        for (int i = 0; i < fragments.size(); i++) {
            // The adapter's tag is "f" followed by the item id, which by default equals the
            // position, so "f2" is the month page.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("f" + i);
            if (restored instanceof BaseMainFragment)
                fragments.set(i, (BaseMainFragment) restored);
        }
        // One page is kept on each side of the current one: from the middle page all three stay
        // alive, and from the first page the third may be released.
        viewPager.setOffscreenPageLimit(1);
        // Swiping is disabled, so the page changes only through a title click.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Hands back the prebuilt fragment, so the instance shown is the one held in the
                // fragments list.
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        });

        CommonNavigator navigator = new CommonNavigator(context);
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineWidth(ResourceLoader.getDimension(context, R.dimen.main_indicator_line_width));
                indicator.setLineHeight(ResourceLoader.getDimension(context, R.dimen.main_indicator_line_height));
                indicator.setRoundRadius(ResourceLoader.getDimension(context, R.dimen.main_indicator_line_round_radius));
                // MODE_EXACTLY keeps the line at the fixed width set above instead of matching the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(getResources().getColor(R.color.main_indicator_line_start_color),
                        getResources().getColor(R.color.main_indicator_line_end_color));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(titles[index]);
                simplePagerTitleView.setNormalColor(ResourceLoader.getAttrColor(context, R.attr.main_indicator_text_color_normal));
                simplePagerTitleView.setSelectedColor(ResourceLoader.getAttrColor(context, R.attr.main_indicator_text_color_selected));
                // The dimension is applied as a raw pixel size, without scaled-pixel conversion.
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceLoader.getDimension(context, R.dimen.main_indicator_text_size));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Jumps straight to the tapped page, with no scroll animation.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return simplePagerTitleView;
            }
        });
        indicator.setNavigator(navigator);

        // The indicator has no link to the pager of its own, so each scroll, state and selection
        // event is relayed to it here.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                indicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                indicator.onPageSelected(position);
                // Fragments that are not currently visible are skipped. The selected one is told
                // true and every other visible one false; selecting page 0 sends true to page 0
                // and false to pages 1 and 2 if they are visible.
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i).isVisible())
                        fragments.get(i).onVisibleToUser(i == position);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViewPager looks up the indicator and pager in this layout, so it must be set before
        // initView runs.
        setContentView(R.layout.main_activity_health_expend);
    }

    @Override
    public void initData() {
        DevicePropValue devicePropValue = getIntent().getParcelableExtra("key_parcelable");
        LiveEventBus.get()
                .with("time_change_listening", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean is12HourFormat) {
                // Only the page on screen is updated, and the cast assumes every page is a
                // HealthExpendFragment. viewPager and fragments must already be set by
                // setupViewPager when the first event arrives.
                int index = viewPager.getCurrentItem();
                HealthExpendFragment fragment = (HealthExpendFragment) fragments.get(index);
                fragment.setIs12HourFormat(is12HourFormat);
            }
        });
    }

    @Override
    public void initView() {
        setupViewPager();
    }
}
