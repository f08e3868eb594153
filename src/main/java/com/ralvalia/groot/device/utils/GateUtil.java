/*
 * Maps a door card's kind to a drawable. Physical cards go by their type, and null or any unlisted
 * type falls back to the home icon. Virtual cards split into the MIJIA kind and a custom icon for
 * every other value, null included.
 */
package com.ralvalia.groot.device.utils;

import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.global.device.model.GateCard;

/**
 * Icons of door cards by kind, the same ones the door card list shows.
 */
public class GateUtil {

    public static int getPhysicalCardIcon(GateCard.PhysicalType type) {
        if (type == null) {
            return R.drawable.drawableGateHome;
        }
        switch (type) {
            case GATE_TYPE_COMPANY:
                return R.drawable.drawableGateCompany;
            case GATE_TYPE_BUILDING_UNIT:
                return R.drawable.drawableGateBuildingUnit;
            case GATE_TYPE_COMMUNITY:
                return R.drawable.drawableGateCommunity;
            case GATE_TYPE_MI:
                return R.drawable.drawableGateMi;
            // Home and every type not listed share the home icon.
            case GATE_TYPE_HOME:
            default:
                return R.drawable.drawableGateHome;
        }
    }

    public static int getVirtualCardIcon(GateCard.VirtualType type) {
        return type == GateCard.VirtualType.MIJIA ? R.drawable.drawableGateMijia : R.drawable.drawableGateCustom;
    }
}
