package com.huawei.security.validator.util;

import com.huawei.security.validator.web.QueryStringParameter;
import com.huawei.security.validator.web.UrlPathParameter;

import java.util.Map;

/**
 * The data of one request that validators may use; user validators of the Abstract*Validator kinds receive it.
 */
public class PublicData {
    private String requestParamSetName;

    /**
     * Setters store the references they are given, with no copy and no checks. Every field stays
     * null until its setter runs, and only the parts that apply to the request are set.
     */
    private Map<String, String[]> requestData;

    private String queryString;

    private UrlPathParameter urlPathParameter;

    private QueryStringParameter queryStringParameter;

    private String jsonData;

    private String xmlData;

    private String decodePattern;

    public String getRequestParamSetName() {
        return requestParamSetName;
    }

    public void setRequestParamSetName(String requestParamSetName) {
        this.requestParamSetName = requestParamSetName;
    }

    /**
     * Get the request parameters
     *
     * @return the request's parameter map
     */
    public Map<String, String[]> getRequestData() {
        return requestData;
    }

    /**
     * The map is kept as given, so later changes to it show through this getter.
     */
    public void setRequestData(Map<String, String[]> requestData) {
        this.requestData = requestData;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    /**
     * Get the URL path variables
     *
     * @return the variables, null when the rule URL has none
     */
    public UrlPathParameter getUrlPathParameter() {
        return urlPathParameter;
    }

    public void setUrlPathParameter(UrlPathParameter urlPathParameter) {
        this.urlPathParameter = urlPathParameter;
    }

    /**
     * Get the query-string parameters of a JSON or XML request
     *
     * @return the parameters, null for other requests
     */
    public QueryStringParameter getQueryStringParameter() {
        return queryStringParameter;
    }

    public void setQueryStringParameter(QueryStringParameter queryStringParameter) {
        this.queryStringParameter = queryStringParameter;
    }

    /**
     * Get the JSON being validated: the body, or the form field value that carries JSON
     *
     * @return JSON text
     */
    public String getJsonData() {
        return jsonData;
    }

    /**
     * Holds either the body or the JSON carried in a form field. Validators cannot tell which from
     * this field.
     */
    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    /**
     * Get the XML being validated: the body, or the form field value that carries XML
     *
     * @return XML text
     */
    public String getXmlData() {
        return xmlData;
    }

    /**
     * Like jsonData, this is the body or a form field value that carries XML.
     */
    public void setXmlData(String xmlData) {
        this.xmlData = xmlData;
    }

    public String getDecodePattern() {
        return decodePattern;
    }

    public void setDecodePattern(String decodePattern) {
        this.decodePattern = decodePattern;
    }
}
