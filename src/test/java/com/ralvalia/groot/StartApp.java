/*
 * Boots the app for a screenshot. A class-level setup starts a StubServer on a free port and
 * publishes its URL format in system properties. The test then finds the launcher activity through
 * the package manager's launch intent, runs it through setup and drains the main looper. Finally
 * it renders the window, plus any dialog still showing, into a PNG. Class teardown clears the
 * properties and stops the server.
 */
package com.ralvalia.groot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.ralvalia.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The README's start command: starts the stand-in server, points the app's server setting at it,
 * boots the app as its manifest says (its Application, then its launcher activity) under
 * Robolectric with native graphics, and writes the first screen to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the server take any free port, so its address is known only through
        // urlFormat.
        server = StubServer.start(0);
        System.setProperty("groot.server", server.urlFormat());
        // urlFormat is a format string; filling its placeholder with "mi-api" gives that service
        // one fixed URL on the same server.
        System.setProperty("groot.mi.server", String.format(server.urlFormat(), "mi-api"));
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so that later test classes in the same JVM do not read the address of a stopped
        // server.
        System.clearProperty("groot.server");
        System.clearProperty("groot.mi.server");
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Taking the class from the launch intent boots whichever activity the manifest marks as
        // launcher, without naming it here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted to the main thread, such as a dialog shown after start, before anything
        // is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        writeScreen(activity, new File("target/screenshots/start.png"));
    }

    /** The activity's window and, over it, a dialog it shows (dimmed behind, centred). */
    public static void writeScreen(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero. The class's native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            // Alpha 153 of 255 is 60% black, laid over the whole window behind the dialog.
            canvas.drawColor(Color.argb(153, 0, 0, 0));
            canvas.save();
            // Shifts by half the size difference on each axis to centre the dialog: a 1080 by 1920
            // window and a 900 by 600 dialog give (90, 660).
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        // Creates target/screenshots when missing. The result of mkdirs is not checked, so a
        // failure surfaces as the FileOutputStream exception.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
