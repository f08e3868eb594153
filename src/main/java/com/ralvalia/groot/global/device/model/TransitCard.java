/*
 * Holds a transit card's aid, current city id and name, an NFC setting string and a generic
 * Parcelable card-info payload. writeToParcel writes the four strings, then the payload's class
 * name (or null), then the payload itself. The Parcel constructor reads that same sequence and
 * uses the class name to load the payload's class, so it can pass that class loader to
 * readParcelable.
 */
package com.ralvalia.groot.global.device.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * T is bound to Parcelable so that the payload can go through writeParcelable and readParcelable.
 */
public class TransitCard<T extends Parcelable> implements Parcelable {

    /**
     * This CREATOR uses the raw type, because the payload's type comes from the class name stored
     * in the Parcel.
     */
    public static final Creator<TransitCard> CREATOR = new Creator<TransitCard>() {
        @Override
        public TransitCard createFromParcel(Parcel in) {
            return new TransitCard(in);
        }

        @Override
        public TransitCard[] newArray(int size) {
            return new TransitCard[size];
        }
    };
    /**
     * 证件aid
     */
    private String aid;
    /**
     * 当前使用的城市Id
     */
    private String useCityId;
    /**
     * 城市名称
     */
    private String useCityName;
    /**
     * 证件的NFC设置
     */
    private String nfcSetting;
    /**
     * 可支付卡信息
     */
    private T payableCardInfo;

    public TransitCard() {
    }

    public TransitCard(Parcel in) {
        aid = in.readString();
        useCityId = in.readString();
        useCityName = in.readString();
        nfcSetting = in.readString();
        try {
            // An empty or null name means writeToParcel had a null payload.
            String parcelableCreatorClassName = in.readString();
            if (!TextUtils.isEmpty(parcelableCreatorClassName)) {
                // The loaded class's own loader lets readParcelable find the payload class and its
                // CREATOR.
                Class<?> parcelableCreatorClass = Class.forName(parcelableCreatorClassName);
                payableCardInfo = in.readParcelable(parcelableCreatorClass.getClassLoader());
            } else {
                // The writer still emits a null marker for missing card info, so it is read here.
                in.readParcelable(TransitCard.class.getClassLoader());
            }
        } catch (ClassNotFoundException e) {
            // If the named class cannot be loaded, payableCardInfo stays null.
            e.printStackTrace();
        }
    }

    public String getAid() {
        return aid;
    }

    public String getNfcSetting() {
        return nfcSetting;
    }

    public T getPayableCardInfo() {
        return payableCardInfo;
    }

    /**
     * Returns "" instead of null for the city id and the city name below; getAid and getNfcSetting
     * return their values as stored, which may be null.
     */
    public String getUseCityId() {
        return useCityId == null ? "" : useCityId;
    }

    public String getUseCityName() {
        return useCityName == null ? "" : useCityName;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setNfcSetting(String nfcSetting) {
        this.nfcSetting = nfcSetting;
    }

    public void setPayableCardInfo(T payableCardInfo) {
        this.payableCardInfo = payableCardInfo;
    }

    public void setUseCityId(String useCityId) {
        this.useCityId = useCityId;
    }

    public void setUseCityName(String useCityName) {
        this.useCityName = useCityName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeString(useCityId);
        dest.writeString(useCityName);
        dest.writeString(nfcSetting);
        // The class name goes ahead of the payload so the reader can pick a class loader before
        // calling readParcelable.
        dest.writeString(payableCardInfo == null ? null : payableCardInfo.getClass().getName());
        dest.writeParcelable(payableCardInfo, flags);
    }
}
