/*
 * Wraps a ReportEntity with a type string. Both classes are Serializable, so the whole object can
 * go through Java serialization. IConstants holds string codes, but THE_WATCH equals SUCCESS
 * ("1"), so a value alone does not show which set it belongs to.
 */
package com.ralvalia.groot.device.model.entity;

import java.io.Serializable;

public class StatisticalReportEntity implements Serializable {

    private ReportEntity data;
    private String type;

    public ReportEntity getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public void setData(ReportEntity report) {
        this.data = report;
    }

    public void setType(String type) {
        this.type = type;
    }

    public interface IConstants {
        String THE_WATCH = "1";
        String THE_FIRMWARE = "2";

        String SUCCESS = "1";
        String FAILURE = "0";
    }


}
