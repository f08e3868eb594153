/*
 * Checks the card editor. It starts with two shown cards and one card not added, takes off the
 * first shown card and expects it in the add list. The confirm control must then return both new
 * lists as the activity's result. HealthTestSupport starts the stub server before the test and
 * stops it after.
 */
package com.ralvalia.groot.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvalia.groot.main.ui.EditCardActivity;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.ui.fragment.DataFragment;
import com.ralvalia.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Choosing the main tab's cards: a shown card taken off goes to the list of cards to add. */
@RunWith(RobolectricTestRunner.class)
public class EditCardTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = HealthTestSupport.start();
    }

    @After
    public void tearDown() {
        HealthTestSupport.stop(server);
    }

    @Test
    public void removingACardReturnsTheNewChoice() throws Exception {
        Bundle extras = new Bundle();
        // Shown order is sleep then step, with heart rate not added, so removing the first card
        // should leave step shown and give heart rate then sleep to add.
        extras.putStringArrayList(DataFragment.KEY_SORT_CARD, new ArrayList<>(Arrays.asList("SLEEP_RESULT_DATA", "STEP_RESULT_DATA")));
        extras.putStringArrayList(DataFragment.KEY_SORT_NOT_ADD, new ArrayList<>(Arrays.asList("HEART_RATE_RESULT_DATA")));
        EditCardActivity activity = HealthTestSupport.open(EditCardActivity.class, new Intent().putExtras(extras));

        RecyclerView shown = activity.findViewById(R.id.X);
        RecyclerView toAdd = activity.findViewById(R.id.W);
        // The first row must be laid out before the click into it, which goes to the sleep card.
        assertTrue(HealthTestSupport.waitFor(() -> shown.findViewHolderForAdapterPosition(0) != null));
        shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.I).performClick();
        // The wait's result is not asserted; the two counts below check it, 1 shown and 2 to add.
        HealthTestSupport.waitFor(() -> toAdd.getAdapter().getItemCount() == 2);
        assertEquals(1, shown.getAdapter().getItemCount());
        assertEquals(2, toAdd.getAdapter().getItemCount());

        // The assertions that follow expect this click to set an OK result and finish the screen.
        activity.findViewById(R.id.base_title_right_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Arrays.asList("STEP_RESULT_DATA"), result.getStringArrayListExtra(EditCardActivity.RESULT_TO_DATA));
        // The removed card is appended after the card already waiting, not put first.
        assertEquals(Arrays.asList("HEART_RATE_RESULT_DATA", "SLEEP_RESULT_DATA"), result.getStringArrayListExtra(EditCardActivity.RESULT_TO_NOT_ADD_DATA));
        assertTrue(activity.isFinishing());
    }
}
