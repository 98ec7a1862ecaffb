package com.huawei.security.validator.bean;

/**
 * The parameters of a request in one of the forms the validators take: form, query string, URL path, JSON or XML.
 */
public abstract class Parameter {
    /**
     * Both fields are final and set once by the subclass constructor. This class has no setters.
     */
    private final String url;

    private final String pattern;

    /**
     * Constructor
     *
     * @param url     request URL
     * @param pattern request character encoding, may be null
     */
    protected Parameter(String url, String pattern) {
        this.url = url;
        // Stored as given. Null means the request named no encoding, so readers must allow for it.
        this.pattern = pattern;
    }

    /**
     * Get the request URL
     *
     * @return request URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * Get the character encoding of the request
     *
     * @return the encoding, or null when the request names none
     */
    public String getPattern() {
        return pattern;
    }
}
