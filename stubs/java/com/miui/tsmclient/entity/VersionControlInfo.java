/*
 * Stand-in for the card-service (TSM) SDK's service agreement record (title, content or link, and
 * whether the user must confirm it).
 */
package com.miui.tsmclient.entity;

public class VersionControlInfo {
    public String mServiceName;
    public String mTitle;
    public String mContent;
    public boolean mNeedConfirm;
    public String mVersionControlId;
}
