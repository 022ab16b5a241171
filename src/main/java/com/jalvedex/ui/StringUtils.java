package com.jalvedex.ui;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * String, number and list helpers of the social layer. The reference-list helpers keep
 * WeakReference entries, so a registered object can still be garbage-collected.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** Formats with Locale.US, so numbers in URLs, SQL and JavaScript never get local digits. */
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** s itself, or defaultValue when s is null. */
    public static String nonNullString(String s, String defaultValue) {
        return s == null ? defaultValue : s;
    }

    public static String toString(Object[] array) {
        return Arrays.toString(array);
    }

    /** Joins the parts with the separator between them. */
    public static String concatStrings(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        // No parts gives an empty string; a null part appears as "null".
        return sb.toString();
    }

    public static byte[] utf8Bytes(String s) {
        // Null in, null out.
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    /** The bytes decoded as UTF-8, or defaultValue when there are none. */
    public static String utf8String(byte[] bytes, String defaultValue) {
        return bytes == null ? defaultValue : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The int value of a Number or a numeric String; -1 when absent or not a number. */
    public static int intValue(Object value) {
        return intValue(value, -1);
    }

    public static int intValue(Object value, int defaultValue) {
        if (value instanceof Number) {
            // Number.intValue truncates: 3.9 gives 3, and a long beyond the int range wraps.
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                // Only the trimmed text is parsed: " 42 " gives 42, but "4.2" or "" gives the
                // default.
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                // not a number: the default
            }
        }
        return defaultValue;
    }

    /** The element at index, or null when the list is null or the index out of bounds. */
    public static Object sget(List list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static int sgetInt(List list, int index) {
        // -1 when the element is missing or not a number.
        return sgetInt(list, index, -1);
    }

    public static int sgetInt(List list, int index, int defaultValue) {
        return intValue(sget(list, index), defaultValue);
    }

    public static int indexOf(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // woken early: the caller's loop goes on
        }
    }

    /** Adds a WeakReference to obj unless the list already holds one; drops cleared entries. */
    public static void add(List references, Object obj) {
        boolean found = false;
        Iterator it = references.iterator();
        while (it.hasNext()) {
            Object o = ((WeakReference) it.next()).get();
            // Cleared entries are pruned on the way, so the list does not fill with dead
            // references.
            if (o == null) {
                it.remove();
            } else if (o == obj) {
                found = true;
            }
        }
        if (!found) {
            // Only a weak reference is kept, so the caller must hold obj itself or it may be
            // collected and stop being told.
            references.add(new WeakReference(obj));
        }
    }

    /** Removes the reference to obj, and any cleared ones. */
    public static void remove(List references, Object obj) {
        Iterator it = references.iterator();
        while (it.hasNext()) {
            Object o = ((WeakReference) it.next()).get();
            // Matches by identity; removing an object never added does nothing.
            if (o == null || o == obj) {
                it.remove();
            }
        }
    }

    /** Removes the references whose object has been collected. */
    public static void clearReferences(List references) {
        Iterator it = references.iterator();
        while (it.hasNext()) {
            if (((WeakReference) it.next()).get() == null) {
                it.remove();
            }
        }
    }
}
