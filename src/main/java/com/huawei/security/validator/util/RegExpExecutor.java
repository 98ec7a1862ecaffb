package com.huawei.security.validator.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * regular expression tool class, in order to reduce regular calculated amount, the compilation result of the
 * expression is cached.
 *
 */
public final class RegExpExecutor {

    /**
     * key is string expression followed by the case sensitive flag, value is the compiled Pattern
     */
    private static final Map<String, Pattern> CACHE_COMPILE_RESULT = new ConcurrentHashMap<>(64);

    /**
     * Private constructor, so this class holds only static helpers and cannot be instantiated.
     */
    private RegExpExecutor() {

    }

    /**
     * validate the value according to expression(String) and value
     *
     * @param expression regular expression
     * @param caseSensitive case sensitive
     * @param object value
     * @param isFind true is find and false is match
     * @param <T> value type
     * @return true if pass, false if not pass
     */
    public static <T> boolean validate(final String expression, final boolean caseSensitive,
                                       final T object, final boolean isFind) {
        String inputExpression = expression;
        // A non-String or null value always passes. This check runs before expression is read, so
        // expression is not dereferenced in that case.
        if (!(object instanceof String)) {
            return true;
        }
        // strip surrounding quotes from the expression
        if (inputExpression.startsWith("'") || inputExpression.startsWith("\"")) {
            // Each end is stripped on its own, so a quote on only one side is still removed. A
            // lone "'" becomes the empty pattern.
            inputExpression = inputExpression.substring(1);
        }
        if (inputExpression.endsWith("'") || inputExpression.endsWith("\"")) {
            inputExpression = inputExpression.substring(0, inputExpression.length() - 1);
        }
        // The flag is part of the key so both compilations of the same text can be cached. For
        // example, "\\d+" with case sensitivity gets the key "\\d+true". The cache has no size
        // limit.
        String key = inputExpression + caseSensitive;
        Pattern pattern = CACHE_COMPILE_RESULT.get(key);
        // Two threads may both miss and compile the same pattern at the same time. The later put
        // replaces an equal Pattern, so the result is unchanged.
        if (pattern == null) {
            if (caseSensitive) {
                // An invalid expression throws PatternSyntaxException here, and nothing is cached
                // for it.
                pattern = Pattern.compile(inputExpression);
            } else {
                pattern = Pattern.compile(inputExpression, Pattern.CASE_INSENSITIVE);
            }
            CACHE_COMPILE_RESULT.put(key, pattern);
        }
        String compare = String.valueOf(object);
        Matcher matcher = pattern.matcher(compare);

        boolean flag = true;
        // find() passes if any substring matches. matches() requires the whole value to match.
        if (isFind) {
            flag = matcher.find();
        } else {
            flag = matcher.matches();
        }
        return flag;
    }
}
