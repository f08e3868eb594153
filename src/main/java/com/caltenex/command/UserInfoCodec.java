/*
 * Packs height, weight, age and gender into four bytes under command 18, each cast to its low
 * eight bits. A height of 260 is sent as 4, and null input yields null.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.bean.CRPUserInfo;

public class UserInfoCodec {

    public static byte[] encodeUserInfo(CRPUserInfo info) {
        if (info == null) {
            return null;
        }

        int weightInt = info.getWeight();

        byte[] command12 = new byte[]{
                (byte) info.getHeight(),
                (byte) weightInt,
                (byte) info.getAge(),
                (byte) info.getGender(),
        };

        return PacketFramer.frame(18, command12);
    }
}
