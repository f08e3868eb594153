/*
 * Hosts the sport pages in a ViewPager2 with swiping turned off, under a MagicIndicator tab row
 * whose tabs switch pages on tap. setupPager, called from initView, builds the titles and one page
 * per title, and keeps the fragments list pointing at the live instance for each position. On
 * every page selection it tells each page whether it is the visible one. Two LiveEventBus channels
 * fan out to all pages: "sport_ui_refresh" goes to onSportStatusChanged and
 * "time_change_listening" goes to onVisibilityChanged.
 */
package com.ralvalia.groot.sport.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.global.util.livedatabus.LiveEventBus;
import com.ralvalia.groot.sport.base.BaseSportFragment;
import com.ralvalia.groot.sport.ui.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

@Route(path = "/sport/sportFragment")
public class SportFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Array order fixes both the page positions and the tab order; the pager adapter, the
     * navigator and newPage all read it.
     */
    public String[] titles;
    /**
     * Index i holds the page at position i; it stays null until setupPager runs.
     */
    public List<BaseSportFragment> fragments;
    public ViewPager2 viewPager;
    public MagicIndicator magicIndicator;

    public final void setupPager() {
        titles = new String[]{getString(R.string.R), getString(R.string.u), getString(R.string.S), getString(R.string.q)};

        fragments = new ArrayList<>();
        for (String title : titles) {
            fragments.add(newPage(title));
        }
        for (int i = 0; i < fragments.size(); i++) {
            // FragmentStateAdapter tags each child "f" plus its item id, which is the position by
            // default, so after state restore the restored pages replace the fresh, never-attached
            // ones.
            Fragment restored = getChildFragmentManager().findFragmentByTag("f" + i);
            if (restored instanceof BaseSportFragment) {
                fragments.set(i, (BaseSportFragment) restored);
            }
        }
        //禁止滑动
        viewPager.setUserInputEnabled(false);
        // Page i is kept in fragments.get(i), the same instance that receives onVisibleToUser
        // below.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Storing the new page at its position means later visibility and refresh calls
                // reach the attached instance, not the one built up front.
                BaseSportFragment fragment = newPage(titles[position]);
                fragments.set(position, fragment);
                return fragment;
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        });
        CommonNavigator commonNavigator = new CommonNavigator(context);
        // Adjust mode spreads the tabs evenly across the indicator's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineWidth(ResourceLoader.getDimension(context, R.dimen.c));
                indicator.setLineHeight(ResourceLoader.getDimension(context, R.dimen.e));
                indicator.setRoundRadius(ResourceLoader.getDimension(context, R.dimen.a));
                // MODE_EXACTLY draws the line at the fixed width set above, not the width of the
                // title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(SportFragment.this.getResources().getColor(R.color.j), SportFragment.this.getResources().getColor(R.color.a));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(titles[index]);
                simplePagerTitleView.setNormalColor(ResourceLoader.getAttrColor(context, R.attr.b));
                simplePagerTitleView.setSelectedColor(ResourceLoader.getAttrColor(context, R.attr.a));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceLoader.getDimension(context, R.dimen.f));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Jumps straight to the page with no scroll animation, which matches
                        // swiping being disabled.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return simplePagerTitleView;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // The indicator is not bound to ViewPager2 itself, so every pager event is passed on to it
        // by hand.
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
                // Exactly one page gets true; RunFragment uses this to load data it is still
                // missing.
                for (int i = 0; i < fragments.size(); i++) {
                    fragments.get(i).onVisibleToUser(i == position);
                }
            }
        });


    }

    /**
     * Compares case-insensitively against string resources and falls back to RunFragment for any
     * title that matches none of them; the title must not be null.
     */
    private BaseSportFragment newPage(String title) {
        if (title.equalsIgnoreCase(getString(R.string.R))) {
            return AllSportFragment.newInstance(title);
        } else if (title.equalsIgnoreCase(getString(R.string.u))) {
            return RunFragment.newInstance(title);
        } else if (title.equalsIgnoreCase(getString(R.string.S))) {
            return WalkSportFragment.newInstance(title);
        } else if (title.equalsIgnoreCase(getString(R.string.q))) {
            return RideFragment.newInstance(title);
        } else if (title.equalsIgnoreCase(getString(R.string.D))) {
            return SwimmingFragment.newInstance(title);
        } else if (title.equalsIgnoreCase(getString(R.string.P))) {
            return TrainingFragment.newInstance(title);
        } else {
            return RunFragment.newInstance(title);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before initView there is no pager, so the call returns; otherwise visibility is sent
        // again from the current item, whatever the hidden flag is.
        if (viewPager == null) return;
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).onVisibleToUser(i == viewPager.getCurrentItem());
        }
    }

    private void dispatchRefresh(Boolean refresh) {
        // Refresh events that arrive before the pager exists are dropped.
        if (viewPager == null) return;
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).onSportStatusChanged(refresh);
        }
    }

    private void dispatchTimeChange(Boolean change) {
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).onVisibilityChanged(change);
        }
    }

    @Override
    public void initData() {
        // Observed with the fragment's own lifecycle, not the view's, so it outlives view
        // recreation.
        LiveEventBus.get().with("sport_ui_refresh", Boolean.class).observe(this, this::dispatchRefresh);
    }

    @Override
    public void initView(View parentView, Bundle savedInstanceState) {
        magicIndicator = parentView.findViewById(R.id.e);
        viewPager = parentView.findViewById(R.id.j0);
        // Tied to the view lifecycle, so the observer goes away with the view and is registered
        // again on the next initView.
        LiveEventBus.get().with("time_change_listening", Boolean.class).observe(getViewLifecycleOwner(), this::dispatchTimeChange);
        setupPager();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null inflater yields a bare View instead of the layout.
        return inflater != null ? inflater.inflate(R.layout.q, container, false) : new View(context);
    }
}
