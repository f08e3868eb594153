/*
 * Runs the profile screens against a stub server with native graphics, so real bitmaps are decoded
 * and the clipped avatar is uploaded. The first test sets a nickname, a height of 181 and a picked
 * picture clipped to an avatar, checking each in the server's account record. It then returns to
 * the user tab and checks the new name and a red avatar there. The second stores a height of 5.1
 * with the length unit preference set. It checks that the picker reads this as 5 ft 10 in, and
 * that choosing 1 inch is saved as 5.01, not 5.1.
 */
package com.ralvalia.groot.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.base.ui.dialog.DoubleDigitPickerDialog;
import com.ralvalia.groot.base.ui.picker.common.DigitPicker;
import com.ralvalia.groot.base.ui.picker.common.DoubleDigitPicker;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.user.ui.ClipImageActivity;
import com.ralvalia.groot.user.ui.ProfileActivity;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.groot.user.ui.SetNicknameActivity;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Job 4: the profile from the user tab: nickname, height, avatar (picked and clipped), saved, and
 * shown back on the user tab. Real bitmaps, as the clipped avatar is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobTest {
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

    @Test
    public void nicknameHeightAndAvatarAreSavedToTheAccount() throws Exception {
        UserEndpoints.Account ivy = UserEndpoints.addAccount(server, "ivy@example.org", "ivypass12");
        AppFlow app = new AppFlow().signIn("ivy@example.org", "ivypass12");
        // the user tab shows the account's id under its name
        assertTrue(((android.widget.TextView) app.view(R.id.x4)).getText().toString().endsWith(" " + ivy.uid));
        app.click(R.id.i1);
        app.follow(ProfileActivity.class);
        // The test waits for R.id.h4 to be enabled before editing anything on the profile screen.
        AppFlow.await(() -> app.view(R.id.h4).isEnabled());

        app.click(R.id.p4);
        app.follow(SetNicknameActivity.class);
        ((EditText) app.view(R.id.R1)).setText("Ivy");
        // The nickname is submitted through the title bar's right text view rather than a layout
        // id.
        app.click(((FeatureTitleBar) app.view(R.id.S3)).rightTextView);
        // The nickname screen finishes after its request, so ivy.name is compared only then.
        AppFlow.await(() -> app.current.isFinishing());
        assertEquals("Ivy", ivy.name);
        app.returnTo(ProfileActivity.class);
        assertEquals("Ivy", ((TextView) app.view(R.id.p4)).getText().toString());

        app.click(R.id.r0);
        // The picker's listener is called directly with 181 instead of scrolling, then the
        // dialog's R.id.m0 view is clicked.
        DialogFragment heights = AppFlow.dialog(app.activity());
        ((DigitPicker) heights.getView().findViewById(com.ralvalia.groot.base.ui.R.id.p))
                .onDigitSelectedListener.onDigitSelected(181);
        app.click(heights.getView().findViewById(com.ralvalia.groot.base.ui.R.id.m0));

        // the avatar: a picture from the gallery, clipped
        File picture = AppFlow.redPicture("picked.png");
        app.click(R.id.i1);
        ViewGroup options = AppFlow.dialog(app.activity()).getView().findViewById(com.ralvalia.groot.base.ui.R.id.k);
        // The second child of the options list is clicked, and the picture's file URI is returned
        // to it as a RESULT_OK result.
        app.click(options.getChildAt(1));
        app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        app.follow(ClipImageActivity.class);
        app.click(R.id.user_clip_confirm);
        app.returnTo(ProfileActivity.class);
        // The account's icon is set only once the clipped image has reached the server, so the
        // wait is on it becoming non-empty.
        AppFlow.await(() -> !ivy.icon.isEmpty());

        app.click(R.id.h4);
        // The height is sent by this later click, so the wait looks for 181 in the stored
        // profile_height value.
        AppFlow.await(() -> ivy.profile.get("profile_height").toString().contains("181"));

        // back on the Me tab: the new name, and the picture the server keeps
        app.current.onBackPressed();
        app.returnTo(ShellActivity.class);
        assertEquals("Ivy", ((TextView) app.view(R.id.n4)).getText().toString());
        ImageView avatar = app.view(R.id.i1);
        // The avatar loads asynchronously; the wait ends when it is a bitmap whose pixel at (8, 8)
        // is red, the colour of the picked picture.
        AppFlow.await(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(8, 8) == Color.RED);
    }

    @Test
    public void tenInchesAreNotTakenForOneInch() {
        UserEndpoints.Account rob = UserEndpoints.addAccount(server, "rob@example.org", "robpass12");
        AppFlow app = new AppFlow().signIn("rob@example.org", "robpass12");
        // 5 ft 10 in: the feet, then the inches in two digits, as a height converted from cm reads
        rob.profile.put("profile_height", "{\"val\":5.1,\"unit\":\"" + app.current.getString(R.string.M) + "\"}");
        SharedPrefsUser.setLengthUnit(2);
        app.click(R.id.i1);
        app.follow(ProfileActivity.class);
        // the screen shows the signed-in account's 170 cm first, then the fetched profile
        AppFlow.await(() -> ("5.1 " + app.current.getString(R.string.N)).equals(((FeatureItemView) app.view(R.id.r0)).getItemValue()));
        app.click(R.id.r0);
        DoubleDigitPickerDialog feet = (DoubleDigitPickerDialog) AppFlow.dialog(app.activity());
        // selectedLeft 5 and selectedRight 10 show that 5.1 was read as 5 ft 10 in, not 5 ft 1 in.
        assertEquals(5, feet.selectedLeft);
        assertEquals(10, feet.selectedRight);
        // 5 ft 1 in is kept apart from 5 ft 10 in
        ((DoubleDigitPicker) feet.getView().findViewById(com.ralvalia.groot.base.ui.R.id.p))
                .getDigitPickerRight().onDigitSelectedListener.onDigitSelected(1);
        app.click(feet.getView().findViewById(com.ralvalia.groot.base.ui.R.id.m0));
        // Inches under ten keep a leading zero, so 5 ft 1 in reads 5.01, which is what the stored
        // profile must then contain.
        assertEquals("5.01 " + app.current.getString(R.string.N), ((FeatureItemView) app.view(R.id.r0)).getItemValue());
        app.click(R.id.h4);
        AppFlow.await(() -> rob.profile.get("profile_height").toString().contains("5.01"));
    }
}
