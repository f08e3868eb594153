/*
 * Reads the phone's call log and contacts through the Android content resolver and turns them into
 * plain lists. getCallLog queries the log newest first and builds one CallInfoLog per row. It
 * passes each row to shouldAddLog, which folds rows with the same day, type and number into one
 * entry by raising that entry's count. isMissedCall reuses the whole list to find the latest entry
 * for one number. getContacts separately returns name and digit-only phone pairs. No state is kept
 * between calls besides the log tag.
 */
package com.ralvalia.groot.global.addressbook;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.ralvalia.groot.global.model.entity.PeoPleEntity;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */
public class AddressBook {
    /**
     * Runtime class name used as the log tag, so a subclass would log under its own name.
     */
    public final String tag = this.getClass().getSimpleName();

    /**
     * Formats a millisecond timestamp as a day string in the default time zone, so every call on
     * the same calendar day maps to the same text; shouldAddLog groups calls by that text. Returns
     * an empty string if formatting throws.
     */
    public String formatDate(long date) {
        String formatted = "";
        try {
            // A fresh formatter per call means no SimpleDateFormat instance, which is not
            // thread-safe, is ever shared. The pattern drops the time of day, so 23:59 and 00:01
            // of the next day fall into different groups.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", LocaleUtil.getDefault());
            formatted = simpleDateFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return formatted;
    }

    /**
     * Returns null when READ_CALL_LOG is not granted, when the query yields no cursor, or when any
     * exception is thrown. Returns an empty list when the log has no rows, so callers must check
     * for null before size.
     */
    public List<CallInfoLog> getCallLog(Context context) {
        Cursor cursor = null;
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                // Columns are read by position in the loop, so this projection order must match
                // indexes 0 to 5 there. DEFAULT_SORT_ORDER sorts by date descending, so the newest
                // call is read first.
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        new String[]{
                                CallLog.Calls.NUMBER,
                                CallLog.Calls.DATE,
                                CallLog.Calls.TYPE,
                                CallLog.Calls.CACHED_NAME,
                                CallLog.Calls.DURATION,
                                CallLog.Calls.GEOCODED_LOCATION
                        }, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                if (cursor != null) {
                    ArrayList<CallInfoLog> allList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        CallInfoLog callInfoLog = new CallInfoLog();
                        String number = cursor.getString(0); // 电话号码
                        long callDate = cursor.getLong(1);   // 拨打日期
                        int callType = cursor.getInt(2);  // 拨打类型   来电为1   已拨为2    未接为3
                        String contactName = cursor.getString(3); // 名称
                        String duration = cursor.getString(4); // 通话时间
                        String location = cursor.getString(5);
                        callInfoLog.setDate(formatDate(callDate));
                        callInfoLog.setNumber(number);
                        callInfoLog.setTimestamp(callDate);
                        callInfoLog.setType(callType);
                        callInfoLog.setContactName(contactName);
                        // Each entry starts as one call; a later matching row raises this count
                        // instead of adding a new entry.
                        callInfoLog.setCount(1);
                        callInfoLog.setDuration(duration);
                        callInfoLog.setLocation(location);
                        // Rows without a number are always added on their own and never merged.
                        if (TextUtils.isEmpty(number)) {
                            allList.add(callInfoLog);
                        } else {
                            // Example: three missed calls from one number on one day give a single
                            // entry with count 3. That entry keeps the fields of the newest of the
                            // three calls, because it was read first.
                            if (shouldAddLog(allList, callInfoLog)) {
                                allList.add(callInfoLog);
                            }
                        }
                    }
                    cursor.close();
                    return allList;
                }
            }
        } catch (Exception ex) {
            Logger.logError(tag, "getCallLog Exception:" + ExceptionUtils.getStackMessage(ex));
        }
        return null;
    }

    /**
     * 是否要继续加入到日志中
     */
    public final boolean shouldAddLog(ArrayList<CallInfoLog> list, CallInfoLog callInfoLog) {
        // Scans the entries gathered so far from the start, so building the whole log costs rows
        // times entries. On the first entry with equal day, type and number it increments that
        // entry's count as a side effect and returns false. An empty list, or no match, returns
        // true.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                CallInfoLog c = list.get(i);
                // TextUtils.equals treats two nulls as equal, so entries whose date formatting
                // failed (empty string) still group with each other.
                if (TextUtils.equals(c.getDate(), callInfoLog.getDate())
                        && c.getType() == callInfoLog.getType()
                        && TextUtils.equals(callInfoLog.getNumber(), c.getNumber())) {
                    c.setCount(c.getCount() + 1);
                    return false;
                }
            }
        }
        return true;
    }

    public ArrayList<PeoPleEntity> getContacts(Context context) {
        // This list is always returned, never null. If an exception occurs, the rows added before
        // it are kept.
        ArrayList<PeoPleEntity> list = new ArrayList<>();
        try {
            // No selection or sort is given, so rows come in the provider's own order, and a
            // contact with several numbers yields one entry per number. try-with-resources closes
            // the cursor and skips closing when the query returned null.
            try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                    },
                    null,
                    null,
                    null)) {
                // A null cursor ends the loop at once and gives an empty list.
                while (cursor != null && cursor.moveToNext()) {
                    int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    String name = cursor.getString(nameFieldColumnIndex);
                    int numberFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = cursor.getString(numberFieldColumnIndex);
                    if (number == null) {
                        continue;
                    }
                    // Every non-digit is stripped, so "+1 (555) 010-2000" becomes "15550102000". A
                    // leading plus sign and any separators are lost.
                    number = number.replaceAll("[\\D]", "");
                    // A number made only of symbols is empty after stripping and is skipped, like
                    // a null number.
                    if (TextUtils.isEmpty(number)) {
                        continue;
                    }
                    PeoPleEntity p = new PeoPleEntity();
                    p.setPhone(number);
                    p.setName(name);
                    list.add(p);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 是否是未接电话（以该号码最近的一条记录为准）
     */
    public boolean isMissedCall(Context context, String number) {
        // Runs a full call-log query on every call. Because the list is newest first, the first
        // entry whose number equals the argument exactly is that number's latest call, and only
        // its type decides the result. A number formatted differently from the log's stored form
        // does not match. Returns false when the log can't be read or no entry matches.
        List<CallInfoLog> list = getCallLog(context);
        if (list != null && !list.isEmpty()) {
            for (CallInfoLog callInfoLog : list) {
                String numberLog = callInfoLog.getNumber();
                Logger.logError(tag, "callInfoLog: " + callInfoLog.getType() + ",,, number: " + numberLog);
                if (TextUtils.equals(number, numberLog)) {
                    // True only when that latest entry has CallLog.Calls.MISSED_TYPE, the value 3
                    // noted in getCallLog.
                    return callInfoLog.getType() == CallLog.Calls.MISSED_TYPE;
                }
            }
        }
        return false;
    }
}
