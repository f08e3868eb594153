/*
 * Bundles a PayableCardInfo from the tsmclient library and a GateCard with a checked flag and an
 * aid string. Both card references may be null or set, since nothing ties them together. getAid
 * returns "" for null. checked starts false.
 */
package com.ralvalia.groot.device.model.entity;

import com.miui.tsmclient.entity.PayableCardInfo;
import com.ralvalia.groot.global.device.model.GateCard;

public class SpecifiedCardInfo {

    private PayableCardInfo payableCardInfo;
    private GateCard gateCard;
    private boolean checked;
    private String aid;

    public String getAid() {
        return aid == null ? "" : aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public boolean isChecked() {
        return checked;
    }

    public GateCard getGateCard() {
        return gateCard;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setGateCard(GateCard gateCard) {
        this.gateCard = gateCard;
    }

    public PayableCardInfo getPayableCardInfo() {
        return payableCardInfo;
    }


    public void setPayableCardInfo(PayableCardInfo payableCardInfo) {
        this.payableCardInfo = payableCardInfo;
    }
}
