package com.huawei.security.validator.util;

import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.ValidatorResult;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds failed validation results. The message of a failure is the configured message, or else the text of its
 * error code, looked up through {@link InternalMessage}. A text found in a bundle is filled with the validator's
 * arguments; a configured message that is no key is kept as written.
 */
public final class ValidatorUtil {
    private ValidatorUtil() {
    }

    /**
     * Build a result
     *
     * @param errorKey     error key
     * @param errorMessage configured message, may be null
     * @param errorCode    error code
     * @param result       true for a passing result, which carries no error
     * @param params       message arguments
     * @return the result
     */
    public static ValidatorResult getResult(String errorKey, String errorMessage, String errorCode, boolean result,
        String... params) {
        // A passing result gets no error at all, so the message lookup never runs for it.
        ValidatorResult validatorResult = new ValidatorResult(result);
        if (!result) {
            validatorResult.addErrorMessageParams(createError(errorKey, errorMessage, errorCode, params));
        }
        return validatorResult;
    }

    /**
     * Mark a result failed, with an error
     *
     * @param result       result
     * @param errorKey     error key
     * @param errorMessage configured message, may be null
     * @param errorCode    error code
     * @param params       message arguments
     */
    public static void setErrorResult(ValidatorResult result, String errorKey, String errorMessage, String errorCode,
        String... params) {
        // Marks the result failed even if it was passing.
        markFailed(result, createError(errorKey, errorMessage, errorCode, params));
    }

    /**
     * Mark a result failed, with an error
     *
     * @param result       result
     * @param errorMessage key and configured message of the error
     * @param errorCode    error code
     */
    public static void setErrorResult(ValidatorResult result, ErrorMessage errorMessage, String errorCode) {
        markFailed(result, createError(errorMessage.getErrorKey(), errorMessage.getErrorMessage(), errorCode));
    }

    /**
     * Build a failed result from an error whose code is set
     *
     * @param errorMessage key, configured message and code of the error
     * @return failed result
     */
    public static ValidatorResult getValidateResult(ErrorMessage errorMessage) {
        // The code is read from the error itself, so it must be set beforehand.
        return getValidateResult(errorMessage, errorMessage.getErrorCode());
    }

    /**
     * Build a failed result
     *
     * @param errorMessage key and configured message of the error
     * @param errorCode    error code
     * @return failed result
     */
    public static ValidatorResult getValidateResult(ErrorMessage errorMessage, String errorCode) {
        return getResult(errorMessage.getErrorKey(), errorMessage.getErrorMessage(), errorCode, false);
    }

    /**
     * Build a result map holding one failed result under its error code
     *
     * @param errorMessage key and configured message of the error
     * @param errorCode    error code, also the map key
     * @return result map
     */
    public static Map<String, ValidatorResult> getValidateResultMap(ErrorMessage errorMessage, String errorCode) {
        // The map always holds exactly one entry.
        Map<String, ValidatorResult> resultMap = new HashMap<>(4);
        resultMap.put(errorCode, getValidateResult(errorMessage, errorCode));
        return resultMap;
    }

    private static void markFailed(ValidatorResult result, ErrorMessage error) {
        result.setValidateResule(false);
        result.addErrorMessageParams(error);
    }

    private static ErrorMessage createError(String errorKey, String errorMessage, String errorCode,
        String... params) {
        // A configured message with text takes priority; otherwise the error code serves as the
        // bundle key.
        String key = EmptyUtils.hasText(errorMessage) ? errorMessage : errorCode;
        String text = InternalMessage.getMessage(key);
        // Only a text found in a bundle is filled in; a message that is no key is shown as written.
        if (params != null && params.length > 0 && text != null && !text.equals(key)) {
            // The cast passes the array as the argument list, so {0} is params[0].
            text = MessageFormat.format(text, (Object[]) params);
        }
        ErrorMessage error = new ErrorMessage(errorKey, text);
        // The code is set whichever key gave the text, so handlers always see it.
        error.setErrorCode(errorCode);
        return error;
    }
}
