package com.ralvalia.groot.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.ComponentEngine;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;
import com.ralvalia.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's network client (ApiClient over OkHttp, set up by ComponentEngine) against the stand-in
 * server, which the app's URL setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        server.route("lib/echo", call -> Map.of("name", call.require("name")));
        server.route("lib/refused", call -> {
            throw new StubServer.Fail(100500, "refused");
        });
    }

    @Before
    public void pointTheAppAtIt() {
        Context context = ApplicationProvider.getApplicationContext();
        SharedPreEngine.init(context);
        AppRuntime.userAgentFormat = server.urlFormat();
        ComponentEngine.init(context, true, "test", 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static class Echo {
        String name;
    }

    private static Object send(String url, String name) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        SendRequest request = new SendRequest.Builder().path(url).addParam("name", name).buildOpen();
        ApiClient.getClient().send(request, new AsyncCallback<RestResult<Echo>, Error>() {
            @Override
            public void onSuccess(RestResult<Echo> result) {
                outcome.set(result);
            }

            @Override
            public void onFailure(Error error) {
                outcome.set(error);
            }
        });
        long deadline = System.currentTimeMillis() + 10_000;
        while (outcome.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome.get();
    }

    @Test
    public void successDeliversTheParsedResult() throws Exception {
        Object outcome = send(Api.buildApiUrl("user") + "lib/echo", "band");
        assertTrue(String.valueOf(outcome), outcome instanceof RestResult);
        assertEquals("band", ((RestResult<Echo>) outcome).getResult().name);
        assertTrue(server.calls().contains("POST lib/echo"));
    }

    @Test
    public void serverErrorReachesOnFailureWithItsCode() throws Exception {
        Object outcome = send(Api.buildApiUrl("user") + "lib/refused", "band");
        assertTrue(String.valueOf(outcome), outcome instanceof ServerError);
        assertEquals(100500, ((ServerError) outcome).getCode());
    }

    @Test
    public void unreachableServerIsANetworkFailure() throws Exception {
        StubServer down = StubServer.start(0);
        AppRuntime.userAgentFormat = down.urlFormat();
        down.stop();
        Object outcome = send(Api.buildApiUrl("user") + "lib/echo", "band");
        assertTrue(String.valueOf(outcome), outcome instanceof Error && !(outcome instanceof ServerError));
        assertEquals(3004, ((Error) outcome).getCode());
    }
}
