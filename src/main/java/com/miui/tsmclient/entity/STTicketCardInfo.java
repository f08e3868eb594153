/*
 * Models a transit pass ticket card, either a one-day or a three-day pass, on top of
 * PayableCardInfo. Its fields can be filled from an STTicketInfo, a Parcel or a JSON object, and
 * are written back through the matching writeToParcel and serialize. The ticket type sets the card
 * type string, a fixed balance and how many days the pass lasts. When no ticket object is given,
 * the type is taken from the card type string instead. getTicketStatus and getRemainingMinutes
 * compare the stored end date and start usage time with the current clock to classify the ticket
 * and count the minutes it has left.
 */
package com.miui.tsmclient.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.com.fmsh.nfcos.client.service.xm.STTicketInfo;

import com.miui.tsmclient.pay.OrderInfo;
import com.miui.tsmclient.util.LogUtils;
import com.dalmedor.smartcard.Coder;
import com.dalmedor.smartcard.terminal.APDUConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class STTicketCardInfo extends PayableCardInfo {

    public static final String KEY_TICKET_TYPE = "ticket_type";
    public static final String KEY_APP_NO = "app_no";
    public static final String KEY_TICKET_RECORDS = "ticket_records";
    public static final String KEY_TICKET_IN_OUT_FLAG = "ticket_in_out_flag";

    /**
     * isEnabled treats a start usage time equal to this value, like an empty one, as a ticket that
     * has not been activated yet.
     */
    public static final String DATA_DEFAULT_START_USAGE_TIME = "00000000000000";

    /**
     * Pattern for mStartDate; parsing it yields the activation instant, and the ticket's lifetime
     * is counted from there.
     */
    public static final String DATA_FORMAT_START_USAGE_TIME = "yyyyMMddHHmmss";
    /**
     * Pattern for mEndDate; it has no time part, so the parsed date is the first instant of that
     * day.
     */
    public static final String DATA_FORMAT_VALIDATION_DATE = "yyyyMMdd";

    private TicketType mTicketType;
    private byte[] mAppNo;
    private List<TicketRecordInfo> mTicketRecords;
    /**
     * -1 marks that no in/out flag was received; parse keeps this value when the JSON has no flag
     * key.
     */
    private int mInOutFlag = -1;

    /**
     * 86,400,000 ms; because this is a long, multiplying it by an int day count is done in long
     * arithmetic.
     */
    private static final long MILLIS_ONE_DAY = 24 * 60 * 60 * 1000;
    private static final long MILLIS_ONE_MINUTE = 60 * 1000;

    public enum TicketType {
        TicketOneDayPass(1, (byte) 0x11, 1, 1),
        TicketThreeDayPass(3, (byte) 0x12, 2, 3);

        public int id;
        public byte byteValue;
        public int slotNumber;
        public int days;

        TicketType(int id, byte value, int slotNumber, int days) {
            this.id = id;
            this.byteValue = value;
            this.slotNumber = slotNumber;
            this.days = days;
        }

        /**
         * Unknown ids fall back to the one-day pass, so an id of 2, for example, yields
         * TicketOneDayPass rather than null.
         */
        private static TicketType getById(int id) {
            for (TicketType ticketType : TicketType.values()) {
                if (ticketType.id == id) {
                    return ticketType;
                }
            }
            return TicketOneDayPass;
        }

        public int getId() {
            return id;
        }

        public byte getByteValue() {
            return byteValue;
        }

        public int getSlotNumber() {
            return slotNumber;
        }

        public int getDays() {
            return days;
        }
    }

    /**
     * Constants are ordered from worst to best state, and isLess compares that declaration order,
     * so reordering them changes every isLess result.
     */
    public enum Status {
        STATUS_NOT_VALID,
        STATUS_OUT_VALIDATION,
        STATUS_IN_VALIDATION_ENABLED_EXPIRED,
        STATUS_IN_VALIDATION_NOT_ENABLED,
        STATUS_IN_VALIDATION_ENABLED_NOT_EXPIRE;

        public boolean isLess(Status b) {
            return ordinal() < b.ordinal();
        }
    }

    public STTicketCardInfo(String cardNo) {
        this(null, cardNo);
    }

    public STTicketCardInfo(STTicketInfo ticket) {
        this(ticket, null);
    }

    public STTicketCardInfo(STTicketInfo ticket, String cardNo) {
        super(cardNo);
        fillInfo(ticket);
    }

    /**
     * With a ticket, every ticket field is copied and the type decides the card type and balance;
     * without one, only the type is derived from the current mCardType.
     */
    private void fillInfo(STTicketInfo ticket) {
        if (ticket != null) {
            mHasIssue = true;
            mAppNo = ticket.appNo;
            mStartDate = ticket.startUsageTime;
            mEndDate = ticket.validationDate;
            mInOutFlag = ticket.inOutFlag;
            mTicketType = TicketType.getById(ticket.ticketType);
            if (TicketType.TicketOneDayPass == mTicketType) {
                mCardType = "ST_1_DAY_PASS";
                mCardBalance = 1800;
            } else {
                mCardType = "ST_3_DAY_PASS";
                mCardBalance = 4500;
            }
            // The card number is replaced by the hex form of the app number, overriding any cardNo
            // passed to the constructor.
            mCardNo = Coder.bytesToHexString(mAppNo);
        } else {
            // Any card type other than the one-day string, including null, is treated as a
            // three-day pass.
            if ("ST_1_DAY_PASS".equals(mCardType)) {
                mTicketType = TicketType.TicketOneDayPass;
            } else {
                mTicketType = TicketType.TicketThreeDayPass;
            }
        }
    }

    @Override
    public String mapAid() {
        return APDUConstants.AID_FAKE_SPDB.toString();
    }

    public static final Parcelable.Creator<STTicketCardInfo> CREATOR = new Parcelable.Creator<STTicketCardInfo>() {
        @Override
        public STTicketCardInfo createFromParcel(Parcel in) {
            // Built with a null card number and then filled from the parcel, so readFromParcel
            // overwrites the defaults that fillInfo picked.
            STTicketCardInfo cardInfo = new STTicketCardInfo((String) null);
            cardInfo.readFromParcel(in);
            return cardInfo;
        }

        @Override
        public STTicketCardInfo[] newArray(int size) {
            return new STTicketCardInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The subclass fields follow the superclass fields, in exactly the order that
        // readFromParcel reads them back.
        super.writeToParcel(dest, flags);
        dest.writeValue(mTicketType);
        dest.writeByteArray(mAppNo);
        dest.writeList(mTicketRecords);
        dest.writeInt(mInOutFlag);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The enum was written with writeValue, so it is read back as a Serializable through the
        // enum's class loader.
        mTicketType = (TicketType) in.readValue(TicketType.class.getClassLoader());
        mAppNo = in.createByteArray();
        mTicketRecords = in.readArrayList(TicketRecordInfo.class.getClassLoader());
        mInOutFlag = in.readInt();
    }

    @Override
    public List<FeeInfo> getActiveFeeInfoList() {
        // The list of issue fees is fetched once and cached; once it is non-null, later changes to
        // the map are not picked up here.
        if (null == mActiveFeeInfos) {
            mActiveFeeInfos = mActionType2FeeInfoListMap.get(FeeInfo.ActionType.issue);
        }
        return mActiveFeeInfos;
    }

    @Override
    public JSONObject serialize() {
        JSONObject jsonObject = super.serialize();

        try {
            // The type is stored by its id and the app number as hex. Records are written only
            // when the list is non-empty, so a parse of the result leaves mTicketRecords as it
            // was.
            jsonObject.put(KEY_TICKET_TYPE, mTicketType.getId());
            jsonObject.put(KEY_APP_NO, Coder.bytesToHexString(mAppNo));
            if (null != mTicketRecords && !mTicketRecords.isEmpty()) {
                JSONArray jArray = new JSONArray();
                for (TicketRecordInfo ticketRecord : mTicketRecords) {
                    jArray.put(ticketRecord.serialize());
                }
                jsonObject.put(KEY_TICKET_RECORDS, jArray);
            }
            jsonObject.put(KEY_TICKET_IN_OUT_FLAG, mInOutFlag);
        } catch (JSONException e) {
            LogUtils.e("serialize st ticket card info to json object failed!", e);
        }

        return jsonObject;
    }

    @Override
    public CardInfo parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        if (null != jsonObject) {
            // The same fallback as fillInfo: without a type id, the type follows the card type
            // string already read by super.parse.
            if (jsonObject.has(KEY_TICKET_TYPE)) {
                mTicketType = TicketType.getById(jsonObject.optInt(KEY_TICKET_TYPE));
            } else {
                if ("ST_1_DAY_PASS".equals(mCardType)) {
                    mTicketType = TicketType.TicketOneDayPass;
                } else {
                    mTicketType = TicketType.TicketThreeDayPass;
                }
            }
            mAppNo = Coder.hexStringToBytes(jsonObject.optString(KEY_APP_NO));
            if (jsonObject.has(KEY_TICKET_RECORDS)) {
                // A fresh list replaces any old one. If a JSONException occurs part way through,
                // the records parsed before it are kept.
                mTicketRecords = new ArrayList<>();
                try {
                    JSONArray jArray = jsonObject.getJSONArray(KEY_TICKET_RECORDS);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json = jArray.getJSONObject(i);

                        TicketRecordInfo ticketRecord = new TicketRecordInfo();
                        ticketRecord.parse(json);
                        mTicketRecords.add(ticketRecord);
                    }
                } catch (JSONException e) {
                    LogUtils.e("parse ticket record info list failed. serialize object:" + jsonObject.toString(), e);
                }
            }
            if (jsonObject.has(KEY_TICKET_IN_OUT_FLAG)) {
                mInOutFlag = jsonObject.optInt(KEY_TICKET_IN_OUT_FLAG);
            }
        }

        return this;
    }

    @Override
    public void updateInfo(CardInfo otherInfo) {
        super.updateInfo(otherInfo);
        // Ticket records are not copied, so this object keeps its own list.
        if (otherInfo instanceof STTicketCardInfo) {
            STTicketCardInfo otherTicketCardInfo = (STTicketCardInfo) otherInfo;
            mTicketType = otherTicketCardInfo.mTicketType;
            mAppNo = otherTicketCardInfo.mAppNo;
            mInOutFlag = otherTicketCardInfo.mInOutFlag;
        }
    }

    public byte[] getAppNo() {
        return mAppNo;
    }

    public List<TicketRecordInfo> getTicketRecords() {
        return mTicketRecords;
    }

    public void setTicketRecords(List<TicketRecordInfo> ticketRecords) {
        mTicketRecords = ticketRecords;
    }

    public void setTicketType(TicketType ticketType) {
        mTicketType = ticketType;
    }

    public TicketType getTicketType() {
        return mTicketType;
    }

    public void setAppNo(byte[] appNo) {
        this.mAppNo = appNo;
    }

    public STTicketCardInfo.Status getTicketStatus() {
        LogUtils.d("getTicketStatus is called, mStartDate: " + mStartDate + ", mEndDate: " + mEndDate);
        // The checks run in a fixed order: a missing or malformed end date, then a passed end
        // date, then whether the ticket was activated, then whether its day span has run out.
        if (TextUtils.isEmpty(mEndDate)) {
            return Status.STATUS_NOT_VALID;
        }

        Date now = new Date();

        DateFormat endDateF = new SimpleDateFormat(DATA_FORMAT_VALIDATION_DATE, Locale.getDefault());
        // Strict parsing rejects out-of-range fields such as a thirteenth month instead of rolling
        // them over, and such input is reported as not valid.
        endDateF.setLenient(false);
        try {
            Date endDate = endDateF.parse(mEndDate);
            // Because the end date parses to midnight, the ticket already counts as out of
            // validation for all of that calendar day after its first instant.
            if (now.after(endDate)) {
                return Status.STATUS_OUT_VALIDATION;
            }
        } catch (ParseException e) {
            LogUtils.e("parse end date failed.", e);
            return Status.STATUS_NOT_VALID;
        }

        if (!isEnabled()) {
            return Status.STATUS_IN_VALIDATION_NOT_ENABLED;
        } else {
            DateFormat startDateF = new SimpleDateFormat(DATA_FORMAT_START_USAGE_TIME, Locale.getDefault());
            try {
                Date startDate = startDateF.parse(mStartDate);
                // For example, a three-day pass gets 3 × 86,400,000 = 259,200,000 ms added, so it
                // stays unexpired for 72 hours after activation.
                startDate.setTime(startDate.getTime() + getTicketType().getDays() * MILLIS_ONE_DAY);

                if (now.before(startDate)) {
                    return Status.STATUS_IN_VALIDATION_ENABLED_NOT_EXPIRE;
                }
            } catch (ParseException pe) {
                // A start time that cannot be parsed falls through to the expired status.
                LogUtils.e("parse start usage date failed.", pe);
            }

            return Status.STATUS_IN_VALIDATION_ENABLED_EXPIRED;
        }
    }

    /**
     * Returns the total of mRestCount over all unfinished orders, and 0 when the list is null or
     * empty.
     */
    public int getOrderCount() {
        if (null == mUnfinishOrderInfos || mUnfinishOrderInfos.isEmpty()) {
            return 0;
        } else {
            int count = 0;
            for (OrderInfo orderInfo : mUnfinishOrderInfos) {
                count += orderInfo.mRestCount;
            }
            return count;
        }
    }

    public boolean isEnabled() {
        return !TextUtils.isEmpty(mStartDate) && !DATA_DEFAULT_START_USAGE_TIME.equals(mStartDate);
    }

    public int getInOutFlag() {
        return mInOutFlag;
    }

    /**
     * Minutes from now until the start time plus the pass's day span, rounded up. 90,000 ms left
     * gives 1.5 and returns 2, while 90,000 ms past the end gives -1.5 and returns -1. An
     * unparsable start time returns 0.
     */
    public int getRemainingMinutes() {
        SimpleDateFormat startDateF = new SimpleDateFormat(DATA_FORMAT_START_USAGE_TIME, Locale.getDefault());
        try {
            Date startDate = startDateF.parse(mStartDate);
            long start = startDate.getTime();
            long end = start + getTicketType().getDays() * MILLIS_ONE_DAY;

            Date now = new Date();

            long remainder = end - now.getTime();
            float remainderF = remainder * 1f / MILLIS_ONE_MINUTE;
            return (int) Math.ceil(remainderF);
        } catch (ParseException pe) {
            LogUtils.e("parse start usage date failed.", pe);
        }

        return 0;
    }
}
