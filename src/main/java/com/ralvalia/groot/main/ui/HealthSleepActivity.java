/*
 * Shows sleep data on three pages (day, week and month) in a ViewPager2 with a MagicIndicator tab
 * strip. setupViews builds a title array and a fragment list in the same order. It gives the list
 * to the pager adapter and the titles to the tab navigator, and passes pager events on to the
 * indicator. When a page is selected, it looks the live page fragments up in the fragment manager
 * by tag instead of using its own list.
 */
package com.ralvalia.groot.main.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.main.base.BaseMainActivity;
import com.ralvalia.groot.main.base.BaseMainFragment;
import com.ralvalia.groot.main.ui.fragment.HealthSleepFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class HealthSleepActivity extends BaseMainActivity {

    public MagicIndicator magicIndicator;
    public ViewPager2 viewPager;

    public String[] titles;

    public List<BaseMainFragment> fragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d);
    }

    @Override
    public void initData() {
        DevicePropValue devicePropValue = getIntent().getParcelableExtra("key_parcelable");
    }

    @Override
    public void initView() {
        setupViews();
    }

    public final void setupViews() {
        magicIndicator = findViewById(R.id.x);
        viewPager = findViewById(R.id.v1);

        // Title order sets page order: position 0 is day, 1 week and 2 month.
        titles = new String[]{getString(R.string.j1), getString(R.string.o1), getString(R.string.n1)};

        fragments = new ArrayList<>();
        // Each title is checked against the same string resources again, so the list is parallel
        // to titles and index i holds the page for titles[i].
        for (String t : titles) {
            if (t.equalsIgnoreCase(getString(R.string.j1))) {
                fragments.add(HealthSleepFragment.newInstance(HealthSleepFragment.Type.DAY));
            } else if (t.equalsIgnoreCase(getString(R.string.o1))) {
                fragments.add(HealthSleepFragment.newInstance(HealthSleepFragment.Type.WEEK));
            } else if (t.equalsIgnoreCase(getString(R.string.n1))) {
                fragments.add(HealthSleepFragment.newInstance(HealthSleepFragment.Type.MONTH));
            }
        }

        // One page beside the current one stays created; the visibility loop in onPageSelected
        // tells such pages that they are not selected.
        viewPager.setOffscreenPageLimit(1);
        // Swiping is disabled, so pages change through the title clicks below.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Page position equals list index here, because the adapter serves the instances
                // straight from this list.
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
                // titles is set before the navigator adapter, so zero only covers a null array.
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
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
                // COMPLEX_UNIT_PX makes the resolved dimension a raw pixel size.
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ResourceLoader.resolveDimension(context, R.dimen.o));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Jumps to the clicked title's page without a scroll animation.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return simplePagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        // The indicator gets page events only through these forwarded calls, which keep its line
        // and title colours in step with the pager.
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
                // fragments.size() only bounds the loop. The tag "f" + i is the one the pager
                // gives page i, so after recreation this still reaches the fragments the pager
                // restored, which this list does not hold.
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment f = getSupportFragmentManager().findFragmentByTag("f" + i);
                    // Pages not yet created, of another type, or not visible are skipped. For
                    // example, selecting position 1 gives the week page true and a visible day or
                    // month page false.
                    if (f instanceof BaseMainFragment && f.isVisible()) {
                        ((BaseMainFragment) f).onVisibleToUser(i == position);
                    }
                }
            }
        });
    }
}
