/*
 * Checks that the string form of an input is at least as long as the minLength entry of the rule
 * map. ValidatorUtil.setErrorResult marks the result as failed when the rule is missing, the input
 * is null, the bound does not parse as an int, or the length falls short. Each failure is logged
 * under the MIN_LENGTH_VALIDATOR name, and a result left untouched by those paths is returned as
 * constructed.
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
 * 校验输入参数字符串长度大于或等于指定字符数
 *
 */
public class MinLengthValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey, String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        // Rule problems are checked before the input, and this failure carries no argument array,
        // while every later failure passes the configured bound string.
        if (validateRuleMap == null || validateRuleMap.get("minLength") == null) {
            LOG.error("[WSF-ParamValidate] " + ValidatorEnum.MIN_LENGTH_VALIDATOR.name() + " validate fail. MinLengthValidator:attribute minLength config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_LENGTH_VALIDATOR.name());
        } else {
            String minLengthString = validateRuleMap.get("minLength");
            if (inputValidate == null) {
                LOG.error("[WSF-ParamValidate] " + ValidatorEnum.MIN_LENGTH_VALIDATOR.name() + " validate fail. Input validate parameter value is null or validate rule is error, so the result is false.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_LENGTH_VALIDATOR.name(), new String[]{minLengthString});
            } else {
                int inputLength;
                int minLength;
                try {
                    // Length is measured on toString() in UTF-16 chars, so it may differ from the
                    // count of visible characters.
                    inputLength = inputValidate.toString().length();
                    // A value such as "3 " or "three" throws NumberFormatException, which is
                    // caught below and turned into a failure with an early return.
                    minLength = Integer.parseInt(minLengthString);
                } catch (NumberFormatException e) {
                    LOG.error("[WSF-ParamValidate] " + ValidatorEnum.MIN_LENGTH_VALIDATOR.name() + " validate fail. Set minLength {} is not valid.", minLengthString);
                    ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_LENGTH_VALIDATOR.name(), new String[]{minLengthString});
                    return result;
                }
                // The bound is inclusive: with minLength 3, "abc" passes and "ab" fails. A bound
                // of 0 or below accepts any non-null input, even an empty string.
                if (inputLength < minLength) {
                    LOG.error("[WSF-ParamValidate] " + ValidatorEnum.MIN_LENGTH_VALIDATOR.name() + " validate fail.");
                    ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_LENGTH_VALIDATOR.name(),
                            new String[]{minLengthString});
                }
            }
        }
        return result;
    }
}
