/*
 * Drives registration against a stub server in three Robolectric tests. registerIn opens the
 * register screen from the sign-in screen and picks a country. fillForm then enters the address
 * and password, requests a code and ticks the agreement, and each test sets the code itself and
 * submits. The first test takes a new account through email verification and on to saving a gender
 * in the profile. The second checks that an already registered address is handed back to the
 * sign-in screen. The third has a Mi newcomer register by country, or link an existing account
 * through BindThirdAccountActivity.
 */
package com.ralvalia.groot.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvalia.groot.base.ui.utils.ErrorCodeUtil;
import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView;
import com.ralvalia.groot.user.ui.BindThirdAccountActivity;
import com.ralvalia.groot.user.ui.CompleteVerifyActivity;
import com.ralvalia.groot.user.ui.LoginAccountActivity;
import com.ralvalia.groot.user.ui.ProfileActivity;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.RegisterChooseCountryActivity;
import com.ralvalia.groot.user.ui.RegisterActivity;
import com.ralvalia.groot.user.ui.RegisteredSuccessActivity;
import com.ralvalia.groot.user.widgets.RyAccountInputView;
import com.ralvalia.groot.user.widgets.RyPasswdInputView;
import com.ralvalia.groot.user.widgets.RyPhoneAndEmailInputView;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2: register from the sign-in screen (country, account, code), verify the email, fill in the
 * profile; an address that has an account goes back to signing in; and a third-party newcomer
 * whose account exists links it instead (BindThirdAccountActivity is opened directly: only the
 * register page's already-registered dialog starts it, and that page gets a third-party token
 * only from BindThirdAccountActivity itself or from LoginByThirdFirstChooseActivity, which nothing
 * starts).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    private static StubServer server;
    /**
     * Assigned by registerIn or by the test itself; text and fillForm read views through it, so it
     * must be set first.
     */
    private AppFlow app;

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

    private String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** Opens the register screen from the sign-in screen and picks the country; answers the sign-in screen. */
    private LoginAccountActivity registerIn(String country) {
        // Each call starts a fresh flow; the sign-in screen is returned so a test can later hand
        // it an intent.
        app = new AppFlow().boot();
        app.click(R.id.r);
        LoginAccountActivity login = app.follow(LoginAccountActivity.class);
        app.click(R.id.r4);
        app.follow(RegisterActivity.class);
        RecyclerView countries = app.view(R.id.T2);
        // The country list fills asynchronously; tapping before it has rows would find no match.
        AppFlow.await(() -> countries.getAdapter().getItemCount() > 0);
        // Picks the row whose country_name text equals the argument, then waits until
        // tv_country_name shows it.
        app.tapRow(countries, row -> country.equals(((TextView) row.findViewById(R.id.country_name)).getText().toString()));
        AppFlow.await(() -> country.equals(text(R.id.tv_country_name)));
        return login;
    }

    /**
     * Needs registerIn first, as it works on the current register screen; it leaves the
     * verification code unset.
     */
    private void fillForm(String email, String password) {
        ((RyPhoneAndEmailInputView) app.view(R.id.input_account)).setValue(email);
        ((EditText) app.view(R.id.et_password)).setText(password);
        VerifiCodeInputView code = app.view(R.id.input_verify_code);
        app.click(code.getCodeBtn());
        // Waits until the server holds a code for the address, so callers can read it through
        // UserEndpoints.code.
        AppFlow.await(() -> UserEndpoints.code(server, email) != null);
        ((com.ralvalia.groot.base.ui.widgets.RyCheckBox) app.view(R.id.cb_agreement)).setChecked(true);
    }

    @Test
    public void registerVerifyTheEmailAndFillInTheProfile() {
        registerIn("Germany");
        fillForm("dora@example.org", "abc12345");
        VerifiCodeInputView code = app.view(R.id.input_verify_code);
        String sent = UserEndpoints.code(server, "dora@example.org");
        // A code that cannot match: "000000" becomes "111111", and any other code becomes
        // "000000".
        code.setCommonText(sent.equals("000000") ? "111111" : "000000");
        app.click(R.id.btn_register);
        AppFlow.await(() -> !text(R.id.tv_error).isEmpty());
        // The error must equal ErrorCodeUtil's message for WRONG_CODE with an empty string as its
        // last argument.
        assertEquals(ErrorCodeUtil.getErrorMessage(app.current, UserEndpoints.WRONG_CODE, ""), text(R.id.tv_error));

        code.setCommonText(sent);
        app.later(2100);
        app.click(R.id.btn_register);
        AppFlow.await(() -> app.startedNext() != null);
        app.follow(RegisteredSuccessActivity.class);
        app.click(R.id.user_register_verify);
        app.follow(CompleteVerifyActivity.class);
        // the screen sends a new code to the address when it opens
        AppFlow.await(() -> !sent.equals(UserEndpoints.code(server, "dora@example.org")));
        ((VerifiCodeInputView) app.view(R.id.L4)).setCommonText(UserEndpoints.code(server, "dora@example.org"));
        app.click(R.id.user_verify_submit);
        AppFlow.await(() -> app.startedNext() != null);
        // Email verification is read from UserProxy's account info once the submit has started the
        // next screen.
        assertTrue(UserProxy.getInstance().getAccountInfo().isEmailVerified());

        // The cached profile object is kept by reference, so the wait below can tell when the
        // server's refresh has replaced it.
        Object cached = UserProxy.getInstance().getAccountInfo().getProfile();
        app.follow(ProfileActivity.class);
        // the screen shows the cached profile, then the server's when its refresh returns
        AppFlow.await(() -> UserProxy.getInstance().getAccountInfo().getProfile() != cached);
        AppFlow.idle();
        AppFlow.await(() -> app.view(R.id.h4).isEnabled());
        app.click(R.id.o0);
        // Two dialog clicks in turn, R.id.s4 and then R.id.c4, after which the stored
        // profile_gender must be "female".
        app.click(AppFlow.dialog(app.activity()).getView().findViewById(R.id.s4));
        app.click(AppFlow.dialog(app.activity()).getView().findViewById(R.id.c4));
        app.click(R.id.h4);
        AppFlow.await(() -> app.current.isFinishing());
        assertEquals("female", server.<UserEndpoints.Account>store("user.accounts").values().stream()
                .filter(a -> a.email.equals("dora@example.org")).findFirst().get().profile.get("profile_gender"));
        // The shell route must have been opened once the profile screen finishes.
        app.assertOpened("/app/shell");
    }

    @Test
    public void anAddressThatHasAnAccountIsHandedBackToSignIn() throws Exception {
        UserEndpoints.addAccount(server, "fay@example.org", "abc12345");
        LoginAccountActivity login = registerIn("Germany");
        fillForm("fay@example.org", "abc12345");
        ((VerifiCodeInputView) app.view(R.id.input_verify_code)).setCommonText(UserEndpoints.code(server, "fay@example.org"));
        app.click(R.id.btn_register);
        // Registering an address that has an account opens a dialog rather than a new screen, and
        // its R.id.m0 view is clicked.
        AppFlow.await(() -> AppFlow.dialog(app.activity()) != null);
        app.click(AppFlow.dialog(app.activity()).getView().findViewById(com.ralvalia.groot.base.ui.R.id.m0));
        assertTrue(app.current.isFinishing());
        // the sign-in screen below is single-task: the system hands it the intent, and it shows the address
        Intent back = app.startedNext();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.current.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        // The test delivers the intent itself by calling onNewIntent on the kept sign-in screen,
        // which must then show the address in its account view.
        login.onNewIntent(back);
        assertEquals("fay@example.org", ((RyAccountInputView) login.findViewById(R.id.G)).getCommonText());
    }

    @Test
    public void aThirdPartyNewcomerRegistersByCountryOrLinksAnExistingAccount() {
        app = new AppFlow().boot();
        app.click(R.id.r);
        app.follow(LoginAccountActivity.class);
        // "newbie" has no account, so the Mi sign-in starts a screen whose intent carries an
        // auth_token extra.
        XiaomiOAuthorize.signIn("newbie");
        app.click(R.id.H1);
        AppFlow.await(() -> app.startedNext() != null);
        // Cleared once the next screen is started, so the second part signs in with its own Mi
        // identity.
        XiaomiOAuthorize.signIn(null);
        String authToken = app.startedNext().getStringExtra("auth_token");
        app.follow(RegisterChooseCountryActivity.class);
        // Both a fragment and a filled country list must be present before the country view is
        // clicked.
        AppFlow.await(() -> app.activity().getSupportFragmentManager().getFragments().size() > 0
                && ((RecyclerView) app.view(R.id.T2)).getAdapter().getItemCount() > 0);
        app.click(R.id.country_text);
        AppFlow.await(() -> app.startedNext() != null);
        app.follow(ProfileActivity.class);
        // The new account carries the Mi id it registered with; logout ends the session before the
        // second part.
        assertEquals("newbie", UserProxy.getInstance().getAccountInfo().getMi());
        UserProxy.getInstance().logout();

        // a newcomer whose account already exists links it, opened as the register page's dialog opens it
        UserEndpoints.addAccount(server, "eve@example.org", "abc12345");
        XiaomiOAuthorize.signIn("eve-mi");
        app.open(LoginAccountActivity.class, new Intent());
        app.click(R.id.H1);
        AppFlow.await(() -> app.startedNext() != null);
        // Built with the extras the register page's dialog passes: the third-party type "mi", the
        // token from the Mi sign-in and the address.
        Intent link = new Intent().putExtra("third_type", "mi")
                .putExtra("auth_token", app.startedNext().getStringExtra("auth_token"))
                .putExtra("account", "eve@example.org");
        app.open(BindThirdAccountActivity.class, link);
        ((RyAccountInputView) app.view(R.id.G)).setValue("eve@example.org");
        ((RyPasswdInputView) app.view(R.id.h2)).setValue("wrong");
        app.click(R.id.C1);
        // A wrong password shows an error and must leave the user signed out.
        AppFlow.await(() -> !text(R.id.R3).isEmpty());
        assertFalse(UserProxy.getInstance().isLoggedIn());
        ((RyPasswdInputView) app.view(R.id.h2)).setValue("abc12345");
        app.click(R.id.C1);
        AppFlow.await(() -> app.current.isFinishing());
        // The right password signs in and links the account, so its Mi id becomes "eve-mi" and the
        // shell is opened.
        assertEquals("eve-mi", UserProxy.getInstance().getAccountInfo().getMi());
        app.assertOpened("/app/shell");
    }
}
