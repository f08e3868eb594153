/*
 * Wraps a dial-market Res so a multi-item list adapter can pick a layout per row. getItemType
 * returns TYPE_LIST when the Res reports isShowInfo 0 and TYPE_DESC for any other value, so 1
 * gives TYPE_DESC.
 */
package com.ralvalia.groot.device.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class DeviceDialMarketResWrapper implements MultiItemEntity {
    public static final int TYPE_LIST = 0;
    public static final int TYPE_DESC = 1;

    private DeviceDialMarketResult.Res res;

    public DeviceDialMarketResWrapper(DeviceDialMarketResult.Res res) {
        this.res = res;
    }

    @Override
    public int getItemType() {
        // A null res throws here, so every wrapper must be given a non-null Res.
        return res.getIsShowInfo() == 0 ? TYPE_LIST : TYPE_DESC;
    }

    public DeviceDialMarketResult.Res getRes() {
        return res;
    }
}
