/*
 * Message payload made of a type, text, an intent string and a web address, parcelled as four
 * strings in declaration order: infoType, message, intent, web. The getters return the stored
 * values unchanged, so any of them may be null.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMessage implements Parcelable {
    /**
     * 站内信类型: 0 打开应用, 1 打开链接
     */
    private String infoType;

    private String message;

    private String intent;

    private String web;

    /**
     * Values for infoType. They are strings, so compare with equals, for example
     * TYPE_H5.equals(msg.getInfoType()), which also copes with a null type.
     */
    public static final String TYPE_APP = "0";

    public static final String TYPE_H5 = "1";

    public String getInfoType() {
        return infoType;
    }

    public String getIntent() {
        return intent;
    }

    public String getMessage() {
        return message;
    }

    public String getWeb() {
        return web;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(infoType);
        dest.writeString(message);
        dest.writeString(intent);
        dest.writeString(web);
    }

    public PushMessage() {
    }

    /**
     * Reads the four strings in the exact order writeToParcel writes them; reordering either side
     * swaps fields on the receiving end.
     */
    public PushMessage(Parcel in) {
        infoType = in.readString();
        message = in.readString();
        intent = in.readString();
        web = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    public static final String KEY_PUSH_EXTRA = "push_extra";

}
