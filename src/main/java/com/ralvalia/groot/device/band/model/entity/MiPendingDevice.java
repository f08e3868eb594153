/*
 * Keeps a pending Mi device id and converts it to and from a one-key JSON string for preferences;
 * buildFromPref reads that string and toPrefJsonStr writes it. The instance accessors are
 * synchronized, so reads and writes of the id from different threads do not interleave.
 */
package com.ralvalia.groot.device.band.model.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPendingDevice {
    private static final String KEY_MI_DID = "mi_did";

    private String mMiDid;

    /**
     * Returns null for a null or empty string, for text that is not JSON, or when the mi_did key
     * is missing, because getString throws and the catch turns any exception into null.
     */
    public static MiPendingDevice buildFromPref(String prefsStr) {
        if (!TextUtils.isEmpty(prefsStr)) {
            MiPendingDevice device = new MiPendingDevice();
            try {
                JSONObject jsonObject = new JSONObject(prefsStr);
                String miDid = jsonObject.getString(KEY_MI_DID);
                device.setMiDid(miDid);
                return device;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public synchronized String getMiDid() {
        return mMiDid==null?"":mMiDid;
    }

    public synchronized void setMiDid(String did) {
        this.mMiDid = did;
    }

    /**
     * With a null id, org.json's put drops the key and the result is "{}", which buildFromPref
     * then reads back as null.
     */
    public synchronized String toPrefJsonStr() {
        String prefsJsonStr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_MI_DID, mMiDid);
            prefsJsonStr = jsonObject.toString();
        } catch (JSONException e) {
        }
        return prefsJsonStr;
    }
}
