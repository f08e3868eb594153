/*
 * Shows each base dialog through the fragment manager of a plain FragmentActivity themed with
 * BaseThemeManual, then drains the main looper so the dialog's view exists. Each test drives the
 * dialog by clicks, by a simulated drag, or by laying out its RecyclerView by hand. It then checks
 * the values handed to the callback and, where the test asserts it, that the dialog was removed.
 */
package com.ralvalia.groot.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvalia.groot.base.ui.abs.BaseApp;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.MultiSelectItemDialog;
import com.ralvalia.groot.base.ui.dialog.SingleSelectItemDialog;
import com.ralvalia.groot.base.ui.dialog.TimePickerDialog;
import com.ralvalia.groot.base.ui.picker.time.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The base dialogs open with their layouts and hand back what the user picks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class DialogsTest {

    private static FragmentActivity host() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme must be set before setup creates the activity, so the dialogs inflate with the
        // base theme's attributes.
        controller.get().setTheme(R.style.BaseThemeManual);
        return controller.setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmDialogCallsBackOnEachButton() {
        FragmentActivity activity = host();
        List<String> calls = new ArrayList<>();
        // A fresh dialog for each button. The first button, l0, is also checked to show the cancel
        // text "No", so the calls must come out as cancel, then confirm.
        for (int button : new int[]{R.id.l0, R.id.m0}) {
            ConfirmDialog dialog = new ConfirmDialog.Builder()
                    .setContent("Delete the record?")
                    .setCancel("No", v -> calls.add("cancel"))
                    .setConfirmListener(v -> calls.add("confirm"))
                    .build();
            dialog.show(activity.getSupportFragmentManager(), "confirm");
            // Runs the posted show transaction so requireView has a view to return.
            idle();
            View view = dialog.requireView();
            assertEquals("Delete the record?", ((TextView) view.findViewById(R.id.p0)).getText().toString());
            assertEquals("No", ((TextView) view.findViewById(R.id.l0)).getText().toString());
            view.findViewById(button).performClick();
            // Lets the dismissal commit; each click must leave the dialog no longer added.
            idle();
            assertFalse(dialog.isAdded());
        }
        assertEquals(List.of("cancel", "confirm"), calls);
    }

    @Test
    public void timePickerDialogReturnsTheTimeScrolledTo() {
        FragmentActivity activity = host();
        int[] picked = new int[2];
        TimePickerDialog dialog = new TimePickerDialog(activity).setTimes(new int[]{7, 30})
                .setListener((hour, minute) -> {
                    picked[0] = hour;
                    picked[1] = minute;
                });
        dialog.show(activity.getSupportFragmentManager(), "time");
        idle();
        TimePicker picker = dialog.requireView().findViewById(R.id.j0);
        // drag the minute wheel up by two items: 30 -> 32
        int itemHeight = Math.max(activity.getResources().getDimensionPixelSize(R.dimen.picker_item_text_size),
                activity.getResources().getDimensionPixelSize(R.dimen.picker_selected_item_text_size))
                + activity.getResources().getDimensionPixelOffset(R.dimen.picker_item_height_space);
        // Dragging upward by two item heights moves the minute wheel forward from 30 to 32, while
        // the hour wheel stays at 7.
        drag(picker.minutePicker, 200, 200 - 2 * itemHeight);
        dialog.requireView().findViewById(R.id.m0).performClick();
        assertEquals(7, picked[0]);
        assertEquals(32, picked[1]);
    }

    @Test
    public void singleSelectDialogReturnsTheRowTapped() {
        FragmentActivity activity = host();
        int[] picked = {-1};
        SingleSelectItemDialog dialog = new SingleSelectItemDialog(activity, List.of("Metric", "Imperial"))
                .setCallback(index -> picked[0] = index);
        dialog.show(activity.getSupportFragmentManager(), "select");
        idle();
        RecyclerView list = dialog.requireView().findViewById(R.id.b0);
        // Measures the list at 480 px wide and lays it out by hand so RecyclerView creates its row
        // views; getChildAt(1) is then the second row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        TextView second = list.getChildAt(1).findViewById(R.id.g);
        assertEquals("Imperial", second.getText().toString());
        // Tapping a row reports its index, 1 for "Imperial", and must also close the dialog.
        list.getChildAt(1).performClick();
        idle();
        assertEquals(1, picked[0]);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void multiSelectDialogReturnsTheRowsLeftChecked() {
        FragmentActivity activity = host();
        List<List<Integer>> picked = new ArrayList<>();
        // Three rows, with only "Mon" (index 0) checked at the start.
        MultiSelectItemDialog dialog = new MultiSelectItemDialog(List.of("Mon", "Tue", "Wed"), List.of(0))
                .setCallback(picked::add);
        dialog.show(activity.getSupportFragmentManager(), "days");
        idle();
        RecyclerView list = dialog.requireView().findViewById(R.id.b0);
        layOut(list);
        // The first tap checks "Wed". After the rows are rebound, the second tap must see that
        // state and uncheck it again.
        list.getChildAt(2).findViewById(R.id.f).performClick();
        // the rows are bound again, as when they scroll out of sight and back
        list.getAdapter().notifyDataSetChanged();
        layOut(list);
        list.getChildAt(2).findViewById(R.id.f).performClick();
        dialog.requireView().findViewById(R.id.m0).performClick();
        // Exactly one callback, holding only index 0: the rebind must neither lose nor double the
        // check on "Wed".
        assertEquals(List.of(List.of(0)), picked);
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
    }

    private static void drag(View view, float fromY, float toY) {
        // Down, one move at the midpoint, then up over 100 ms, all at x 10. For example, a drag
        // from 200 to 112 moves at 156.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }
}
