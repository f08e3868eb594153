/*
 * The tests reach the dial market or My dials from the device tab and feed the custom-dial screens
 * pictures made on the spot. They then check what the rig's server records and what the watch
 * receives, unpacking the gzipped tar sent to the WatchStandIn where its pixels or files matter.
 * The album flow is replayed by hand: pickFromAlbum finds the picker request, receiveResult
 * answers it with a file URI, and the album preview is opened from its recorded intent, with its
 * result passed back the same way. layOut gives lists a fixed 1080 by 2000 size so their rows
 * exist to be tapped. Native graphics mode lets bitmaps hold real pixels that are compressed and
 * read back.
 */
package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvalia.groot.base.ui.dialog.BigImgBottomDialog;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.device.DeviceConstants;
import com.ralvalia.ble.common.tar.RalvaliaTar;
import com.ralvalia.groot.device.ui.databinding.DeviceActivityGalleryBinding;
import com.ralvalia.groot.device.ui.databinding.DeviceAestheticLayoutBinding;
import com.ralvalia.groot.device.ui.databinding.DeviceActivityWatchDialPhotoBinding;
import com.ralvalia.groot.device.ui.databinding.DeviceVideoBandLayoutBinding;
import com.ralvalia.stub.device.watch.WatchStandIn;
import com.ralvalia.stub.server.DialEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The market's custom dials, made from what the user picks (a photo, two gallery photos, a GIF, a
 * style, a slot's component), are installed on the watch; a face removed in My dials leaves it,
 * and the face left keeps its own thumbnail though the removal came while the thumbnails downloaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoDialJobsTest {
    private DeviceRig rig;
    /**
     * Set only by the tests that bind through bindRalvaliaWatch; the gallery test uses the rig's
     * own watch and leaves this null.
     */
    private WatchStandIn watch;

    @Before
    public void start() throws Exception {
        rig = new DeviceRig();
        shadowOf(rig.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        // Only a bound WatchStandIn is released, so the gallery test's null field is skipped.
        if (watch != null) {
            DeviceRig.release(watch);
        }
        rig.stop();
    }

    @Test
    public void aDialMadeFromAPhotoIsInstalledOnTheWatch() throws Exception {
        watch = rig.bindRalvaliaWatch();
        DeviceWatchDialMarketActivity market = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296676, DeviceWatchDialMarketActivity.class).get();
        RecyclerView categories = market.findViewById(R.id.recyclerView);
        // The category list fills once the server answers; the search starts when it has more than
        // three rows.
        DeviceRig.await(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 3);
        // Giving the list a size makes it create the rows that fit, which the loop below inspects.
        layOut(categories);
        // The photo category's card.
        View card = null;
        // The loop ends at the first Photo row; if there is none, card stays null and the click
        // below throws.
        for (int i = 0; i < categories.getChildCount() && card == null; i++) {
            View row = categories.getChildAt(i);
            View name = row.findViewById(R.id.tv_category_name);
            if (name != null && "Photo".contentEquals(((android.widget.TextView) name).getText())) {
                card = row.findViewById(R.id.iv_dial);
            }
        }
        card.performClick();
        PhotoDialActivity photo = DeviceRig.next(market, PhotoDialActivity.class).get();

        // The user adds a picture from the album: a solid red one.
        DeviceActivityWatchDialPhotoBinding binding = DataBindingUtil.getBinding(
                ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0));
        ShadowActivity.IntentForResult picker = pickFromAlbum(photo, binding.colorImage);
        // The solid red file's URI answers the picker request as the album's pick.
        shadowOf(photo).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture(Color.RED)));
        DeviceRig.idle();

        // The album preview crops it to the watch's dial size; "done" hands it back.
        ShadowActivity.IntentForResult previewStart = started(photo,
                i -> i.getComponent() != null && i.getComponent().getClassName().equals(DeviceWatchDialAlbumPreviewActivity.class.getName()));
        // Robolectric records the preview's start without running it, so the test opens the
        // preview from the recorded intent and later hands its result back.
        DeviceWatchDialAlbumPreviewActivity preview = DeviceRig.open(DeviceWatchDialAlbumPreviewActivity.class, previewStart.intent).get();
        FeatureTitleBar title = preview.findViewById(R.id.title_bar);
        // The test waits until the preview enables its done text before tapping it.
        DeviceRig.await(title.rightTextView::isEnabled);
        title.rightTextView.performClick();
        DeviceRig.await(preview::isFinishing);
        // The preview's result code and intent are fed back under the original request, as if the
        // preview had returned on its own.
        shadowOf(photo).receiveResult(previewStart.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        DeviceRig.idle();

        // Install: the app makes the dial from the picture and sends it to the watch.
        PhotoDialViewModel model = new ViewModelProvider(photo).get(PhotoDialViewModel.class);
        // The provider is asked on the same activity, so it hands back the view model the screen
        // itself uses; its notice message is awaited before the install tap.
        DeviceRig.await(() -> model.getNoticeMessage().getValue() != null);
        binding.percentText.performClick();
        // The watch lists the custom dial the server recorded, and got it as the app built it.
        Map<String, ?> customs = DialEndpoints.customDials(rig.server);
        // The server keys custom dials by id strings; the first key, parsed as an int, must be
        // among the watch's surface ids, which also means the server recorded one.
        DeviceRig.await(() -> !customs.isEmpty()
                && watch.surfaceIds().contains(Integer.parseInt(customs.keySet().iterator().next())));
        // The watch's last surface payload is gunzipped into a tar under cache/sent and unpacked
        // beside it, where each face becomes a directory.
        File sent = new File(rig.app.getCacheDir(), "sent");
        File tar = new File(sent, "dial.tar");
        sent.mkdirs();
        Files.write(tar.toPath(), gunzip(watch.lastSurfaceData()));
        assertTrue(RalvaliaTar.unTar(tar.getPath(), sent.getPath()));
        File[] faces = sent.listFiles(File::isDirectory);
        assertEquals(1, faces.length);
        // The background file is read little-endian: width is the int at byte 8 and height the int
        // at byte 12.
        ByteBuffer bg = ByteBuffer.wrap(Files.readAllBytes(new File(faces[0], "res/bg_1.ryfb").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        int width = bg.getInt(8);
        // Pixels start at byte 20 at two bytes each, row by row, so the middle one sits at 20 + 2
        // * (height / 2 * width + width / 2); for a 4 by 4 image that is 20 + 2 * (2 * 4 + 2) =
        // 40.
        int height = bg.getInt(12);
        // The middle pixel is the picture's red, in RGB565.
        assertEquals((short) 0xF800, bg.getShort(20 + 2 * (height / 2 * width + width / 2)));
    }

    @Test
    public void aGalleryDialOfTwoPhotosIsInstalledOnTheWatch() throws Exception {
        // the CRP watch takes up to ten album photos
        rig.server.<Map<String, Object>>store("device.products").get(String.valueOf(DeviceRig.WATCH_PID)).put("album_dial_number", 10);
        // The album limit is stored on the product before the rig's own watch is bound; the watch
        // field stays null in this test.
        rig.bindWatch();
        GalleryActivity gallery = customDial(3, GalleryActivity.class);
        DeviceActivityGalleryBinding binding = DataBindingUtil.getBinding(
                ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0));

        // Two pictures from the album, in one pick.
        ShadowActivity.IntentForResult picker = pickFromAlbum(gallery, binding.imageView);
        Intent picked = new Intent();
        // Both pictures come in one ClipData, red first and blue second, with an empty label, as
        // one multiple pick.
        picked.setClipData(ClipData.newRawUri("", picture(Color.RED)));
        picked.getClipData().addItem(new ClipData.Item(picture(Color.BLUE)));
        shadowOf(gallery).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        DeviceRig.idle();
        ShadowActivity.IntentForResult previewStart = started(gallery,
                i -> i.getComponent() != null && i.getComponent().getClassName().equals(DeviceWatchDialAlbumPreviewActivity.class.getName()));
        DeviceWatchDialAlbumPreviewActivity preview = DeviceRig.open(DeviceWatchDialAlbumPreviewActivity.class, previewStart.intent).get();
        FeatureTitleBar title = preview.findViewById(R.id.title_bar);
        DeviceRig.await(title.rightTextView::isEnabled);
        title.rightTextView.performClick();
        DeviceRig.await(preview::isFinishing);
        shadowOf(gallery).receiveResult(previewStart.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        DeviceRig.idle();
        // Two photos picked of the ten the product now allows read as 2/10.
        assertEquals("2/10", binding.descriptionText.getText().toString());

        // Install: the watch's dials are checked, the dial is made from both photos and the
        // watch gets its background.
        binding.nameText.performClick();
        // This test watches the rig's default watch and its received files, not a WatchStandIn's
        // surfaces.
        DeviceRig.await(() -> rig.watch.files.get(117) != null);
        Map<String, Object> dial = DialEndpoints.customDials(rig.server).values().iterator().next();
        // The first stored custom dial is the one whose model and type are checked.
        assertEquals(8, dial.get("dial_model"));
        assertEquals(2, dial.get("dial_type"));
    }

    @Test
    public void aVideoDialMadeFromAGifIsInstalledOnTheWatch() throws Exception {
        watch = rig.bindRalvaliaWatch();
        VideoBandActivity video = customDial(1, VideoBandActivity.class);
        DeviceVideoBandLayoutBinding binding = DataBindingUtil.getBinding(
                ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0));

        // A GIF from the album: the wait ends and it is the clip.
        ShadowActivity.IntentForResult picker = pickFromAlbum(video, binding.imageView2);
        // A single all-black 60 by 80 frame is written as a GIF with the JVM's ImageIO and handed
        // over as a file URI.
        File gif = new File(rig.app.getCacheDir(), "picked.gif");
        java.awt.image.BufferedImage frame = new java.awt.image.BufferedImage(60, 80, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(frame, "gif", gif);
        shadowOf(video).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        // The counter 1/1 shows that the clip was taken, and isLoading must already be false at
        // that point.
        DeviceRig.await(() -> "1/1".contentEquals(binding.textView2.getText()));
        assertFalse(video.isLoading());

        // Install: the dynamic dial made from the clip goes to the watch.
        binding.textView1.performClick();
        Map<String, Map<String, Object>> customs = DialEndpoints.customDials(rig.server);
        DeviceRig.await(() -> !customs.isEmpty()
                && watch.surfaceIds().contains(Integer.parseInt(customs.keySet().iterator().next())));
        assertEquals(6, customs.values().iterator().next().get("dial_model"));
    }

    @Test
    public void anAestheticDialsStyleIsPickedAndInstalledOnTheWatch() throws Exception {
        watch = rig.bindRalvaliaWatch();
        AestheticActivity aesthetic = customDial(2, AestheticActivity.class);
        DeviceAestheticLayoutBinding binding = DataBindingUtil.getBinding(
                ((ViewGroup) aesthetic.findViewById(android.R.id.content)).getChildAt(0));
        // Asked with the activity as owner, this is the view model the screen itself uses.
        AestheticViewModel model = new ViewModelProvider(aesthetic).get(AestheticViewModel.class);

        // The server's styles are listed; the user picks the second for the dial's own picture.
        RecyclerView styles = binding.imageStyleList;
        // The server's styles arrive later, so the list is laid out on each poll until it shows
        // three rows; child 1 is the second style.
        DeviceRig.await(() -> {
            layOut(styles);
            return styles.getChildCount() == 3;
        });
        styles.getChildAt(1).performClick();
        // Both a set URI and a finished load are awaited before the selection is checked and
        // install is tapped.
        DeviceRig.await(() -> model.getUri().getValue() != null && !aesthetic.isLoading());
        // The adapter's selected position must be 1, the row tapped.
        assertEquals(1, ((com.ralvalia.groot.device.adapter.AestheticStyleAdapter) styles.getAdapter()).getSelectedPosition());

        // Install: the styled dial goes to the watch.
        binding.percentText.performClick();
        Map<String, Map<String, Object>> customs = DialEndpoints.customDials(rig.server);
        DeviceRig.await(() -> !customs.isEmpty()
                && watch.surfaceIds().contains(Integer.parseInt(customs.keySet().iterator().next())));
        assertEquals(7, customs.values().iterator().next().get("dial_model"));
    }

    @Test
    public void aModuleDialsSlotIsSwitchedToAnotherComponent() throws Exception {
        watch = rig.bindRalvaliaWatch();
        DeviceWatchDialModuleDetailActivity module = customDial(0, DeviceWatchDialModuleDetailActivity.class);
        View slot = module.findViewById(R.id.image_4);

        // The large slot offers the server's components of its types; the user picks the other one.
        AtomicReference<BigImgBottomDialog> options = new AtomicReference<>();
        // The slot is tapped again on each poll until a BigImgBottomDialog is among the activity's
        // fragments; the last one found is kept.
        DeviceRig.await(() -> {
            slot.performClick();
            DeviceRig.idle();
            for (Fragment f : module.getSupportFragmentManager().getFragments()) {
                if (f instanceof BigImgBottomDialog) {
                    options.set((BigImgBottomDialog) f);
                }
            }
            return options.get() != null;
        });
        // The dialog's list id comes from the base UI module's resources, hence the qualified R.
        RecyclerView list = options.get().requireView().findViewById(com.ralvalia.groot.base.ui.R.id.recycler_view);
        layOut(list);
        // Exactly two rows must be laid out before child 1 is tapped.
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        DeviceRig.idle();

        // Install: the dial the watch gets carries the chosen component in that slot.
        module.findViewById(R.id.progress_text).performClick();
        Map<String, Map<String, Object>> customs = DialEndpoints.customDials(rig.server);
        DeviceRig.await(() -> !customs.isEmpty()
                && watch.surfaceIds().contains(Integer.parseInt(customs.keySet().iterator().next())));
        File sent = new File(rig.app.getCacheDir(), "sent");
        File tar = new File(sent, "dial.tar");
        sent.mkdirs();
        Files.write(tar.toPath(), gunzip(watch.lastSurfaceData()));
        assertTrue(RalvaliaTar.unTar(tar.getPath(), sent.getPath()));
        // The first directory is taken as the face; its first plugin folder must hold exactly the
        // chosen component's JSON.
        File face = sent.listFiles(File::isDirectory)[0];
        assertEquals("{\"type\":32}", new String(Files.readAllBytes(new File(face, "plugin/plugin_1/component.json").toPath())));
    }

    @Test
    public void aFaceRemovedInMyDialsIsGoneFromTheWatch() throws Exception {
        watch = rig.bindRalvaliaWatch();
        // A second face from the market: the first classic dial.
        installFirstClassicDial();

        // My dials lists both; the user removes the market one and saves.
        DeviceWatchDialMyBoardActivity myDials = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296720, DeviceWatchDialMyBoardActivity.class).get();
        RecyclerView rows = myDials.findViewById(R.id.recycler_view_incl_dial_latest);
        // Two rows are expected: the face already on the watch and the one just installed from the
        // market.
        DeviceRig.await(() -> {
            layOut(rows);
            return rows.getChildCount() == 2;
        });
        // Each face shows its thumbnail from the server (a blue picture), not the grey placeholder.
        DeviceRig.await(() -> {
            // A row without a bitmap counts as Color.GRAY, whose blue minus red is 0, so it fails;
            // pure blue gives 255 - 0 = 255 and passes the threshold of 64. Both rows must pass on
            // the same poll.
            layOut(rows);
            for (int i = 0; i < 2; i++) {
                ImageView thumb = rows.getChildAt(i).findViewById(R.id.settings_widget_smooth_cbv_custom);
                Bitmap b = thumb.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) thumb.getDrawable()).getBitmap() : null;
                int middle = b == null ? Color.GRAY : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
                if (Color.blue(middle) - Color.red(middle) < 64) {
                    return false;
                }
            }
            return true;
        });
        // The second row's kit view marks that face for removal, and the title's right text saves
        // the change.
        rows.getChildAt(1).findViewById(R.id.settings_widget_color_select_cbv_kit).performClick();
        DeviceRig.idle();
        FeatureTitleBar title = myDials.findViewById(R.id.device_layout_fragment_fl_title_bar);
        title.rightTextView.performClick();
        // The watch must then list only surface 1, so the face removed was 100.
        DeviceRig.await(() -> watch.surfaceIds().equals(java.util.Collections.singletonList(1)));
    }

    @Test
    public void aFaceRemovedInMyDialsWhileItsThumbnailsDownloadLeavesTheOtherItsOwn() throws Exception {
        watch = rig.bindRalvaliaWatch();
        installFirstClassicDial();
        // The server hands these faces' thumbnails out as zips: face 1's red, face 100's blue.
        String files = ((String) DialEndpoints.marketDials(rig.server).get(0).get("app_exhibit")).replaceFirst("files/[^/]+$", "");
        // files is the first market dial's exhibit URL with its trailing files/<name> cut off,
        // leaving the base that upload builds on; face 1 gets a red zip and face 100 a blue one.
        Map<Integer, String> thumbs = Map.of(1, upload(files, "thumb_1.zip", Color.RED), 100, upload(files, "thumb_100.zip", Color.BLUE));
        // The server's dial list now answers from the ids parameter: "[1, 100]" loses its brackets
        // and spaces to become "1,100", giving rows for 1 and 100, each with its own thumbnail
        // URL. An id outside the map has no URL, and Map.of throws on that null.
        rig.server.route("device/get_dial_list", c -> {
            java.util.List<Map<String, Object>> list = new java.util.ArrayList<>();
            for (String id : c.param("ids").replaceAll("[\\[\\] ]", "").split(",")) {
                list.add(Map.of("id", Integer.parseInt(id), "dial_name", "Dial " + id, "type", 1,
                        "app_exhibit", thumbs.get(Integer.parseInt(id))));
            }
            return list;
        });
        DeviceWatchDialMyBoardActivity myDials = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296720, DeviceWatchDialMyBoardActivity.class).get();
        RecyclerView rows = myDials.findViewById(R.id.recycler_view_incl_dial_latest);
        DeviceRig.await(() -> {
            layOut(rows);
            return rows.getChildCount() == 2;
        });
        // Both zips are down but not yet shown when the user removes the first face.
        File zips = new File(DeviceConstants.getDialRootPath(rig.app), "clock_face_zip");
        // The test polls every 20 ms for both thumbnail zips in the dial root's clock_face_zip
        // folder and fails once 20 s have passed.
        long end = System.currentTimeMillis() + 20000;
        while (!new File(zips, "StrokeThumb0.zip").exists() || !new File(zips, "StrokeThumb1.zip").exists()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // A further half second passes so that both downloads are complete before the first face
        // is removed.
        Thread.sleep(500);
        // Adapter position 0 is face 1, the red one, and it is the face removed.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.settings_widget_color_select_cbv_kit).performClick();
        // The face left shows its own blue thumbnail, not the removed face's red one.
        DeviceRig.await(() -> {
            layOut(rows);
            // After the removal, adapter position 0 holds face 100, so its middle pixel must lean
            // blue by at least 64.
            ImageView thumb = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.settings_widget_smooth_cbv_custom);
            Bitmap b = thumb.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) thumb.getDrawable()).getBitmap() : null;
            int middle = b == null ? Color.GRAY : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            return Color.blue(middle) - Color.red(middle) >= 64;
        });
    }

    /** Installs a second face from the market: the first classic dial. */
    private void installFirstClassicDial() {
        DeviceWatchDialMarketActivity market = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296676, DeviceWatchDialMarketActivity.class).get();
        RecyclerView categories = market.findViewById(R.id.recyclerView);
        // The scan runs from the last child back, and a child without iv_dial keeps the earlier
        // find, so the card kept belongs to the first row that has one.
        AtomicReference<View> card = new AtomicReference<>();
        DeviceRig.await(() -> {
            layOut(categories);
            for (int i = categories.getChildCount() - 1; i >= 0; i--) {
                View found = categories.getChildAt(i).findViewById(R.id.iv_dial);
                card.set(found != null ? found : card.get());
            }
            return card.get() != null;
        });
        card.get().performClick();
        DeviceWatchDialDetailsActivity details = DeviceRig.next(market, DeviceWatchDialDetailsActivity.class).get();
        View install = details.findViewById(R.id.resId2131297679);
        // The install control is tapped only once it is enabled.
        DeviceRig.await(install::isEnabled);
        install.performClick();
        // Installation is done once the watch lists surfaces 1 and 100, in that order.
        DeviceRig.await(() -> watch.surfaceIds().equals(java.util.Arrays.asList(1, 100)));
    }

    /** Puts a zip holding StrokeThumb.png in one colour on the server's file server; answers its URL. */
    private static String upload(String files, String name, int color) throws Exception {
        // A 96 by 96 bitmap of one colour is stored as the single entry StrokeThumb.png in an
        // in-memory zip.
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("StrokeThumb.png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.closeEntry();
        }
        // The zip is sent by PUT to base + name; reading the response code sends the request, and
        // anything but 200 fails. The path answered for download is different: base + "files/" +
        // name.
        HttpURLConnection put = (HttpURLConnection) new URL(files + name).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(zip.toByteArray());
        assertEquals(200, put.getResponseCode());
        return files + "files/" + name;
    }

    /** Opens the market from the device tab and, in its row of custom dials, the dial at index. */
    private <T extends Activity> T customDial(int index, Class<T> screen) {
        DeviceWatchDialMarketActivity market = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296676, DeviceWatchDialMarketActivity.class).get();
        RecyclerView categories = market.findViewById(R.id.recyclerView);
        AtomicReference<RecyclerView> row = new AtomicReference<>();
        // Each poll lays out the categories and looks for the Custom row's inner list, the last
        // such row winning; the wait ends once that list has a child at index.
        DeviceRig.await(() -> {
            layOut(categories);
            for (int i = 0; i < categories.getChildCount(); i++) {
                android.widget.TextView name = categories.getChildAt(i).findViewById(R.id.tv_category_name);
                if (name != null && "Custom".contentEquals(name.getText())) {
                    row.set(categories.getChildAt(i).findViewById(R.id.rv));
                }
            }
            return row.get() != null && row.get().getChildCount() > index;
        });
        row.get().getChildAt(index).performClick();
        return DeviceRig.next(market, screen).get();
    }

    /** Taps the screen's picture control, then the album in its source dialog: the album's picker request. */
    private static ShadowActivity.IntentForResult pickFromAlbum(FragmentActivity screen, View control) {
        control.performClick();
        DeviceRig.idle();
        // The source dialog is found by its tag, child 1 of its container is the album, and the
        // picker request is the next GET_CONTENT start.
        DialogFragment sources = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("selectAvatarModeDialog");
        ((ViewGroup) sources.requireView().findViewById(com.ralvalia.groot.base.ui.R.id.k)).getChildAt(1).performClick();
        DeviceRig.idle();
        return started(screen, i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
    }

    /** The next screen the activity opened for a result that matches. */
    private static ShadowActivity.IntentForResult started(Activity from, Predicate<Intent> which) {
        AtomicReference<ShadowActivity.IntentForResult> found = new AtomicReference<>();
        // Each poll takes one recorded start from the activity; a start that does not match is
        // dropped, so a later lookup cannot find it.
        DeviceRig.await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            if (next != null && which.test(next.intent)) {
                found.set(next);
            }
            return found.get() != null;
        });
        return found.get();
    }

    private Uri picture(int color) throws Exception {
        // A 600 by 800 picture in one colour is saved as a PNG named from the colour's hex:
        // Color.RED, 0xFFFF0000, gives picked_ffff0000.png, so the same colour overwrites the same
        // file.
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(rig.app.getCacheDir(), "picked_" + Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static byte[] gunzip(byte[] data) throws Exception {
        // The whole payload is decompressed into memory.
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static void layOut(View view) {
        // An exact 1080 by 2000 size makes a list lay out only the rows that fit, so the tests
        // reach only items within that height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2000);
    }
}
