package com.huawei.security.validator.bean;

import java.util.List;

/**
 * Configuration of one parameter: its name, error key and message, whether it is required, the largest number of
 * values it may carry and its validators.
 */
public class BasicParamConfigBean {
    private String name;

    private String errorKey;

    private String errorMessage;

    /**
     * A parameter is required unless the configuration turns this off.
     */
    private boolean required = true;

    /**
     * Left at 0 until set. This class puts no range check on the value.
     */
    private int maxArraySize;

    private List<ValidatorBean> validatorList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the error key
     *
     * @return the configured error key, or the name when none was set
     */
    public String getErrorKey() {
        // Only null falls back to the name. An empty errorKey is returned as it is. The fallback
        // is read on each call, so a later setName also changes the key of a bean that has no
        // errorKey.
        return errorKey == null ? name : errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getMaxArraySize() {
        return maxArraySize;
    }

    public void setMaxArraySize(int maxArraySize) {
        this.maxArraySize = maxArraySize;
    }

    public List<ValidatorBean> getValidatorList() {
        return validatorList;
    }

    public void setValidatorList(List<ValidatorBean> validatorList) {
        this.validatorList = validatorList;
    }
}
