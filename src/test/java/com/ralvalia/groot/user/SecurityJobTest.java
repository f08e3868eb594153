/*
 * Drives the account security screens through AppFlow against a StubServer shared by every test in
 * the class, checking both what the screens show and what the server's account records hold
 * afterwards. Each test adds its own account. Then security signs in and walks from the user tab
 * through the settings screen to the account security screen, where each test branches off:
 * binding a phone and changing the email with sent codes, signing out, a cancellation the server
 * refuses, and a full cancellation. Server answers arrive asynchronously, so each step that
 * depends on one waits through AppFlow.await.
 */
package com.ralvalia.groot.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.dialog.ConfirmSingleDialog;
import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView;
import com.ralvalia.groot.user.ui.AccountCountDownActivity;
import com.ralvalia.groot.user.ui.AccountSafeActivity;
import com.ralvalia.groot.user.ui.AccountSecurityActivity;
import com.ralvalia.groot.user.ui.AccountSelectAgreementActivity;
import com.ralvalia.groot.user.ui.AccountSubmitActivity;
import com.ralvalia.groot.user.ui.AccountVerificationActivity;
import com.ralvalia.groot.user.ui.BindPhoneActivity;
import com.ralvalia.groot.user.ui.BindPhoneVerifyActivity;
import com.ralvalia.groot.user.ui.CancellationAccountActivity;
import com.ralvalia.groot.user.ui.NewEmailActivity;
import com.ralvalia.groot.user.ui.NewEmailVerifyActivity;
import com.ralvalia.groot.user.ui.OldEmailActivity;
import com.ralvalia.groot.user.ui.OldEmailVerifyActivity;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.SettingActivity;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 5: account security from the user tab: bind a phone, change the email, sign out, and the
 * cancellation chain (refused while the account holds a device).
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobTest {
    /**
     * Started once before the first test and stopped after the last. Each test adds an account
     * under its own address.
     */
    private static StubServer server;
    /**
     * Assigned anew by each call to security. The text helper and the test bodies read it.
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

    /**
     * Runs AppFlow.cleanUp after every test, whether the test passed or failed.
     */
    @After
    public void signOut() {
        AppFlow.cleanUp();
    }

    /**
     * Returns the current text of the view with the given id. The view must be a TextView or the
     * cast throws ClassCastException.
     */
    private String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** Signs in and opens the account security screen from the user tab's settings. */
    private AccountSecurityActivity security(String account, String password) {
        // Each follow below names the activity that the click just before it is expected to open.
        // The last one is returned.
        app = new AppFlow().signIn(account, password);
        app.click(R.id.A0);
        app.follow(SettingActivity.class);
        app.click(R.id.f0);
        return app.follow(AccountSecurityActivity.class);
    }

    @Test
    public void aPhoneIsBoundAndTheEmailChangedWithCodes() {
        // The returned record is read directly later on, through jo.phone and jo.email, to see
        // what the server stored.
        UserEndpoints.Account jo = UserEndpoints.addAccount(server, "jo@example.org", "jopass123");
        jo.country = "CN"; // the phone row is for accounts of the China region
        security("jo@example.org", "jopass123");
        app.click(R.id.first_item);
        app.follow(AccountSafeActivity.class);

        assertTrue(app.view(R.id.u0).isShown());
        app.click(R.id.u0);
        app.follow(BindPhoneActivity.class);
        ((EditText) app.view(R.id.N1)).setText("13900000001");
        app.click(R.id.Q1);
        // The code request goes to the server, so the test waits until the next activity has been
        // started before following it.
        AppFlow.await(() -> app.startedNext() != null);
        app.follow(BindPhoneVerifyActivity.class);
        // Polls the server's code store for this number until a code has been issued, then reads
        // it once.
        AppFlow.await(() -> UserEndpoints.code(server, "13900000001") != null);
        String phoneCode = UserEndpoints.code(server, "13900000001");
        ((EditText) app.view(R.id.E4)).setText(phoneCode.equals("000000") ? "111111" : "000000");
        app.click(R.id.y3);
        // A rejected code puts text into R3. The server's phone field must still be empty after
        // the refusal.
        AppFlow.await(() -> !text(R.id.R3).isEmpty());
        assertEquals("", jo.phone);
        ((EditText) app.view(R.id.E4)).setText(phoneCode);
        app.click(R.id.y3);
        AppFlow.await(() -> app.startedNext() != null);
        assertEquals("13900000001", jo.phone);

        app.follow(AccountSafeActivity.class);
        app.click(R.id.l0);
        app.follow(OldEmailActivity.class);
        app.click(R.id.btn_new_email_next);
        app.follow(OldEmailVerifyActivity.class);
        AppFlow.await(() -> UserEndpoints.code(server, "jo@example.org") != null);
        ((EditText) app.view(R.id.verify_code_input)).setText(UserEndpoints.code(server, "jo@example.org"));
        app.click(R.id.bt_submit);
        AppFlow.await(() -> app.startedNext() != null);
        app.follow(NewEmailActivity.class);
        ((EditText) app.view(R.id.new_email_input)).setText("joanna@example.org");
        app.click(R.id.btn_new_email_next);
        AppFlow.await(() -> app.startedNext() != null);
        app.follow(NewEmailVerifyActivity.class);
        AppFlow.await(() -> UserEndpoints.code(server, "joanna@example.org") != null);
        ((EditText) app.view(R.id.verify_code_input)).setText(UserEndpoints.code(server, "joanna@example.org"));
        app.click(R.id.btn_new_email_verify);
        // The test ends once the server record holds the new address.
        AppFlow.await(() -> "joanna@example.org".equals(jo.email));
    }

    @Test
    public void signingOutEndsTheSession() {
        UserEndpoints.addAccount(server, "kit@example.org", "kitpass12");
        security("kit@example.org", "kitpass12");
        // The click on footer_text opens a dialog. The test clicks the view with id m0 inside that
        // dialog, then checks that UserProxy reports no signed-in user.
        app.click(R.id.footer_text);
        app.click(AppFlow.dialog(app.activity()).getView().findViewById(com.ralvalia.groot.base.ui.R.id.m0));
        assertFalse(UserProxy.getInstance().isLoggedIn());
    }

    @Test
    public void anAccountThatHoldsADeviceIsNotCancelled() {
        UserEndpoints.Account mo = UserEndpoints.addAccount(server, "mo@example.org", "mopass123");
        // Registers a device on the server under this account, which is what makes the
        // cancellation below get refused.
        AppFlow.serverDevice(server, mo, "C8:0F:10:00:00:07", 1);
        security("mo@example.org", "mopass123");
        app.click(R.id.third_item);
        // the wait for the server's answer goes, then its message shows
        AppFlow.await(() -> AppFlow.dialog(app.activity()) instanceof ConfirmSingleDialog);
        assertEquals(app.current.getString(R.string.user_error_account_cannot_delete),
                ((TextView) AppFlow.dialog(app.activity()).getView().findViewById(com.ralvalia.groot.base.ui.R.id.p0)).getText().toString());
        // No activity is started and the server record keeps deleted false, so the chain stops at
        // the security screen.
        assertNull(app.startedNext());
        assertFalse(mo.deleted);
    }

    @Test
    public void cancellationNeedsThePasswordAndTheImageCode() {
        UserEndpoints.Account lou = UserEndpoints.addAccount(server, "lou@example.org", "loupass12");
        security("lou@example.org", "loupass12");
        app.click(R.id.third_item);
        AppFlow.await(() -> app.startedNext() != null);
        CancellationAccountActivity cancel = app.follow(CancellationAccountActivity.class);
        // A password other than the account's own must keep the flow on this screen, with the
        // password_wrong text shown in firstText.
        cancel.mBinding.passwordInput.setValue("notmine12");
        app.click(cancel.mBinding.confirmText);
        AppFlow.await(() -> !cancel.mBinding.firstText.getText().toString().isEmpty());
        assertEquals(app.current.getString(R.string.password_wrong), cancel.mBinding.firstText.getText().toString());
        cancel.mBinding.passwordInput.setValue("loupass12");
        app.click(cancel.mBinding.confirmText);
        AppFlow.await(() -> app.startedNext() != null);
        AccountCountDownActivity countDown = app.follow(AccountCountDownActivity.class);
        app.click(countDown.mBinding.countDownText);
        AccountSelectAgreementActivity agreement = app.follow(AccountSelectAgreementActivity.class);
        // Clicking agreementText while the check box is unchecked starts nothing. The same click
        // opens the verification screen only after the box is checked.
        app.click(agreement.mBinding.agreementText);
        assertTrue(app.startedNext() == null);
        agreement.mBinding.agreementCheckBox.setChecked(true);
        app.click(agreement.mBinding.agreementText);
        AccountVerificationActivity verification = app.follow(AccountVerificationActivity.class);
        // The image code arrives asynchronously, so the test waits for a drawable, then types the
        // last code the server generated.
        AppFlow.await(() -> verification.mBinding.codeInput.imageCodeView.getDrawable() != null);
        verification.mBinding.codeInput.setCommonText(UserEndpoints.lastImageCode(server));
        app.click(verification.mBinding.descriptionText);
        AppFlow.await(() -> app.startedNext() != null);
        // The server has already deleted the account before the submit screen opens. The final
        // click on submitText then leaves UserProxy signed out.
        assertTrue(lou.deleted);
        AccountSubmitActivity submit = app.follow(AccountSubmitActivity.class);
        app.click(submit.mBinding.submitText);
        assertFalse(UserProxy.getInstance().isLoggedIn());
    }
}
