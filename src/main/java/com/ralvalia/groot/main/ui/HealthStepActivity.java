/*
 * Shows step statistics as three pages (day, week and month) in a ViewPager2, with a
 * MagicIndicator tab strip above it that is kept in step with the pager. setupViews builds one
 * fragment per title and swaps in any fragments the framework restored after recreation. It then
 * wires the adapter, the tab titles and a page callback that forwards scroll events to the
 * indicator. A bus event on the "time_change_listening" channel redraws the chart of the page on
 * screen with the new 12-hour flag. The pager, the fragment list and the titles are shared fields
 * assigned in setupViews and read by every callback.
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
import com.ralvalia.groot.main.ui.fragment.HealthStepFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 计步画面
 */
public class HealthStepActivity extends BaseMainActivity {

    /**
     * Tab labels. Their order sets the page order, so index i in titles, fragments and the pager
     * all refer to the same page.
     */
    public String[] titles;
    public MagicIndicator magicIndicator;
    public ViewPager2 viewPager;
    /**
     * Pages in display order. After recreation it holds the restored fragments in place of the
     * newly created ones.
     */
    public List<BaseMainFragment> fragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g);
    }

    /**
     * 数据初始化
     */
    @Override
    public void initData() {

        DevicePropValue devicePropValue = getIntent().getParcelableExtra("key_parcelable");
        // The observer is bound to this activity's lifecycle, so it stops receiving once the
        // activity is destroyed. The handler reads viewPager and fragments, so setupViews must
        // have run before the first event arrives.
        LiveEventBus.get().with("time_change_listening", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean is12HourFormat) {
                int position = viewPager.getCurrentItem();
                // Only the page currently shown is told about the new time format. The cast relies
                // on every page being a HealthStepFragment, as createInstance produces.
                HealthStepFragment fragment = (HealthStepFragment) fragments.get(position);
                fragment.invalidateChart(is12HourFormat);
            }
        });
    }

    /**
     * 视图初始化
     */
    @Override
    public void initView() {
        setupViews();
    }

    /**
     * Must run before any page callback or bus event, since every listener below reads the fields
     * assigned here.
     */
    public final void setupViews() {
        magicIndicator = findViewById(R.id.x);
        viewPager = findViewById(R.id.v1);
        titles = new String[]{getString(R.string.j1), getString(R.string.o1),
                getString(R.string.n1)};
        fragments = new ArrayList<>();
        // Each title is matched against the same resource strings to pick the page type. Because
        // the checks run in order and ignore case, two labels that compare equal would both map to
        // the first matching type, and a title that matches none adds no page.
        for (String title : titles) {
            if (title.equalsIgnoreCase(getString(R.string.j1))) {
                fragments.add(HealthStepFragment.createInstance(HealthStepFragment.Type.DAY));
            } else if (title.equalsIgnoreCase(getString(R.string.o1))) {
                fragments.add(HealthStepFragment.createInstance(HealthStepFragment.Type.WEEK));
            } else if (title.equalsIgnoreCase(getString(R.string.n1))) {
                fragments.add(HealthStepFragment.createInstance(HealthStepFragment.Type.MONTH));
            }
        }

        // Pages restored by the framework after recreation replace the new instances at their index.
        for (int i = 0; i < fragments.size(); i++) {
            // FragmentStateAdapter tags each fragment it adds as "f" plus the item id, and the
            // default item id is the position, so tag "f1" is the week page. Reusing restored
            // instances keeps the list pointing at the fragments actually attached, so later calls
            // such as invalidateChart reach them.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("f" + i);
            if (restored instanceof BaseMainFragment) {
                fragments.set(i, (BaseMainFragment) restored);
            }
        }

        // Keeps one page alive on each side of the current one; with three pages, being on the
        // middle page keeps all three alive.
        viewPager.setOffscreenPageLimit(1);
        // Swiping is off, so pages change only through the tab clicks below.
        viewPager.setUserInputEnabled(false);
        // createFragment hands out the prebuilt instances from the list instead of building new
        // ones, so the list and the pager share the same objects.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        });

        CommonNavigator commonNavigator = new CommonNavigator(context);
        // Adjust mode spreads the titles evenly across the indicator width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 if the adapter is asked for a count before titles is set.
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Line width, height and corner radius come from dimension resources, and the two
                // colors are passed to setColors as the indicator's color list.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineWidth(ResourceLoader.getDimension(context, R.dimen.h));
                indicator.setLineHeight(ResourceLoader.getDimension(context, R.dimen.j));
                indicator.setRoundRadius(ResourceLoader.getDimension(context, R.dimen.f));
                indicator.setMode(2);
                indicator.setColors(HealthStepActivity.this.getResources().getColor(R.color.e),
                        HealthStepActivity.this.getResources().getColor(R.color.c));

                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView title = new SimplePagerTitleView(context);
                title.setText(titles[index]);
                title.setNormalColor(ResourceLoader.getAttrColor(context, R.attr.b));
                title.setSelectedColor(ResourceLoader.getAttrColor(context, R.attr.a));
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceLoader.getDimension(context, R.dimen.o));
                // Jumps straight to the page without smooth scrolling. Since swiping is disabled,
                // this is the only way the user changes page.
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index,false);
                    }
                });
                return title;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // ViewPager2 has no built-in link to MagicIndicator, so each scroll callback is forwarded
        // by hand to keep the tab line in step.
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
                // Only fragments that are currently shown are notified: the one at the selected
                // position is told it is visible and the rest that they are not.
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i).isVisible()) {
                        fragments.get(i).onVisibleToUser(i == position);
                    }
                }
            }
        });
    }
}
