/*
 * An empty class with no fields, so its instances carry no data.
 */
package com.ralvalia.ble.connector.request.result;

public class ReadDescriptorResult {
}
