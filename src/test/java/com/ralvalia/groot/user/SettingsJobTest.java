/*
 * Walks the settings screens reached from the user tab for a signed-in account. Each change is
 * checked where it lands: the length unit on the server account and in SharedPrefsUser, the theme
 * flag in BaseuiSharedPrefs, the JVM default Locale, the permission list, and the cache directory.
 * Leaving a sub-screen does not bring app.current back to the settings activity, so the test
 * assigns it by hand before each next click.
 */
package com.ralvalia.groot.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvalia.groot.base.ui.theme.BaseuiSharedPrefs;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.groot.user.ui.BackgroundActivity;
import com.ralvalia.groot.user.ui.LanguageSettingActivity;
import com.ralvalia.groot.user.ui.PerManageActivity;
import com.ralvalia.groot.user.ui.ProfileActivity;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.SettingActivity;
import com.ralvalia.groot.user.ui.ThemeModeActivity;
import com.ralvalia.groot.user.ui.UnitSettingActivity;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

/**
 * Job 6: the app settings from the user tab: units (kept on the account), theme, language,
 * permissions, clearing the cache; and the background-running page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppFlow.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void signOut() {
        AppFlow.cleanUp();
    }

    /**
     * Sends a single ACTION_DOWN at point (1, 1), using the current uptime as both down time and
     * event time, then idles the main looper. No ACTION_UP follows, so this only works for views
     * that react to the press itself.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppFlow.idle();
    }

    @Test
    public void unitsThemeLanguagePermissionsAndCache() throws Exception {
        UserEndpoints.Account max = UserEndpoints.addAccount(server, "max@example.org", "maxpass12");
        AppFlow app = new AppFlow().signIn("max@example.org", "maxpass12");
        app.click(R.id.A0);
        SettingActivity settings = app.follow(SettingActivity.class);

        app.click(R.id.J0);
        app.follow(UnitSettingActivity.class);
        touch(app.view(R.id.J2));
        // The server record and the local preference must both reach 2, and each has its own wait.
        AppFlow.await(() -> max.lengthUnit == 2);
        AppFlow.await(() -> SharedPrefsUser.getLengthUnit() == 2);
        // Finishing the unit screen leaves app.current on it, so the saved settings activity is
        // put back.
        app.current.finish();
        app.current = settings;

        app.click(R.id.G0);
        app.follow(ThemeModeActivity.class);
        FeatureItemSwitch followSystem = app.view(R.id.d0);
        followSystem.setSwitchChecked(true);
        AppFlow.idle();
        assertTrue(BaseuiSharedPrefs.isFollowSystemTheme());
        // the settings screen under it recreated itself for the theme
        settings = AppFlow.live(SettingActivity.class);
        app.current = settings;

        app.click(R.id.s0);
        app.follow(LanguageSettingActivity.class);
        touch(app.view(R.id.rb_language_setting_english));
        // The language change goes through a dialog. Clicking its m0 view must make English the
        // JVM default locale.
        app.click(AppFlow.dialog(app.activity()).getView().findViewById(com.ralvalia.groot.base.ui.R.id.m0));
        assertEquals(Locale.ENGLISH, Locale.getDefault());
        app.current.onBackPressed();
        // Going back must leave a result intent whose result_setting extra is 1. The -1 is only
        // returned if the extra is missing.
        assertEquals(1, shadowOf(app.current).getResultIntent().getIntExtra("result_setting", -1));
        app.current = settings;
        // the screen opens on the language chosen last
        app.click(R.id.s0);
        app.follow(LanguageSettingActivity.class);
        assertTrue(((RadioButton) app.view(R.id.rb_language_setting_english)).isChecked());
        // Traditional Chinese goes through the same dialog. On reopening, only its button is
        // checked and English is not.
        touch(app.view(R.id.rb_language_setting_chinese_hant));
        app.click(AppFlow.dialog(app.activity()).getView().findViewById(com.ralvalia.groot.base.ui.R.id.m0));
        assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
        app.current = settings;
        app.click(R.id.s0);
        app.follow(LanguageSettingActivity.class);
        assertTrue(((RadioButton) app.view(R.id.rb_language_setting_chinese_hant)).isChecked());
        assertFalse(((RadioButton) app.view(R.id.rb_language_setting_english)).isChecked());
        app.current = settings;

        app.click(R.id.z0);
        app.follow(ProfileActivity.class);
        app.current = settings;

        app.click(R.id.w0);
        app.follow(PerManageActivity.class);
        RecyclerView rows = app.view(R.id.recycler_view);
        // The permission screen's list must hold at least one row.
        assertTrue(rows.getAdapter().getItemCount() > 0);
        app.current = settings;

        // A file created in the activity's cache directory must be gone after the click on j0.
        File cached = new File(settings.getCacheDir(), "leftover.tmp");
        assertTrue(cached.createNewFile());
        app.click(R.id.j0);
        assertFalse(cached.exists());
    }

    @Test
    public void theBackgroundPageShowsThisPhonesSteps() {
        UserEndpoints.addAccount(server, "ned@example.org", "nedpass12");
        AppFlow app = new AppFlow().signIn("ned@example.org", "nedpass12");
        app.click(R.id.g0);
        app.follow(BackgroundActivity.class);
        // The c2 view is looked up through the module's own R class, not the ui R imported above.
        assertEquals(View.VISIBLE, app.view(com.ralvalia.groot.user.R.id.c2).getVisibility());
    }
}
