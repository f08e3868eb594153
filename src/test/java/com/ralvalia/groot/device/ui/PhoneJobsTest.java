/*
 * The tests bind a WatchStandIn of product 23 with a fixed classic address and drive the device
 * tab's Bluetooth phone screen. The first test waits until the current device reports the watch's
 * classic address, taps the pairing area, and checks three things: the notice turns to bound, the
 * phone holds a bond with that address, and discovery is off. The second test registers an address
 * book of twelve people and opens the contact list through the add-people screen. It ticks more
 * contacts than the list accepts, confirms, and compares the names and numbers the watch received.
 */
package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.ui.databinding.DeviceActivityAddPeopleBinding;
import com.ralvalia.groot.device.ui.databinding.DeviceBlePhoneActivityBindingImpl;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.stub.device.watch.WatchStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 25, with the app's own watch that makes calls (product 23), from the device tab's Bluetooth
 * phone entry: the phone pairs with the watch's Bluetooth-classic address for calls, and contacts
 * (up to ten) chosen from the phone's address book are sent to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {
    private DeviceRig rig;
    private WatchStandIn w1;

    @Before
    public void setUp() throws Exception {
        rig = new DeviceRig();
        // A fresh DevicePropValue replaces the static one before the watch binds, so no value from
        // an earlier test carries over.
        AppRuntime.devicePropValue = new DevicePropValue();
        w1 = new WatchStandIn("C8:47:8C:00:12:34", 23).install();
        rig.bindWatch(w1);
    }

    @After
    public void tearDown() {
        // The watch installed in setUp is released before the rig stops.
        DeviceRig.release(w1);
        rig.stop();
    }

    @Test
    public void thePhonePairsWithTheWatchsClassicAddressForCalls() {
        // the watch tells its classic address once connected
        DeviceRig.await(() -> w1.macBT.equals(DeviceCenter.getInstance().getCurrentDevice().getMacBT()));
        BlePhoneActivity phone = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296675, BlePhoneActivity.class).get();
        // The data binding belongs to the inflated layout's root, the first child of the content
        // frame, not to the frame itself.
        DeviceBlePhoneActivityBindingImpl phoneScreen = DataBindingUtil.getBinding(content(phone.findViewById(android.R.id.content)));
        assertEquals(phone.getString(R.string.bt_not_bound), phoneScreen.phoneNotice.getItemValue());
        tap(phone, phoneScreen.shadowLayoutA);
        DeviceRig.await(() -> phone.getString(R.string.bt_bound).equals(phoneScreen.phoneNotice.getItemValue()));
        assertTrue(BleUtil.hasBond(w1.macBT));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void tenContactsChosenFromThePhoneAreSentToTheWatch() {
        shadowOf(rig.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registering under ContactsContract.AUTHORITY sends the contact list's queries to
        // AddressBookApp, which answers the same twelve rows whatever is asked.
        Robolectric.setupContentProvider(AddressBookApp.class, ContactsContract.AUTHORITY);
        BlePhoneActivity phone = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296675, BlePhoneActivity.class).get();
        DeviceBlePhoneActivityBindingImpl phoneScreen = DataBindingUtil.getBinding(content(phone.findViewById(android.R.id.content)));
        tap(phone, phoneScreen.shadowLayoutC);
        AddPeopleActivity people = DeviceRig.next(phone, AddPeopleActivity.class).get();
        DeviceActivityAddPeopleBinding peopleScreen = DataBindingUtil.getBinding(content(people.findViewById(android.R.id.content)));
        tap(people, peopleScreen.actionText);
        ContactListActivity list = DeviceRig.next(people, ContactListActivity.class).get();

        RecyclerView rows = list.mBinding.recyclerView;
        // Laying out inside the wait lets the rows appear once the list has loaded; box() then
        // reaches all twelve by child position.
        DeviceRig.await(() -> {
            DeviceRig.layOut(list);
            return rows.getChildCount() == PEOPLE.length;
        });
        // ten ticked; the 11th (Kim) is refused, yet Ann can still be swapped for Lea
        for (int i = 0; i <= 10; i++) tap(list, box(rows, i));
        assertFalse(box(rows, 10).isChecked());
        // Unticking Ann drops the count back to nine, which is why Lea at index 11 is then
        // accepted.
        tap(list, box(rows, 0));
        tap(list, box(rows, 11));
        assertTrue(box(rows, 11).isChecked());
        tap(list, list.mBinding.titleText);
        DeviceRig.await(list::isFinishing);
        List<String> sent = new ArrayList<>();
        w1.contacts().getContactsList().forEach(c -> sent.add(c.getName()));
        // The names follow the list order: Ann was taken out and Kim was never held, leaving ten.
        assertEquals(Arrays.asList("Bob", "Cai", "Dan", "Eve", "Fay", "Gus", "Hal", "Ivy", "Jon", "Lea"), sent);
        // Bob's stored number "+86 139 0000 0000" reaches the watch without the plus sign and
        // spaces.
        assertEquals("8613900000000", w1.contacts().getContacts(0).getNumber());
    }

    /** Taps a view as a person does: one shown on the laid-out screen, with a size. */
    private static void tap(Activity screen, View view) {
        DeviceRig.layOut(screen);
        // A hidden or zero-sized view fails the test here rather than being clicked anyway.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }

    private static CheckBox box(RecyclerView rows, int row) {
        // A child index matches the list position only while the list is unscrolled, and nothing
        // in these tests scrolls it.
        return rows.getChildAt(row).findViewById(R.id.device_contact_lits_item_checkbox);
    }

    private static View content(View frame) {
        // The frame must be a ViewGroup; its first child is the inflated layout.
        return ((ViewGroup) frame).getChildAt(0);
    }

    /**
     * A person's index sets their number in AddressBookApp, so this order fixes which number each
     * name gets.
     */
    private static final String[] PEOPLE = {"Ann", "Bob", "Cai", "Dan", "Eve", "Fay", "Gus", "Hal", "Ivy", "Jon", "Kim", "Lea"};

    /** The phone's address book: twelve people with a number each (Ann +86 138 0000 0000, Bob 139, …). */
    public static class AddressBookApp extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the display-name and number columns exist; the uri, projection, selection and
            // sort order passed in are ignored.
            MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Person i gets "+86 " + (138 + i) + " 0000 0000": Ann at 0 has 138, Bob at 1 has 139,
            // Lea at 11 has 149.
            for (int i = 0; i < PEOPLE.length; i++) people.addRow(new Object[]{PEOPLE[i], "+86 " + (138 + i) + " 0000 0000"});
            return people;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider only reads: insert answers null, and delete and update report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
