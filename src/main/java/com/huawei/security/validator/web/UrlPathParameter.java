package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.Parameter;

import java.util.HashMap;
import java.util.Map;

/**
 * The URL path variables of a request, such as id=7 for rule "/user/{id}" and request "/user/7".
 */
public class UrlPathParameter extends Parameter {
    /**
     * Starts empty, not null, so callers can read it before any variables are set.
     */
    private Map<String, String> urlPathMap = new HashMap<>(4);

    /**
     * Constructor
     *
     * @param url    request URL
     * @param encode request character encoding, may be null
     */
    public UrlPathParameter(String url, String encode) {
        super(url, encode);
    }

    /**
     * Get the path variables
     *
     * @return variable name to value, empty when none were extracted
     */
    public Map<String, String> getUrlPathMap() {
        return urlPathMap;
    }

    /**
     * The given map replaces the current one without a copy; passing null makes getUrlPathMap
     * return null.
     */
    public void setUrlPathMap(Map<String, String> urlPathMap) {
        this.urlPathMap = urlPathMap;
    }
}
