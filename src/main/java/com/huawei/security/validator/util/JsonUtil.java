package com.huawei.security.validator.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Matches configured JSON names against the key paths of a request. In a name, "*" stands for any one key (any
 * characters but "."); a white-listed name also covers every path below it.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    /**
     * Get the values of the paths a configured name matches
     *
     * @param jsonAllInfoMap key path to values of the request
     * @param name           configured name
     * @return matching path to values, empty when none matches
     */
    public static Map<String, List<String>> getJsonValueList(Map<String, List<String>> jsonAllInfoMap, String name) {
        Map<String, List<String>> valueMap = new HashMap<>(4);
        // A name without "*" is matched exactly, so "a" returns "a" but not "a.b".
        if (name.contains("*")) {
            // No suffix here, so "a.*" matches "a.x" but neither "a" nor "a.x.y".
            Pattern pattern = toPattern(name, "");
            jsonAllInfoMap.forEach((path, values) -> {
                if (pattern.matcher(path).matches()) {
                    valueMap.put(path, values);
                }
            });
        } else if (jsonAllInfoMap.containsKey(name)) {
            valueMap.put(name, jsonAllInfoMap.get(name));
        }
        return valueMap;
    }

    /**
     * Remove a path and every path below it
     *
     * @param jsonInfoMap key path to values
     * @param key         path
     */
    public static void removeContainKey(Map<String, List<String>> jsonInfoMap, String key) {
        // The test uses key + "." so that removing "ab" keeps "abc".
        jsonInfoMap.keySet().removeIf(path -> path.equals(key) || path.startsWith(key + "."));
    }

    /**
     * Remove the paths matched by the names with "*", and every path below them
     *
     * @param jsonInfoMap key path to values
     * @param keySet      white-listed names
     */
    public static void removeStarContainKey(Map<String, List<String>> jsonInfoMap, Set<String> keySet) {
        for (String key : keySet) {
            if (key.contains("*")) {
                // The suffix also takes every path below: "a.*" removes "a.x" and "a.x.y" but
                // keeps "a".
                Pattern pattern = toPattern(key, "(\\..*)?");
                jsonInfoMap.keySet().removeIf(path -> pattern.matcher(path).matches());
            }
        }
    }

    private static Pattern toPattern(String name, String suffix) {
        // Limit -1 keeps trailing empty parts, so a trailing "*" still adds a wildcard: "a.*"
        // splits to ["a.", ""]. Parts are quoted, so "." matches only a dot.
        String[] parts = name.split("\\*", -1);
        StringBuilder regex = new StringBuilder(ValidateConstant.STRING_BUFFER_OR_BUILD_INITIAL_CAPACITY);
        regex.append(Pattern.quote(parts[0]));
        for (int i = 1; i < parts.length; i++) {
            regex.append("[^.]*").append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(regex.append(suffix).toString());
    }
}
