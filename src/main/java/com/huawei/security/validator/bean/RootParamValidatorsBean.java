package com.huawei.security.validator.bean;

import com.huawei.security.validator.util.ValidateConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * Global URL check settings: the white list of URLs without rule, whether a URL without rule is refused, and the
 * status code, fail page and error handler of a failed request.
 */
public class RootParamValidatorsBean {
    /**
     * Final and filled through the getter. FileUtil.addUrlCheckNote appends every non-empty
     * pattern and keeps duplicates.
     */
    private final List<String> excludeUrlPattern = new ArrayList<>(ValidateConstant.LIST_INITIAL_CAPACITY);

    /**
     * Off unless set.
     */
    private boolean allUrlCheck;

    /**
     * failPath and errorHandlerClassName stay null until set.
     */
    private String failPath;

    private String errorHandlerClassName;

    /**
     * Starts at ValidateConstant.DEFAULT_STATE_CODE_VALUE. The setter takes any int without a
     * check.
     */
    private int stateCode = ValidateConstant.DEFAULT_STATE_CODE_VALUE;

    /**
     * Get the white list
     *
     * @return mutable list of Ant patterns
     */
    public List<String> getExcludeUrlPattern() {
        return excludeUrlPattern;
    }

    public boolean isAllUrlCheck() {
        return allUrlCheck;
    }

    public void setAllUrlCheck(boolean allUrlCheck) {
        this.allUrlCheck = allUrlCheck;
    }

    public String getFailPath() {
        return failPath;
    }

    public void setFailPath(String failPath) {
        this.failPath = failPath;
    }

    public String getErrorHandlerClassName() {
        return errorHandlerClassName;
    }

    public void setErrorHandlerClassName(String errorHandlerClassName) {
        this.errorHandlerClassName = errorHandlerClassName;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}
