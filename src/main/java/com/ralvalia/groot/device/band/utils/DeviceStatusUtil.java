/*
 * Copies a DeviceStatus message into a new builder. Callers can then change some fields and build
 * a new message, because protobuf messages themselves cannot be modified. Only the fields named
 * here are carried over.
 */
package com.ralvalia.groot.device.band.utils;

import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;

public class DeviceStatusUtil {

    public static PBDevice.DeviceStatus.Builder copyStatusToBuilder(PBDevice.DeviceStatus deviceStatus){
        PBDevice.DeviceStatus.Builder deviceStatusBuilder = PBDevice.DeviceStatus.newBuilder();
        deviceStatusBuilder.setDid(deviceStatus.getDid());
        deviceStatusBuilder.setSeActivateStatus(deviceStatus.getSeActivateStatus());
        deviceStatusBuilder.setRalvaliaCertActivateStatus(deviceStatus.getRalvaliaCertActivateStatus());
        deviceStatusBuilder.setMiCertActivateStatus(deviceStatus.getMiCertActivateStatus());
        deviceStatusBuilder.setRalvaliaBindStatus(deviceStatus.getRalvaliaBindStatus());
        deviceStatusBuilder.setMiBindStatus(deviceStatus.getMiBindStatus());
        deviceStatusBuilder.setPbMax(deviceStatus.getPbMax());
        deviceStatusBuilder.setBleConnInterval(deviceStatus.getBleConnInterval());
        deviceStatusBuilder.setFwVer(deviceStatus.getFwVer());
        // Optional fields are copied only when they are present, so a field unset in the source
        // stays unset in the copy instead of being marked as set with its default.
        if (deviceStatus.hasMiDid()) {
            deviceStatusBuilder.setMiDid(deviceStatus.getMiDid());
        }
        // The new builder's list starts empty, so this copies the accepted suites in their
        // original order, duplicates included.
        deviceStatusBuilder.addAllAcceptSecSuite(deviceStatus.getAcceptSecSuiteList());
        if (deviceStatus.hasRalvaliaUid()) {
            deviceStatusBuilder.setRalvaliaUid(deviceStatus.getRalvaliaUid());
        }
        return deviceStatusBuilder;
    }

}
