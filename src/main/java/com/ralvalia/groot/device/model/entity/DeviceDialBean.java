/*
 * Plain data holder for one dial entry, with a getter and setter for each of its five fields and
 * no other logic.
 */
package com.ralvalia.groot.device.model.entity;

public class DeviceDialBean {

    /**
     * The accessors keep the underscore field names as they stand (getApp_exhibit, setDial_name),
     * so renaming a field means renaming its pair of accessors with it.
     */
    private String app_exhibit;
    private String dial_name;
    private int id;
    private String sort;
    private int type;

    public String getApp_exhibit() {
        return app_exhibit;
    }

    public String getDial_name() {
        return dial_name;
    }

    public int getId() {
        return id;
    }

    public String getSort() {
        return sort;
    }

    public int getType() {
        return type;
    }

    public void setApp_exhibit(String app_exhibit) {
        this.app_exhibit = app_exhibit;
    }

    public void setDial_name(String dial_name) {
        this.dial_name = dial_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }
}
