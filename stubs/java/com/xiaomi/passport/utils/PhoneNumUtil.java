/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Country calling codes and the international form of a number typed in. */
public class PhoneNumUtil {
    private static final String CODES = "CN:86,HK:852,MO:853,TW:886,US:1,CA:1,GB:44,DE:49,FR:33,IT:39,ES:34,"
            + "RU:7,IN:91,JP:81,KR:82,SG:65,MY:60,ID:62,TH:66,VN:84,PH:63,AU:61,NZ:64,BR:55,MX:52,TR:90,"
            + "NL:31,PL:48,UA:380,AE:971,SA:966,EG:20,ZA:27,NG:234,PK:92,BD:880";
    private static final Map<String, CountryPhoneNumData> DATA = new HashMap<>();

    public static class CountryPhoneNumData {
        public final String countryIso;
        public final String countryCode;
        public final String countryName;

        CountryPhoneNumData(String countryIso, String countryCode) {
            this.countryIso = countryIso;
            this.countryCode = countryCode;
            this.countryName = new Locale("", countryIso).getDisplayCountry();
        }
    }

    public static synchronized void initializeCountryPhoneData(Context context) {
        if (DATA.isEmpty()) {
            for (String pair : CODES.split(",")) {
                String[] p = pair.split(":");
                DATA.put(p[0], new CountryPhoneNumData(p[0], p[1]));
            }
        }
    }

    public static synchronized CountryPhoneNumData getCounrtyPhoneDataFromIso(String iso) {
        initializeCountryPhoneData(null);
        return iso == null ? null : DATA.get(iso.toUpperCase(Locale.US));
    }

    /** "+<code><digits>", or "" when the digits can't be a phone number. */
    public static String checkNumber(String phone, CountryPhoneNumData data) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (digits.length() < 5 || digits.length() > 15) {
            return "";
        }
        if (phone.trim().startsWith("+")) {
            return "+" + digits;
        }
        return "86".equals(data.countryCode) ? digits : "+" + data.countryCode + digits;
    }
}
