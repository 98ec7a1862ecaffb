package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.Parameter;

import javax.servlet.http.HttpServletRequest;

/**
 * A request with a JSON body; the body is parsed when it is validated.
 */
public class JsonParameter extends Parameter {
    private final String body;

    /**
     * Constructor
     *
     * @param request request
     * @param body    request body
     * @param url     request URL
     */
    public JsonParameter(HttpServletRequest request, String body, String url) {
        // The character encoding can be null when the request names none; the body is kept as text
        // and parsed only when it is validated.
        super(url, request.getCharacterEncoding());
        this.body = body;
    }

    /**
     * Get the request body
     *
     * @return the body text
     */
    public String getBody() {
        return body;
    }
}
