/*
 * Carries a sport session message made of a session id and a state code, where the code is one of
 * SPORT_START through SPORT_STOP (1 to 5). A plain Sport parcels as two ints, sessionId then type,
 * and the Parcel constructor and readFromParcel read them in that order. The nested Start, Update,
 * Pause, Resume and Stop classes each declare their own CREATOR, but their parcel methods have
 * empty bodies. An instance of one of them therefore writes no data, and one rebuilt from a Parcel
 * keeps sessionId and type at 0. None of the subclasses sets type itself.
 */
package com.ralvalia.groot.global.device.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 表示运动模式信息
 */
public class Sport implements Parcelable {


    /**
     * 开始
     */
    public static final int SPORT_START = 0x01;

    /**
     * 同步数据
     */
    public static final int SPORT_UPDATE = 0x02;
    /**
     * 暂停
     */
    public static final int SPORT_PAUSE = 0x03;
    /**
     * 继续
     */
    public static final int SPORT_RESUME = 0x04;
    /**
     * 结束
     */
    public static final int SPORT_STOP = 0x05;


    /**
     * Rebuilds a plain Sport from the Parcel constructor; the nested classes use their own CREATOR
     * fields.
     */
    public static final Creator<Sport> CREATOR = new Creator<Sport>() {
        @Override
        public Sport createFromParcel(Parcel in) {
            return new Sport(in);
        }

        @Override
        public Sport[] newArray(int size) {
            return new Sport[size];
        }
    };

    /**
     * 会话Id
     */
    public int sessionId;

    /**
     * 运动状态
     */
    public int type;

    /**
     * Leaves sessionId and type at 0, which is none of the SPORT_ state codes.
     */
    public Sport() {
    }

    /**
     * Reads sessionId before type, matching writeToParcel.
     */
    public Sport(Parcel in) {
        sessionId = in.readInt();
        type = in.readInt();
    }

    public int getSessionId() {
        return sessionId;
    }

    public int getType() {
        return type;
    }

    /**
     * Same order as the Parcel constructor, but it overwrites this instance in place.
     */
    public void readFromParcel(Parcel in) {
        sessionId = in.readInt();
        type = in.readInt();
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Accepts any int without checking it against the SPORT_ constants.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // For example, sessionId 7 with type SPORT_PAUSE gives "Sport{sessionId=7, type=3}".
        return "Sport{" +
                "sessionId=" + sessionId +
                ", type=" + type +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must stay sessionId then type, because both readers read the Parcel in that order.
        dest.writeInt(sessionId);
        dest.writeInt(type);
    }


    /**
     * Both constructors leave sessionId and type at 0; type is not set to SPORT_START.
     */
    public static class Start extends Sport {

        public Start() {
        }

        /**
         * Consumes nothing from the Parcel; the implicit super() call is the no-argument Sport
         * constructor.
         */
        public Start(Parcel in) {
        }

        /**
         * A CREATOR declared on this class makes unparcelling produce a Start rather than a plain
         * Sport.
         */
        public static final Creator<Start> CREATOR = new Creator<Start>() {
            @Override
            public Start createFromParcel(Parcel in) {
                return new Start(in);
            }

            @Override
            public Start[] newArray(int size) {
                return new Start[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void readFromParcel(Parcel in) {

        }

        /**
         * Writes nothing, so the inherited sessionId and type are not carried across the Parcel.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    /**
     * Has the same empty parcel shape as Start; type is not set to SPORT_UPDATE.
     */
    public static class Update extends Sport {

        public Update() {
        }

        public Update(Parcel in) {
        }

        public static final Creator<Update> CREATOR = new Creator<Update>() {
            @Override
            public Update createFromParcel(Parcel in) {
                return new Update(in);
            }

            @Override
            public Update[] newArray(int size) {
                return new Update[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void readFromParcel(Parcel in) {

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    /**
     * Has the same empty parcel shape as Start; type is not set to SPORT_PAUSE.
     */
    public static class Pause extends Sport {

        public Pause() {
        }

        public Pause(Parcel in) {
        }

        public static final Creator<Pause> CREATOR = new Creator<Pause>() {
            @Override
            public Pause createFromParcel(Parcel in) {
                return new Pause(in);
            }

            @Override
            public Pause[] newArray(int size) {
                return new Pause[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void readFromParcel(Parcel in) {

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    /**
     * Has the same empty parcel shape as Start; type is not set to SPORT_RESUME.
     */
    public static class Resume extends Sport {

        public Resume() {
        }

        public Resume(Parcel in) {
        }

        public static final Creator<Resume> CREATOR = new Creator<Resume>() {
            @Override
            public Resume createFromParcel(Parcel in) {
                return new Resume(in);
            }

            @Override
            public Resume[] newArray(int size) {
                return new Resume[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void readFromParcel(Parcel in) {

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    /**
     * Has the same empty parcel shape as Start; type is not set to SPORT_STOP.
     */
    public static class Stop extends Sport {

        public Stop() {
        }

        public Stop(Parcel in) {
        }

        public static final Creator<Stop> CREATOR = new Creator<Stop>() {
            @Override
            public Stop createFromParcel(Parcel in) {
                return new Stop(in);
            }

            @Override
            public Stop[] newArray(int size) {
                return new Stop[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void readFromParcel(Parcel in) {

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

}
