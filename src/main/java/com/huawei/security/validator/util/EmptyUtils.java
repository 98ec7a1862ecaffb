package com.huawei.security.validator.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness checks.
 */
public final class EmptyUtils {
    private EmptyUtils() {
    }

    /**
     * Whether a string is null or empty
     *
     * @param value string
     * @return true when null or ""
     */
    public static boolean isEmpty(String value) {
        // The overloads are chosen at compile time. A bare null argument is ambiguous among them,
        // so callers pass a typed value.
        return value == null || value.isEmpty();
    }

    /**
     * Whether a collection is null or empty
     *
     * @param collection collection
     * @return true when null or empty
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Whether a map is null or empty
     *
     * @param map map
     * @return true when null or empty
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Whether an array is null or empty
     *
     * @param array array
     * @return true when null or empty
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Whether a string holds a character that is not white space
     *
     * @param value string
     * @return true when not blank
     */
    public static boolean hasText(String value) {
        // trim() removes only characters up to U+0020, so a string of other spaces, such as U+00A0
        // or U+3000, counts as text.
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Whether a string holds at least one character
     *
     * @param value string
     * @return true when not null and not ""
     */
    public static boolean hasLength(String value) {
        // Unlike hasText, a string of white space such as " " counts as having length.
        return !isEmpty(value);
    }
}
