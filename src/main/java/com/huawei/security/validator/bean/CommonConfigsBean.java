package com.huawei.security.validator.bean;

import com.huawei.security.validator.util.ValidateConstant;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Global settings read from validate-common-config.xml: common validator groups, parameters excluded from the
 * all-parameter checks, and the switches of the common file.
 */
public class CommonConfigsBean {
    /**
     * Default largest size of a request body in bytes
     */
    public static final long DEFAULT_INPUT_STREAM_MAX_SIZE = 102400L;

    /**
     * Default largest nesting level of JSON keys
     */
    public static final int DEFAULT_JSON_KEY_MAX_NESTING = 5;

    /**
     * Default largest number of values of one parameter
     */
    public static final int DEFAULT_MAX_ARRAY_SIZE = 50;

    /**
     * Stays null until set. The collections below exist from construction, are final and are
     * filled in place through their getters, since they have no setters.
     */
    private Map<String, List<ValidatorBean>> commonValidatorsMap;

    private final Set<String> excludeParam = new HashSet<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);

    private final Set<String> excludeUrlPathParam = new HashSet<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);

    private final Set<String> publicXmlParam = new HashSet<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);

    /**
     * Keyed by rule URL. Lookups use the exact key, so callers must pass a URL in the same form as
     * the one stored.
     */
    private final Map<String, Set<String>> excludeXmlParamMap =
        new HashMap<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);

    private final Set<String> publicJsonParam = new HashSet<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);

    private final Map<String, Set<String>> excludeJsonParamMap =
        new HashMap<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);

    private final Set<String> publicQueryStringParam = new HashSet<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);

    private final Map<String, Set<String>> excludeQueryStingParamMap =
        new HashMap<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);

    /**
     * The all-parameter switches are off unless the common file turns them on.
     */
    private boolean formAllParamCheck;

    private boolean xmlAllParamCheck;

    private boolean jsonAllParamCheck;

    private boolean queryStringAllParamCheck;

    private boolean urlPathAllParamCheck;

    private boolean addAppName;

    /**
     * These four default to true, and a file that never sets them leaves them on.
     */
    private boolean checkUserConfig = true;

    private boolean interceptOnFailed = true;

    private boolean allowEmptyValue = true;

    private boolean parseEmptyMapArray = true;

    /**
     * Defaults to the literal reject. Any other string is stored as given, with no check here.
     */
    private String xmlEntity = "reject";

    /**
     * Nesting starts at 5 levels.
     */
    private int jsonKeyMaxNesting = DEFAULT_JSON_KEY_MAX_NESTING;

    /**
     * Starts at 102400 bytes, which is 100 * 1024.
     */
    private long inputStreamMaxSize = DEFAULT_INPUT_STREAM_MAX_SIZE;

    /**
     * On by default, with a limit of 50 values. A parameter can also carry its own maxArraySize in
     * BasicParamConfigBean.
     */
    private boolean limitArraySize = true;

    private int maxArraySize = DEFAULT_MAX_ARRAY_SIZE;

    /**
     * Both stay null until set.
     */
    private String i18nBaseName;

    private String jsonParserType;

    /**
     * Get the common validator groups by alias
     *
     * @return the groups, null when no common file was read
     */
    public Map<String, List<ValidatorBean>> getCommonValidatorsMap() {
        return commonValidatorsMap;
    }

    public void setCommonValidatorsMap(Map<String, List<ValidatorBean>> commonValidatorsMap) {
        this.commonValidatorsMap = commonValidatorsMap;
    }

    /**
     * Get the form parameter names allowed without configuration
     *
     * @return mutable set
     */
    public Set<String> getExcludeParam() {
        return excludeParam;
    }

    /**
     * Get the URL path variable names allowed without configuration
     *
     * @return mutable set
     */
    public Set<String> getExcludeUrlPathParam() {
        return excludeUrlPathParam;
    }

    /**
     * Get the XPaths allowed without configuration on every URL
     *
     * @return mutable set
     */
    public Set<String> getPublicXmlParam() {
        return publicXmlParam;
    }

    /**
     * Get the XPaths allowed without configuration, by URL
     *
     * @return mutable map
     */
    public Map<String, Set<String>> getExcludeXmlParamMap() {
        return excludeXmlParamMap;
    }

    /**
     * Get the XPaths allowed without configuration on a URL
     *
     * @param url rule URL
     * @return the URL's set, or null when the URL has none
     */
    public Set<String> getXmlParamSet(String url) {
        // An unknown URL gives null, not an empty set, so callers must check for null.
        return excludeXmlParamMap.get(url);
    }

    /**
     * Get the JSON keys allowed without configuration on every URL
     *
     * @return mutable set
     */
    public Set<String> getPublicJsonParam() {
        return publicJsonParam;
    }

    /**
     * Get the JSON keys allowed without configuration, by URL
     *
     * @return mutable map
     */
    public Map<String, Set<String>> getExcludeJsonParamMap() {
        return excludeJsonParamMap;
    }

    /**
     * Get the JSON keys allowed without configuration on a URL
     *
     * @param url rule URL
     * @return the URL's set, or null when the URL has none
     */
    public Set<String> getJsonParam(String url) {
        // An unknown URL gives null, not an empty set, so callers must check for null.
        return excludeJsonParamMap.get(url);
    }

    /**
     * Get the query-string parameter names allowed without configuration on every URL
     *
     * @return mutable set
     */
    public Set<String> getPublicQueryStringParam() {
        return publicQueryStringParam;
    }

    /**
     * Get the query-string parameter names allowed without configuration, by URL
     *
     * @return mutable map
     */
    public Map<String, Set<String>> getExcludeQueryStingParamMap() {
        return excludeQueryStingParamMap;
    }

    public boolean isFormAllParamCheck() {
        return formAllParamCheck;
    }

    public void setFormAllParamCheck(boolean formAllParamCheck) {
        this.formAllParamCheck = formAllParamCheck;
    }

    public boolean isXmlAllParamCheck() {
        return xmlAllParamCheck;
    }

    public void setXmlAllParamCheck(boolean xmlAllParamCheck) {
        this.xmlAllParamCheck = xmlAllParamCheck;
    }

    public boolean isJsonAllParamCheck() {
        return jsonAllParamCheck;
    }

    public void setJsonAllParamCheck(boolean jsonAllParamCheck) {
        this.jsonAllParamCheck = jsonAllParamCheck;
    }

    public boolean isQueryStringAllParamCheck() {
        return queryStringAllParamCheck;
    }

    public void setQueryStringAllParamCheck(boolean queryStringAllParamCheck) {
        this.queryStringAllParamCheck = queryStringAllParamCheck;
    }

    public boolean isUrlPathAllParamCheck() {
        return urlPathAllParamCheck;
    }

    public void setUrlPathAllParamCheck(boolean urlPathAllParamCheck) {
        this.urlPathAllParamCheck = urlPathAllParamCheck;
    }

    public boolean isAddAppName() {
        return addAppName;
    }

    public void setAddAppName(boolean addAppName) {
        this.addAppName = addAppName;
    }

    public boolean isCheckUserConfig() {
        return checkUserConfig;
    }

    public void setCheckUserConfig(boolean checkUserConfig) {
        this.checkUserConfig = checkUserConfig;
    }

    public boolean isInterceptOnFailed() {
        return interceptOnFailed;
    }

    public void setInterceptOnFailed(boolean interceptOnFailed) {
        this.interceptOnFailed = interceptOnFailed;
    }

    public boolean isAllowEmptyValue() {
        return allowEmptyValue;
    }

    public void setAllowEmptyValue(boolean allowEmptyValue) {
        this.allowEmptyValue = allowEmptyValue;
    }

    public boolean isParseEmptyMapArray() {
        return parseEmptyMapArray;
    }

    public void setParseEmptyMapArray(boolean parseEmptyMapArray) {
        this.parseEmptyMapArray = parseEmptyMapArray;
    }

    public String getXmlEntity() {
        return xmlEntity;
    }

    public void setXmlEntity(String xmlEntity) {
        this.xmlEntity = xmlEntity;
    }

    public int getJsonKeyMaxNesting() {
        return jsonKeyMaxNesting;
    }

    public void setJsonKeyMaxNesting(int jsonKeyMaxNesting) {
        this.jsonKeyMaxNesting = jsonKeyMaxNesting;
    }

    public long getInputStreamMaxSize() {
        return inputStreamMaxSize;
    }

    public void setInputStreamMaxSize(long inputStreamMaxSize) {
        this.inputStreamMaxSize = inputStreamMaxSize;
    }

    public boolean isLimitArraySize() {
        return limitArraySize;
    }

    public void setLimitArraySize(boolean limitArraySize) {
        this.limitArraySize = limitArraySize;
    }

    public int getMaxArraySize() {
        return maxArraySize;
    }

    public void setMaxArraySize(int maxArraySize) {
        this.maxArraySize = maxArraySize;
    }

    public String getI18nBaseName() {
        return i18nBaseName;
    }

    public void setI18nBaseName(String i18nBaseName) {
        this.i18nBaseName = i18nBaseName;
    }

    public String getJsonParserType() {
        return jsonParserType;
    }

    public void setJsonParserType(String jsonParserType) {
        this.jsonParserType = jsonParserType;
    }
}
