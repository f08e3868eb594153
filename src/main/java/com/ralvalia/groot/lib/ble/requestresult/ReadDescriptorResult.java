package com.ralvalia.groot.lib.ble.requestresult;

/**
 * Success of a GATT request; it carries nothing the callers read.
 */
public class ReadDescriptorResult {
}
