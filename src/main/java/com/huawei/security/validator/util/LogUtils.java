package com.huawei.security.validator.util;

import java.util.regex.Pattern;

/**
 * Helpers for logging request data and checking XML text.
 */
public final class LogUtils {
    /**
     * Covers CR, LF and the Unicode NEL, line and paragraph separators. Each is replaced one for
     * one, so the length is unchanged.
     */
    private static final Pattern LINE_BREAKS = Pattern.compile("[\\r\\n\\u0085\\u2028\\u2029]");

    /**
     * find() searches the whole text, so a declaration inside a comment or CDATA also counts.
     * Space after "<!" and any letter case are accepted.
     */
    private static final Pattern XML_ENTITY = Pattern.compile("<!\\s*(DOCTYPE|ENTITY)", Pattern.CASE_INSENSITIVE);

    private LogUtils() {
    }

    /**
     * Replace line breaks with "_", so request data cannot forge log lines
     *
     * @param message text to log, may be null
     * @return cleaned text, null for null
     */
    public static String cleanLog(String message) {
        return message == null ? null : LINE_BREAKS.matcher(message).replaceAll("_");
    }

    /**
     * Whether XML text declares a DOCTYPE or an entity
     *
     * @param xml XML text, may be null
     * @return true when a DOCTYPE or ENTITY declaration is present
     */
    public static boolean isContainXmlEntity(String xml) {
        return xml != null && XML_ENTITY.matcher(xml).find();
    }
}
