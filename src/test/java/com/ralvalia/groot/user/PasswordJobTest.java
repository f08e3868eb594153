/*
 * Covers password flows against a stub server in three Robolectric tests. The first resets a
 * forgotten password from the sign-in screen with an emailed code. The second changes the password
 * while signed in, then resets it through a code when the old one is forgotten. The third sets a
 * first password on an account that signs in only through Mi. Codes are read from the server
 * through UserEndpoints.code, and each test ends by checking the password held in the stored
 * account. The app field holds the flow each test drives, so text works only after a test assigns
 * it.
 */
package com.ralvalia.groot.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.utils.ErrorCodeUtil;
import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView;
import com.ralvalia.groot.user.ui.AccountSafeActivity;
import com.ralvalia.groot.user.ui.AccountSecurityActivity;
import com.ralvalia.groot.user.ui.ForgetPasswordInputActivity;
import com.ralvalia.groot.user.ui.ForgetPasswordSetActivity;
import com.ralvalia.groot.user.ui.ForgetPasswordVerifyActivity;
import com.ralvalia.groot.user.ui.ForgotPasswdActivity;
import com.ralvalia.groot.user.ui.LoginAccountActivity;
import com.ralvalia.groot.user.ui.ModifyPasswordActivity;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.SetNewPasswdActivity;
import com.ralvalia.groot.user.ui.SetPasswordOldActivity;
import com.ralvalia.groot.user.ui.SettingActivity;
import com.ralvalia.groot.user.widgets.RyFetchVerifyCodeView;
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

/** Job 3: reset a forgotten password from the sign-in screen, and change it when signed in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobTest {
    private static StubServer server;
    /**
     * Assigned at the start of each test; text reads views through it, so it must be set before
     * text is called.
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

    /**
     * Returns the current text of a TextView on the current screen as a String; the cast fails if
     * the id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /**
     * Gives a six-digit code that differs from the sent one: "000000" yields "111111", and any
     * other code yields "000000".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /**
     * Finds the stored account by email; get throws NoSuchElementException when no account
     * matches.
     */
    private UserEndpoints.Account account(String name) {
        return server.<UserEndpoints.Account>store("user.accounts").values().stream()
                .filter(a -> a.email.equals(name)).findFirst().get();
    }

    @Test
    public void aForgottenPasswordIsResetWithACode() {
        UserEndpoints.addAccount(server, "fay@example.org", "oldpass12");
        app = new AppFlow().boot();
        app.click(R.id.r);
        app.follow(LoginAccountActivity.class);
        app.click(R.id.g4);
        app.follow(ForgotPasswdActivity.class);
        ((RyPhoneAndEmailInputView) app.view(R.id.d)).setValue("fay@example.org");
        VerifiCodeInputView code = app.view(R.id.G4);
        app.click(code.getCodeBtn());
        // The code is sent asynchronously, so the test waits until the server holds one for the
        // address before reading it.
        AppFlow.await(() -> UserEndpoints.code(server, "fay@example.org") != null);
        String sent = UserEndpoints.code(server, "fay@example.org");
        // A wrong code first: the error view must show ErrorCodeUtil's message for WRONG_CODE with
        // R.string.H1.
        code.setCommonText(wrong(sent));
        app.click(R.id.D1);
        AppFlow.await(() -> !text(R.id.R3).isEmpty());
        assertEquals(ErrorCodeUtil.getErrorMessageByResId(app.current, UserEndpoints.WRONG_CODE, R.string.H1), text(R.id.R3));

        code.setCommonText(sent);
        app.click(R.id.D1);
        // Both checks are needed: findViewById returns null until the password view exists, and it
        // must also be shown before values are set.
        AppFlow.await(() -> app.current.findViewById(R.id.f2) != null && app.current.findViewById(R.id.f2).isShown());
        ((RyPasswdInputView) app.view(R.id.f2)).setValue("newpass12");
        ((EditText) app.view(R.id.S2)).setText("newpass13");
        app.click(R.id.a3);
        assertEquals(app.current.getString(R.string.y), text(R.id.R3));
        ((EditText) app.view(R.id.S2)).setText("newpass12");
        app.click(R.id.a3);
        // The screen finishing marks the reset as done, and only then is the stored password
        // compared.
        AppFlow.await(() -> app.current.isFinishing());
        assertEquals("newpass12", account("fay@example.org").password);
    }

    @Test
    public void aSignedInUserChangesThePasswordOrResetsItWhenTheOldOneIsForgotten() {
        UserEndpoints.addAccount(server, "gus@example.org", "oldpass12");
        app = new AppFlow().signIn("gus@example.org", "oldpass12");
        app.click(R.id.A0);
        app.follow(SettingActivity.class);
        app.click(R.id.f0);
        app.follow(AccountSecurityActivity.class);
        app.click(R.id.first_item);
        app.follow(AccountSafeActivity.class);
        app.click(R.id.v0);
        app.follow(SetPasswordOldActivity.class);

        ((EditText) app.view(R.id.i2)).setText("notmine12");
        app.click(R.id.P1);
        AppFlow.await(() -> !text(R.id.R3).isEmpty());
        assertEquals(app.current.getString(R.string.e2), text(R.id.R3));
        ((EditText) app.view(R.id.i2)).setText("oldpass12");
        app.click(R.id.P1);
        AppFlow.await(() -> app.startedNext() != null);
        app.follow(ModifyPasswordActivity.class);
        ((EditText) app.view(R.id.et_new_password)).setText("newpass12");
        app.click(R.id.bt_save_change);
        // Saving the new password is expected to sign the user out, so that marks completion
        // before the stored password is checked.
        AppFlow.await(() -> !UserProxy.getInstance().isLoggedIn());
        assertEquals("newpass12", account("gus@example.org").password);

        // the old password forgotten: a code to the account's address sets a new one
        app = new AppFlow().signIn("gus@example.org", "newpass12");
        // Getting back to settings also relies on the sign-in with "newpass12" just made, which
        // only works if the change reached the server.
        app.click(R.id.A0);
        app.follow(SettingActivity.class);
        app.click(R.id.f0);
        app.follow(AccountSecurityActivity.class);
        app.click(R.id.first_item);
        app.follow(AccountSafeActivity.class);
        app.click(R.id.v0);
        app.follow(SetPasswordOldActivity.class);
        app.click(R.id.O0);
        app.follow(ForgetPasswordInputActivity.class);
        ((RyPhoneAndEmailInputView) app.view(R.id.user_input_view)).setValue("gus@example.org");
        app.click(R.id.forget_password_input_next_button);
        AppFlow.await(() -> app.startedNext() != null);
        app.follow(ForgetPasswordVerifyActivity.class);
        // The fetch-code view itself is clicked to request the code, which is then read from the
        // server and typed in.
        app.click(((RyFetchVerifyCodeView) app.view(R.id.fetch_code_view)));
        AppFlow.await(() -> UserEndpoints.code(server, "gus@example.org") != null);
        ((EditText) app.view(R.id.code_input)).setText(UserEndpoints.code(server, "gus@example.org"));
        app.click(R.id.next_button);
        AppFlow.await(() -> app.startedNext() != null);
        app.follow(ForgetPasswordSetActivity.class);
        ((EditText) app.view(R.id.password_input)).setText("third123");
        app.click(R.id.forget_password_set_button);
        // The flow ends on this wait: the test passes once the stored account holds "third123".
        AppFlow.await(() -> "third123".equals(account("gus@example.org").password));
    }

    @Test
    public void anAccountWithoutAPasswordSetsOne() {
        // Created with a null password and linked to "hal-mi", so the Mi sign-in below is the only
        // way in.
        UserEndpoints.Account hal = UserEndpoints.addAccount(server, "hal@example.org", null);
        hal.third.put("mi", "hal-mi");
        XiaomiOAuthorize.signIn("hal-mi");
        app = new AppFlow().boot();
        app.click(R.id.r);
        app.follow(LoginAccountActivity.class);
        app.click(R.id.H1);
        AppFlow.await(() -> app.current.isFinishing());
        // Cleared once signed in so the Mi identity does not carry into later steps or tests.
        XiaomiOAuthorize.signIn(null);
        app.userTab();
        app.click(R.id.A0);
        app.follow(SettingActivity.class);
        app.click(R.id.f0);
        app.follow(AccountSecurityActivity.class);
        app.click(R.id.first_item);
        app.follow(AccountSafeActivity.class);
        app.click(R.id.v0);
        app.follow(SetNewPasswdActivity.class);
        // The password view may not exist right after the screen opens, so the test waits for it.
        AppFlow.await(() -> app.current.findViewById(R.id.f2) != null);
        ((RyPasswdInputView) app.view(R.id.f2)).setValue("halpass12");
        ((RyPasswdInputView) app.view(R.id.f2)).setValue("halpassxy");
        assertFalse("a password without a digit", app.view(R.id.a3).isEnabled());
        ((RyPasswdInputView) app.view(R.id.f2)).setValue("halpass12");
        ((EditText) app.view(R.id.S2)).setText("halpass12");
        app.click(R.id.a3);
        AppFlow.await(() -> "halpass12".equals(hal.password));
    }
}
