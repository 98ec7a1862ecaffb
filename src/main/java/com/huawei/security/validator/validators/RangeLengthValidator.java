/*
 * Checks that the string length of an input lies within the inclusive range given by the minLength
 * and maxLength entries of the rule map. Unlike the single-bound validators, each outcome is
 * returned directly. A failure is built by ValidatorUtil.getResult with the RANGE_LENGTH_VALIDATOR
 * code, and success is new ValidatorResult(true). Missing bounds fail with no arguments, while a
 * null input, an out-of-range length or an unparsable bound fail with both bound strings as
 * arguments.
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
 * 校验输入参数字符串长度是否在指定范围
 *
 */
public class RangeLengthValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey, String errorMessage) {
        // Declared outside the branches so the catch block can log and return the raw bound
        // strings after parsing fails.
        String minLength;
        String maxLength;
        if (validateRuleMap == null || validateRuleMap.get("minLength") == null || validateRuleMap.get("maxLength") == null) {
            LOG.error("[WSF-ParamValidate] Attribute minLength or maxLength config error, so the result is false.");
            String errorCode = ValidatorEnum.RANGE_LENGTH_VALIDATOR.name();
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        } else {
            minLength = validateRuleMap.get("minLength");
            maxLength = validateRuleMap.get("maxLength");
            if (inputValidate == null) {
                LOG.error("[WSF-ParamValidate] RangeLengthValidator:Input parameter value is null, so the result is false.");
                String errorCode = ValidatorEnum.RANGE_LENGTH_VALIDATOR.name();
                return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false, new String[]{minLength, maxLength});
            }
        }
        try {
            // Both bounds are parsed before the length test, so a bad value in either one sends
            // the call to the catch even when the other bound alone would decide the result.
            int minValue = Integer.parseInt(validateRuleMap.get("minLength"));
            int maxValue = Integer.parseInt(validateRuleMap.get("maxLength"));
            // The input is known to be non-null here, so String.valueOf yields its toString().
            String valueString = String.valueOf(inputValidate);
            // Example with minLength 2 and maxLength 4: "ab" and "abcd" pass, while "a" and
            // "abcde" fail. If the minimum exceeds the maximum, no length satisfies both and every
            // input fails.
            if (valueString.length() < minValue || valueString.length() > maxValue) {
                LOG.error("[WSF-ParamValidate] " + ValidatorEnum.RANGE_LENGTH_VALIDATOR.name() + " validate fail.");
                String errorCode = ValidatorEnum.RANGE_LENGTH_VALIDATOR.name();
                return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false, new String[]{minLength, maxLength});
            }
            return new ValidatorResult(true);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] " + ValidatorEnum.RANGE_LENGTH_VALIDATOR.name() + " validate fail. Set maxLength or minLength is not valid, minLength is {}, maxLength is {}.", minLength, maxLength);
            String errorCode = ValidatorEnum.RANGE_LENGTH_VALIDATOR.name();
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false, new String[]{minLength, maxLength});
        }
    }
}
