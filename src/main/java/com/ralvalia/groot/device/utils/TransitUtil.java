package com.ralvalia.groot.device.utils;

import com.miui.tsmclient.entity.PayableCardInfo;
import com.ralvalia.groot.device.band.manager.TransitManager;
import com.ralvalia.groot.device.ui.R;

/**
 * Names, pictures and issue state of a transit card, looked up by its AID in the cards the card
 * service last reported to TransitManager. Card faces are not bundled per card, so every card shows
 * the same picture and icon.
 */
public class TransitUtil {

    /** The AID of the card whose issuing city is read from the card itself. */
    private static final String AID_CITY_CARD = "5943542E55534552";

    /** The service's name for the card, or "" for a card it hasn't reported. */
    public static String getCardName(String aid) {
        PayableCardInfo info = aid == null ? null : TransitManager.getInstance().findCardInfo(aid);
        return info == null || info.mCardName == null ? "" : info.mCardName;
    }

    public static int getCardImage(String aid, String cityId) {
        return R.drawable.card_transit_face;
    }

    public static int getCardIcon(String aid, String cityId) {
        return R.drawable.card_transit_icon;
    }

    /** Paid for issuing, but not issued yet. */
    public static boolean isUnfinishedIssue(PayableCardInfo cardInfo) {
        return !cardInfo.mHasIssue && cardInfo.hasIssueOrder();
    }

    /** The city a card issues for: only the city card has one, the city TransitManager keeps. */
    public static String getCityId(PayableCardInfo cardInfo) {
        return AID_CITY_CARD.equalsIgnoreCase(cardInfo.mAid) ? TransitManager.getInstance().getCityId() : null;
    }
}
