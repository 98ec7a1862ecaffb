package com.huawei.security.validator.bean;

import java.util.HashMap;

/**
 * One configured validator: all attributes of a validator element, such as name, checkClass, ref, errorMessage,
 * maxLength and minLength.
 */
public class ValidatorBean {
    /**
     * Null until set. The setter keeps the passed map itself, and FileUtil.trimMapData fills such
     * maps with trimmed values.
     */
    private HashMap<String, String> validatorAttributeValue;

    public HashMap<String, String> getValidatorAttributeValue() {
        return validatorAttributeValue;
    }

    public void setValidatorAttributeValue(HashMap<String, String> validatorAttributeValue) {
        this.validatorAttributeValue = validatorAttributeValue;
    }
}
