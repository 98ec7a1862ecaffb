/*
 * Checks that the string form of an input is no longer than the maxLength entry of the rule map.
 * ValidatorUtil.setErrorResult marks the result as failed in four cases: the rule is missing, the
 * input is null, the limit does not parse as an int, or the length exceeds the limit. Every
 * failure is also logged under the MAX_LENGTH_VALIDATOR name, and otherwise the result is returned
 * as constructed.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;

import org.slf4j.Logger;

/**
 * 校验输入参数字符串长度不大于指定字符数
 *
 */
public class MaxLengthValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();


    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey, String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        // A missing map or key fails before the input is examined, and this path passes no
        // argument array, unlike the later failures, which pass the configured limit string.
        if (validateRuleMap == null || validateRuleMap.get("maxLength") == null) {
            LOG.error("[WSF-ParamValidate] " + ValidatorEnum.MAX_LENGTH_VALIDATOR.name() + " validate fail. MaxLengthValidator:attribute maxLength config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_LENGTH_VALIDATOR.name());
        } else {
            String maxLengthString = validateRuleMap.get("maxLength");
            if (inputValidate == null) {
                LOG.error("[WSF-ParamValidate] " + ValidatorEnum.MAX_LENGTH_VALIDATOR.name() + " validate fail. Input validate parameter value is null, so the result is false.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_LENGTH_VALIDATOR.name(), new String[]{maxLengthString});
            } else {
                int inputLength;
                int maxLength;
                try {
                    // Length is the number of UTF-16 chars in toString(), so a character outside
                    // the basic plane counts as two.
                    inputLength = inputValidate.toString().length();
                    // parseInt rejects surrounding whitespace and non-digits, so " 5" or "abc"
                    // goes to the catch and fails the input; a negative limit such as -1 makes
                    // every input fail.
                    maxLength = Integer.parseInt(maxLengthString);
                } catch (NumberFormatException e) {
                    LOG.error("[WSF-ParamValidate] " + ValidatorEnum.MAX_LENGTH_VALIDATOR.name() + " validate fail. Set maxLength {} is not valid.", maxLengthString);
                    ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_LENGTH_VALIDATOR.name(), new String[]{maxLengthString});
                    return result;
                }
                // The limit is inclusive: with maxLength 5, "hello" (length 5) passes and "hello!"
                // (length 6) fails.
                if (inputLength > maxLength) {
                    LOG.error("[WSF-ParamValidate] " + ValidatorEnum.MAX_LENGTH_VALIDATOR.name() + " validate fail.");
                    ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_LENGTH_VALIDATOR.name(),
                            new String[]{maxLengthString});
                }
            }
        }
        return result;
    }
}
