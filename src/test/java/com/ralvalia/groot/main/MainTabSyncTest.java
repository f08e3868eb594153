package com.ralvalia.groot.main;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPSleepInfo;
import com.caltenex.ble.conn.bean.CRPStepInfo;
import com.caltenex.standin.CRPWatch;
import com.ralvalia.groot.main.ui.HealthStepActivity;
import com.ralvalia.groot.main.ui.databinding.MainItemRateBinding;
import com.ralvalia.groot.main.ui.databinding.MainItemSleepBinding;
import com.ralvalia.groot.main.ui.databinding.MainItemStepBinding;
import com.ralvalia.groot.main.ui.fragment.DataFragment;
import com.ralvalia.groot.main.ui.fragment.HealthStepFragment;
import com.ralvalia.stub.server.StubServer;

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
 * The main tab with a bound watch: opening it syncs the watch (DeviceService.uploadDeviceData →
 * DeviceCenter.startSyncData → the driver → the server), then the cards show today's values and a
 * card opens its history screen with the synced day.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabSyncTest {
    private StubServer server;
    private CRPWatch watch;

    @Before
    public void setUp() throws Exception {
        server = HealthTestSupport.start();
        watch = HealthTestSupport.bindWatch(server);
    }

    @After
    public void tearDown() {
        watch.dropLink();
        HealthTestSupport.stop(server);
    }

    /** Hosts the main tab while the shell is not in the build. */
    public static class TabHost extends AppCompatActivity {
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T card(RecyclerView cards, Class<T> type) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            ViewDataBinding binding = DataBindingUtil.getBinding(cards.getChildAt(i));
            if (type.isInstance(binding)) {
                return (T) binding;
            }
        }
        return null;
    }

    @Test
    public void openingTheTabSyncsTheWatchAndTheCardsShowItsDay() throws Exception {
        watch.todaySteps = new CRPStepInfo(5000, 3200, 180);
        watch.stepSlots.put(0, Arrays.asList(30, 0, 2));
        watch.todaySleep = new CRPSleepInfo(420, 120, 280, 20, Arrays.asList(
                new CRPSleepInfo.DetailBean(1380, 1500, 120, 2), new CRPSleepInfo.DetailBean(60, 420, 300, 1)));
        List<Integer> heart = new ArrayList<>(Collections.nCopies(100, 0));
        heart.set(99, 72);
        watch.todayHeartRate = new CRPHeartRateInfo(CRPHeartRateInfo.HeartRateType.TODAY_HEART_RATE, 0, 5, heart);

        AppCompatActivity host = Robolectric.buildActivity(TabHost.class).setup().get();
        Fragment tab = (Fragment) ARouter.getInstance().build("/main/mainFragment").navigation();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        assertTrue(HealthTestSupport.waitFor(() -> {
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

        DataFragment data = (DataFragment) tab.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DataFragment).findFirst().get();
        card(data.binding.recyclerView, MainItemStepBinding.class).getRoot().performClick();
        HealthStepActivity history = HealthTestSupport.next(host, HealthStepActivity.class);
        assertTrue(HealthTestSupport.waitFor(() -> {
            HealthStepFragment day = (HealthStepFragment) history.fragments.get(0);
            return day.getView() != null && day.stepText.getText().toString().startsWith("5000");
        }));
    }
}
