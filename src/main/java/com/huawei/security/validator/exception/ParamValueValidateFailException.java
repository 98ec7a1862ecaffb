package com.huawei.security.validator.exception;

import com.huawei.security.validator.bean.ValidatorResult;

import java.util.Map;

/**
 * Thrown when a parameter fails validation; carries the results by parameter name.
 */
public class ParamValueValidateFailException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the map is not serialized and is null again after deserialization.
     */
    private transient Map<String, ValidatorResult> resultMap;

    /**
     * Constructor
     */
    public ParamValueValidateFailException() {
        // The message is fixed. The details travel in the result map, which stays null until
        // setResultMap is called.
        super("Parameter value validate fail.");
    }

    /**
     * Get the validation results
     *
     * @return results by parameter name, may be null
     */
    public Map<String, ValidatorResult> getResultMap() {
        return resultMap;
    }

    /**
     * Set the validation results
     *
     * @param resultMap results by parameter name
     */
    public void setResultMap(Map<String, ValidatorResult> resultMap) {
        this.resultMap = resultMap;
    }
}
