package com.huawei.security.validator.outerinterface;

import javax.servlet.http.HttpServletRequest;

/**
 * Chooses the parameter_validator_set of a request. Named by the validatorSetHandler attribute of a rule; the class
 * must have a public constructor without arguments.
 */
public interface ValidatorSetHandler {
    /**
     * Get the name of the parameter set to validate a request with
     *
     * @param request request
     * @return set name, or null for the parameters outside any set
     */
    String getParameterSetName(HttpServletRequest request);
}
