package com.ralvalia.groot.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import androidx.test.core.app.ApplicationProvider;

import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.component.download.OkDownloadClient;
import com.ralvalia.groot.lib.component.download.OnDownloadListener;
import com.ralvalia.groot.lib.component.download.model.DownloadInfo;
import com.ralvalia.groot.lib.component.network.entity.NetworkOption;
import com.ralvalia.groot.lib.component.network.okhttp.OkHttpInterceptor;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class DownloadAndStorageTest {

    @Test
    public void downloadIsWrittenToItsLocalPath() throws Exception {
        // The bytes count up and wrap at 256 (index 256 is 0 again), so a truncated or reordered
        // write fails the array comparison.
        byte[] firmware = new byte[10_000];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/fw.bin", ex -> {
            // Sending the exact length lets the client see where the body ends.
            ex.sendResponseHeaders(200, firmware.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(firmware);
            }
        });
        files.start();
        try {
            Context context = ApplicationProvider.getApplicationContext();
            // The file sits in an ota subfolder of the app's files directory, so reading it back
            // also shows the client produced that path.
            File target = new File(context.getFilesDir(), "ota/fw.bin");
            DownloadInfo info = new DownloadInfo();
            info.setUrl("http://127.0.0.1:" + files.getAddress().getPort() + "/fw.bin");
            info.setLocalPath(target.getPath());

            String outcome = download(info);
            assertEquals("complete", outcome);
            assertArrayEquals(firmware, Files.readAllBytes(target.toPath()));
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void aMissingFileEndsTheDownloadWithAFailure() throws Exception {
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/fw.bin", ex -> {
            // A length of -1 tells HttpServer there is no body, so the 404 arrives with an empty
            // response.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        files.start();
        try {
            Context context = ApplicationProvider.getApplicationContext();
            DownloadInfo info = new DownloadInfo();
            info.setUrl("http://127.0.0.1:" + files.getAddress().getPort() + "/fw.bin");
            info.setLocalPath(new File(context.getFilesDir(), "ota/missing.bin").getPath());
            String outcome = download(info);
            // The outcome is the assertion message so a wrong result is shown; null, meaning no
            // callback within 10 s, also fails.
            assertTrue(outcome, outcome != null && outcome.startsWith("failure"));
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void aGetRequestLogsItsServiceTokenMasked() throws Exception {
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/user/info", ex -> {
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        api.start();
        try {
            // Only the interceptor is added, and it logs under its logTag, which ShadowLog
            // captures.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new OkHttpInterceptor.Builder().setOption(new NetworkOption("test")).build())
                    .build();
            client.newCall(new Request.Builder()
                    .url("http://127.0.0.1:" + api.getAddress().getPort() + "/user/info?service_token=t0ken42&lang=en")
                    .build()).execute().close();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(OkHttpInterceptor.logTag);
            // The list must not be empty, or the loop below would pass with nothing checked; every
            // line for the tag must lack the token value.
            assertFalse(logs.isEmpty());
            for (ShadowLog.LogItem item : logs) {
                assertFalse(item.msg, item.msg.contains("t0ken42"));
            }
        } finally {
            api.stop(0);
        }
    }

    @Test
    public void aServerErrorInAnIntentComesBackWithItsBundle() {
        Bundle other = new Bundle();
        other.putString("username", "bob@example.org");
        // Code 10 and the bundle's username are the values that must survive the trip.
        ServerError refused = new ServerError(10, "bind other");
        refused.setBundle(other);
        Intent intent = new Intent().putExtra("error", refused);
        Parcel parcel = Parcel.obtain();
        try {
            // Writing the whole Intent and reading it back through Intent.CREATOR forces the extra
            // through its Parcelable path, as crossing a process would.
            intent.writeToParcel(parcel, 0);
            // Reading starts where the position is, so it must go back to 0 after writing.
            parcel.setDataPosition(0);
            Error back = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra("error");
            // instanceof checks that the subclass comes back, not just the Error base type the
            // extra is read as.
            assertTrue(String.valueOf(back), back instanceof ServerError);
            assertEquals(10, back.getCode());
            assertEquals("bob@example.org", ((ServerError) back).getBundle().getString("username"));
        } finally {
            // The parcel goes back to the pool even when an assertion fails.
            parcel.recycle();
        }
    }

    private static String download(DownloadInfo info) throws InterruptedException {
        // An AtomicReference carries the result from the listener, which may run on another
        // thread, to the polling loop.
        AtomicReference<String> outcome = new AtomicReference<>();
        OkDownloadClient client = new OkDownloadClient();
        client.addListener(new OnDownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onComplete() {
                outcome.set("complete");
            }

            @Override
            public void onFailure(Error error) {
                outcome.set("failure " + error);
            }

            @Override
            public void onCancel() {
            }
        });
        client.start(Collections.singletonList(info), true);
        // Polls for up to 10 s, idling the main looper each round so callbacks posted to the main
        // thread get delivered.
        long deadline = System.currentTimeMillis() + 10_000;
        while (outcome.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Returns null if no callback arrived before the deadline.
        return outcome.get();
    }
}
