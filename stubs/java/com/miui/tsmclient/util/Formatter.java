/*
 * Stand-in for the card-service (TSM) SDK's input formatter: a subclass says which characters are
 * allowed and where separators go; clean strips everything else.
 */
package com.miui.tsmclient.util;

import android.text.Editable;

public abstract class Formatter {
    public static final char SEPARATOR = ' ';

    public abstract void format(Editable editable);

    public abstract boolean isValidCharacter(char c);

    /** Removes separators and characters the formatter doesn't accept. */
    protected void clean(Editable editable) {
        for (int i = editable.length() - 1; i >= 0; i--) {
            if (!isValidCharacter(editable.charAt(i))) {
                editable.delete(i, i + 1);
            }
        }
    }
}
