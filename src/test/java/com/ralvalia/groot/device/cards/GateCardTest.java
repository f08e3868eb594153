package com.ralvalia.groot.device.cards;

import com.ralvalia.groot.device.ui.DeviceRig;
import static com.ralvalia.groot.device.ui.DeviceRig.await;
import static com.ralvalia.groot.device.cards.CardRig.deliver;
import static com.ralvalia.groot.device.cards.CardRig.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.ui.GateActivity;
import com.ralvalia.groot.device.ui.GateDetailActivity;
import com.ralvalia.groot.device.ui.GatePhysicalCheckActivity;
import com.ralvalia.groot.device.ui.GatePhysicalSimulateActivity;
import com.ralvalia.groot.device.ui.GateTypeActivity;
import com.ralvalia.groot.device.ui.GateVirtualCustomIntroActivity;
import com.ralvalia.groot.device.ui.GateVirtualCustomIssueActivity;
import com.ralvalia.groot.device.ui.GateVirtualTypeActivity;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.global.device.model.GateCard;
import com.ralvalia.stub.device.band.BandStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Door cards from a tap on the device tab's entry: a virtual card made on the band and named in its
 * detail; a physical card held to the band copied through the server's session onto the band, and
 * refused when held again; and the physical card check when the band reads no card.
 */
@RunWith(RobolectricTestRunner.class)
public class GateCardTest {
    /**
     * Rebuilt before every test, so each test gets its own stub server, account and bound band;
     * stop releases the band and stops the server after each one.
     */
    private CardRig rig;

    @Before
    public void start() throws Exception {
        rig = new CardRig();
    }

    @After
    public void stop() {
        rig.stop();
    }

    /** The door card list, empty on a new band, opens the type screen by itself. */
    private GateTypeActivity typeScreen(GateActivity gates) {
        // The wait uses peek so the started intent stays queued; next then takes it with
        // getNextStartedActivity and fails the test if it is not the type screen.
        await(() -> shadowOf(gates).peekNextStartedActivity() != null);
        return next(gates, GateTypeActivity.class);
    }

    @Test
    public void makesAVirtualCardAndNamesIt() {
        GateActivity gates = rig.tap(R.id.unlock_gate_btn, GateActivity.class);
        GateTypeActivity type = typeScreen(gates);
        type.cardTypeVirtualItem.performClick();
        GateVirtualTypeActivity virtual = next(type, GateVirtualTypeActivity.class);
        virtual.introButton.performClick();
        GateVirtualCustomIntroActivity intro = next(virtual, GateVirtualCustomIntroActivity.class);
        intro.findViewById(R.id.btn_action).performClick();
        // the guide page is read and accepted
        WebViewActivity guide = next(intro, WebViewActivity.class);
        guide.setResult(Activity.RESULT_OK);
        guide.finish();
        deliver(guide, intro);
        GateVirtualCustomIssueActivity issue = next(intro, GateVirtualCustomIssueActivity.class);
        await(() -> issue.status == GateVirtualCustomIssueActivity.Status.ISSUE_SUCCESS);
        issue.actionButton.performClick();
        GateDetailActivity detail = next(issue, GateDetailActivity.class);
        detail.nameEdit.setText("Office");
        detail.saveButton.performClick();
        await(detail::isFinishing);

        // Reads the band's own blank card list through the driver, so the check covers what
        // reached the band and not just what the detail screen showed; the await polls until the
        // callback's answer lands in the reference.
        AtomicReference<Object> onBand = new AtomicReference<>();
        CardRig.driver().getBlankCardList(DeviceRig.done(onBand));
        await(() -> onBand.get() != null);
        // Unchecked cast, because the callback hands its answer back as an Object holding the card
        // list.
        List<GateCard> blank = (List<GateCard>) onBand.get();
        assertEquals(1, blank.size());
        assertEquals("Office", blank.get(0).getName());
        assertEquals(GateCard.VirtualType.CUSTOM, blank.get(0).getVirtualType());
    }

    @Test
    public void aPhysicalCardHeldToTheBandIsCopiedOnceAndRefusedAgain() {
        // The same UID is held to the band for both copies, so the second attempt meets a band
        // that already carries this card.
        byte[] office = {0x5A, 0x17, 0x3C, 0x01};
        GateActivity gates = rig.tap(R.id.unlock_gate_btn, GateActivity.class);
        GatePhysicalSimulateActivity simulate = physicalCheck(typeScreen(gates));
        copy(simulate, office);
        await(() -> simulate.status == GatePhysicalSimulateActivity.Status.ISSUE_SUCCESS);
        simulate.actionButton.performClick();
        GateDetailActivity detail = next(simulate, GateDetailActivity.class);
        detail.nameEdit.setText("Office");
        detail.saveButton.performClick();
        await(() -> band().gateNames().contains("Office"));
        await(detail::isFinishing);

        // the list, now holding the card, adds another by its title bar's action: the same card again
        GateActivity list = next(detail, GateActivity.class);
        View add = list.findViewById(R.id.base_title_right_text);
        assertTrue(add.isShown());
        add.performClick();
        // The second copy goes through the same type, check and simulate path as the first, so a
        // different outcome comes only from the band already holding the card.
        GatePhysicalSimulateActivity again = physicalCheck(next(list, GateTypeActivity.class));
        copy(again, office);
        await(() -> again.status == GatePhysicalSimulateActivity.Status.ISSUE_FAIL);
        // the refusal shows as a toast, which goes by itself after three seconds
        String refused = again.getString(R.string.gateIssueRefused);
        // The toast is looked for among every dialog shown so far, matched by its text view id p0
        // and the refusal string; contentEquals compares the CharSequence from the view with the
        // String directly.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> {
            View text = shown.findViewById(com.ralvalia.groot.base.ui.R.id.p0);
            return text instanceof TextView && refused.contentEquals(((TextView) text).getText());
        }));
        // Exactly one name, the first copy's, shows the refused copy left nothing on the band.
        assertEquals(Collections.singletonList("Office"), band().gateNames());
    }

    /** From the type screen to the physical card check, the band waiting for a card. */
    private static GatePhysicalSimulateActivity physicalCheck(GateTypeActivity type) {
        type.cardTypePhysicalItem.performClick();
        GatePhysicalCheckActivity check = next(type, GatePhysicalCheckActivity.class);
        check.simulateButton.performClick();
        GatePhysicalSimulateActivity simulate = next(check, GatePhysicalSimulateActivity.class);
        // A pending message 1 on the timeout handler is taken as the sign that the band accepted
        // the check and the screen is now counting down for a card.
        await(() -> simulate.timeoutHandler.hasMessages(1));
        return simulate;
    }

    /** The card held to the band is read; the user reads the notice and goes on to the copy. */
    private void copy(GatePhysicalSimulateActivity simulate, byte[] uid) {
        band().holdCard(uid, BandStandIn.CardType.MIFARE_CLASSIC);
        await(() -> simulate.status == GatePhysicalSimulateActivity.Status.CHECK_SUCCESS);
        simulate.actionButton.performClick();
        // The notice page is finished with RESULT_OK and its result delivered back, so that the
        // simulate screen goes on to the copy.
        WebViewActivity notice = next(simulate, WebViewActivity.class);
        notice.setResult(Activity.RESULT_OK);
        notice.finish();
        deliver(notice, simulate);
    }

    private BandStandIn band() {
        return rig.band;
    }

    @Test
    public void aCardChangedWhileTheBandIsAwayLeavesNoLoadingDialog() {
        GateActivity gates = rig.tap(R.id.unlock_gate_btn, GateActivity.class);
        typeScreen(gates);
        // The band is taken away only after the type screen opened, so the list had already loaded
        // while connected.
        bandAway();
        // back from a card's detail: the list is reloaded under a loading dialog
        gates.onActivityResult(100, Activity.RESULT_OK, null);
        // The await ends only once the loading dialog field is cleared; a dialog left waiting on
        // the absent band would keep this test from passing.
        await(() -> gates.nfcLoadingDialog == null);
    }

    @Test
    public void aPhysicalCheckWithNoCardAtTheBandFails() {
        GateActivity gates = rig.tap(R.id.unlock_gate_btn, GateActivity.class);
        GateTypeActivity type = typeScreen(gates);
        type.cardTypePhysicalItem.performClick();
        GatePhysicalCheckActivity check = next(type, GatePhysicalCheckActivity.class);
        check.simulateButton.performClick();
        GatePhysicalSimulateActivity simulate = next(check, GatePhysicalSimulateActivity.class);
        // Right after the screen starts it is still in CHECK, before any answer from the band.
        assertEquals(GatePhysicalSimulateActivity.Status.CHECK, simulate.status);
        // the band took the check and waits for a card held against it; none comes
        await(() -> simulate.timeoutHandler.hasMessages(1));
        // Advancing the main looper by 31 seconds runs the pending timeout message; with no card
        // held, the screen moves to CHECK_FAIL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(GatePhysicalSimulateActivity.Status.CHECK_FAIL, simulate.status);
    }

    /** The phone's Bluetooth goes off, and the band's link with it. */
    private void bandAway() {
        // Bluetooth is switched off on the shadow adapter, the link is dropped and settle is run,
        // and the await then makes sure DeviceCenter reports no connection before the caller's
        // next step.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        band().dropLink();
        band().settle();
        await(() -> !DeviceCenter.getInstance().isDeviceConnected());
    }

    @Test
    public void aPhysicalCheckWithTheBandAwayFailsAndOffersARetry() {
        GateTypeActivity type = typeScreen(rig.tap(R.id.unlock_gate_btn, GateActivity.class));
        type.cardTypePhysicalItem.performClick();
        GatePhysicalCheckActivity check = next(type, GatePhysicalCheckActivity.class);
        // The band goes away between the check screen and its simulate button, so the simulate
        // screen starts already disconnected and is in CHECK_FAIL at once, without waiting out the
        // timeout.
        bandAway();
        check.simulateButton.performClick();
        GatePhysicalSimulateActivity simulate = next(check, GatePhysicalSimulateActivity.class);
        assertEquals(GatePhysicalSimulateActivity.Status.CHECK_FAIL, simulate.status);
        assertTrue(simulate.actionButton.isShown());
    }

    @Test
    public void aVirtualCardMadeWithTheBandAwayFailsAndOffersARetry() {
        GateTypeActivity type = typeScreen(rig.tap(R.id.unlock_gate_btn, GateActivity.class));
        type.cardTypeVirtualItem.performClick();
        GateVirtualTypeActivity virtual = next(type, GateVirtualTypeActivity.class);
        virtual.introButton.performClick();
        GateVirtualCustomIntroActivity intro = next(virtual, GateVirtualCustomIntroActivity.class);
        intro.findViewById(R.id.btn_action).performClick();
        WebViewActivity guide = next(intro, WebViewActivity.class);
        // Here the band leaves while the guide page is open, so the issue screen that follows
        // finds no band, reports ISSUE_FAIL and shows its retry button.
        bandAway();
        guide.setResult(Activity.RESULT_OK);
        guide.finish();
        deliver(guide, intro);
        GateVirtualCustomIssueActivity issue = next(intro, GateVirtualCustomIssueActivity.class);
        assertEquals(GateVirtualCustomIssueActivity.Status.ISSUE_FAIL, issue.status);
        assertTrue(issue.actionButton.isShown());
    }
}
