package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.util.ValidateConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The form fields and query-string parameters of a request, as the container parsed them.
 */
public class HttpParameter extends Parameter {
    private final Map<String, List<String>> allParamList;

    /**
     * Constructor
     *
     * @param request request
     * @param url     request URL
     */
    public HttpParameter(HttpServletRequest request, String url) {
        // The encoding is null when the request names none.
        super(url, request.getCharacterEncoding());
        // For a form post this also reads the request body.
        Map<String, String[]> parameterMap = request.getParameterMap();
        // Capacity is at least twice the parameter count, so the map is not resized while it is
        // filled. LinkedHashMap keeps the container's order.
        allParamList =
            new LinkedHashMap<>(Math.max(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY, parameterMap.size() * 2));
        for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
            // Each array is copied into its own list, so values can be changed here without
            // touching the container's parameter map.
            allParamList.put(entry.getKey(), new ArrayList<>(Arrays.asList(entry.getValue())));
        }
    }

    /**
     * Get the parameters
     *
     * @return mutable map of parameter name to its values
     */
    public Map<String, List<String>> getAllParamList() {
        return allParamList;
    }
}
