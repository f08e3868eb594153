package com.ralvalia.groot.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.NetworkOption;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.okhttp.OkHttpRequestClient;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.VerifyCode;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Sign-in, register and sign-out through the user module's UserProxy and UserApi, against the
 * stand-in server: the session the app keeps, the server's error on a wrong password or code.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        Application app = ApplicationProvider.getApplicationContext();
        AppRuntime.application = app;
        AppRuntime.userAgentFormat = server.urlFormat();
        SharedPreEngine.init(app);
        ApiClient.init(OkHttpRequestClient.class, new NetworkOption.Builder().setUserAgent("groot-test").build());
        SharedPrefsUser.clearUserPrefs();
        UserProxy.instance = null;
    }

    @After
    public void tearDown() {
        UserProxy.instance = null;
        server.stop();
    }

    /** Waits for the callback, running the main looper that delivers it. */
    private static Object await(AtomicReference<Object> outcome) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (outcome.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome.get();
    }

    private static <T> AsyncCallback<T, Error> into(AtomicReference<Object> outcome) {
        return new AsyncCallback<T, Error>() {
            @Override
            public void onSuccess(T result) {
                outcome.set(result == null ? "ok" : result);
            }

            @Override
            public void onFailure(Error error) {
                outcome.set(error);
            }
        };
    }

    /** A typed callback: the network client reads the result type from its class. */
    private static AsyncCallback<RestResult<VerifyCode>, Error> codeSent(AtomicReference<Object> outcome) {
        return new AsyncCallback<RestResult<VerifyCode>, Error>() {
            @Override
            public void onSuccess(RestResult<VerifyCode> result) {
                outcome.set(result);
            }

            @Override
            public void onFailure(Error error) {
                outcome.set(error);
            }
        };
    }

    private Object login(String account, String password) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        UserProxy.getInstance().login(account, password, "", into(outcome));
        return await(outcome);
    }

    @Test
    public void passwordSignInStoresTheSessionAndSignOutClearsIt() throws Exception {
        UserEndpoints.addAccount(server, "ann@example.org", "secret123");
        assertFalse(UserProxy.getInstance().isLoggedIn());

        assertEquals("ok", login("ann@example.org", "secret123"));
        assertTrue(UserProxy.getInstance().isLoggedIn());
        assertFalse(SharedPrefsUser.getToken().getServiceToken().isEmpty());
        assertEquals("ann@example.org", UserProxy.getInstance().getAccountInfo().getEmail());

        AtomicReference<Object> signedOut = new AtomicReference<>();
        UserProxy.getInstance().addAuthCallback(() -> signedOut.set(true));
        UserProxy.getInstance().logout();
        assertEquals(true, signedOut.get());
        assertFalse(UserProxy.getInstance().isLoggedIn());
    }

    @Test
    public void wrongPasswordAndUnknownAccountGetTheServersErrors() throws Exception {
        UserEndpoints.addAccount(server, "ann@example.org", "secret123");

        Object wrong = login("ann@example.org", "nope");
        assertTrue(String.valueOf(wrong), wrong instanceof Error);
        assertEquals(UserEndpoints.WRONG_PASSWORD, ((Error) wrong).getCode());

        Object unknown = login("bob@example.org", "secret123");
        assertEquals(UserEndpoints.NOT_REGISTERED, ((Error) unknown).getCode());
        assertFalse(UserProxy.getInstance().isLoggedIn());
    }

    @Test
    public void codeSignInNeedsTheCodeThatWasSent() throws Exception {
        UserEndpoints.addAccount(server, "13800000000", "secret123");
        AtomicReference<Object> sent = new AtomicReference<>();
        UserApi.sendVerifyCode("13800000000", codeSent(sent));
        assertTrue(await(sent) instanceof RestResult);
        String code = UserEndpoints.code(server, "13800000000");
        assertNotNull(code);

        AtomicReference<Object> mismatch = new AtomicReference<>();
        String other = code.equals("000000") ? "111111" : "000000";
        UserProxy.getInstance().loginByVerifyCodePhone("13800000000", other, "", into(mismatch));
        assertEquals(UserEndpoints.WRONG_CODE, ((Error) await(mismatch)).getCode());

        AtomicReference<Object> ok = new AtomicReference<>();
        UserProxy.getInstance().loginByVerifyCodePhone("13800000000", code, "", into(ok));
        assertEquals("ok", await(ok));
        assertTrue(UserProxy.getInstance().isLoggedIn());
    }

    @Test
    public void registeringWithTheSentCodeSignsIn() throws Exception {
        AtomicReference<Object> sent = new AtomicReference<>();
        UserApi.sendVerifyCode("cy@example.org", codeSent(sent));
        await(sent);
        AtomicReference<Object> registered = new AtomicReference<>();
        UserProxy.getInstance().register("cy@example.org", "pass1234", "DE",
                UserEndpoints.code(server, "cy@example.org"), "", null, into(registered));
        assertEquals("ok", await(registered));
        assertTrue(UserProxy.getInstance().isLoggedIn());

        AtomicReference<Object> again = new AtomicReference<>();
        UserProxy.getInstance().register("cy@example.org", "pass1234", "DE", "000000", "", null, into(again));
        assertEquals(UserEndpoints.ALREADY_REGISTERED, ((Error) await(again)).getCode());
    }
}
