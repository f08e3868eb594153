package com.ralvalia.groot.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.NetworkOption;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;
import com.ralvalia.groot.lib.component.network.okhttp.OkHttpRequestClient;
import com.ralvalia.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The app's network client (ApiClient over OkHttp) against the stand-in server. */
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
        ApiClient.init(OkHttpRequestClient.class, new NetworkOption.Builder().setUserAgent("groot-test").build());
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
        Object outcome = send(String.format(server.urlFormat(), "user-api") + "lib/echo", "band");
        assertTrue(String.valueOf(outcome), outcome instanceof RestResult);
        assertEquals("band", ((RestResult<Echo>) outcome).getResult().name);
        assertTrue(server.calls().contains("POST lib/echo"));
    }

    @Test
    public void serverErrorReachesOnFailureWithItsCode() throws Exception {
        Object outcome = send(String.format(server.urlFormat(), "user-api") + "lib/refused", "band");
        assertTrue(String.valueOf(outcome), outcome instanceof ServerError);
        assertEquals(100500, ((ServerError) outcome).getCode());
    }

    @Test
    public void unreachableServerIsANetworkFailure() throws Exception {
        StubServer down = StubServer.start(0);
        String url = String.format(down.urlFormat(), "user-api") + "lib/echo";
        down.stop();
        Object outcome = send(url, "band");
        assertTrue(String.valueOf(outcome), outcome instanceof Error && !(outcome instanceof ServerError));
        assertEquals(3004, ((Error) outcome).getCode());
    }
}
