/*
 * Declares one public compile-time integer constant in a final class.
 */
package com.ralvalia.groot.device.ui;

public final class R$style {
    /**
     * Callers compiled against this constant embed its value directly.
     */
    public static final int styleRes7f120427 = 2131887143;
}
