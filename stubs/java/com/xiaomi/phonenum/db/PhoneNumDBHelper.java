/*
 * Plain stand-in of the phone-number SDK (com.xiaomi.phonenum), which is not rebuilt: only the
 * members the app's copied SDK files call. Network calls go to the app's server setting.
 */
package com.xiaomi.phonenum.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.phonenum.bean.PhoneNum;

/** Keeps each SIM's obtained number by ICCID in a small SQLite table. */
public class PhoneNumDBHelper extends SQLiteOpenHelper {
    private static PhoneNumDBHelper instance;

    public static synchronized PhoneNumDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneNumDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private PhoneNumDBHelper(Context context) {
        super(context, "phonenum.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE phone_num (iccid TEXT PRIMARY KEY, number TEXT, number_hash TEXT,"
                + " token TEXT, copywriter TEXT, operator_link TEXT, verified INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public PhoneNum queryPhoneNum(String iccid) {
        try (Cursor c = getReadableDatabase().query("phone_num",
                new String[]{"number", "number_hash", "token", "copywriter", "operator_link", "verified"},
                "iccid=?", new String[]{iccid}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            return new PhoneNum.Builder().iccid(iccid).number(c.getString(0)).numberHash(c.getString(1))
                    .token(c.getString(2)).copywriter(c.getString(3)).operatorLink(c.getString(4))
                    .isVerified(c.getInt(5) == 1).build();
        }
    }

    public void updatePhoneNum(PhoneNum phoneNum) {
        ContentValues values = new ContentValues();
        values.put("iccid", phoneNum.iccid);
        values.put("number", phoneNum.number);
        values.put("number_hash", phoneNum.numberHash);
        values.put("token", phoneNum.token);
        values.put("copywriter", phoneNum.copywriter);
        values.put("operator_link", phoneNum.operatorLink);
        values.put("verified", phoneNum.isVerified ? 1 : 0);
        getWritableDatabase().insertWithOnConflict("phone_num", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean deletePhoneNum(String iccid) {
        return getWritableDatabase().delete("phone_num", "iccid=?", new String[]{iccid}) > 0;
    }

    public boolean invalidateVerifiedToken(String iccid) {
        ContentValues values = new ContentValues();
        values.putNull("token");
        values.put("verified", 0);
        return getWritableDatabase().update("phone_num", values, "iccid=?", new String[]{iccid}) > 0;
    }
}
