package com.ralvalia.device.watch.utils;

import com.ralvalia.watch.protocol.pb.entity.PBDevice;

public class DeviceStatusUtil {
    /**
     * Builds a fresh builder from the given status. The optional miDid and ralvaliaUid are copied
     * only when present, so an unset field stays unset and is not turned into its default value.
     */
    public static PBDevice.DeviceStatus.Builder copyToBuilder(PBDevice.DeviceStatus status) {
        PBDevice.DeviceStatus.Builder builder = PBDevice.DeviceStatus.newBuilder();
        builder.setDid(status.getDid());
        builder.setSeActivateStatus(status.getSeActivateStatus());
        builder.setRalvaliaCertActivateStatus(status.getRalvaliaCertActivateStatus());
        builder.setMiCertActivateStatus(status.getMiCertActivateStatus());
        builder.setRalvaliaBindStatus(status.getRalvaliaBindStatus());
        builder.setMiBindStatus(status.getMiBindStatus());
        builder.setPbMax(status.getPbMax());
        builder.setBleConnInterval(status.getBleConnInterval());
        builder.setFwVer(status.getFwVer());
        if (status.hasMiDid()) {
            builder.setMiDid(status.getMiDid());
        }
        builder.addAllAcceptSecSuite(status.getAcceptSecSuiteList());
        if (status.hasRalvaliaUid()) {
            builder.setRalvaliaUid(status.getRalvaliaUid());
        }
        return builder;
    }
}
