package com.ralvalia.groot.device.model.entity;

/**
 * One sport in the device's sport list: its id, icon resource and name. A sport can be removed
 * from the list unless it is marked otherwise.
 */
public class DeviceSportInfo {

    private int id;

    private int img;

    private String name;

    private boolean canRemove = true;

    public int getId() {
        return id;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public boolean isCanRemove() {
        return canRemove;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCanRemove(boolean canRemove) {
        this.canRemove = canRemove;
    }
}
