package com.callalin.core.util;

import android.text.Editable;

public class NXCharUtil {

    /** The editable's characters, copied without a String. */
    public static char[] getChars(Editable editable) {
        char[] chars = new char[editable.length()];
        editable.getChars(0, editable.length(), chars, 0);
        return chars;
    }
}
