/*
 * Drives the card package screens as a tap on the device tab's entries opens them, using CardRig
 * to set up the tab against a band. Each test taps an entry and follows the next activity with
 * next(), polling with await while band and server work runs. The transit-card test offers an
 * issued card through Facade, puts its applet on the band, picks it as the default card, and then
 * reads the setting back from the band through the driver.
 */
package com.ralvalia.groot.device.cards;

import com.ralvalia.groot.device.ui.DeviceRig;
import static com.ralvalia.groot.device.ui.DeviceRig.await;
import static com.ralvalia.groot.device.cards.CardRig.clickRow;
import static com.ralvalia.groot.device.cards.CardRig.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmedor.smartcard.Coder;
import com.miui.tsmclient.Facade;
import com.miui.tsmclient.entity.PayableCardInfo;
import com.ralvalia.groot.base.ui.dialog.SingleSelectItemDialog;
import com.ralvalia.groot.device.ui.CardPackageActivity;
import com.ralvalia.groot.device.ui.CardPackageDefaultActivity;
import com.ralvalia.groot.device.ui.CardPackageEmptyActivity;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.global.device.model.DefaultCardSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The card package from a tap on the device tab's entry: a band with no cards leads to the empty
 * screen; a band holding a transit card has it made the default card on the band. A band model
 * without NFC shows no card entries.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPackageTest {
    /**
     * The card's AID, used both for the offered card info and for the applet installed on the
     * band, and compared in upper case at the end.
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

    @Test
    public void aBandWithNoCardsShowsTheEmptyScreen() {
        CardPackageActivity cards = rig.tap(R.id.access_cards_btn, CardPackageActivity.class);
        // The package screen finishes itself when the band has no cards, and the empty screen must
        // come next.
        await(cards::isFinishing);
        next(cards, CardPackageEmptyActivity.class);
    }

    @Test
    public void aBandWithoutNfcHasNoCardEntries() throws Exception {
        // The default rig is stopped before one is built with a different argument, so only one
        // rig is running at a time.
        rig.stop();
        rig = new CardRig(3);
        View tab = rig.deviceTab().getView();
        for (int entry : new int[]{R.id.scan_transit_btn, R.id.unlock_gate_btn, R.id.access_cards_btn}) {
            assertFalse(tab.findViewById(entry).isShown());
        }
    }

    @Test
    public void theIssuedTransitCardBecomesTheDefaultCard() {
        // The card is marked as issued and given group type 1 before it is offered.
        PayableCardInfo card = new PayableCardInfo("JJJ");
        card.mAid = AID;
        card.mCardName = "Capital card";
        card.mGroupType = 1;
        card.mHasIssue = true;
        card.mCardNo = "3100000001";
        Facade.offer(card, null);
        rig.band.installTransit(Coder.hexStringToBytes(AID), "");
        CardPackageActivity cards = rig.tap(R.id.access_cards_btn, CardPackageActivity.class);
        // Waits for the single card and for the loading dialog to close.
        await(() -> cards.cardInfoList.size() == 1 && cards.cardLoadingDialog == null);
        // loading again, as retry does, lists the card once
        cards.loadCardList();
        await(() -> cards.cardLoadingDialog == null);
        assertEquals(1, cards.cardInfoList.size());
        cards.cardPackageItem.performClick();
        // The default-card screen must load the current setting and the one card, and start in
        // mode 0.
        CardPackageDefaultActivity pick = next(cards, CardPackageDefaultActivity.class);
        await(() -> pick.defaultCardSetting != null && pick.cardInfoList.size() == 1);
        assertEquals(0, pick.selectedMode);
        // "a specific card", then the transit card, then save
        pick.cardItemView.performClick();
        DeviceRig.idle();
        // The last SingleSelectItemDialog among the fragments is taken as the mode dialog.
        SingleSelectItemDialog modes = null;
        for (Fragment fragment : pick.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SingleSelectItemDialog) {
                modes = (SingleSelectItemDialog) fragment;
            }
        }
        // Row 1 is "a specific card", which must switch selectedMode to 1.
        clickRow(findList(modes.getView()), 1, 0);
        assertEquals(1, pick.selectedMode);
        // save before a card is tapped sends nothing
        pick.titleBar.rightTextView.performClick();
        // With no card tapped, the saved mode stays LAST_USE.
        assertEquals(DefaultCardSetting.Mode.LAST_USE, pick.defaultCardSetting.getMode());
        // Tapping the card row enables save.
        clickRow(pick.cardRecyclerView, 0, 0);
        assertTrue(pick.titleBar.rightTextView.isEnabled());
        pick.titleBar.rightTextView.performClick();
        // the screen keeps the setting once the band took it
        await(() -> pick.defaultCardSetting.getMode() == DefaultCardSetting.Mode.SPECIFIC);

        AtomicReference<Object> onBand = new AtomicReference<>();
        // The setting is read from the band itself, so the check covers what the band stored and
        // not only what the screen shows.
        CardRig.driver().getCardDefault(DeviceRig.done(onBand));
        await(() -> onBand.get() != null);
        DefaultCardSetting setting = (DefaultCardSetting) onBand.get();
        assertEquals(DefaultCardSetting.Mode.SPECIFIC, setting.getMode());
        assertEquals(AID, setting.getAid().toUpperCase());
        assertEquals(DefaultCardSetting.CardType.TRANSIT_CARD, setting.getCardType());
    }

    /**
     * Depth-first search for the first RecyclerView under view; returns null if there is none.
     */
    private static RecyclerView findList(android.view.View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
