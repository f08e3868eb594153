/*
 * Formats ID card text in place after cleaning it, inserting separators, and accepts digits and x
 * in either case.
 */
package com.miui.tsmclient.util;

import android.text.Editable;

public class IdCardFormatter extends Formatter {
    private static int[] ID_CARD_SEP = new int[]{6, 10, 14};

    @Override
    public void format(Editable editable) {
        clean(editable);
        // i walks the edited text, j the separator positions, count the original characters
        for (int i = 0, j = 0, count = 0; i < editable.length(); i++, count++) {
            // count tracks the original character index, since i is bumped past each inserted
            // separator; separators go before original characters 6, 10 and 14, giving groups of
            // 6-4-4-4 for 18 characters.
            if (j < ID_CARD_SEP.length && count == ID_CARD_SEP[j]) {
                editable.insert(i, Character.toString(SEPARATOR));
                j++;
                i++;
            }
        }
    }

    @Override
    public boolean isValidCharacter(char c) {
        return Character.isDigit(c)
            || 'x' == Character.toLowerCase(c);
    }
}
