/*
 * Shows a full-screen, non-looping pager of guide pages for the current device, then leaves for
 * either a watch setup loading screen or the app shell. initView finds the views and wires the
 * pager, indicator and adapter. initData then sets the title, fills the page list in initBanner
 * according to whether the device is a watch and its pid, and hooks the indicator's page callback.
 * The items list is shared: initBanner fills it, and the page listener treats its last index as
 * the final page, where the finish button replaces the next button. Both buttons go to the same
 * exit logic in onClick. initData uses views found in initView, so initView must run first.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.banner.BannerPagerAdapterForGuide;
import com.ralvalia.groot.device.banner.BannerPagerIndicatorForGuide;
import com.ralvalia.groot.device.banner.BannerViewPager;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/device/guide")
public class DeviceOperationGuideActivity extends BaseDeviceActivity implements View.OnClickListener {
    private FeatureTitleBar titleBar;
    private BannerViewPager bannerPager;
    private RyTextView nextButton;
    private RyTextView finishButton;
    private BannerPagerIndicatorForGuide indicator;
    private BannerPagerAdapterForGuide adapter;
    /**
     * Page list shared by initBanner and the page listener. initBanner only appends to it, so it
     * expects to run once per activity.
     */
    private final List<BannerPagerAdapterForGuide.ItemSample> items = new ArrayList<>();

    /**
     * Leaves the window as it is when getWindowInsetsController returns no controller for the decor view.
     */
    public void hideSystemBars() {
        // systemBars covers the status and navigation bars together, so both are hidden on the
        // window's decor view.
        WindowInsetsControllerCompat windowInsetsController =
                ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        if (windowInsetsController == null) {
            return;
        }
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the base onCreate and before the layout is set, and acts only on the
        // window's decor view.
        hideSystemBars();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_operation_guide);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void initData() {
        // Watches get their own guide title. titleBar must already have been found by initView.
        if (isWatch()) {
            titleBar.setTitle(getString(R.string.guide_watch_title));
        } else {
            titleBar.setTitle(getString(R.string.guide_title));
        }
        // Sets the first-page state: next shown, finish hidden. The page listener keeps the two
        // buttons in step after this.
        nextButton.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.GONE);
        initBanner();
        // The listener is attached after initBanner has selected page 0, so the button state for
        // the first page comes from the two lines above.
        addPageChangeListener();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        nextButton = findViewById(R.id.tv_next);
        finishButton = findViewById(R.id.tv_finish);
        nextButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        //设置轮播图
        bannerPager = findViewById(R.id.vp_banner);
        indicator = findViewById(R.id.pi_banner_indicator);
        // The indicator receives the pager's page changes. addPageChangeListener later hangs the
        // button logic on the indicator's own callback rather than on the pager.
        bannerPager.addOnPageChangeListener(indicator);
        // Looping is off on both the pager and the adapter, so positions run from 0 to
        // items.size()-1 without wrapping. The last-page check in addPageChangeListener compares
        // against that range.
        bannerPager.setLoopEnable(false);
        adapter = new BannerPagerAdapterForGuide(context);
        adapter.setLoop(false);
        bannerPager.setAdapter(adapter);
        // The title bar gets theme mode 1 in dark mode and -1 otherwise.
        if(ThemeHelper.isDarkMode()){
            titleBar.setThemeMode(1);
        } else {
            titleBar.setThemeMode(-1);
        }
    }

    private void initBanner() {
        // Logs the default locale's language together with the isChinese flag, which is the same
        // flag that picks the zh or en images below.
        Log.e(logTag, "initBanner: " + LocaleUtil.getDefault().getLanguage() + ",,," + LocaleUtil.isChinese());
        BannerPagerAdapterForGuide.ItemSample item1 = new BannerPagerAdapterForGuide.ItemSample();
        // Watches get one of three page sets chosen by pid: 0x17, 0x1A, or any other value.
        // Non-watch devices get the set in the else branch.
        if (isWatch()) {
            Device device = getCurrentDevice();
            // For a watch with no current device, no pages are added, so the adapter gets an empty
            // list and the indicator count is 0.
            if (device != null) {
                if (device.getPid() == 0x17) {
                    item1.title = getString(R.string.guide_watch_page1_title);
                    item1.subtitle = getString(R.string.guide_watch_page1_desc);
                    // The image follows the locale. For example, when isChinese is true, page 1
                    // uses guide_watch23_page1_zh, and otherwise it uses the _en drawable.
                    item1.imageResId = LocaleUtil.isChinese() ? R.drawable.guide_watch23_page1_zh : R.drawable.guide_watch23_page1_en;
                    items.add(item1);
                    BannerPagerAdapterForGuide.ItemSample item2 = new BannerPagerAdapterForGuide.ItemSample();
                    item2.title = getString(R.string.guide_watch_page2_title);
                    item2.subtitle = getString(R.string.guide_watch_page2_desc);
                    item2.imageResId = LocaleUtil.isChinese() ? R.drawable.guide_watch23_page2_zh : R.drawable.guide_watch23_page2_en;
                    items.add(item2);
                    BannerPagerAdapterForGuide.ItemSample item3 = new BannerPagerAdapterForGuide.ItemSample();
                    item3.title = getString(R.string.guide_watch_page3_title);
                    item3.subtitle = getString(R.string.guide_watch_page3_desc);
                    item3.imageResId = LocaleUtil.isChinese() ? R.drawable.guide_watch23_page3_zh : R.drawable.guide_watch23_page3_en;
                    items.add(item3);
                    BannerPagerAdapterForGuide.ItemSample item4 = new BannerPagerAdapterForGuide.ItemSample();
                    item4.title = getString(R.string.guide_watch_page4_title);
                    item4.subtitle = getString(R.string.guide_watch_page4_desc);
                    item4.imageResId = LocaleUtil.isChinese() ? R.drawable.guide_watch23_page4_zh : R.drawable.guide_watch23_page4_en;
                    items.add(item4);
                    BannerPagerAdapterForGuide.ItemSample item5 = new BannerPagerAdapterForGuide.ItemSample();
                    item5.title = getString(R.string.guide_watch_page5_title);
                    item5.subtitle = getString(R.string.guide_last_page_subtitle);
                    // Like the other final pages, this one carries a description and an icon
                    // instead of an image, and shares guide_last_page_subtitle.
                    item5.description = getString(R.string.guide_watch_page5_description);
                    item5.iconResId = R.drawable.guide_watch_page5_icon;
                    items.add(item5);
                } else if (device.getPid() == 0x1A) {
                    item1.title = getString(R.string.guide_watch_page1_title);
                    item1.subtitle = getString(R.string.guide_watch_page1_desc);
                    // This pid uses one image per page whatever the locale.
                    item1.imageResId = R.drawable.guide_watch26_page1;
                    items.add(item1);
                    BannerPagerAdapterForGuide.ItemSample item2 = new BannerPagerAdapterForGuide.ItemSample();
                    item2.title = getString(R.string.guide_watch_page2_title);
                    item2.subtitle = getString(R.string.guide_watch_page2_desc);
                    item2.imageResId = R.drawable.guide_watch26_page2;
                    items.add(item2);
                    BannerPagerAdapterForGuide.ItemSample item3 = new BannerPagerAdapterForGuide.ItemSample();
                    item3.title = getString(R.string.guide_watch_page3_title);
                    item3.subtitle = getString(R.string.guide_watch_page3_desc);
                    item3.imageResId = R.drawable.guide_watch26_page3;
                    items.add(item3);
                    BannerPagerAdapterForGuide.ItemSample item4 = new BannerPagerAdapterForGuide.ItemSample();
                    item4.title = getString(R.string.guide_watch_page4_title);
                    item4.subtitle = getString(R.string.guide_watch_page4_desc);
                    item4.imageResId = R.drawable.guide_watch26_page4;
                    items.add(item4);
                    BannerPagerAdapterForGuide.ItemSample item5 = new BannerPagerAdapterForGuide.ItemSample();
                    item5.title = getString(R.string.guide_watch_page5_title);
                    item5.subtitle = getString(R.string.guide_last_page_subtitle);
                    item5.description = getString(R.string.guide_watch_page5_description);
                    item5.iconResId = R.drawable.guide_watch_page5_icon;
                    items.add(item5);
                } else {
                    item1.title = getString(R.string.guide_watch_page1_title);
                    // Other watches use the _default descriptions on pages 1, 2 and 4. Page 3
                    // shares guide_watch_page3_desc with the pid sets.
                    item1.subtitle = getString(R.string.guide_watch_page1_desc_default);
                    item1.imageResId = LocaleUtil.isChinese() ? R.drawable.guide_watch_page1_zh : R.drawable.guide_watch_page1_en;
                    items.add(item1);
                    BannerPagerAdapterForGuide.ItemSample item2 = new BannerPagerAdapterForGuide.ItemSample();
                    item2.title = getString(R.string.guide_watch_page2_title);
                    item2.subtitle = getString(R.string.guide_watch_page2_desc_default);
                    item2.imageResId = LocaleUtil.isChinese() ? R.drawable.guide_watch_page2_zh : R.drawable.guide_watch_page2_en;
                    items.add(item2);
                    BannerPagerAdapterForGuide.ItemSample item3 = new BannerPagerAdapterForGuide.ItemSample();
                    item3.title = getString(R.string.guide_watch_page3_title);
                    item3.subtitle = getString(R.string.guide_watch_page3_desc);
                    item3.imageResId = LocaleUtil.isChinese() ? R.drawable.guide_watch_page3_zh : R.drawable.guide_watch_page3_en;
                    items.add(item3);
                    BannerPagerAdapterForGuide.ItemSample item4 = new BannerPagerAdapterForGuide.ItemSample();
                    item4.title = getString(R.string.guide_watch_page4_title);
                    item4.subtitle = getString(R.string.guide_watch_page4_desc_default);
                    item4.imageResId = LocaleUtil.isChinese() ? R.drawable.guide_watch_page4_zh : R.drawable.guide_watch_page4_en;
                    items.add(item4);
                    BannerPagerAdapterForGuide.ItemSample item5 = new BannerPagerAdapterForGuide.ItemSample();
                    item5.title = getString(R.string.guide_watch_page5_title);
                    item5.subtitle = getString(R.string.guide_last_page_subtitle);
                    item5.description = getString(R.string.guide_watch_page5_description);
                    item5.iconResId = R.drawable.guide_watch_page5_icon;
                    items.add(item5);
                }
            }
        } else {
            // Non-watch pages pair a badge with a button drawable. Pages 1 and 2 set bottomResId,
            // page 3 sets rightButtonResId and page 4 sets leftButtonResId. Page 5 ends with a
            // description and an icon.
            item1.title = getString(R.string.guide_page1_title);
            item1.subtitle = getString(R.string.guide_page1_desc);
            item1.badgeResId = R.drawable.guide_page1_badge;
            item1.bottomResId = R.drawable.guide_bottom_button;
            items.add(item1);
            BannerPagerAdapterForGuide.ItemSample item2 = new BannerPagerAdapterForGuide.ItemSample();
            item2.title = getString(R.string.guide_page2_title);
            item2.subtitle = getString(R.string.guide_page2_desc);
            item2.badgeResId = R.drawable.guide_page2_badge;
            item2.bottomResId = R.drawable.guide_bottom_button;
            items.add(item2);
            BannerPagerAdapterForGuide.ItemSample item3 = new BannerPagerAdapterForGuide.ItemSample();
            item3.title = getString(R.string.guide_page3_title);
            item3.subtitle = getString(R.string.guide_page3_desc);
            item3.badgeResId = R.drawable.guide_page3_badge;
            item3.rightButtonResId = R.drawable.guide_side_button;
            items.add(item3);
            BannerPagerAdapterForGuide.ItemSample item4 = new BannerPagerAdapterForGuide.ItemSample();
            item4.title = getString(R.string.guide_page4_title);
            item4.subtitle = getString(R.string.guide_page4_desc);
            item4.badgeResId = R.drawable.guide_page4_badge;
            item4.leftButtonResId = R.drawable.guide_side_button;
            items.add(item4);
            BannerPagerAdapterForGuide.ItemSample item5 = new BannerPagerAdapterForGuide.ItemSample();
            item5.title = getString(R.string.guide_page5_title);
            item5.subtitle = getString(R.string.guide_last_page_subtitle);
            item5.description = getString(R.string.guide_page5_description);
            item5.iconResId = R.drawable.guide_page5_icon;
            items.add(item5);
        }
        // The adapter is notified after the list is set so the pager reads the new pages. The
        // indicator count equals the page count, for example 5 in every branch that adds pages.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        indicator.setIndicatorCount(items.size());
        // Opens on the first page. With an empty list this still asks for index 0.
        selectBannerPage(0);
    }

    private void addPageChangeListener() {
        indicator.setOnPageChangeListener(new BannerPagerIndicatorForGuide.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logger.logInfo(logTag, "position = " + position);
                // With 5 items, position 4 shows finish and hides both next and the indicator.
                // Positions 0 to 3 restore next and the indicator. With an empty list the target
                // is -1, which no position matches.
                if (position == items.size() - 1) {
                    finishButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                    indicator.setVisibility(View.GONE);
                } else {
                    finishButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    indicator.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void selectBannerPage(int index) {
        // The pager and the indicator are set separately, so both are told the index directly
        // rather than through the page callback.
        bannerPager.setCurrentItem(index);
        indicator.setSelectedIndicator(index);
    }

    @Override
    public void onClick(View view) {
        // Next and finish take the same exit, and next does not move to the following page.
        if (view.getId() == R.id.tv_next || view.getId() == R.id.tv_finish) {
            // The watch setup screen opens only when the device is connected, is a watch, does not
            // report isNeedRepair and has run state 6. Because of the && order, getCurrentDevice
            // is queried only after the first two checks pass. Every other case opens /app/shell
            // with key_fragment 0.
            if (isDeviceConnected() && isWatch() && !getCurrentDevice().isNeedRepair() && getCurrentDevice().getRunState() == 6) {
                startActivity(new Intent(context, DeviceWatchSettingLoadingActivity.class));
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("key_fragment", 0);
                gotoActivity("/app/shell", bundle);
            }
            // The guide finishes in both branches, so back from the next screen does not return
            // here.
            finish();
        }
    }

    /**
     * Device state changes do not alter the guide once it is built.
     */
    @Override
    public void onDeviceStateChange(Device.State state) {

    }
}
