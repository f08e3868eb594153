/*
 * One row of a multi-type list adapter, either a title row or a district row, with the row kind
 * fixed at construction and the other fields filled by setters.
 */
package com.ralvalia.groot.device.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.miui.tsmclient.entity.PayableCardInfo;

public class TransitIssueDistrict implements MultiItemEntity {

    /**
     * getItemType returns the value given to the constructor, which is not checked against these
     * two constants.
     */
    public static final int ITEM_TYPE_TITLE = 0;
    public static final int ITEM_TYPE_DISTRICT = 1;

    private PayableCardInfo payableCardInfo;
    private int itemType;
    private String title;
    private boolean unavailable;

    public TransitIssueDistrict(int itemType) {
        this.itemType = itemType;
    }

    public PayableCardInfo getPayableCardInfo() {
        return payableCardInfo;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public boolean isUnavailable() {
        return unavailable;
    }

    public void setPayableCardInfo(PayableCardInfo payableCardInfo) {
        this.payableCardInfo = payableCardInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns this, so the flag can be set in the same expression as construction.
     */
    public TransitIssueDistrict setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
        return this;
    }
}
