/*
 * Shows blood oxygen charts as three pages (day, week and month) in a ViewPager2, with a tab strip
 * above it that is the only way to change page. setupViewPager builds the titles and a fragment
 * list in the same order, reuses fragments the framework restored, and links the pager and the
 * indicator in both directions. initData reads the device value from the launching intent and
 * passes 12/24-hour format changes from the event bus to the page on screen. That observer and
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
import com.ralvalia.groot.main.ui.fragment.BloodOxygenFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class BloodOxygenActivity extends BaseMainActivity {

    /**
     * Tab strip above the pager. Its title clicks move the pager, and the pager callback forwards
     * page events back to it.
     */
    public MagicIndicator indicator;
    public ViewPager2 viewPager;
    /**
     * Tab labels; the title at index i names the page at fragments index i, because fragments is
     * filled in title order.
     */
    public String[] titles;
    /**
     * Page fragments in display order. The adapter hands out these same instances, so the event
     * bus observer can reach the shown page by its index.
     */
    public List<BaseMainFragment> fragments;
    /**
     * Device value from the intent extra "key_parcelable"; null until initData runs, or when the
     * extra is absent.
     */
    public DevicePropValue devicePropValue;

    public DevicePropValue getDevicePropValue() {
        return devicePropValue;
    }

    /**
     * Each title matches at least its own branch, so the list always gets three fragments. If two
     * titles are equal ignoring case, the first matching branch wins: with equal day and week
     * strings, both the first and second slots get a DAY page.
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
                fragments.add(BloodOxygenFragment.newInstance(BloodOxygenFragment.Type.DAY));
            else if (title.equalsIgnoreCase(getString(R.string.device_data_blood_oxygen_view_chart_title_for_week)))
                fragments.add(BloodOxygenFragment.newInstance(BloodOxygenFragment.Type.WEEK));
            else if (title.equalsIgnoreCase(getString(R.string.device_data_blood_oxygen_view_chart_title_for_month)))
                fragments.add(BloodOxygenFragment.newInstance(BloodOxygenFragment.Type.MONTH));
        }
        // Pages restored by the framework after recreation replace the new instances at their index.
        for (int i = 0; i < fragments.size(); i++) {
            // FragmentStateAdapter tags its fragments with "f" plus the item id, and the default
            // item id is the position, so "f1" finds the week page.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("f" + i);
            if (restored instanceof BaseMainFragment) {
                fragments.set(i, (BaseMainFragment) restored);
            }
        }
        // With three pages and a limit of one on each side, the middle page keeps all three alive,
        // while from the first page the third may be dropped.
        viewPager.setOffscreenPageLimit(1);
        // Swiping is off, so only title clicks calling setCurrentItem change the page.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Returns the prebuilt instance rather than a new one, so the adapter and the
                // fragments list hold the same objects.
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
                // MODE_EXACTLY draws the line at the fixed width set above rather than at the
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
                // The dimension is applied as raw pixels, with no further scaling.
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceLoader.getDimension(context, R.dimen.main_indicator_text_size));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing false switches the page without a scroll animation.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return simplePagerTitleView;
            }
        });
        indicator.setNavigator(navigator);

        // Nothing else feeds the MagicIndicator, so every pager event is passed on here to keep
        // its line and title colors on the current page.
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
                // Only fragments that are currently visible are told. Selecting page 2 sends true
                // to page 2 and false to pages 0 and 1 if they are visible.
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
        // setupViewPager finds its views in this layout, so it has to be set before initView runs.
        setContentView(R.layout.main_activity_blood_oxygen);
    }

    @Override
    public void initData() {
        devicePropValue = getIntent().getParcelableExtra("key_parcelable");
        LiveEventBus.get()
                .with("time_change_listening", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean is12HourFormat) {
                // Only the page on screen gets the new format, and the cast relies on every page
                // being a BloodOxygenFragment. The observer reads viewPager and fragments, so
                // setupViewPager must have run before the first event.
                int index = viewPager.getCurrentItem();
                BloodOxygenFragment fragment = (BloodOxygenFragment) fragments.get(index);
                fragment.setIs12HourFormat(is12HourFormat);
            }
        });
    }

    @Override
    public void initView() {
        setupViewPager();
    }
}
