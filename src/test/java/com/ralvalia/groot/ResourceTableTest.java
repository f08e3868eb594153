/*
 * Checks under Robolectric that resource ids fixed in the app's public resource declarations still
 * resolve, in the packaged resource table, to the expected entry names and string value.
 */
package com.ralvalia.groot;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first commit's R$... values are pinned (public.xml): the packaged table must hold them. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {
    @Test
    public void pinnedIdsResolveInThePackagedTable() {
        Context context = ApplicationProvider.getApplicationContext();
        // The generated R field must keep its pinned value, and the same id looked up at run time
        // must give the same entry name, so code holding raw ids keeps finding its views.
        assertEquals(0x7f09006c, com.ralvalia.groot.device.ui.R.id.resId2131296364);
        assertEquals("com.ralvalia.groot:id/resId2131296364", context.getResources().getResourceName(2131296364));
        assertEquals("stringRes7f1100c1", context.getString(2131820737));
        assertEquals("com.ralvalia.groot:id/view_tree_lifecycle_owner", context.getResources().getResourceName(2131297864));
    }
}
