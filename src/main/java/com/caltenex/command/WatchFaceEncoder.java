/*
 * Serialises a watch-face layout into a fixed 37-byte payload under command 56. It holds three
 * layout bytes, then the text colour from ColorUtils as bytes from ByteUtils.toShortBytes at
 * offset 3. A zero-filled 32-byte region from offset 5 takes the background picture string,
 * converted character by character.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.bean.CRPWatchFaceLayoutInfo;
import com.caltenex.util.ByteUtils;
import com.caltenex.util.ColorUtils;
import com.caltenex.util.Logger;

public class WatchFaceEncoder {

    public static byte[] encodeWatchFace(CRPWatchFaceLayoutInfo layoutInfo) {
        byte[] payload = new byte[37];
        payload[0] = (byte) layoutInfo.getTimePosition();
        payload[1] = (byte) layoutInfo.getTimeTopContent();
        payload[2] = (byte) layoutInfo.getTimeBottomContent();
        int colorInt = ColorUtils.toInt(layoutInfo.getTextColor());
        Logger.log("colorInt: " + colorInt);
        byte[] shortBytes = ByteUtils.toShortBytes(colorInt);
        System.arraycopy(shortBytes, 0, payload, 3, shortBytes.length);
        byte[] nameBytes = new byte[32];
        String name = layoutInfo.getBackgroundPictureMd5();
        // The string must be non-null and at most 32 characters; a longer one throws
        // ArrayIndexOutOfBoundsException while nameBytes is filled.
        int length = name.length();
        for (int i = 0; i < length; i++) {
            nameBytes[i] = ByteUtils.charToByte(name.charAt(i));
        }
        // Only length bytes are copied, so the rest of the 32-byte region keeps the payload's zero
        // fill.
        System.arraycopy(nameBytes, 0, payload, 5, length);
        return PacketFramer.frame(56, payload);
    }

}
