package com.huawei.security.validator.requestmapping;

import com.huawei.security.validator.util.ValidateConstant;

import java.util.Arrays;

/**
 * A tuple consisting of path patterns and request method names.
 *
 */
public class RequestMappingInfo {

    /**
     * Multiplier for the patterns hash in hashCode(). Changing it changes every hash value, though
     * equal objects still get equal hashes.
     */
    private static final int PATTERNS_NUM = 23;

    /**
     * Multiplier for the methods hash in hashCode(). Because it differs from PATTERNS_NUM,
     * swapping the patterns and methods arrays gives a different hash.
     */
    private static final int METHODS_NUM = 29;

    /**
     * the pattern of url
     */
    protected final String[] patterns;

    /**
     * the HTTP method
     */
    protected final String[] methods;

    /**
     * used by child class, if a parameter is null, it will be changed to new String[0]
     *
     * @param patterns acceptable pattern of url for current RequestMappingInfo, mostly contain wild card
     * @param methods acceptable HTTP Method
     */
    RequestMappingInfo(String[] patterns, String[] methods) {
        // A null argument becomes an empty array, so patterns and methods are never null. A
        // non-null array is stored without copying, so later changes the caller makes to it show
        // through here.
        this.patterns = patterns != null ? patterns : new String[0];
        this.methods = methods != null ? methods : new String[0];
    }

    /**
     * Iterator through all Http method to check identify the comming request method.
     * @param methodsArray all acceptable request method
     * @param requestMethod current incoming request method name
     * @return true if request method is acceptable
     */
    private static boolean checkRequestMethod(String[] methodsArray, String requestMethod) {
        for (String method : methodsArray) {
            // A null requestMethod never matches, because equalsIgnoreCase returns false for null.
            // A null element in methodsArray throws NullPointerException.
            if (method.equalsIgnoreCase(requestMethod)) {
                return true;
            }
        }
        // Returns false when methodsArray is empty, so an info with no methods accepts no request
        // method.
        return false;
    }

    /**
     * check has pattern
     * @return true if at least one pattern exists
     */
    public boolean hasPatterns() {
        return patterns.length > 0;
    }

    /**
     * Return the associated URL patterns.
     * @return the patterns, never {@code null}
     */
    public String[] getPatterns() {
        return this.patterns;
    }

    /**
     * Return the HTTP request methods.
     * @return the methods, never {@code null}
     */
    public String[] getMethods() {
        return this.methods;
    }

    /**
     * Return the number of HTTP request methods.
     * @return the number of methods
     */
    public int getMethodCount() {
        return this.methods.length;
    }

    /**
     * Case-insensitive check of requestMethod against the configured methods. For example, "get"
     * matches "GET".
     */
    public boolean matchesRequestMethod(String requestMethod) {
        return checkRequestMethod(this.methods, requestMethod);
    }

    @Override
    public boolean equals(Object object) {
        // The object must be of exactly this object's class. So a plain RequestMappingInfo never
        // equals a RequestSpecificMappingInfo, in either direction. Array order matters in the
        // comparison.
        if (object != null && getClass() == object.getClass()) {
            RequestMappingInfo other = (RequestMappingInfo) object;
            return Arrays.equals(this.patterns, other.patterns) &&
                    Arrays.equals(this.methods, other.methods);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hash example: pattern hash 5 and methods hash 2 give 5*23 + 2*29 = 173. The sum may
        // overflow and wrap, which is acceptable for a hash.
        return Arrays.hashCode(patterns) * PATTERNS_NUM + Arrays.hashCode(methods) * METHODS_NUM;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(ValidateConstant.STRING_BUFFER_OR_BUILD_INITIAL_CAPACITY);
        buf.append(Arrays.toString(this.patterns));
        if (this.methods.length > 0) {
            buf.append(',');
            buf.append(Arrays.toString(this.methods));
        }
        return buf.toString();
    }

}
