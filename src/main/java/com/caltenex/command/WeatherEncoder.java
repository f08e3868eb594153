/*
 * Builds weather packets. encodeFutureWeather packs up to seven days of icon, low and high under
 * command 66. encodeTodayWeather assembles a variable-length command 67 payload from a header, a
 * four-character short label from encodeShortCity and the city name from encodeCityName. Both
 * helpers encode as UTF-16 big-endian without a byte-order mark, and padText keeps the label at
 * four characters.
 */
package com.caltenex.command;

import android.text.TextUtils;

import com.caltenex.ble.conn.bean.CRPFutureWeatherInfo;
import com.caltenex.ble.conn.bean.CRPTodayWeatherInfo;
import com.caltenex.util.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class WeatherEncoder {

    /**
     * Left-pads with spaces up to length; longer text is returned unchanged and null or empty text
     * gives length spaces, so ab with length 4 becomes two spaces then ab.
     */
    public static String padText(String text, int length) {
        StringBuilder builder = new StringBuilder();
        int currentLength = !TextUtils.isEmpty(text) ? text.length() : 0;
        for (int i = currentLength; i < length; i++) {
            builder.append(" ");
        }
        if (!TextUtils.isEmpty(text)) {
            builder.append(text);
        }
        return builder.toString();
    }


    public static byte[] encodeFutureWeather(CRPFutureWeatherInfo futureWeatherInfo) {
        if (futureWeatherInfo == null || futureWeatherInfo.getFuture() == null) {
            return null;
        }

        List<CRPFutureWeatherInfo.FutureBean> future = futureWeatherInfo.getFuture();

        // The payload is always 21 bytes: missing days stay zero, and entries past the seventh are
        // ignored because the loop stops at index 21, a multiple of three.
        byte[] payload = new byte[21];
        int index = 0;
        for (int i = 0; i < future.size() && index < payload.length; i++) {
            CRPFutureWeatherInfo.FutureBean bean = future.get(i);
            byte low = (byte) bean.getLowTemperature();
            byte high = (byte) bean.getHighTemperature();
            byte icon = (byte) bean.getWeatherId();

            payload[index++] = icon;
            payload[index++] = low;
            payload[index++] = high;
        }

        return PacketFramer.frame(66, payload);
    }

    public static byte[] encodeTodayWeather(CRPTodayWeatherInfo info) {
        if (info == null) {
            return null;
        }

        String city = info.getCity();
        String statue = info.getStatue();
        String cityNamePolish = info.getCityNamePolish();
        int temperatureCurrent = info.getTemperatureCurrent();
        int temperatureLow = info.getTemperatureLow();
        int weatherKey = info.getWeatherKey();

        if (TextUtils.isEmpty(city)) {
            return null;
        }

        byte weatherTag = 0;
        int valueIndex = 3;
        int valueLen = 3;
        // A current temperature of exactly 0 gives tag 0, a 3-byte header and no current value.
        // Any other value sets tag 1 and is written as two bytes at offsets 3–4, so the label
        // starts at 5.
        if (temperatureCurrent != 0) {
            weatherTag = 1;
            valueIndex = 5;
            valueLen = 5;
        }

        byte[] statueBytes = encodeShortCity(cityNamePolish, statue);
        byte[] cyName = encodeCityName(city);

        // Example: tag 1, the 8-byte label and a 4-character city give 5 + 8 + 8 = 21 bytes.
        byte[] payload = new byte[cyName.length + statueBytes.length + valueLen];
        payload[0] = weatherTag;
        payload[1] = (byte) weatherKey;
        payload[2] = (byte) temperatureLow;

        if (weatherTag != 0) {
            System.arraycopy(ByteUtils.toShortBytes(temperatureCurrent), 0, payload, 3, 2);
        }

        System.arraycopy(statueBytes, 0, payload, valueIndex, statueBytes.length);
        System.arraycopy(cyName, 0, payload, valueIndex + statueBytes.length, cyName.length);

        return PacketFramer.frame(67, payload);
    }

    public static byte[] encodeCityName(String city) {
        // Only one trailing 市 is removed; the name is then capped at 30 UTF-16 units, which is 60
        // bytes.
        if (city.endsWith("市")) {
            city = city.substring(0, city.length() - 1);
        }

        if (city.length() > 30) {
            city = city.substring(0, 30);
        }

        byte[] context = null;
        try {
            // On UnsupportedEncodingException the trace is printed and null is returned.
            context = city.getBytes("unicodebigunmarked");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return context;
    }

    public static byte[] encodeShortCity(String cityNamePolish, String statue) {
        // Prefers statue, falling back to cityNamePolish when statue is null or empty.
        String short_city = !TextUtils.isEmpty(statue) ? statue : cityNamePolish;
        if (!TextUtils.isEmpty(short_city) && short_city.length() > 4) {
            short_city = short_city.substring(0, 4);
        }

        // Cutting to four then left-padding to four always leaves four characters, 8 bytes for BMP
        // text.
        short_city = padText(short_city, 4);
        byte[] context = null;
        try {
            context = short_city.getBytes("unicodebigunmarked");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return context;
    }
}
