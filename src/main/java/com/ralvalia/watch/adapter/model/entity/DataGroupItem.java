/*
 * Mutable holder for one data group: a name, a data set count, a status code and a ready flag.
 * Each field is filled through its setter and stays null, zero or false until then.
 */
package com.ralvalia.watch.adapter.model.entity;

/**
 * A group of data sets the watch holds for upload.
 */
public class DataGroupItem {
    private String name;
    private int dataSetCnt;
    /**
     * The status is a raw int, and this class neither defines nor checks its values.
     */
    private int dataGroupStatus;
    private boolean ready;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDataSetCnt() {
        return dataSetCnt;
    }

    public void setDataSetCnt(int dataSetCnt) {
        this.dataSetCnt = dataSetCnt;
    }

    public int getDataGroupStatus() {
        return dataGroupStatus;
    }

    public void setDataGroupStatus(int dataGroupStatus) {
        this.dataGroupStatus = dataGroupStatus;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
