/*
 * Holds a permit-check reply: a code, a message, a bound flag and a list of sale countries. The
 * SerializedName annotations map the JSON keys is_bind and sale_country onto these fields for
 * Gson, while code and msg match their keys by name. getSaleCountry returns null when the key is
 * absent.
 */
package com.ralvalia.groot.device.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckPermitResult {
    private int code;
    @SerializedName("is_bind")
    private boolean isBind;
    private String msg;
    @SerializedName("sale_country")
    private List<String> saleCountry;

    public int getCode() {
        return code;
    }

    public boolean getIsBind() {
        return isBind;
    }

    public String getMsg() {
        return msg;
    }

    public List<String> getSaleCountry() {
        return saleCountry;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setIsBind(boolean bind) {
        isBind = bind;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSaleCountry(List<String> saleCountry) {
        this.saleCountry = saleCountry;
    }
}
