package com.huawei.security.validator.outerinterface;

import com.huawei.security.validator.bean.ValidatorResult;

import java.util.HashMap;

/**
 * A validator of one value. Built-in validators and user-defined ones (USER_DEFINED_VALIDATOR with checkClass)
 * implement it; a class must have a public constructor without arguments.
 */
public interface Validator {
    /**
     * Validate a value
     *
     * @param inputValidate   the value, a String; the request's PublicData for the Abstract*Validator kinds
     * @param validateRuleMap all attributes of the validator element
     * @param errorKey        error key of the parameter
     * @param errorMessage    configured error message, may be null
     * @return the result; null counts as a failure
     */
    ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey,
        String errorMessage);
}
