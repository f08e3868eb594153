/*
 * Declares the fixed header of an animation file as a packed struct whose StructField order values
 * fix the byte layout: magic 0x5A, two reserved bytes, version 2, width, heigh, frame, a 24-byte
 * name and a checksum starting at 0.
 */
package com.ralvalia.groot.device.model.entity;

import struct.StructClass;
import struct.StructField;

@StructClass
public class AnimFileHead {
    @StructField(order = 0)
    public byte magic = 0x5A;

    @StructField(order = 1)
    public byte[] reserved = {0x0, 0x0};
    @StructField(order = 2)
    public byte version = 2;

    @StructField(order = 3)
    public short width;

    @StructField(order = 4)
    public short heigh;

    @StructField(order = 5)
    public int frame;

    @StructField(order = 6)
    public byte name[] = new byte[24];

    @StructField(order = 7)
    public int check_sum = 0;

    /**
     * With align true, the first reserved byte becomes 0x80 instead of 0, and nothing else
     * changes.
     */
    public AnimFileHead(boolean align) {
        if (align) {
            reserved = new byte[]{(byte) 0x80, (byte) 0x0};
        }
    }
}
