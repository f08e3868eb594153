/*
 * Drives the transit card screens from the device tab's entry against a fresh CardRig and the
 * Facade card service, which the rig resets and each test fills with offer. Each test seeds the
 * offered cards, walks the list, district, issue, detail and top-up screens with next, deliver and
 * clickRow, then checks the outcome against the band through the driver and against Facade's card
 * state. Balances and fees are in hundredths, so the 200 the top-up helper sets is the 2.00 its
 * comment names.
 */
package com.ralvalia.groot.device.cards;

import com.ralvalia.groot.device.ui.DeviceRig;
import static com.ralvalia.groot.device.ui.DeviceRig.await;
import static com.ralvalia.groot.device.cards.CardRig.clickRow;
import static com.ralvalia.groot.device.cards.CardRig.deliver;
import static com.ralvalia.groot.device.cards.CardRig.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalmedor.smartcard.Coder;

import com.miui.tsmclient.Facade;
import com.miui.tsmclient.entity.FeeInfo;
import com.miui.tsmclient.entity.PayableCardInfo;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.TransitActivity;
import com.ralvalia.groot.device.ui.TransitDetailActivity;
import com.ralvalia.groot.device.ui.TransitRechargeActivity;
import com.ralvalia.groot.device.ui.TransitRechargingActivity;
import com.ralvalia.groot.device.ui.TransitEmptyActivity;
import com.ralvalia.groot.device.ui.TransitIssueActivity;
import com.ralvalia.groot.device.ui.TransitIssueDistrictActivity;
import com.ralvalia.groot.device.ui.TransitIssuingActivity;
import com.ralvalia.groot.global.device.model.TransitCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Transit cards from a tap on the device tab's entry: the card list, adding a card through the
 * district and issue pages onto the band, and the payment step of a top-up.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitCardTest {
    /**
     * The one card id that every test offers, issues or tops up; the band's answer is upper-cased
     * before it is compared with it.
     */
    private static final String AID = "A00000063201010510009156000014A1";

    private CardRig rig;

    @Before
    public void start() throws Exception {
        rig = new CardRig();
    }

    @After
    public void stop() {
        rig.stop();
    }

    /**
     * Builds an offered card with a single issue fee entry taken from the two arguments and a
     * fixed recharge entry of 5000 to pay and 5000 to load; card(0, 1000), for example, costs
     * nothing to issue and, as the first test checks, leaves a balance of 1000 on the new card.
     */
    private static PayableCardInfo card(int issuePayFee, int issueRechargeFee) {
        PayableCardInfo card = new PayableCardInfo("JJJ");
        card.mAid = AID;
        card.mCardName = "Capital card";
        // Group type 1 here; the interconnected test switches both of its cards to 2.
        card.mGroupType = 1;
        card.mActionType2FeeInfoListMap.put(FeeInfo.ActionType.issue,
                Collections.singletonList(new FeeInfo(FeeInfo.ActionType.issue, issuePayFee, issueRechargeFee)));
        card.mActionType2FeeInfoListMap.put(FeeInfo.ActionType.recharge,
                Collections.singletonList(new FeeInfo(FeeInfo.ActionType.recharge, 5000, 5000)));
        return card;
    }

    @Test
    public void addsAFreeCardToTheBandFromTheEmptyList() throws Exception {
        // Only an unissued card is offered, so the list comes up with no cards and opens the empty
        // screen.
        Facade.offer(card(0, 1000), null);
        TransitActivity list = rig.tap(R.id.scan_transit_btn, TransitActivity.class);
        // Waits for either outcome, cards loaded or a screen started, so that next fails plainly
        // if the list showed cards instead of opening the empty screen.
        await(() -> !list.cards.isEmpty() || shadowOf(list).peekNextStartedActivity() != null);
        TransitEmptyActivity empty = next(list, TransitEmptyActivity.class);
        empty.findViewById(R.id.textViewNode1).performClick();
        TransitIssueDistrictActivity district = next(empty, TransitIssueDistrictActivity.class);
        // Two rows for one offered card: the card sits at position 1, the same numbering the
        // interconnected test's loop uses, and clickRow taps its item_card view.
        await(() -> district.districts.size() == 2);
        clickRow(district.findViewById(R.id.recycler_view), 1, R.id.item_card);
        TransitIssueActivity issue = next(district, TransitIssueActivity.class);
        // The agreement box is ticked first; the tap on the protocol text then starts the issuing
        // page.
        issue.agreeCheckBox.setChecked(true);
        issue.protocolText.performClick();
        TransitIssuingActivity issuing = next(issue, TransitIssuingActivity.class);
        // The issuing page finishes by itself when the issue ends, and its status is read only
        // after that.
        await(issuing::isFinishing);
        assertEquals(TransitIssuingActivity.Status.ISSUE_SUCCESS, issuing.status);
        deliver(issuing, issue);
        assertTrue(issue.isFinishing());

        AtomicReference<Object> onBand = new AtomicReference<>();
        CardRig.driver().startTransitGetList(DeviceRig.done(onBand));
        await(() -> onBand.get() != null);
        // Upper-casing lets an id the band reports in lower case match the constant.
        assertEquals(AID, ((List<TransitCard>) onBand.get()).get(0).getAid().toUpperCase());
        TransitActivity reopened = rig.tap(R.id.scan_transit_btn, TransitActivity.class);
        await(() -> reopened.cards.size() == 1);
        // The reopened list takes the balance from the card service: the 1000 passed as the
        // issue's recharge fee.
        assertEquals(1000, reopened.cards.get(0).getPayableCardInfo().mCardBalance);
        // After a successful issue, no unfinished orders remain in the card service's state for
        // this card.
        assertFalse(Facade.cardState(AID).mUnfinishOrderInfos.size() > 0);
    }

    /** A card the user has (balance 2.00) on the band, opened from the list up to its top-up. */
    private TransitRechargingActivity topUp() {
        // card(0, 0) marked as issued with a balance of 200, with the applet installed on the band
        // under the same id, so the list and the band agree before the top-up.
        PayableCardInfo card = card(0, 0);
        card.mHasIssue = true;
        card.mCardNo = "3100000001";
        card.mCardBalance = 200;
        Facade.offer(card, null);
        rig.band.installTransit(Coder.hexStringToBytes(AID), "");
        TransitActivity list = rig.tap(R.id.scan_transit_btn, TransitActivity.class);
        // Waiting for the loading dialog to go as well keeps the row click from landing while the
        // list is still loading.
        await(() -> list.cards.size() == 1 && list.nfcLoadingDialog == null);
        // Position 0 with view id 0 clicks the whole row, since clickRow falls back to the item
        // view.
        clickRow(list.findViewById(R.id.rv_transit_cards), 0, 0);
        TransitDetailActivity detail = next(list, TransitDetailActivity.class);
        detail.findViewById(R.id.fivCharge).performClick();
        TransitRechargeActivity recharge = next(detail, TransitRechargeActivity.class);
        recharge.agreementCheckBox.setChecked(true);
        recharge.payButton.performClick();
        return next(recharge, TransitRechargingActivity.class);
    }

    @Test
    public void anUnpaidTopUpStopsAtThePaymentStep() {
        TransitRechargingActivity recharging = topUp();
        // With no payment set up in Facade, the page ends in RECHARGING_FAIL and the balance stays
        // at the 200 the helper set.
        await(() -> recharging.status == TransitRechargingActivity.Status.RECHARGING_FAIL);
        assertEquals(200, Facade.cardState(AID).mCardBalance);
    }

    @Test
    public void aTopUpPaidAtTheCashierReachesTheCard() {
        Facade.setPaid(true);
        TransitRechargingActivity recharging = topUp();
        // The order exists once orderInfo is filled, and its id is needed for the cashier's answer
        // below.
        await(() -> recharging.orderInfo != null);
        // the cashier answers the payment to the page that asked for it (request 810)
        recharging.onActivityResult(810, Activity.RESULT_OK, new Intent().putExtra("orderId", recharging.orderInfo.mOrderId));
        await(recharging::isFinishing);
        assertEquals(TransitRechargingActivity.Status.RECHARGING_SUCCESS, recharging.status);
        // 200 plus the 5000 that card() sets as the recharge amount gives 5200.
        assertEquals(5200, Facade.cardState(AID).mCardBalance);
    }

    @Test
    public void anIssuedInterconnectedCardLeavesTheOthersUnavailable() {
        PayableCardInfo issued = card(0, 0);
        // Both cards share group type 2; only this one is issued, and the second differs only by
        // its own id.
        issued.mGroupType = 2;
        issued.mHasIssue = true;
        Facade.offer(issued, null);
        PayableCardInfo other = card(0, 0);
        other.mAid = "A0000000031500869807010000000000";
        other.mGroupType = 2;
        Facade.offer(other, null);
        // the list holds the issued card; its add button opens the districts
        TransitActivity list = rig.tap(R.id.scan_transit_btn, TransitActivity.class);
        // The list shows only the issued card.
        await(() -> list.cards.size() == 1 && list.nfcLoadingDialog == null);
        ((FeatureTitleBar) list.findViewById(R.id.title_bar)).rightIconView.performClick();
        TransitIssueDistrictActivity district = next(list, TransitIssueDistrictActivity.class);
        // Three rows for two offered cards; rows 1 and 2 hold the cards, and each must be either
        // the issued one or marked unavailable.
        await(() -> district.districts.size() == 3);
        for (int row = 1; row < 3; row++) {
            assertTrue(district.districts.get(row).getPayableCardInfo().mHasIssue || district.districts.get(row).isUnavailable());
        }
        clickRow(district.findViewById(R.id.recycler_view), 1, R.id.item_card);
        clickRow(district.findViewById(R.id.recycler_view), 2, R.id.item_card);
        // Tapping both card rows starts no screen, so neither one can be added while the
        // interconnected card is issued.
        assertNull(shadowOf(district).getNextStartedActivity());
    }
}
