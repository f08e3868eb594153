/*
 * Groups a sit-alert configuration with a reach-goal flag. sitAlertSettingInfo stays null and
 * reachGoal false until their setters run, and the getter returns null unchanged.
 */
package com.ralvalia.groot.global.device.model;

public class RemindSettings {
    private SitAlertSettingInfo sitAlertSettingInfo;
    private boolean reachGoal;

    public RemindSettings() {

    }

    public SitAlertSettingInfo getSitAlertSettingInfo() {
        return sitAlertSettingInfo;
    }

    public boolean isReachGoal() {
        return reachGoal;
    }

    public void setReachGoal(boolean reachGoal) {
        this.reachGoal = reachGoal;
    }

    public void setSitAlertSettingInfo(SitAlertSettingInfo sitAlertSettingInfo) {
        this.sitAlertSettingInfo = sitAlertSettingInfo;
    }
}
