package com.ralvalia.groot.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPSleepInfo;
import com.caltenex.ble.conn.bean.CRPStepInfo;
import com.caltenex.standin.CRPWatch;
import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.device.service.DeviceServiceImpl;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.main.model.SharedPrefsMain;
import com.ralvalia.groot.main.ui.HealthExpendActivity;
import com.ralvalia.groot.main.ui.HealthHeartRateActivity;
import com.ralvalia.groot.main.ui.HealthSleepActivity;
import com.ralvalia.groot.main.ui.HealthSleepScopeItemAnalyzeActivity;
import com.ralvalia.groot.main.ui.HealthStepActivity;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.ui.databinding.MainItemCalorieBinding;
import com.ralvalia.groot.main.ui.databinding.MainItemRateBinding;
import com.ralvalia.groot.main.ui.databinding.MainItemSleepBinding;
import com.ralvalia.groot.main.ui.databinding.MainItemStepBinding;
import com.ralvalia.groot.main.ui.fragment.DataFragment;
import com.ralvalia.groot.main.ui.fragment.DataHeader;
import com.ralvalia.groot.main.ui.fragment.HealthSleepFragment;
import com.ralvalia.groot.main.ui.fragment.HealthStepFragment;
import com.ralvalia.stub.server.StubServer;

import groot.service.GlobalStatusListenerHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The shell's main tab with a bound watch: pulling it down syncs the watch
 * (DeviceService.uploadDeviceData → DeviceCenter.startSyncData → the driver → the server), then the
 * cards show today's values and the step, heart rate and sleep cards open their history screens
 * with the synced day (the sleep screen's start time opens its analysis page), the calorie card its
 * chart of the week and the month.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabSyncTest {
    /**
     * Started fresh for each test; the watch below is bound against it.
     */
    private StubServer server;
    private CRPWatch watch;

    @Before
    public void setUp() throws Exception {
        server = HealthTestSupport.start();
        watch = HealthTestSupport.bindWatch(server);
    }

    @After
    public void tearDown() {
        // The watch's link is dropped before the server is stopped.
        watch.dropLink();
        HealthTestSupport.stop(server);
    }

    /** A finger pulling the layout down from its middle and letting go. */
    public static void pullDown(View layout) {
        // The gesture starts at the horizontal middle and a third of the way down. For a 900 px
        // high layout, y is 300 and the path runs 300, 400, 750, 750.
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // The last two points are equal, so the finger lifts where the second move left it.
        float[] path = {y, y + 100, y + layout.getHeight() / 2f, y + layout.getHeight() / 2f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // All events share the down time `t` and are 50 ms apart, so the up comes 150 ms after
            // the down.
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], x, path[i], 0);
            layout.dispatchTouchEvent(event);
            // The event goes back to the pool once it has been dispatched, since `obtain` took it
            // from there.
            event.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T card(RecyclerView cards, Class<T> type) {
        // Only the list's attached children are scanned, so a card scrolled out of the laid-out
        // area is not found.
        for (int i = 0; i < cards.getChildCount(); i++) {
            ViewDataBinding binding = DataBindingUtil.getBinding(cards.getChildAt(i));
            if (type.isInstance(binding)) {
                return (T) binding;
            }
        }
        // No child has a binding of this type; callers inside a wait treat null as "not ready
        // yet".
        return null;
    }

    @Test
    public void pullingTheTabDownSyncsTheWatchAndTheCardsShowItsDay() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // The privacy consent and its version are stored before the shell is built, with the
        // version set to the app's current version code.
        GlobalSharedPrefs.setAgreePersonalPrivacy(true);
        GlobalSharedPrefs.setAgreePersonalPrivacyVersion(SystemUtil.getVersionCode(app));
        ShellActivity shell = Robolectric.buildActivity(ShellActivity.class).setup().get();
        // The main tab is looked up by the tag it is added under.
        Fragment tab = shell.getSupportFragmentManager().findFragmentByTag("tag_fra_main");
        // opening the tab syncs the watch once, before it has anything to tell
        assertTrue(HealthTestSupport.waitFor(() -> SharedPrefsMain.getLastSyncTime() > 0));
        // the tab settles: its cards refresh 3 s after a sync
        HealthTestSupport.waitFor(() -> false, 4_000);

        // The 5000 steps and 215 kcal given here are the figures the step card, header and calorie
        // charts are checked against below.
        watch.todaySteps = new CRPStepInfo(5000, 3200, 215);
        watch.stepSlots.put(0, Arrays.asList(30, 0, 2));
        watch.todaySleep = new CRPSleepInfo(420, 120, 280, 20, Arrays.asList(
                new CRPSleepInfo.DetailBean(1380, 1500, 120, 2), new CRPSleepInfo.DetailBean(60, 420, 300, 1)));
        // One hundred readings, all zero except the last. With the 5 passed before the list, index
        // 99 × 5 = 495 minutes, which matches the 8:15 that the heart rate check expects.
        List<Integer> heart = new ArrayList<>(Collections.nCopies(100, 0));
        heart.set(99, 72);
        watch.todayHeartRate = new CRPHeartRateInfo(CRPHeartRateInfo.HeartRateType.TODAY_HEART_RATE, 0, 5, heart);
        pullDown(tab.getView().findViewById(R.id.refresh_layout));

        // Polls until the data fragment exists with its binding and all three cards show the new
        // values. The sleep card is only checked for a non-empty start time.
        assertTrue(HealthTestSupport.waitFor(() -> {
            // `isAdded` is checked first because asking a detached fragment for its child fragment
            // manager throws.
            DataFragment data = tab.isAdded() ? (DataFragment) tab.getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof DataFragment).findFirst().orElse(null) : null;
            if (data == null || data.binding == null) {
                return false;
            }
            RecyclerView cards = data.binding.recyclerView;
            MainItemStepBinding steps = card(cards, MainItemStepBinding.class);
            MainItemRateBinding rate = card(cards, MainItemRateBinding.class);
            MainItemSleepBinding sleep = card(cards, MainItemSleepBinding.class);
            return steps != null && "5000".contentEquals(steps.stepCountView.getText())
                    && rate != null && "72".contentEquals(rate.digitView.getText())
                    && sleep != null && sleep.startTimeView.getText().length() > 0;
        }));

        // The wait above has already found this fragment, so `get()` finds it too.
        DataFragment data = (DataFragment) tab.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DataFragment).findFirst().get();
        RecyclerView cards = data.binding.recyclerView;
        // the header's step figure: the day's 5000 over the watch's goal
        assertEquals("5000", ((DataHeader) data.dataHeaderFragment).binding.caloriesText.getText().toString());
        // Each card is tapped on its root view, and `next` fetches the screen that tap started, as
        // the given class.
        card(cards, MainItemStepBinding.class).getRoot().performClick();
        HealthStepActivity steps = HealthTestSupport.next(shell, HealthStepActivity.class);
        assertTrue(HealthTestSupport.waitFor(() -> {
            // Page 0 of the step screen is the day page, where the text begins with the day's
            // count.
            HealthStepFragment day = (HealthStepFragment) steps.fragments.get(0);
            return day.getView() != null && day.stepText.getText().toString().startsWith("5000");
        }));

        card(cards, MainItemRateBinding.class).getRoot().performClick();
        HealthHeartRateActivity rate = HealthTestSupport.next(shell, HealthHeartRateActivity.class);
        // The jump is made without animation, so the page switch takes effect at once.
        rate.viewPager.setCurrentItem(1, false);
        // the day's one reading, 72 at 8:15, as a bar drawn 2 high in the 8 o'clock slot
        assertTrue(HealthTestSupport.waitFor(() -> rate.fragments.get(1).getView() != null
                && HealthHistoryTest.hasBar(rate.fragments.get(1), R.id.r, 72, 74)));

        card(cards, MainItemSleepBinding.class).getRoot().performClick();
        HealthSleepActivity sleep = HealthTestSupport.next(shell, HealthSleepActivity.class);
        // the synced night (23:00 to 7:00): 7 hours 40 asleep
        assertTrue(HealthTestSupport.waitFor(() -> {
            HealthSleepFragment night = (HealthSleepFragment) sleep.fragments.get(0);
            return night.getView() != null && night.summaryText.getText().toString().startsWith("7k140");
        }));

        // the night's start, analysed on a page of its own
        ((HealthSleepFragment) sleep.fragments.get(0)).getView().findViewById(R.id.w).performClick();
        // The analysis page is started from the sleep screen, so it is looked up there rather than
        // on the shell.
        HealthSleepScopeItemAnalyzeActivity start = HealthTestSupport.next(sleep, HealthSleepScopeItemAnalyzeActivity.class);
        assertEquals("23:00", start.nameText.getText().toString());
        assertEquals(3, start.data.size());

        // the day's 215 kcal, a bar of the week's and the month's chart
        card(cards, MainItemCalorieBinding.class).getRoot().performClick();
        HealthExpendActivity calories = HealthTestSupport.next(shell, HealthExpendActivity.class);
        // Each chart page is expected to hold a single bar of the day's 215.
        HealthHistoryTest.eachPage(calories.viewPager, calories.fragments, 1, page -> HealthHistoryTest.calorieBars(page).equals(List.of(215f)));

        // a listener taken off through the global helper no longer hears the device service
        OnGlobalStatusListener listener = new OnGlobalStatusListener() {
        };
        GlobalStatusListenerHelper.registerGlobalStatusListener(listener);
        GlobalStatusListenerHelper.unregisterGlobalStatusListener(listener);
        // The device service's own listener list is checked directly, because the helper exposes
        // only register and unregister.
        assertFalse(((DeviceServiceImpl) ModuleManager.getInstance().getDeviceService()).listeners.contains(listener));
    }
}
