package com.huawei.security.validator.outerinterface;

/**
 * A user-defined validator that checks the request parameters (PublicData.getRequestData() and getQueryString()): its inputValidate receives the request's
 * {@link com.huawei.security.validator.util.PublicData} instead of the parameter value.
 */
public abstract class AbstractRequestValidator implements Validator {
}
