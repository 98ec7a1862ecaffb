package com.huawei.security.validator.outerinterface;

import com.huawei.security.validator.bean.ValidatorResult;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the response of a failed request, in place of the fail page. Named by the errorHandler attribute of a
 * rule or of the common file's root; the class must have a public constructor without arguments.
 */
public interface ValidateErrorHandler {
    /**
     * Handle a failed request; the status code is already set
     *
     * @param request   request
     * @param response  response
     * @param resultMap results by parameter name
     * @throws IOException      IO exception
     * @throws ServletException Servlet exception
     */
    void handler(HttpServletRequest request, HttpServletResponse response, Map<String, ValidatorResult> resultMap)
        throws IOException, ServletException;
}
