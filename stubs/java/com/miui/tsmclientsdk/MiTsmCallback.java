/*
 * Stand-in for the card-service client SDK's callback type, which the vendored request class
 * takes and hands on.
 */
package com.miui.tsmclientsdk;

public interface MiTsmCallback {
}
