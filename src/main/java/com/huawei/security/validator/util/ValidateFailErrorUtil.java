package com.huawei.security.validator.util;

import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.exception.ParamValueValidateFailException;

import java.util.Map;

/**
 * Class description: validate the util of fail error.
 *
 */
public final class ValidateFailErrorUtil {

    /**
     * Private constructor, so this class holds only static helpers and cannot be instantiated.
     */
    private ValidateFailErrorUtil() {

    }

    /**
     * creat FILE_UPLOAD_VALIDATION_ERROR
     * @return result map of the error
     */
    public static Map<String, ValidatorResult> creatFileUploadValidationError() {
        // The code, the message and the result key all use the same literal, so the three stay
        // identical.
        ErrorMessage error = new ErrorMessage(
                "FILE_UPLOAD_VALIDATION_ERROR",
                "FILE_UPLOAD_VALIDATION_ERROR"
        );
        // The result map is built by ValidatorUtil from this error under the same key.
        return ValidatorUtil.getValidateResultMap(error, "FILE_UPLOAD_VALIDATION_ERROR");
    }

    /**
     * creat PARSE_REQUEST_DATA_EXCEPTION
     * @return result map of the error
     */
    public static Map<String, ValidatorResult> creatParseRequestDataException() {
        ErrorMessage error = new ErrorMessage(
                "PARSE_REQUEST_DATA_EXCEPTION",
                "PARSE_REQUEST_DATA_EXCEPTION"
        );
        return ValidatorUtil.getValidateResultMap(error, "PARSE_REQUEST_DATA_EXCEPTION");
    }

    /**
     * creat OCCUR_UNKNOWN_EXCEPTION
     * @return result map of the error
     */
    public static Map<String, ValidatorResult> creatOccurUnknownException() {
        ErrorMessage error = new ErrorMessage(
                "OCCUR_UNKNOWN_EXCEPTION",
                "OCCUR_UNKNOWN_EXCEPTION"
        );
        return ValidatorUtil.getValidateResultMap(error, "OCCUR_UNKNOWN_EXCEPTION");
    }

    /**
     * creat NOT_CONFIG_VALIDATE_URL
     * @return result map of the error
     */
    public static Map<String, ValidatorResult> creatNotConfigCheckUrlError() {
        ErrorMessage error = new ErrorMessage(
                "NOT_CONFIG_VALIDATE_URL",
                "NOT_CONFIG_VALIDATE_URL"
        );
        return ValidatorUtil.getValidateResultMap(error, "NOT_CONFIG_VALIDATE_URL");
    }

    /**
     * creat VALIDATE_PARAM_CONFIG_INCOMPLETE
     * @return result map of the error
     */
    public static Map<String, ValidatorResult> creatValidateParamConfigError() {
        // Used by throwParamConfigValidateFailException to report an incomplete parameter
        // configuration.
        ErrorMessage error = new ErrorMessage(
                "VALIDATE_PARAM_CONFIG_INCOMPLETE",
                "VALIDATE_PARAM_CONFIG_INCOMPLETE"
        );
        return ValidatorUtil.getValidateResultMap(error, "VALIDATE_PARAM_CONFIG_INCOMPLETE");
    }

    /**
     * throw ParamValueValidateFailException carrying the given result map
     *
     * @param validateErrorMap Map of validator error
     * @throws ParamValueValidateFailException always
     */
    public static void throwParamValueValidateFailException(final Map<String, ValidatorResult> validateErrorMap)
            throws ParamValueValidateFailException {
        // Never returns normally. The caller's map is attached to the exception as given, and it
        // may be null.
        ParamValueValidateFailException exception = new ParamValueValidateFailException();
        exception.setResultMap(validateErrorMap);
        throw exception;
    }

    /**
     * throw ParamValueValidateFailException for an incomplete parameter config.
     *
     * @throws ParamValueValidateFailException always
     */
    public static void throwParamConfigValidateFailException() throws ParamValueValidateFailException {
        ParamValueValidateFailException exception = new ParamValueValidateFailException();
        // A new result map is built on each call, so separate throws do not share one map.
        exception.setResultMap(creatValidateParamConfigError());
        throw exception;
    }

    /**
     * throw ParamValueValidateFailException for a file upload validation error.
     *
     * @throws ParamValueValidateFailException always
     */
    public static void throwFileUploadValidateFailException() throws ParamValueValidateFailException {
        ParamValueValidateFailException exception = new ParamValueValidateFailException();
        // A new result map is built on each call, so separate throws do not share one map.
        exception.setResultMap(creatFileUploadValidationError());
        throw exception;
    }
}
