/*
 * Country entry for an area list, kept as plain fields set through setters or two constructors,
 * plus a selected flag. It always reports the COUNTRY kind, and its adapter item type comes from
 * AreaTypeUtil.
 */
package com.ralvalia.groot.user.model.entity;

public class CountryArea implements Area {
    private String name;
    private String chineseName;
    /**
     * Area id is kept as a String here, unlike the int area id in AreaInfo.
     */
    private String area_id;
    private String countryCode;
    private String phoneCode;
    private String flagIcon;
    private boolean selected;

    public CountryArea() {
    }

    public String getAreaId() {
        return area_id;
    }

    public String getChineseName() {
        return chineseName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getFlagIcon() {
        return flagIcon;
    }

    public String getName() {
        return name;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns the same field as getName, satisfying the Area contract.
     */
    @Override
    public String name() {
        return name;
    }

    public void setAreaId(String area_id) {
        this.area_id = area_id;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setFlagIcon(String flagIcon) {
        this.flagIcon = flagIcon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public Type type() {
        return Type.COUNTRY;
    }

    /**
     * Sets only name and area id; every other field stays null and selected stays false.
     */
    public CountryArea(String name, String area_id) {
        this.name = name;
        this.area_id = area_id;
    }

    public CountryArea(String name) {
        this.name = name;
    }

    /**
     * Delegates to AreaTypeUtil, passing this entry.
     */
    @Override
    public int getItemType() {
        return AreaTypeUtil.getTypeCode(this);
    }
}
