/*
 * Supplies test implementations of the validator library's extension points: an error handler, a
 * parameter-set selector, value, request and XML validators, and a request wrapper. The only
 * shared state is the static lastResults map, which RecordingErrorHandler overwrites on each call
 * so a test can read the latest results after a request. The validators report their outcome
 * either through ValidatorUtil.getResult or through a ValidatorResult built directly.
 */
package com.huawei.security.validator;

import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.outerinterface.AbstractRequestValidator;
import com.huawei.security.validator.outerinterface.AbstractXMLValidator;
import com.huawei.security.validator.outerinterface.ValidateErrorHandler;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.outerinterface.ValidatorSetHandler;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidatorUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Classes a web application supplies to the filter, named in the test rule files.
 */
public final class UserClasses {
    /**
     * Private so the holder is never instantiated; only its nested classes are used.
     */
    private UserClasses() {
    }

    /**
     * Keeps the results it was given and answers "handled".
     */
    public static class RecordingErrorHandler implements ValidateErrorHandler {
        /**
         * Static, so it holds the map from the most recent call across all instances, and each
         * later call replaces it.
         */
        static Map<String, ValidatorResult> lastResults;

        @Override
        public void handler(HttpServletRequest request, HttpServletResponse response,
            Map<String, ValidatorResult> resultMap) throws IOException {
            lastResults = resultMap;
            response.getWriter().write("handled");
        }
    }

    /**
     * Names the parameter set by the X-Set header.
     */
    public static class HeaderSetHandler implements ValidatorSetHandler {
        @Override
        public String getParameterSetName(HttpServletRequest request) {
            // Returns null when the request has no X-Set header, as the servlet API specifies.
            return request.getHeader("X-Set");
        }
    }

    /**
     * Accepts values of even length.
     */
    public static class EvenLengthValidator implements Validator {
        @Override
        public ValidatorResult inputValidate(Object value, HashMap<String, String> rule, String errorKey,
            String errorMessage) {
            // Passes on an even character count of the value's string form: "abcd" has length 4
            // and passes, while "abc" has 3 and fails; value must be non-null.
            return ValidatorUtil.getResult(errorKey, errorMessage, "USER_DEFINED_VALIDATOR",
                value.toString().length() % 2 == 0);
        }
    }

    /**
     * Accepts a request whose token field equals its confirm field.
     */
    public static class SameTokenValidator extends AbstractRequestValidator {
        @Override
        public ValidatorResult inputValidate(Object data, HashMap<String, String> rule, String errorKey,
            String errorMessage) {
            Map<String, String[]> params = ((PublicData) data).getRequestData();
            // Fails at once when confirm is absent; otherwise it compares only the first value of
            // token and confirm, so token=a&confirm=a passes.
            boolean same = params.containsKey("confirm") && params.get("token")[0].equals(params.get("confirm")[0]);
            return ValidatorUtil.getResult(errorKey, errorMessage, "USER_DEFINED_VALIDATOR", same);
        }
    }

    /**
     * Accepts XML whose entities are all internal.
     */
    public static class InternalEntityValidator extends AbstractXMLValidator {
        @Override
        public ValidatorResult inputValidate(Object data, HashMap<String, String> rule, String errorKey,
            String errorMessage) {
            // Passes unless the XML text contains the case-sensitive substring SYSTEM anywhere;
            // this constructor takes only the pass flag, not errorKey or errorMessage.
            return new ValidatorResult(!((PublicData) data).getXmlData().contains("SYSTEM"));
        }
    }

    /**
     * A multipart request wrapper listed in WEB-INF/validate-security.properties.
     */
    public static class UploadRequestWrapper extends HttpServletRequestWrapper {
        public UploadRequestWrapper(HttpServletRequest request) {
            // Adds no behaviour; every call goes to the wrapped request.
            super(request);
        }
    }
}
