/*
 * Holds a health data type and a list of integer records as a plain mutable pair; getRecords never
 * returns null.
 */
package com.ralvalia.watch.adapter.model.entity;

import com.ralvalia.watch.protocol.pb.entity.PBHealth;

import java.util.ArrayList;
import java.util.List;

public class UploadResult {
    private PBHealth.DataType dataType;
    private List<Integer> records;

    public PBHealth.DataType getDataType() {
        return dataType;
    }

    public List<Integer> getRecords() {
        // When records was never set, each call builds a new empty list, so adding to it stores
        // nothing in this object.
        return records == null ? new ArrayList<>() : records;
    }

    public void setDataType(PBHealth.DataType dataType) {
        this.dataType = dataType;
    }

    public void setRecords(List<Integer> records) {
        this.records = records;
    }
}
