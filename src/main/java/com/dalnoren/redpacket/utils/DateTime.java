/*
 * Formats durations for display; Locale.US keeps the digits ASCII whatever the device language.
 */
package com.dalnoren.redpacket.utils;

import java.util.Locale;

public class DateTime {

    /** Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05". */
    public static String secToHMS(int sec) {
        return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, sec % 3600 / 60, sec % 60);
    }
}
