package com.huawei.security.validator.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of validating one parameter.
 */
public class ValidatorResult {
    /**
     * The no-argument constructor starts this at true, so a result passes until it is set false.
     */
    private boolean validateResule;

    /**
     * Null until set, also for a passing result.
     */
    private String paramValue;

    /**
     * Final and created empty, so it is never null. Errors keep the order they were added in,
     * duplicates included.
     */
    private final List<ErrorMessage> errorMessageParams = new ArrayList<>(1);

    /**
     * Constructor of a passing result
     */
    public ValidatorResult() {
        this(true);
    }

    /**
     * Constructor
     *
     * @param validateResule true when the parameter passed
     */
    public ValidatorResult(boolean validateResule) {
        this.validateResule = validateResule;
    }

    /**
     * Whether the parameter passed
     *
     * @return true when the parameter passed
     */
    public boolean isValidateResule() {
        return validateResule;
    }

    public void setValidateResule(boolean validateResule) {
        // The pass flag and the error list are independent. Changing one never updates the other.
        this.validateResule = validateResule;
    }

    /**
     * Get the value that failed
     *
     * @return the failed value, or null
     */
    public String getParamValue() {
        return paramValue;
    }

    /**
     * Set the value that failed
     *
     * @param paramValue the failed value
     */
    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    /**
     * Add an error
     *
     * @param errorMessage error
     */
    public void addErrorMessageParams(ErrorMessage errorMessage) {
        errorMessageParams.add(errorMessage);
    }

    /**
     * Get the errors
     *
     * @return the errors, never null
     */
    public List<ErrorMessage> getErrorMessageParams() {
        return errorMessageParams;
    }
}
