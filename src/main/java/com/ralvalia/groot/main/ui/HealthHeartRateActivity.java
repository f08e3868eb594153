/*
 * Shows heart-rate charts on four pages (hour, day, week and month) in a ViewPager2 whose tab
 * strip is a MagicIndicator. setupViews builds a title array and a fragment list in the same
 * order. It gives the list to the pager adapter and the titles to the tab navigator, and passes
 * pager events on to the indicator so the two stay in step. initData reads the device value from
 * the launching intent and subscribes to a bus event that sends the 12-hour clock setting to the
 * page on screen. That handler reads viewPager and fragments, so setupViews must have run before
 * the first event arrives.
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
import com.ralvalia.groot.main.ui.fragment.HealthHeartRateFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class HealthHeartRateActivity extends BaseMainActivity {

    /**
     * Device value read from the intent in initData; null before that, or when the intent carries
     * no such extra.
     */
    public DevicePropValue devicePropValue;

    public MagicIndicator magicIndicator;
    public ViewPager2 viewPager;

    public String[] titles;

    public List<BaseMainFragment> fragments;

    /**
     * Returns the value above, so it is null under the same conditions.
     */
    public DevicePropValue getDevicePropValue() {
        return devicePropValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c);
    }

    @Override
    public void initData() {
        devicePropValue = getIntent().getParcelableExtra("key_parcelable");
        // Only the page currently on screen gets the new setting; this handler leaves the other
        // pages in the list as they are.
        LiveEventBus.get().with("time_change_listening", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean is12HourFormat) {
                // Pager position and list index agree because the adapter serves pages straight
                // from fragments by position.
                int curItem = viewPager.getCurrentItem();
                ((HealthHeartRateFragment) fragments.get(curItem)).setHour12Format(is12HourFormat);
            }
        });
    }

    @Override
    public void initView() {
        setupViews();
    }

    public final void setupViews() {
        magicIndicator = findViewById(R.id.x);
        viewPager = findViewById(R.id.v1);

        // Title order sets page order: position 0 is hour, 1 day, 2 week and 3 month.
        titles = new String[]{getString(R.string.k1), getString(R.string.j1),
                getString(R.string.o1), getString(R.string.n1)};

        fragments = new ArrayList<>();
        // Each title is checked against the same string resources again, so the list comes out
        // parallel to titles and index i holds the page for titles[i].
        for (String t : titles) {
            if (t.equalsIgnoreCase(getString(R.string.k1))) {
                fragments.add(HealthHeartRateFragment.newInstance(HealthHeartRateFragment.Type.HOUR));
            } else if (t.equalsIgnoreCase(getString(R.string.j1))) {
                fragments.add(HealthHeartRateFragment.newInstance(HealthHeartRateFragment.Type.DAY));
            } else if (t.equalsIgnoreCase(getString(R.string.o1))) {
                fragments.add(HealthHeartRateFragment.newInstance(HealthHeartRateFragment.Type.WEEK));
            } else if (t.equalsIgnoreCase(getString(R.string.n1))) {
                fragments.add(HealthHeartRateFragment.newInstance(HealthHeartRateFragment.Type.MONTH));
            }
        }

        // After recreation the pager brings back its own saved fragments under the tag "f" + item
        // id (the position here), so the list takes those instances instead of the new ones.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("f" + i);
            // On a first launch nothing is found under these tags, so the new instances stay; a
            // restored fragment of any other type is ignored.
            if (restored instanceof BaseMainFragment) {
                fragments.set(i, (BaseMainFragment) restored);
            }
        }

        // Keeps one page beside the current one created; onPageSelected below tells such pages
        // that they are not the selected one.
        viewPager.setOffscreenPageLimit(1);
        // Swiping is turned off, so pages change through the title clicks below, which jump
        // straight to a page.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Returns the instance held in the list, so a list index is the same as the page
                // position used elsewhere in this class.
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        });

        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // titles is filled before this adapter is set, so the zero case only covers a null
                // array.
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The indicator's size comes from dimension resources through ResourceLoader,
                // while the title colours below come from theme attributes.
                indicator.setLineWidth(ResourceLoader.resolveDimension(context, R.dimen.h));
                indicator.setLineHeight(ResourceLoader.resolveDimension(context, R.dimen.j));
                indicator.setRoundRadius(ResourceLoader.resolveDimension(context, R.dimen.f));
                indicator.setMode(2);
                indicator.setColors(getResources().getColor(R.color.e),
                        getResources().getColor(R.color.c));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(titles[index]);
                simplePagerTitleView.setNormalColor(ResourceLoader.resolveColor(context, R.attr.b));
                simplePagerTitleView.setSelectedColor(ResourceLoader.resolveColor(context, R.attr.a));
                // COMPLEX_UNIT_PX makes the resolved dimension a raw pixel size, with no further
                // scaling.
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ResourceLoader.resolveDimension(context, R.dimen.o));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the index captured for this title; false makes the pager jump
                        // without a scroll animation.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return simplePagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        // The indicator is never bound to the pager here, so these forwarded calls are its only
        // source of page events, and they move its line and title colours.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                magicIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                magicIndicator.onPageSelected(position);
                // Each visible fragment is told whether it is the newly selected page. With
                // position 2, the week page gets true and any other visible page gets false. Pages
                // that are not visible are skipped.
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i).isVisible()) {
                        fragments.get(i).onVisibleToUser(i == position);
                    }
                }
            }
        });
    }
}
