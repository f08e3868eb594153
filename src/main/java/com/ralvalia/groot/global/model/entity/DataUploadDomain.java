/*
 * Shapes an upload payload: an int timestamp and a list of Data blocks, each with a type, a key
 * that defaults to "items" and an untyped list of records.
 */
package com.ralvalia.groot.global.model.entity;

import java.util.ArrayList;
import java.util.List;

public class DataUploadDomain {
    
    private int timestamp;
    private List<Data> datas;
    
    public List<Data> getDatas() {
        // Unlike getRecords, this returns null when no list has been set.
        return datas;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setDatas(List<Data> datas) {
        this.datas = datas;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public static class Data {

        private String key = "items";

        private String type;
        /**
         * The wildcard element type accepts records of any class. While the field is null,
         * getRecords returns a new empty list that is not stored.
         */
        private List<?> records;

        public String getKey() {
            return key;
        }

        public List<?> getRecords() {
            return records == null ? new ArrayList<>() : records;
        }

        public String getType() {
            return type;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setRecords(List<?> records) {
            this.records = records;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
