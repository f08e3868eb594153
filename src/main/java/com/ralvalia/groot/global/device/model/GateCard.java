/*
 * Wraps one gate access card: an aid string, a display name, two type enums and a card-specific
 * payload of type T, and makes the whole object Parcelable. Writing puts the payload's runtime
 * class name just before the payload, so reading can load that class and use its class loader,
 * which lets T be any Parcelable type. Both enums are written by ordinal, not by their getValue
 * numbers, so getValue plays no part in the parcel format.
 */
package com.ralvalia.groot.global.device.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class GateCard<T extends Parcelable> implements Parcelable {
    private String aid;
    private String name;
    private PhysicalType physicalType;
    private VirtualType virtualType;
    private T cardInfo;

    public GateCard() {

    }

    public String getAid() {
        return aid;
    }

    public T getCardInfo() {
        return cardInfo;
    }

    public String getName() {
        // Only name gets the null-to-empty substitution; aid, cardInfo and both enums can read
        // back as null.
        return name == null ? "" : name;
    }

    public PhysicalType getPhysicalType() {
        return physicalType;
    }

    public VirtualType getVirtualType() {
        return virtualType;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setCardInfo(T cardInfo) {
        this.cardInfo = cardInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhysicalType(PhysicalType physicalType) {
        this.physicalType = physicalType;
    }

    public void setVirtualType(VirtualType virtualType) {
        this.virtualType = virtualType;
    }

    public enum PhysicalType {
        GATE_TYPE_HOME(1),
        GATE_TYPE_BUILDING_UNIT(2),
        GATE_TYPE_COMMUNITY(3),
        GATE_TYPE_COMPANY(4),
        GATE_TYPE_MI(5);

        private int value;

        PhysicalType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VirtualType {
        CUSTOM(1),
        MIJIA(2);


        private int value;

        VirtualType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.aid);
        dest.writeString(this.name);
        // -1 marks a null enum; otherwise the ordinal is stored, so GATE_TYPE_HOME is written as 0
        // even though its getValue is 1.
        dest.writeInt(this.physicalType == null ? -1 : this.physicalType.ordinal());
        dest.writeInt(this.virtualType == null ? -1 : this.virtualType.ordinal());
        // class name first so the reader can pick the right class loader
        dest.writeString(this.cardInfo == null ? null : this.cardInfo.getClass().getName());
        dest.writeParcelable(this.cardInfo, flags);
    }

    public GateCard(Parcel in) {
        this.aid = in.readString();
        this.name = in.readString();
        int tmpPhysicalType = in.readInt();
        this.physicalType = tmpPhysicalType == -1 ? null : PhysicalType.values()[tmpPhysicalType];
        int tmpVirtualType = in.readInt();
        this.virtualType = tmpVirtualType == -1 ? null : VirtualType.values()[tmpVirtualType];
        try {
            String classNameStr = in.readString();
            if (!TextUtils.isEmpty(classNameStr)) {
                // Loads the named class and reads the payload with its class loader. If the class
                // cannot be found, the catch below only prints the stack trace, and cardInfo stays
                // null.
                this.cardInfo = in.readParcelable(Class.forName(classNameStr).getClassLoader());
            } else {
                // With no class name the writer wrote a null Parcelable, which is still read here
                // so the parcel position moves past it.
                in.readParcelable(GateCard.class.getClassLoader());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared with the raw GateCard type, so the payload type of an unparceled card is not
     * checked at compile time.
     */
    public static final Creator<GateCard> CREATOR = new Creator<GateCard>() {
        @Override
        public GateCard createFromParcel(Parcel source) {
            return new GateCard(source);
        }

        @Override
        public GateCard[] newArray(int size) {
            return new GateCard[size];
        }
    };
}
