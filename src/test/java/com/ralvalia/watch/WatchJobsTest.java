/*
 * Runs single watch jobs through a WatchRig's driver device (rig.device) and checks the outcome on
 * both the callback and the watch (rig.watch). Most tests build a rig, bind it, run one job and
 * compare what the watch stored with what was sent. Jobs are started either with explicit
 * callbacks held in atomic references or through WatchRig.call, whose return value the tests
 * compare with "ok" or a result. Data the watch should send back, such as log parts, is queued on
 * rig.watch before binding.
 */
package com.ralvalia.watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvalia.ble.common.device.DeviceConnectListener;
import com.ralvalia.ble.common.device.OnUnbindListener;
import com.ralvalia.ble.common.model.entity.FirmwareUpdateInfo;
import com.ralvalia.ble.common.model.entity.WeatherInfo;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.watch.adapter.device.IWatchDeviceRequestListener;
import com.ralvalia.watch.adapter.model.entity.DeviceSurfaceInfo;
import com.ralvalia.watch.protocol.pb.entity.PBRbp;
import com.ralvalia.watch.protocol.pb.entity.PBWeather;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** One test a job of the watch, through the app's watch driver code against the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {
    /**
     * Gives each test its own folder for firmware images and log output.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void firmwareUpdateSendsTheFilesAndTheWatchTakesTheVersion() throws Exception {
        WatchRig rig = new WatchRig();
        rig.bind();
        // 3000 bytes filled with (byte)(i * 7), so i = 37 gives 259, stored as 3; the pattern
        // makes a wrong offset or a dropped chunk show up in the byte comparison.
        byte[] image = new byte[3000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        File file = folder.newFile("fw.bin");
        Files.write(file.toPath(), image);
        FirmwareUpdateInfo.UpdateItem item = new FirmwareUpdateInfo.UpdateItem();
        item.setId(1);
        item.setLocalPath(file.getPath());
        StringBuilder md5 = new StringBuilder();
        // The MD5 is written as two lowercase hex digits per byte, 32 characters in all, and the
        // driver can check the file against it.
        for (byte b : MessageDigest.getInstance("MD5").digest(image)) {
            md5.append(String.format("%02x", b));
        }
        item.setMd5(md5.toString());
        FirmwareUpdateInfo info = new FirmwareUpdateInfo();
        info.setVersion("2.2.0");
        info.getUrlList().add(item);

        // Starts at 0, so the check below holds only if onProgress reported a value above zero.
        AtomicReference<Float> progress = new AtomicReference<>(0f);
        AtomicReference<Object> outcome = new AtomicReference<>();
        rig.device.updateFirmware(info, new AsyncBleCallback<Void, BleError>() {
            public void onProgress(float p) {
                progress.set(p);
            }
            public void onSuccess(Void result) {
                outcome.set("ok");
            }
            public void onFailure(BleError error) {
                outcome.set(error);
            }
        });
        WatchRig.await(() -> outcome.get() != null);
        assertEquals("ok", outcome.get());
        assertTrue(progress.get() > 0f);
        // The watch must hold every byte of the file, in order.
        assertArrayEquals(image, rig.watch.firmwareReceived());
        // The watch must take the version named in the update info.
        assertEquals("2.2.0", rig.watch.fwVer());
    }

    @Test
    public void watchFaceInstallAddsAndSelectsIt() {
        WatchRig rig = new WatchRig();
        rig.bind();
        DeviceSurfaceInfo.Surface surface = new DeviceSurfaceInfo.Surface();
        surface.setId(42);
        // Marked selected, so installing it should make it the watch's selected face.
        surface.setSelected(true);
        surface.setSurfaceType(DeviceSurfaceInfo.Surface.SurfaceType.STATIC);
        DeviceSurfaceInfo.Surface.Resource resource = new DeviceSurfaceInfo.Surface.Resource();
        resource.setName("watchface_42");
        resource.setType(DeviceSurfaceInfo.Surface.Resource.Type.TAR);
        // 2500 zero bytes; only the length reaching the watch is checked.
        resource.setBytes(new byte[2500]);
        surface.getResources().add(resource);
        assertEquals("ok", WatchRig.<Void>call(cb -> rig.device.installSurface(surface, cb)));
        assertEquals(2500, rig.watch.lastSurfaceData().length);

        DeviceSurfaceInfo list = (DeviceSurfaceInfo) WatchRig.<DeviceSurfaceInfo>call(cb -> rig.device.getSurfaceList(cb));
        // After the install the watch lists two faces, the new one and one other.
        assertEquals(2, list.getSurfaceList().size());
        for (DeviceSurfaceInfo.Surface s : list.getSurfaceList()) {
            // Exactly the face with id 42 is selected and any other face is not.
            assertEquals(s.getId() == 42, s.isSelected());
        }
    }

    @Test
    public void deviceLogIsWrittenToTheLogFolder() throws Exception {
        WatchRig rig = new WatchRig();
        // Both log parts are queued before binding, so the watch has them ready when the driver
        // asks.
        rig.watch.addLogPart("t,boot\n");
        rig.watch.addLogPart("t,step 42\n");
        rig.bind();
        File dir = folder.newFolder("logs");
        // The call is expected to answer with the folder path it wrote into.
        assertEquals(dir.getPath(), WatchRig.<String>call(cb -> rig.device.getDeviceLogFile(dir.getPath(), cb)));
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The file must hold both parts joined in the order they were queued.
        assertEquals("t,boot\nt,step 42\n", new String(Files.readAllBytes(files[0].toPath())));
    }

    @Test
    public void anEmptyDeviceLogEndsWithoutAFile() throws Exception {
        WatchRig rig = new WatchRig();
        // One empty part: the job should finish without writing anything.
        rig.watch.addLogPart("");
        rig.bind();
        File dir = folder.newFolder("logs");
        // With an empty log, the answer is "ok" rather than a folder path, and the folder stays
        // empty.
        assertEquals("ok", WatchRig.<String>call(cb -> rig.device.getDeviceLogFile(dir.getPath(), cb)));
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void phoneSendsTheWeather() throws Exception {
        WatchRig rig = new WatchRig();
        rig.bind();
        assertEquals("ok", WatchRig.<Void>call(cb -> rig.device.updateWeatherInfo(weather("Berlin"), cb)));
        // The first message pushed to the watch is a weather result that carries the city name.
        assertEquals("Berlin", ((PBWeather.WeatherGetInfoResult) rig.watch.pushed().get(0)).getCityName());
    }

    /**
     * Builds the smallest weather value used here: the city name plus one day with a maximum of
     * 21.
     */
    private static WeatherInfo weather(String city) {
        WeatherInfo info = new WeatherInfo();
        info.setCityName(city);
        WeatherInfo.WeatherDetail detail = new WeatherInfo.WeatherDetail();
        WeatherInfo.WeatherDetail.DailyWeather daily = new WeatherInfo.WeatherDetail.DailyWeather();
        daily.setCityName(city);
        WeatherInfo.WeatherDetail.DailyWeather.DailyItem today = new WeatherInfo.WeatherDetail.DailyWeather.DailyItem();
        today.setMaxTemperature(21);
        daily.getItems().add(today);
        detail.setDailyWeather(daily);
        info.setWeatherDetail(detail);
        return info;
    }

    @Test
    public void watchRequestsReachTheListenerAndAreAnswered() throws Exception {
        WatchRig rig = new WatchRig();
        AtomicInteger music = new AtomicInteger();
        // The listener is set before binding, so requests from the watch after the link is up
        // reach it.
        rig.device.setDeviceRequestListener(new IWatchDeviceRequestListener() {
            @Override
            public void onWeatherRefresh(List<String> cityIds, AsyncBleCallback<WeatherInfo, BleError> callback) {
                // Answers with weather for the first city id asked for, so the reply can be
                // matched to the request.
                callback.sendSuccessMessage(weather(cityIds.get(0)));
            }

            @Override
            public void onMusicControl(com.ralvalia.watch.adapter.model.entity.MusicControl control) {
                // Only NEXT is counted; other commands are ignored.
                if (control.getCmd() == com.ralvalia.watch.adapter.model.entity.MusicControl.Cmd.NEXT) {
                    music.incrementAndGet();
                }
            }
        });
        rig.bind();
        // The watch asks the phone for weather for "Oslo", and the driver must pass this to the
        // listener and send its answer back.
        rig.watch.ask(PBRbp.CMD.APP_WEATHER_GET_INFO, PBWeather.WeatherGetInfoParam.newBuilder().addCityIds("Oslo").build());
        WatchRig.await(() -> rig.watch.lastAnswer(PBRbp.CMD.APP_WEATHER_GET_INFO) != null);
        PBRbp.RbpMsg_Res answer = rig.watch.lastAnswer(PBRbp.CMD.APP_WEATHER_GET_INFO);
        // Code 0 is expected on success, and the value must parse back as a weather result for
        // Oslo.
        assertEquals(0, answer.getCode());
        assertEquals("Oslo", PBWeather.WeatherGetInfoResult.parseFrom(answer.getVal()).getCityName());

        // The music command carries no answer to check, so the test waits for the listener's count
        // instead.
        rig.watch.ask(PBRbp.CMD.APP_MUSIC_CONTROL, com.ralvalia.watch.protocol.pb.entity.PBMusic.MusicControl.newBuilder()
                .setCmd(com.ralvalia.watch.protocol.pb.entity.PBMusic.MusicControl.Cmd.NEXT).build());
        WatchRig.await(() -> music.get() == 1);
    }

    @Test
    public void unbindClearsTheWatchAndEndsTheLink() {
        WatchRig rig = new WatchRig();
        rig.bind();
        AtomicReference<BleError> dropped = new AtomicReference<>();
        // Added after binding, so only the disconnect caused by the unbind is recorded.
        rig.device.addDeviceConnectListener(new DeviceConnectListener() {
            public void onConnecting() { }
            public void onLoginSuccess() { }
            public void onDisconnected(BleError error) {
                dropped.set(error);
            }
            public void onFailure(BleError error) { }
        });
        AtomicReference<Object> outcome = new AtomicReference<>();
        rig.device.unbind(new OnUnbindListener() {
            // The server step succeeds at once, so only the watch side can fail the unbind.
            public void onServerUnbind(AsyncBleCallback<Void, BleError> callback) {
                callback.sendSuccessMessage(null);
            }
            public void onSuccess() {
                outcome.set("unbound");
            }
            public void onFailure(BleError error) {
                outcome.set(error);
            }
        });
        // Waits for both the unbind result and the disconnect, which can arrive in either order.
        WatchRig.await(() -> outcome.get() != null && dropped.get() != null);
        assertEquals("unbound", outcome.get());
        // The disconnect after an unbind is expected to report error code 46.
        assertEquals(46, dropped.get().getCode());
        WatchRig.await(() -> !rig.watch.isBound());
        // The token is expected to be an empty string, not null, after the unbind.
        assertTrue(rig.device.getToken().isEmpty());
    }

    @Test
    public void droppedLinkIsLoggedInAgain() {
        WatchRig rig = new WatchRig();
        rig.bind();
        AtomicInteger logins = new AtomicInteger();
        AtomicInteger drops = new AtomicInteger();
        // Added after the first login, so only logins after the drop are counted.
        rig.device.addDeviceConnectListener(new DeviceConnectListener() {
            public void onConnecting() { }
            public void onLoginSuccess() {
                logins.incrementAndGet();
            }
            public void onDisconnected(BleError error) {
                drops.incrementAndGet();
            }
            public void onFailure(BleError error) { }
        });
        // The watch drops the link on its own side.
        rig.watch.dropLink();
        WatchRig.await(() -> drops.get() == 1);
        // After the drop the device must no longer report being logged in.
        assertFalse(rig.device.isLogin());
        // Moves the main looper's clock forward six seconds, which runs tasks posted with delays
        // up to that; the new login is expected only after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        WatchRig.await(() -> logins.get() == 1);
        assertTrue(rig.device.isLogin());
        // Exactly one new login must have run, and both the device and the watch must see it.
        assertTrue(rig.watch.isLoggedIn());
    }
}
