/*
 * Static helpers that read a single value from column 0 of a query cursor and convert between
 * Dates or epoch milliseconds and a "yyyy-MM-dd HH:mm:ss" text form.
 */
package com.renrenix.db;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DBUtils {

    /**
     * One shared formatter, using the device's default time zone and locale, serves all parse and
     * format calls.
     */
    private static final SimpleDateFormat TIMESTAMPFORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public static int getIntValue(Cursor cursor) {
        // Integer.MIN_VALUE is returned when the cursor has no rows.
        return getIntValue(cursor, Integer.MIN_VALUE);
    }

    // An unpositioned cursor is moved to its first row and closed after reading
    public static int getIntValue(Cursor cursor, int defaultValue) {
        // A cursor that is already on a row is read where it stands and left open for the caller.
        boolean movetofirstandclose = false;
        if (cursor.isBeforeFirst()) {
            movetofirstandclose = true;
        }
        // The short-circuit skips moveToFirst for a positioned cursor; an unpositioned one is
        // moved first.
        if (!movetofirstandclose || cursor.moveToFirst()) {
            int v = cursor.getInt(0);
            if (movetofirstandclose) {
                cursor.close();
            }
            return v;
        }
        // Reached only for an unpositioned, empty cursor, which is closed before returning the
        // default.
        cursor.close();
        return defaultValue;
    }

    public static String getStringValue(Cursor cursor) {
        return getStringValue(cursor, null);
    }

    public static String getStringValue(Cursor cursor, String defaultValue) {
        boolean movetofirstandclose = false;
        if (cursor.isBeforeFirst()) {
            movetofirstandclose = true;
        }
        if (!movetofirstandclose || cursor.moveToFirst()) {
            String v = cursor.getString(0);
            if (movetofirstandclose) {
                cursor.close();
            }
            return v;
        }
        cursor.close();
        return defaultValue;
    }

    public static long getLongValue(Cursor cursor) {
        boolean movetofirstandclose = false;
        if (cursor.isBeforeFirst()) {
            movetofirstandclose = true;
        }
        if (!movetofirstandclose || cursor.moveToFirst()) {
            long v = cursor.getLong(0);
            if (movetofirstandclose) {
                cursor.close();
            }
            return v;
        }
        cursor.close();
        // An empty cursor yields 0 here, with no caller-chosen default.
        return 0;
    }

    public static Date parseDate(String src, Date defaultValue) {
        try {
            // Any parse failure, including null or text not matching the pattern, returns the
            // default.
            return TIMESTAMPFORMAT.parse(src);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseDate(String src, long defaultValue) {
        try {
            return TIMESTAMPFORMAT.parse(src).getTime();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static Date parseDate(String src) {
        // Unparseable text falls back to the current time.
        return parseDate(src, new Date());
    }

    public static String formatDate(Date date) {
        return TIMESTAMPFORMAT.format(date);
    }

    public static String formatDate(long date) {
        return formatDate(new Date(date));
    }

}
