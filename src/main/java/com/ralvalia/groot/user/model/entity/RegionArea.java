/*
 * An Area whose type is always Type.REGION, carrying a display name and an area id. name() and
 * getName() read the same field. getItemType goes through AreaTypeUtil, so the item type follows
 * whatever typeCode Type.REGION carries.
 */
package com.ralvalia.groot.user.model.entity;

public class RegionArea implements Area {

    private String name;
    private String area_id;

    public String getAreaId() {
        return area_id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public Type type() {
        return Type.REGION;
    }

    public void setAreaId(String area_id) {
        this.area_id = area_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Leaves name and area_id null; getName, name() and getAreaId then return null.
     */
    public RegionArea() {
    }

    public RegionArea(String name) {
        this.name = name;
    }

    public RegionArea(String name, String area_id) {
        this.name = name;
        this.area_id = area_id;
    }

    @Override
    public int getItemType() {
        // Returns Type.REGION's typeCode via AreaTypeUtil, the same for every RegionArea.
        return AreaTypeUtil.getTypeCode(this);
    }
}
