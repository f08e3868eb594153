/*
 * Shows a transit card's transaction history as two tabbed pages, one for consumption and one for
 * recharge, on a ViewPager2 that swipes cannot move. initView calls initTabs, which fills titles,
 * creates the empty fragments list and wires both the pager adapter and the MagicIndicator tabs to
 * it. initData then fills that list from the intent's card and notifies the adapter, so initTabs
 * must have run first. Page changes are passed on to the indicator and to each fragment's
 * visibility flag. Leaving the screen returns RESULT_OK when the recharge page asks for a refresh.
 */
package com.ralvalia.groot.device.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.miui.tsmclient.entity.PayableCardInfo;
import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.ui.fragment.ConsumeFragment;
import com.ralvalia.groot.device.ui.fragment.RechargeFragment;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.TransitCard;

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
 * 交易记录
 */
public class TransitTradedRecordActivity extends BaseDeviceActivity implements View.OnClickListener {
    public TransitCard<PayableCardInfo> transitCard;
    public String[] titles;
    /**
     * 存放页面
     */
    public List<BaseFragment> fragments;
    public ViewPager2 viewPager;
    public MagicIndicator magicIndicator;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.i0, false, true);
    }

    @Override
    public void initData() {
        // Without a card, finish is called and fragments stays empty, leaving the pager with no
        // pages.
        transitCard = getIntent().getParcelableExtra("key_parcelable");
        if (transitCard == null) {
            finish();
            return;
        }

        // Each title is matched against the same strings initTabs used, so each fragment is added
        // at the index of its own title.
        for (String title : titles) {
            if (title.equalsIgnoreCase(getString(R.string.l5))) {
                // A fragment the FragmentManager already holds, for example after the activity is
                // recreated, is reused instead of creating a second one of that type.
                BaseFragment restored = findRestoredFragment(ConsumeFragment.class);
                fragments.add(restored != null ? restored : ConsumeFragment.newInstance(transitCard.getPayableCardInfo()));
            } else if (title.equalsIgnoreCase(getString(R.string.m5))) {
                BaseFragment restored = findRestoredFragment(RechargeFragment.class);
                fragments.add(restored != null ? restored : RechargeFragment.newInstance(transitCard.getPayableCardInfo()));
            }
        }


        // The adapter was attached while the list was empty, so it has to be told the list changed
        // before the pages appear.
        viewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.Y4);
        titleBar.setTitle(getString(R.string.j5));
        // The title bar's back button goes through onBackPressed, so it also reports the refresh
        // result.
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        magicIndicator = findViewById(R.id.R1);
        viewPager = findViewById(R.id.i7);
        initTabs();
    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    @Nullable
    private BaseFragment findRestoredFragment(Class<? extends BaseFragment> type) {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (BaseFragment) f;
            }
        }
        return null;
    }

    public final void initTabs() {
        titles = new String[]{getString(R.string.l5), getString(R.string.m5)};
        fragments = new ArrayList<>();

        // Swiping is turned off; pages change only when a tab title is tapped.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // The adapter hands out the instances held in fragments rather than building new
                // ones.
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        });

        CommonNavigator commonNavigator = new CommonNavigator(context);
        // Adjust mode spreads the titles evenly across the indicator's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guarded against null, although titles is always set at the top of this method
                // before the navigator asks for it.
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(final Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineWidth(ResourceLoader.getDimension(context, R.dimen.f));
                indicator.setLineHeight(ResourceLoader.getDimension(context, R.dimen.i));
                indicator.setRoundRadius(ResourceLoader.getDimension(context, R.dimen.d));
                indicator.setMode(2);
                indicator.setColors(getResources().getColor(R.color.x), getResources().getColor(R.color.v));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setText(titles[index]);
                titleView.setNormalColor(ResourceLoader.getAttrColor(context, R.attr.c));
                titleView.setSelectedColor(ResourceLoader.getAttrColor(context, R.attr.b));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceLoader.getDimension(context, R.dimen.n));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Jumps to the page without smooth scrolling.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return titleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll events to the indicator so the line follows the selected
        // tab.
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
                // Only the fragment at the selected position is told it is visible; every other
                // fragment gets false.
                for (int i = 0; i < fragments.size(); i++) {
                    fragments.get(i).onVisibleToUser(i == position);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only the first RechargeFragment is checked. If it needs a refresh, RESULT_OK tells the
        // caller to reload; otherwise the default result is left as is.
        for (BaseFragment baseFragment : fragments) {
            if (!(baseFragment instanceof RechargeFragment)) {
                continue;
            }
            RechargeFragment fragment = (RechargeFragment) baseFragment;
            if (fragment.isNeedsRefresh()) {
                setResult(Activity.RESULT_OK);
            }
            break;
        }

        super.onBackPressed();
    }
}
