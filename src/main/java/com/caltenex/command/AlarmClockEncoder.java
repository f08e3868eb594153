/*
 * Converts alarms between device bytes and CRPAlarmClockInfo objects. decodeAlarms splits a
 * response into 8-byte records and unpacks one-time dates through decodeAlarmDate. In each record,
 * byte 1 is on/off, byte 2 the mode, bytes 3–4 hour and minute, bytes 5–6 a packed date and byte 7
 * the weekday bits. encodeAlarm writes the same layout and frames it under command 17, while
 * encodeAlarmQuery sends a bare command 33. The date packing is shared: year minus 2015 in the top
 * four bits, month in the next four and day in the low eight.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.bean.CRPAlarmClockInfo;
import com.caltenex.util.ByteUtils;
import com.caltenex.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmClockEncoder {

    /**
     * Returns null for 0, a value encodeAlarm never packs for a date because month is at least 1.
     * Example: 0x5A0F pads to 0101 1010 00001111, giving year 5+2015=2020, month 10 (Calendar
     * value 9) and day 15.
     */
    public static Date decodeAlarmDate(int rawBytes) {
        if (rawBytes == 0) {
            return null;
        }

        String binaryStr = Integer.toBinaryString(rawBytes);
        // Left-pads the binary text to 16 digits so the fixed substring cuts below line up with
        // bit positions.
        int leadingZeros = 16 - binaryStr.length();
        StringBuilder zeroBuilder = new StringBuilder();
        for (int i = 0; i < leadingZeros; i++) {
            zeroBuilder.append(0);
        }
        String paddedBinary = zeroBuilder.append(binaryStr).toString();

        String yearBits = paddedBinary.substring(0, 4);
        String monthBits = paddedBinary.substring(4, 8);
        String dayBits = paddedBinary.substring(8, 16);

        int year = ByteUtils.binaryToInt(yearBits) + 2015;
        int month = ByteUtils.binaryToInt(monthBits) - 1;
        int day = ByteUtils.binaryToInt(dayBits);

        // Only year, month and day are set, so the returned Date keeps the current time of day
        // from Calendar.getInstance().
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    public static List<CRPAlarmClockInfo> decodeAlarms(byte[] rawData) {
        if (ByteUtils.isEmpty(rawData)) {
            return null;
        }

        // Integer division drops any trailing bytes short of a full record; the alarm id is the
        // record index, and byte 0 is not read.
        int alarmSize = rawData.length / 8;
        byte[] alarmBytes = new byte[8];

        List<CRPAlarmClockInfo> alarmList = new ArrayList<>();
        for (int i = 0; i < alarmSize; i++) {
            System.arraycopy(rawData, i * 8, alarmBytes, 0, 8);
            Logger.log("alarm bytes: " + ByteUtils.bytesToHex(alarmBytes));

            boolean isOn = alarmBytes[1] == 1;
            byte mode = alarmBytes[2];
            byte hour = alarmBytes[3];
            byte minute = alarmBytes[4];
            byte weekRepeat = alarmBytes[7];

            Date date = null;
            // Mode 1 forces all seven weekday bits (0x7F), and mode 0 reads a one-time date and
            // clears the weekday bits; any other mode keeps byte 7 as received.
            if (mode == 1) {
                weekRepeat = 0x7F;
            } else if (mode == 0) {
                int dateValue = ByteUtils.bytesToShort(alarmBytes[5], alarmBytes[6]);
                date = decodeAlarmDate(dateValue);
                weekRepeat = 0;
            }

            CRPAlarmClockInfo alarm = new CRPAlarmClockInfo(i, hour, minute, weekRepeat, isOn);
            alarm.setDate(date);
            alarmList.add(alarm);
        }

        return alarmList;
    }

    public static byte[] encodeAlarmQuery() {
        return PacketFramer.frame(33, null);
    }

    public static byte[] encodeAlarm(CRPAlarmClockInfo alarmClockInfo) {
        byte[] payload = new byte[8];
        payload[0] = (byte) alarmClockInfo.getId();

        byte isOn = (byte) (alarmClockInfo.isEnable() ? 1 : 0);
        payload[1] = isOn;

        int repeatMode = alarmClockInfo.getRepeatMode();

        int repeatValue = 0;
        byte modeCode;
        // Repeat mode 0 is a one-time alarm whose date is packed into bytes 5–6; with no date set,
        // today's date from Calendar.getInstance() is used.
        if (repeatMode == 0) {
            Calendar cal = Calendar.getInstance();
            Date alarmDate = alarmClockInfo.getDate();
            if (alarmDate != null) {
                cal.setTime(alarmDate);
            }
            int month = cal.get(Calendar.MONTH) + 1;
            int year = cal.get(Calendar.YEAR) - 2015;
            int day = cal.get(Calendar.DAY_OF_MONTH);

            // The year offset must stay within 0–15 for decodeAlarmDate's four-bit field to read
            // it back; 2020-10-15 gives (5<<12)+(10<<8)+15 = 0x5A0F.
            repeatValue = (year << 12) + (month << 8) + day;
            modeCode = 0;
        } else if (repeatMode == 127) {
            modeCode = 1;
        } else {
            modeCode = 2;
        }

        payload[2] = modeCode;

        payload[3] = (byte) alarmClockInfo.getHour();
        payload[4] = (byte) alarmClockInfo.getMinute();

        byte[] repeatBytes = ByteUtils.toShortBytes(repeatValue);
        System.arraycopy(repeatBytes, 0, payload, 5, 2);
        // Byte 7 carries repeatMode as given, though decodeAlarms replaces it for modes 0 and 1.
        payload[7] = (byte) repeatMode;

        return PacketFramer.frame(17, payload);
    }
}
