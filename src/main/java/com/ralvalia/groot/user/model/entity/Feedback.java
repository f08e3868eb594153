/*
 * Feedback entry that Gson fills from JSON and that Android passes between components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the seven fields in the same
 * order, because Parcel data carries no field names.
 */
package com.ralvalia.groot.user.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 意见反馈 bean.
 */
public class Feedback implements Parcelable {
    private String content;
    private int ctime;
    @SerializedName("fb_type")
    private int fbType;
    private int id;
    @SerializedName("redpoint")
    private int redPoint;
    private int star;
    private int status;

    public Feedback() {
    }

    public String getContent() {
        return content;
    }

    public int getCtime() {
        return ctime;
    }

    public int getFb_type() {
        return fbType;
    }

    public int getId() {
        return id;
    }

    public int getRedPoint() {
        return redPoint;
    }

    /**
     * Named getStart but returns the star field; setStart writes the same field.
     */
    public int getStart() {
        return star;
    }

    public int getStatus() {
        return status;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCtime(int ctime) {
        this.ctime = ctime;
    }

    public void setFb_type(int fbType) {
        this.fbType = fbType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRedPoint(int redPoint) {
        this.redPoint = redPoint;
    }

    public void setStart(int star) {
        this.star = star;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Used by Android to rebuild Feedback objects from a Parcel through the Parcel constructor.
     */
    public static final Creator<Feedback> CREATOR = new Creator<Feedback>() {
        @Override
        public Feedback createFromParcel(Parcel source) {
            return new Feedback(source);
        }

        @Override
        public Feedback[] newArray(int size) {
            return new Feedback[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is ctime, status, fbType, id, content, star, redPoint; reordering here
        // without the same change in the Parcel constructor scrambles the fields on read.
        dest.writeInt(this.ctime);
        dest.writeInt(this.status);
        dest.writeInt(this.fbType);
        dest.writeInt(this.id);
        dest.writeString(this.content);
        dest.writeInt(this.star);
        dest.writeInt(this.redPoint);
    }


    /**
     * Reads in exactly the order writeToParcel wrote; for example, the third int read is fbType
     * because it was the third written.
     */
    public Feedback(Parcel source) {
        this.ctime = source.readInt();
        this.status = source.readInt();
        this.fbType = source.readInt();
        this.id = source.readInt();
        this.content = source.readString();
        this.star = source.readInt();
        this.redPoint = source.readInt();
    }
}
