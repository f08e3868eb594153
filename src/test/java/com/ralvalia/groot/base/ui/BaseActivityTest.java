/*
 * Tests the BaseActivity and BaseFragment bases under BaseApp through a small TitledScreen
 * subclass. Each test opens the screen with an intent carrying the current AppRuntime start time.
 * The tests then check the title bar and theme attribute colours, a theme switch through
 * ThemeHelper that makes the screen recreate itself, recreation after the start time has moved on,
 * loading dialogs closed before they appear, and the circular RyShadowLayout measure. The router
 * is initialised and ThemeHelper's observers cleared before each test, because both are static and
 * outlive one test's activities.
 */
package com.ralvalia.groot.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.abs.BaseApp;
import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.base.ui.dialog.LoadingDialog;
import com.ralvalia.groot.base.ui.theme.BaseuiSharedPrefs;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.global.AppRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A screen built on BaseActivity: its layout's title bar, its theme and a theme change, and its shadowed panels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class BaseActivityTest {

    /** A screen as the app writes them: base.ui's layout "a" holds a FeatureTitleBar (i0). */
    public static class TitledScreen extends BaseActivity {
        /**
         * Every instance in creation order, because recreate replaces the controller's instance
         * and the tests need the newest one. The list is static and never cleared, so only its
         * last entry is meaningful across tests.
         */
        static final java.util.List<TitledScreen> created = new java.util.ArrayList<>();
        FeatureTitleBar titleBar;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            created.add(this);
            setContentView(R.layout.a);
        }

        @Override
        public void initView() {
            titleBar = findViewById(R.id.i0);
            titleBar.setTitle("Units");
        }

        @Override
        public void initData() {
        }

        /** As ShellActivity does. */
        @Override
        public void onChangedTheme() {
            super.onChangedTheme();
            // Recreating is what applies the new theme's attribute values, which
            // themeChangeRecreatesTheScreenInTheNewTheme reads from the new instance.
            recreate();
        }
    }

    /** A part of a screen, as the app's tabs are. */
    public static class Part extends BaseFragment {
        @Override
        public void initView(View view, Bundle savedInstanceState) {
        }

        @Override
        public void initData() {
        }
    }

    @Before
    public void initRouter() {
        // the app's start does this; the bases inject routed extras through it
        ARouter.init((Application) ApplicationProvider.getApplicationContext());
        // screens that earlier tests left open would be told of the theme change too
        ThemeHelper.observers.clear();
    }

    private static ActivityController<TitledScreen> open() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), TitledScreen.class);
        // The extra carries the same value as the current start time.
        // aScreenRecreatedAfterANewerLaunchStaysOpen then moves the start time on, so the stamp
        // and the runtime value differ.
        AppRuntime.startTime = 1234L;
        intent.putExtra("key_postmark", AppRuntime.startTime);
        // setup runs create through resume, so initView has set the title by the time the tests
        // read it.
        return Robolectric.buildActivity(TitledScreen.class, intent).setup();
    }

    @Test
    public void openedScreenShowsItsTitleBarWithTheStoredTheme() {
        TitledScreen screen = open().get();
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.titleBar.getVisibility());
        assertEquals("Units", screen.titleBar.titleView.getText().toString());
        // the default theme mode (-1) is the dark theme
        assertEquals(ResourceLoader.getColor(screen, R.color.base_dark_text_primary),
                ResourceLoader.getAttrColor(screen, R.attr.a));
        // the colours that the health tabs and the sport level lists read from the theme
        assertEquals(ResourceLoader.getColor(screen, R.color.base_dark_text_primary),
                ResourceLoader.getAttrColor(screen, R.attr.tab_title_selected_color));
        assertEquals(ResourceLoader.getColor(screen, R.color.sport_level_reach_text),
                ResourceLoader.getAttrColor(screen, R.attr.level_reached_text_color));
        // Clicking the title bar's back view must finish the screen.
        screen.titleBar.backView.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void themeChangeRecreatesTheScreenInTheNewTheme() {
        ActivityController<TitledScreen> controller = open();
        TitledScreen before = controller.get();
        // Mode 1 must resolve to the light palette, as the assertions below compare against the
        // base_light and unreach colours.
        BaseuiSharedPrefs.setThemeMode(1);
        ThemeHelper.refreshTheme(false);
        // Drains the main looper so any posted recreation has run before the newest instance is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        // The last instance created is the one built by recreate.
        TitledScreen after = TitledScreen.created.get(TitledScreen.created.size() - 1);
        assertNotSame(before, after);
        assertEquals(ResourceLoader.getColor(after, R.color.base_light_text_primary),
                ResourceLoader.getAttrColor(after, R.attr.a));
        assertEquals(ResourceLoader.getColor(after, R.color.base_light_text_secondary),
                ResourceLoader.getAttrColor(after, R.attr.main_indicator_text_color_normal));
        assertEquals(ResourceLoader.getColor(after, R.color.sport_level_unreach_text),
                ResourceLoader.getAttrColor(after, R.attr.level_unreach_text_color));
    }

    @Test
    public void aScreenRecreatedAfterANewerLaunchStaysOpen() {
        ActivityController<TitledScreen> controller = open();
        // another screen was opened since, stamping a newer start time
        AppRuntime.startTime = 5678L;
        // Rebuilds the screen while its intent still says 1234 but AppRuntime now says 5678; the
        // mismatch must not finish it.
        controller.recreate();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void aLoadingDialogClosedRightAfterItOpensGoesAway() {
        TitledScreen screen = open().get();
        Part part = new Part();
        // commitNow attaches the fragment at once, so its child fragment manager is ready for the
        // loading dialog.
        screen.getSupportFragmentManager().beginTransaction().add(part, "part").commitNow();
        // a job that ends at once closes its spinner before the spinner's show has run
        part.showLoadingDialog();
        part.dismissLoadingDialog();
        screen.showLoadingDialog();
        screen.dismissLoadingDialogOnUi();
        // Runs any show that was posted. The fragment's child manager must then be empty, and the
        // activity's manager, which still holds "part", must contain no LoadingDialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(part.getChildFragmentManager().getFragments().isEmpty());
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof LoadingDialog));
    }

    @Test
    public void aCircularShadowLayoutIsSquareAtTheNarrowerSide() {
        TitledScreen screen = open().get();
        // A circular layout built from an attribute set with base_circular set to "true".
        RyShadowLayout circle = new RyShadowLayout(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.base_circular, "true").build());
        // Width exactly 480 and height at most 800: the circle must take the narrower side, 480 by
        // 480.
        circle.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        assertEquals(480, circle.getMeasuredWidth());
        assertEquals(480, circle.getMeasuredHeight());
        // in a scrolling column, where the height is unbounded
        circle.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(480, circle.getMeasuredHeight());
    }
}
