package com.huawei.security.validator.outerinterface;

/**
 * A user-defined validator that checks the URL path variables (PublicData.getUrlPathParameter()): its inputValidate receives the request's
 * {@link com.huawei.security.validator.util.PublicData} instead of the parameter value.
 */
public abstract class AbstractUrlPathValidator implements Validator {
}
