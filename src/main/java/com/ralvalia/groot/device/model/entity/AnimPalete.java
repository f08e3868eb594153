/*
 * Wraps an animation palette as a single struct field holding short colour values.
 */
package com.ralvalia.groot.device.model.entity;

import struct.StructClass;
import struct.StructField;

@StructClass
public class AnimPalete {
    @StructField(order=0)
    public short colors[];
}
