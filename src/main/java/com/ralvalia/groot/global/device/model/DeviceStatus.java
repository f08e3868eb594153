/*
 * Holds one snapshot of a device's state as plain fields. Each setter stores its argument
 * unchecked and returns the same instance, so calls can be chained, for example new
 * DeviceStatus().setDid(x).setFwVer(y). Getters for string and list fields replace null with an
 * empty value. Int and boolean fields read back as their Java defaults, 0 and false, until set.
 */
package com.ralvalia.groot.global.device.model;

import java.util.ArrayList;
import java.util.List;

public class DeviceStatus {
    /**
     * The int fields start at 0 and the booleans at false, so a read before any setter returns
     * those values rather than a marker that tells an unset field from a real zero or false.
     */
    private int bleConnInterval;
    private boolean miBindStatus;
    private int checkStatus;
    private boolean seActivateStatus;
    private int deviceMtu;
    private String did;
    private int pbMax;
    private String miDid;
    private String fwVer;
    private String ralvaliaUid;
    private boolean ralvaliaBindStatus;
    private List<Integer> acceptSecSuite;
    private boolean miCertActivateStatus;
    private boolean ralvaliaCertActivateStatus;

    public DeviceStatus() {

    }

    public List<Integer> getAcceptSecSuite() {
        // When the field is null, each call builds a new empty ArrayList that is never stored, so
        // adding to it has no effect on this instance and only setAcceptSecSuite changes what
        // later calls see. A non-null list is returned as the stored object itself, so edits to it
        // do change this instance.
        return acceptSecSuite == null ? new ArrayList<>() : acceptSecSuite;
    }

    public int getBleConnInterval() {
        return bleConnInterval;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public int getDeviceMtu() {
        return deviceMtu;
    }

    /**
     * Null reads back as "", here and in getFwVer, getMiDid and getRalvaliaUid, so callers cannot
     * tell an unset value from an empty one.
     */
    public String getDid() {
        return did == null ? "" : did;
    }

    public String getFwVer() {
        return fwVer == null ? "" : fwVer;
    }

    public String getMiDid() {
        return miDid == null ? "" : miDid;
    }

    public int getPbMax() {
        return pbMax;
    }

    public String getRalvaliaUid() {
        return ralvaliaUid == null ? "" : ralvaliaUid;
    }

    public boolean isMiBindStatus() {
        return miBindStatus;
    }

    public boolean isMiCertActivateStatus() {
        return miCertActivateStatus;
    }

    public boolean isRalvaliaBindStatus() {
        return ralvaliaBindStatus;
    }

    public boolean isRalvaliaCertActivateStatus() {
        return ralvaliaCertActivateStatus;
    }

    public boolean isSeActivateStatus() {
        return seActivateStatus;
    }

    public DeviceStatus setAcceptSecSuite(List<Integer> acceptSecSuite) {
        // Keeps the caller's list by reference, so later changes the caller makes to that list
        // show up here too.
        this.acceptSecSuite = acceptSecSuite;
        return this;
    }

    public DeviceStatus setBleConnInterval(int bleConnInterval) {
        this.bleConnInterval = bleConnInterval;
        return this;
    }

    public DeviceStatus setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
        return this;
    }

    public DeviceStatus setDeviceMtu(int deviceMtu) {
        this.deviceMtu = deviceMtu;
        return this;
    }

    public DeviceStatus setDid(String did) {
        this.did = did;
        return this;
    }

    public DeviceStatus setFwVer(String fwVer) {
        this.fwVer = fwVer;
        return this;
    }

    public DeviceStatus setMiBindStatus(boolean miBindStatus) {
        this.miBindStatus = miBindStatus;
        return this;
    }

    public DeviceStatus setMiCertActivateStatus(boolean miCertActivateStatus) {
        this.miCertActivateStatus = miCertActivateStatus;
        return this;
    }

    public DeviceStatus setMiDid(String miDid) {
        this.miDid = miDid;
        return this;
    }

    public DeviceStatus setPbMax(int pbMax) {
        this.pbMax = pbMax;
        return this;
    }

    public DeviceStatus setRalvaliaBindStatus(boolean ralvaliaBindStatus) {
        this.ralvaliaBindStatus = ralvaliaBindStatus;
        return this;
    }

    public DeviceStatus setRalvaliaCertActivateStatus(boolean ralvaliaCertActivateStatus) {
        this.ralvaliaCertActivateStatus = ralvaliaCertActivateStatus;
        return this;
    }

    public DeviceStatus setRalvaliaUid(String ralvaliaUid) {
        this.ralvaliaUid = ralvaliaUid;
        return this;
    }

    public DeviceStatus setSeActivateStatus(boolean seActivateStatus) {
        this.seActivateStatus = seActivateStatus;
        return this;
    }
}
