/*
 * Rejects input whose text matches any of five case-insensitive regular expressions covering
 * script tags, on-prefixed event attributes, embedding and meta tags, script-scheme URLs, and
 * attributes such as src, style and href. Each pattern is passed to RegExpExecutor.validate in
 * array order. The first call that returns true ends the check with a failure built by
 * ValidatorUtil.getResult under the XSS_ATTACK_VALIDATOR code. If no call returns true, the result
 * is success.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;

import org.slf4j.Logger;

/**
 * XSS攻击校验
 *
 */
public class XSSValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Accepts the full-width ＜ and ＞ brackets as well as the ASCII ones, and (?i) lets "<SCRIPT
     * src=x>" match too.
     */
    private static final String XSS_FILTERS_CATEGORY1 = "(?i)[<＜]script[^>＞]*[>＞][\\s\\S]*?";
    /**
     * Matches an attribute name starting with "on" after whitespace, a quote, slash, digit or
     * similar separator and before "=", as with " onload=" in "<body onload=f()>".
     */
    private static final String XSS_FILTERS_CATEGORY2 = "(?i)[\\s\\\"'`;\\/0-9=\\x0B\\x09\\x0C\\x3B\\x2C\\x28\\x3B]+on[a-zA-Z]+[\\s\\x0B\\x09\\x0C\\x3B\\x2C\\x28\\x3B]*?=";
    private static final String XSS_FILTERS_CATEGORY3 = "(?i)(?:<(?:(?:apple|objec)t|isindex|embed|style|form|meta)\\b[^>]*?>[\\s\\S]*?|(?:=|U\\s*?R\\s*?L\\s*?\\()\\s*?[^>]*?\\s*?S\\s*?C\\s*?R\\s*?I\\s*?P\\s*?T\\s*?:)";
    private static final String XSS_FILTERS_CATEGORY4 = "(?i)[\\s\\S](?:x(?:link:href|html|mlns)|!ENTITY.*?SYSTEM|data:text\\/html|pattern(?=.*?=)|formaction|\\@import|base64)\\b";
    /**
     * Any input containing the word style, src or href followed later by "=" matches, so even
     * plain text such as "href = x" fails.
     */
    private static final String XSS_FILTERS_CATEGORY5 = "(?i)\\b(?:s(?:tyle|rc)|href)\\b[\\s\\S]*?=";

    /**
     * XSS过滤规则，输入匹配任一规则即校验失败
     */
    private static final String[] RULEARRAY = {XSS_FILTERS_CATEGORY1, XSS_FILTERS_CATEGORY2, XSS_FILTERS_CATEGORY3,
            XSS_FILTERS_CATEGORY4, XSS_FILTERS_CATEGORY5};

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey, String errorMessage) {
        // A null input fails before any pattern is tried, and the failure carries no argument
        // array.
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            String errorCode = ValidatorEnum.XSS_ATTACK_VALIDATOR.name();
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        // The loop stops at the first rule that reports a match, so later patterns are not
        // evaluated for that input.
        for (String xssRule : RULEARRAY) {
            boolean validateResult = RegExpExecutor.validate(xssRule, false, inputValidate, true);
            if (validateResult) {
                LOG.error("[WSF-ParamValidate] " + ValidatorEnum.XSS_ATTACK_VALIDATOR.name() + " validate fail.");
                String errorCode = ValidatorEnum.XSS_ATTACK_VALIDATOR.name();
                return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
            }
        }
        return new ValidatorResult(true);
    }
}
