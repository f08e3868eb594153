/*
 * Holds the records of one data set under a did string. Each DataRecord pairs a data type tag with
 * a BodyStatus payload, and BODY_STATUS is the only type defined.
 */
package com.ralvalia.watch.adapter.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of one data set the watch uploaded.
 */
public class DeviceDataSet {
    private String did;
    /**
     * Starts as an empty list, so records can be added without a null check. The getter returns
     * this same list, and setDataRecords replaces it, even with null.
     */
    private List<DataRecord> dataRecords = new ArrayList<>();

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public List<DataRecord> getDataRecords() {
        return dataRecords;
    }

    public void setDataRecords(List<DataRecord> dataRecords) {
        this.dataRecords = dataRecords;
    }

    public static class DataRecord {
        private DataType dataType;
        private BodyStatus bodyStatus;

        public enum DataType {
            BODY_STATUS
        }

        public DataType getDataType() {
            return dataType;
        }

        public void setDataType(DataType dataType) {
            this.dataType = dataType;
        }

        public BodyStatus getBodyStatus() {
            return bodyStatus;
        }

        public void setBodyStatus(BodyStatus bodyStatus) {
            this.bodyStatus = bodyStatus;
        }
    }
}
