/*
 * Covers sign-in from the welcome screen against a StubServer shared by the class. Before every
 * test, openSignIn adds an account, boots the app and opens LoginAccountActivity, so each test
 * starts on the sign-in screen. Errors are read from the R3 text view and compared with the
 * message ErrorCodeUtil builds for the server's error code. Success is judged by the activity
 * finishing, UserProxy reporting a signed-in user, and AppFlow having opened the /app/shell route.
 */
package com.ralvalia.groot.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralvalia.groot.base.ui.utils.ErrorCodeUtil;
import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.groot.user.ui.LoginAccountActivity;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.RegisterChooseCountryActivity;
import com.ralvalia.groot.user.widgets.RyAccountInputView;
import com.ralvalia.groot.user.widgets.RyPasswdInputView;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: sign in from the welcome screen, by password, by code and with a Mi account. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {
    private static StubServer server;
    private AppFlow app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppFlow.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openSignIn() {
        UserEndpoints.addAccount(server, "ann@example.org", "secret123");
        app = new AppFlow().boot();
        app.click(com.ralvalia.groot.user.ui.R.id.r);
        app.follow(LoginAccountActivity.class);
    }

    @After
    public void signOut() {
        // Passes null to XiaomiOAuthorize.signIn, undoing the identities set by the Mi test,
        // before the common cleanup runs.
        XiaomiOAuthorize.signIn(null);
        AppFlow.cleanUp();
    }

    private String error() {
        return ((TextView) app.view(R.id.R3)).getText().toString();
    }

    /**
     * Builds the text the app shows for a server error code, falling back to the given string
     * resource. The assertions therefore follow whatever message the code maps to.
     */
    private String message(int code, int fallback) {
        return ErrorCodeUtil.getErrorMessageByResId(app.current, code, fallback);
    }

    @Test
    public void passwordSignInShowsTheServersErrorThenOpensTheShell() {
        RyAccountInputView account = app.view(R.id.G);
        RyPasswdInputView password = app.view(R.id.h2);
        TextView login = app.view(R.id.C1);
        account.setValue("bob@example.org");
        password.setValue("secret123");
        app.click(login);
        AppFlow.await(() -> !error().isEmpty());
        // For an account the server doesn't know, the shown error must equal the app's C1 string.
        assertEquals("an account the server doesn't know", app.current.getString(R.string.C1), error());
        assertFalse(UserProxy.getInstance().isLoggedIn());

        account.setValue("ann@example.org");
        // The login button stays disabled while the password is empty, and is enabled again as
        // soon as any password is typed.
        password.setValue("");
        assertFalse("no password typed", login.isEnabled());

        password.setValue("wrong");
        assertTrue(login.isEnabled());
        app.click(login);
        // A wrong password must show the message for UserEndpoints.WRONG_PASSWORD, with F1 as the
        // fallback, and leave the user signed out.
        AppFlow.await(() -> error().equals(message(UserEndpoints.WRONG_PASSWORD, com.ralvalia.groot.user.ui.R.string.F1)));
        assertFalse(UserProxy.getInstance().isLoggedIn());

        password.setValue("secret123");
        app.click(login);
        AppFlow.await(() -> app.current.isFinishing());
        assertTrue(UserProxy.getInstance().isLoggedIn());
        // A successful sign-in must also store a non-empty service token in SharedPrefsUser.
        assertFalse(SharedPrefsUser.getToken().getServiceToken().isEmpty());
        app.assertOpened("/app/shell");
    }

    @Test
    public void codeSignInNeedsTheCodeThatWasSent() {
        ((RyAccountInputView) app.view(R.id.G)).setValue("ann@example.org");
        // The k4 click brings up the form holding the G4 code input used below.
        app.click(R.id.k4);
        VerifiCodeInputView code = app.view(R.id.G4);
        app.click(code.getCodeBtn());
        AppFlow.await(() -> UserEndpoints.code(server, "ann@example.org") != null);
        String sent = UserEndpoints.code(server, "ann@example.org");

        // Enters 111111 when the sent code is 000000 and 000000 otherwise, so the typed code can
        // never match.
        code.setCommonText(sent.equals("000000") ? "111111" : "000000");
        app.click(R.id.C1);
        AppFlow.await(() -> !error().isEmpty());
        assertEquals(message(UserEndpoints.WRONG_CODE, com.ralvalia.groot.user.ui.R.string.H1), error());

        code.setCommonText(sent);
        app.click(R.id.C1);
        AppFlow.await(() -> app.current.isFinishing());
        assertTrue(UserProxy.getInstance().isLoggedIn());
        app.assertOpened("/app/shell");
    }

    @Test
    public void codeSignInTakesAnAccountTypedWithATrailingSpace() {
        ((RyAccountInputView) app.view(R.id.G)).setValue("ann@example.org ");
        app.click(R.id.k4);
        VerifiCodeInputView code = app.view(R.id.G4);
        server.store("user.codes").remove("ann@example.org");
        app.click(code.getCodeBtn());
        AppFlow.await(() -> UserEndpoints.code(server, "ann@example.org") != null);
        code.setCommonText(UserEndpoints.code(server, "ann@example.org"));
        app.click(R.id.C1);
        // Waits for either outcome, so a rejection shows up as error text instead of a timeout.
        // The test then requires an empty error and a signed-in user.
        AppFlow.await(() -> app.current.isFinishing() || !error().isEmpty());
        assertEquals("", error());
        assertTrue(UserProxy.getInstance().isLoggedIn());
    }

    @Test
    public void miSignInSendsANewUserToRegistrationAndSignsALinkedOneIn() {
        for (int button : new int[]{R.id.Q4, R.id.H1, R.id.T, R.id.S0}) {
            assertTrue("WeChat, Mi, Facebook and Google sign-in are shown", app.view(button).isShown());
        }
        // The Mi identity newcomer is linked to no account, so the app must start
        // RegisterChooseCountryActivity with a non-empty auth_token extra instead of signing in.
        XiaomiOAuthorize.signIn("newcomer");
        app.click(R.id.H1);
        AppFlow.await(() -> app.startedNext() != null);
        assertFalse(UserProxy.getInstance().isLoggedIn());
        assertEquals(RegisterChooseCountryActivity.class.getName(), app.startedNext().getComponent().getClassName());
        assertFalse(app.startedNext().getStringExtra("auth_token").isEmpty());

        // Linking mia-mi to a new account through its third map makes the same button sign that
        // account in and open the shell.
        UserEndpoints.addAccount(server, "mia@example.org", "pw123456").third.put("mi", "mia-mi");
        XiaomiOAuthorize.signIn("mia-mi");
        app.click(R.id.H1);
        AppFlow.await(() -> app.current.isFinishing());
        assertEquals("mia@example.org", UserProxy.getInstance().getAccountInfo().getEmail());
        app.assertOpened("/app/shell");
    }
}
