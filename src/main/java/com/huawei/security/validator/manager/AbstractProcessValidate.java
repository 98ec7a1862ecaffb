/*
 * Base class for checking request parameters against rules loaded from a shared configuration.
 * Subclasses implement validatorParam and use the helpers here along the way. The helpers decode
 * raw values and decide whether each value needs checking. They run the configured validator
 * chain, which can include references to shared common validators and user-defined validator
 * classes. Each parameter's outcome goes into a caller-supplied resultMap, which is passed to
 * ValidateFailErrorUtil on the first failure. For JSON and XML bodies, the count checks
 * (checkJsonParamNum, checkXmlParamNumber) read maps that the per-parameter steps have already
 * pruned or marked, so they belong after those steps.
 */
package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorBean;
import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.bean.XMLParamNumberCheckBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.AbstractJsonValidator;
import com.huawei.security.validator.outerinterface.AbstractRequestValidator;
import com.huawei.security.validator.outerinterface.AbstractUrlPathValidator;
import com.huawei.security.validator.outerinterface.AbstractXMLValidator;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.InternalMessage;
import com.huawei.security.validator.util.JsonUtil;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateConstant;
import com.huawei.security.validator.util.ValidateFailErrorUtil;
import com.huawei.security.validator.util.ValidatorUtil;
import com.huawei.security.validator.util.XMLProcessUtil;
import com.huawei.security.validator.validators.ValidatorFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;

/**
 * The only state an instance keeps is configsBean. Result maps, node maps and request data are all
 * passed in by the caller, and many helpers change them in place.
 */
public abstract class AbstractProcessValidate {
    /**
     * 默认字符集。
     */
    public static final String DEFAULT_CHARSET = "ISO-8859-1";

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * 配置文件信息。
     */
    protected CommonConfigsBean configsBean;

    public AbstractProcessValidate() {
        // The configuration is fetched once, when the validator is constructed, and every later
        // check reads this reference.
        this.configsBean = FileCache.getInstance().getCommonConfigsBean();
    }

    /**
     * 进行参数的校验。
     * 
     * @param publicData
     *            公共数据实体，包含request或者json串
     * @throws ValidateException
     *             校验异常
     * @throws ParamValueValidateFailException
     *             参数校验失败时抛出该异常
     * @throws ParseRequestDataException
     *             解析 request 请求中的数据失败时抛出该异常
     */
    public abstract void validatorParam(Parameter publicData) throws ParamValueValidateFailException,
            ParseRequestDataException, ValidateException;

    /**
     * 对参数值列表进行解码。
     * 
     * @param paramValue
     *            参数值列表
     * @param urlEncode
     *            是否需要进行url解码
     * @param charset
     *            字符集
     * @return 解码后的参数值列表
     * @throws ValidateException
     *             校验异常
     */
    protected List<String> decodeParamValue(List<String> paramValue, boolean urlEncode, String charset)
            throws ValidateException {
        // A null input gives a new empty list rather than null, so callers can loop over the
        // result without a null check.
        if (paramValue == null) {
            return new ArrayList<>(0);
        }

        try {
            // URL decoding changes the caller's list in place and always uses UTF-8, whatever the
            // charset argument says. For example, "a%20b" becomes "a b". Null or blank entries are
            // left as they are.
            if (urlEncode) {
                for (int i = 0; i < paramValue.size(); i++) {
                    if (EmptyUtils.hasText(paramValue.get(i))) {
                        paramValue.set(i, URLDecoder.decode(paramValue.get(i), "UTF-8"));
                    }
                }
            }

            // The UTF-8 check ignores case, so "utf-8" also skips re-encoding. The already
            // URL-decoded list is returned unchanged.
            if ("UTF-8".equalsIgnoreCase(charset)) {
                return paramValue;
            }

            String charsets = charset;
            // Without this default, getBytes(null) would not be a valid call.
            if (charset == null) {
                charsets = DEFAULT_CHARSET;
            }

            // Each value's characters are turned back into bytes using the declared charset, and
            // those bytes are then read as UTF-8. For example, the two ISO-8859-1 characters "Ã©"
            // give the bytes C3 A9, which read as UTF-8 yield "é". This reverses text that was
            // decoded with the wrong charset.
            for (int i = 0; i < paramValue.size(); i++) {
                if (EmptyUtils.hasText(paramValue.get(i))) {
                    paramValue.set(i, new String(paramValue.get(i).getBytes(charsets), StandardCharsets.UTF_8));
                }
            }
            return paramValue;
        } catch (UnsupportedEncodingException e) {
            LOG.error("[WSF-ParamValidate] Could not decode params with encoding {}.", LogUtils.cleanLog(charset));
            throw new ValidateException("Could not decode params with encoding " + LogUtils.cleanLog(charset), e);
        }
    }

    /**
     * 判断是否需要校验，判断原则为require参数和全局配置共同决定当前参数是否需要校验。
     * 
     * @param require
     *            require 参数
     * @param paramValue
     *            参数值，参数值可能为 NULL 或空串
     * @return 是否必选 true：校验；false：不校验
     */
    protected boolean isRequire(boolean require, String paramValue) {
        // A required parameter is always checked, even when its value is null or empty. The
        // validator chain then decides the outcome.
        if (require) {
            return true;
        }

        // For an optional parameter, a null value is skipped outright, whatever allowEmptyValue
        // says.
        if (paramValue == null) {
            LOG.info("[WSF-ParamValidate] The paramValue is null.");
            return false;
        }
        // For an optional parameter, an empty string is skipped only when allowEmptyValue is on.
        // For example, with require false and value "", the result is false if allowEmptyValue is
        // true and true if it is false. A non-empty value is always checked.
        if (configsBean.isAllowEmptyValue() && paramValue.length() == 0) {
            LOG.info("[WSF-ParamValidate] The require is false and paramValue is empty.");
            return false;
        }
        return true;
    }

    /**
     * 当参数必选性为非必选，且参数为空时的处理逻辑。
     * 
     * @param resultMap
     *            验证结果
     * @param paramName
     *            参数名
     */
    protected void emptyNotRequiredHandler(Map<String, ValidatorResult> resultMap, String paramName) {
        LOG.info("[WSF-ParamValidate] The required is false and parameter is null.");
        LOG.info("[WSF-ParamValidate] ParamName: {}, validate result: true.", LogUtils.cleanLog(paramName));
        // Any earlier result stored under this parameter name is overwritten with a passing
        // result.
        resultMap.put(paramName, new ValidatorResult(true));
    }

    /**
     * 当参数必选性为必选，且参数为空时的处理逻辑。
     * 
     * @param paramName
     *            参数名
     * @param errMessage
     *            错误消息
     * @param resultMap
     *            验证结果
     * @throws ParamValueValidateFailException
     *             参数校验失败时抛出该异常
     */
    protected void emptyRequiredHandler(String paramName, ErrorMessage errMessage,
            Map<String, ValidatorResult> resultMap) throws ParamValueValidateFailException {
        LOG.error("[WSF-ParamValidate] The required is true and parameter is null.");
        LOG.error("[WSF-ParamValidate] ParamName: {}, validate result: false.", LogUtils.cleanLog(paramName));
        ValidatorResult result = new ValidatorResult(false);
        // The current error message is treated as a key for InternalMessage, and the lookup result
        // replaces it. This changes the ErrorMessage object the caller passed in, and the error
        // code is then fixed as PARAM_VALUE_CANNOT_NULL.
        errMessage.setErrorMessage(InternalMessage.getMessage(errMessage.getErrorMessage()));
        errMessage.setErrorCode("PARAM_VALUE_CANNOT_NULL");
        result.addErrorMessageParams(errMessage);

        resultMap.put(paramName, result);
        // The failing result is put into the map before the map is handed over, so the failure
        // report includes this parameter together with every result gathered before it.
        ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
    }

    /**
     * 当请求URL中，参数集合为空时，对参数的必选性进行判断，<br>
     * 当为必选参数时抛出异常，<br>
     * 为非必选参数时，返回false。
     * 
     * @param require
     *            配置文件中的参数require
     * @param paramName
     *            参数名
     * @param paramValueMap
     *            参数值map
     * @param errMessage
     *            错误信息
     * @param resultMap
     *            验证结果
     * @return true: 必选参数；false:非必选参数
     * @throws ParamValueValidateFailException
     *             当不合法时抛出该异常
     */
    protected boolean isNeedCheck(boolean require, String paramName, Map<String, List<String>> paramValueMap,
            ErrorMessage errMessage, Map<String, ValidatorResult> resultMap) throws ParamValueValidateFailException {
        // Emptiness is judged by EmptyUtils.isEmpty. A non-empty map returns true without looking
        // at require. An empty map returns false when the parameter is optional, and goes to
        // emptyRequiredHandler when it is required.
        if (EmptyUtils.isEmpty(paramValueMap)) {
            if (!require) {
                emptyNotRequiredHandler(resultMap, paramName);
                return false;
            }
            emptyRequiredHandler(paramName, errMessage, resultMap);
        }
        return true;
    }

    /**
     * 当请求URL中，参数集合为空时，对参数的必选性进行判断，<br>
     * 当为必选参数时抛出异常，<br>
     * 为非必选参数时，返回false。
     * 
     * @param require
     *            配置文件中的参数require
     * @param paramName
     *            参数名
     * @param paramValueList
     *            参数值list
     * @param errMessage
     *            错误信息
     * @param resultMap
     *            验证结果
     * @return true: 必选参数；false:非必选参数
     * @throws ParamValueValidateFailException
     *             当不合法时抛出该异常
     */
    protected boolean isNeedCheck(boolean require, String paramName, Collection<String> paramValueList,
            ErrorMessage errMessage, Map<String, ValidatorResult> resultMap) throws ParamValueValidateFailException {
        // Same decision as the map overload, applied to a single value collection.
        // processJsonNodeList calls both overloads: first on all the nodes matched for a name,
        // then on the values of each node.
        if (EmptyUtils.isEmpty(paramValueList)) {
            if (!require) {
                emptyNotRequiredHandler(resultMap, paramName);
                return false;
            }
            emptyRequiredHandler(paramName, errMessage, resultMap);
        }
        return true;
    }

    /**
     * 进行参数值的校验，主要是循环预先解析的校验规则集合，逐个进行校验。
     * 
     * @param parameterObject
     *            配置文件中配置的信息
     * @param paramValue
     *            参数值
     * @param publicData
     *            公共数据实体，包含request或者json串
     * @return 参数校验结果
     * @throws ValidateException
     *             验证异常
     */
    protected ValidatorResult validators(BasicParamConfigBean parameterObject, String paramValue,
            PublicData publicData) throws ValidateException {
        // The result starts as a pass, so a parameter with an empty validator list comes back as
        // valid.
        ValidatorResult result = new ValidatorResult(true);
        ErrorMessage errorMessage = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());
        // When the parameter itself has no error message, each validator's own errorMessage
        // attribute is copied into the shared ErrorMessage before it runs. When the parameter does
        // have one, that message is kept for every validator.
        boolean setErrorMessage = !EmptyUtils.hasLength(errorMessage.getErrorMessage());
        List<ValidatorBean> validatorList = parameterObject.getValidatorList();
        for (ValidatorBean validatorObject : validatorList) {
            // The chain stops at the first failing result. That result, with its own error
            // details, is the one returned.
            if (!result.isValidateResule()) {
                break;
            }
            // A validator with a ref attribute does not run by itself. It stands for a named list
            // of common validators taken from the configuration.
            String refInfo = validatorObject.getValidatorAttributeValue().get("ref");
            if (EmptyUtils.isEmpty(refInfo)) {
                if (setErrorMessage) {
                    errorMessage.setErrorMessage(validatorObject.getValidatorAttributeValue().get("errorMessage"));
                }
                result = doValidate(validatorObject, paramValue, errorMessage, publicData);
            } else {
                LOG.debug("[WSF-ParamValidate] The validator is reference common config.");
                Map<String, List<ValidatorBean>> validatorMap = configsBean.getCommonValidatorsMap();
                // A ref name that is missing from the common validators map, or that maps to an
                // empty list, fails the parameter with REFER_COMMON_VALIDATOR_FAIL and ends the
                // whole chain.
                if (EmptyUtils.isEmpty(validatorMap) || EmptyUtils.isEmpty(validatorMap.get(refInfo))) {
                    LOG.error("[WSF-ParamValidate] The validator reference of common, "
                            + "but common config is not config.");
                    result = ValidatorUtil.getValidateResult(errorMessage, "REFER_COMMON_VALIDATOR_FAIL");
                    break;
                }

                List<ValidatorBean> commonValidatorList = validatorMap.get(refInfo);
                // The referenced validators run in list order. The first failure breaks this inner
                // loop, and the outer loop's check then stops the rest of the chain.
                for (ValidatorBean commonValidatorObject : commonValidatorList) {
                    if (setErrorMessage) {
                        errorMessage
                                .setErrorMessage(commonValidatorObject.getValidatorAttributeValue().get("errorMessage"));
                    }
                    result = doValidate(commonValidatorObject, paramValue, errorMessage, publicData);
                    if (!result.isValidateResule()) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 当参数没有配置校验规则时，统一的处理方法。
     * 
     * @param resultMap
     *            校验结果，用于返回校验结果的值及其相关参数
     * @param paramName
     *            参数名称
     * @throws ParamValueValidateFailException
     *             参数校验失败时抛出的异常
     */
    protected void handleNotConfigValidator(Map<String, ValidatorResult> resultMap, String paramName)
            throws ParamValueValidateFailException {
        LOG.error("[WSF-ParamValidate] The parameter is not config validators.");
        // The same constant is used for the key, the message and the code, so the failure report
        // carries no parameter-specific text.
        ErrorMessage errorMsg = new ErrorMessage();
        errorMsg.setErrorKey("NOT_CONFIG_PARAMETER_VALIDATOR");
        errorMsg.setErrorMessage("NOT_CONFIG_PARAMETER_VALIDATOR");
        errorMsg.setErrorCode("NOT_CONFIG_PARAMETER_VALIDATOR");
        // The failing result is stored under the parameter name before the map is passed to
        // ValidateFailErrorUtil.
        resultMap.put(paramName, ValidatorUtil.getValidateResult(errorMsg));
        LOG.error("[WSF-ParamValidate] ParamName:{}, validate result: false.", LogUtils.cleanLog(paramName));
        ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
    }

    /**
     * 校验参数数组值的大小。
     * 
     * @param resultMap
     *            校验结果集
     * @param validateValueListSize
     *            参数数组值的大小
     * @param parameterObject
     *            参数配置对象
     * @param paramName
     *            参数名称
     * @throws ParamValueValidateFailException
     *             参数校验失败后抛出该异常
     */
    protected void checkMaxArraySize(Map<String, ValidatorResult> resultMap, int validateValueListSize,
            BasicParamConfigBean parameterObject, String paramName) throws ParamValueValidateFailException {
        // The size limit applies only when limitArraySize is on. A list equal in size to the
        // maximum passes. For example, with maxArraySize 5, five values pass and six fail with
        // ARRAY_LARGER_THAN_MAX_SIZE.
        if (configsBean.isLimitArraySize() && validateValueListSize > parameterObject.getMaxArraySize()) {
            ErrorMessage errorMsg = new ErrorMessage();
            errorMsg.setErrorKey(parameterObject.getErrorKey());
            errorMsg.setErrorMessage(parameterObject.getErrorMessage());
            errorMsg.setErrorCode("ARRAY_LARGER_THAN_MAX_SIZE");
            ValidatorResult resultParam = ValidatorUtil.getValidateResult(errorMsg);
            resultMap.put(paramName, resultParam);
            LOG.error("[WSF-ParamValidate] The size of the value list is larger than the set config.");
            LOG.error("[WSF-ParamValidate] ParamName: {}, validate result: false.", LogUtils.cleanLog(paramName));
            ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
        }
    }

    /**
     * 当需要对json参数数量进行校验时，将校验通过的jsonKey、数据豁免参数、JsonUrlWhite参数从jsonInfoMap中移除。<br>
     * 如果jsonInfoMap移除完之后，jsonInfoMap中还有未配置的参数，那么参数配置校验失败。
     * 
     * @param jsonInfoMap
     *            json中的信息
     * @param validateObject
     *            urlList中的信息
     * @throws ParamValueValidateFailException
     *             参数校验失败
     */
    protected void checkJsonParamNum(Map<String, List<String>> jsonInfoMap, ValidateRuleBean validateObject)
            throws ParamValueValidateFailException {
        // The per-URL setting takes precedence over the global jsonAllParamCheck setting; see
        // isAllParamCheck.
        if (!isAllParamCheck(validateObject, configsBean.isJsonAllParamCheck())) {
            return;
        }
        LOG.info("[WSF-ParamValidate] Need validate json parameter number.");
        // An empty map means every JSON key was already claimed by a configured parameter, so the
        // whitelist does not need to be applied.
        if (jsonInfoMap.isEmpty()) {
            return;
        }
        // 获取当前URL下的JsonWhiteList
        Set<String> jsonUrlSet = configsBean.getJsonParam(validateObject.getUrl());
        // 如果没有为当前URL配置JsonWhiteList，则获取全局配置JsonWhiteList
        if (EmptyUtils.isEmpty(jsonUrlSet)) {
            jsonUrlSet = configsBean.getPublicJsonParam();
        }
        for (String jsonKey : jsonUrlSet) {
            // A whitelist entry written in brackets is stripped before exact-key removal, so
            // "[items]" removes the key "items". Every bracket in the entry is removed, not only
            // the outer pair.
            if (jsonKey.startsWith("[")) {
                jsonKey = jsonKey.replace("[", "");
                jsonKey = jsonKey.replace("]", "");
            }
            JsonUtil.removeContainKey(jsonInfoMap, jsonKey);
        }
        // The star-based removal receives the original, unstripped set.
        JsonUtil.removeStarContainKey(jsonInfoMap, jsonUrlSet);
        // Any key still present was matched by neither a configured parameter nor the whitelist.
        // Each such key is logged, and the configuration check is reported as failed.
        if (!jsonInfoMap.isEmpty()) {
            LOG.error("[WSF-ParamValidate] Config parameter is incomplete, validate fail.");
            for (String jsonName : jsonInfoMap.keySet()) {
                LOG.error("[WSF-ParamValidate] Not config jsonKey is {}.", LogUtils.cleanLog(jsonName));
            }
            ValidateFailErrorUtil.throwParamConfigValidateFailException();
        }
    }

    /**
     * 对xml参数进行校验。
     * 
     * @param noteList
     *            xml参数校验规则配置
     * @param xmlNodeMap
     *            参数数量校验配置的信息
     * @param doc
     *            document对象
     * @param resultMap
     *            校验结果
     * @param publicData
     *            公共数据实体，包含request或者json串
     * @throws ParamValueValidateFailException
     *             参数校验失败
     * @throws ValidateException
     *             验证异常
     */
    protected void xmlParamValidator(List<BasicParamConfigBean> noteList,
            Map<String, XMLParamNumberCheckBean> xmlNodeMap, Document doc, Map<String, ValidatorResult> resultMap,
            PublicData publicData) throws ParamValueValidateFailException, ValidateException {
        // Each configured XML parameter is handled in list order, and the first failing value
        // stops the whole pass.
        for (BasicParamConfigBean parameterObject : noteList) {
            boolean require = parameterObject.isRequired();
            String paramName = parameterObject.getName();
            LOG.info("[WSF-ParamValidate] Parameter Name: {} begin validate.", paramName);

            List<ValidatorBean> validatorsList = parameterObject.getValidatorList();
            // Any result already in resultMap is passed on together with the not-configured
            // failure.
            if (EmptyUtils.isEmpty(validatorsList)) {
                handleNotConfigValidator(resultMap, paramName);
            }
            ErrorMessage errMessage = new ErrorMessage(parameterObject.getErrorKey(),
                    parameterObject.getErrorMessage());
            // Values are gathered per xpath. As a side effect, the helper also updates the
            // XMLParamNumberCheckBean entries that checkXmlParamNumber reads later.
            Map<String, List<String>> validateXpathInfoMap = getValidateXpathInfoMap(xmlNodeMap, doc, paramName);
            if (!isNeedCheck(require, paramName, validateXpathInfoMap, errMessage, resultMap)) {
                continue;
            }
            ValidatorResult result = new ValidatorResult();
            for (Map.Entry<String, List<String>> entry : validateXpathInfoMap.entrySet()) {
                List<String> validateValueList = entry.getValue();
                // The size limit is checked separately for each xpath's value list, not for the
                // total across all xpaths.
                checkMaxArraySize(resultMap, validateValueList.size(), parameterObject, paramName);
                for (String paramValue : validateValueList) {
                    if (!isRequire(require, paramValue)) {
                        continue;
                    }
                    result = validators(parameterObject, paramValue, publicData);
                    if (!result.isValidateResule()) {
                        // A failing validator that did not record the offending value has the
                        // current value attached, so the report shows which value failed.
                        if (result.getParamValue() == null) {
                            result.setParamValue(paramValue);
                        }
                        resultMap.put(paramName, result);
                        LOG.error("[WSF-ParamValidate] ParamName: {}, validate result: false.",
                                LogUtils.cleanLog(paramName));
                        ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
                    }
                }
                LOG.info("[WSF-ParamValidate] Parameter xpath: {}, validate result: true.", entry.getKey());
            }
            // The result stored is the last one computed across all xpaths and values.
            resultMap.put(paramName, result);
            LOG.info("[WSF-ParamValidate] ParamName: {}, validate result: true.", LogUtils.cleanLog(paramName));
        }
    }

    /**
     * 对参数名及其相关的校验规则进行校验。
     * 
     * @param paramName
     *            参数名称
     * @param parameterObject
     *            参数验证的配置信息
     * @param paramValueList
     *            参数值数组
     * @param publicData
     *            公共数据实体，包含request或者json串
     * @param resultMap
     *            校验结果集
     * @throws ParamValueValidateFailException
     *             参数校验失败后抛出该异常
     * @throws ValidateException
     *             验证异常
     */
    protected void validateParam(String paramName, BasicParamConfigBean parameterObject,
            List<String> paramValueList, PublicData publicData, Map<String, ValidatorResult> resultMap)
            throws ParamValueValidateFailException, ValidateException {
        // Shared path for the JSON and wildcard helpers: one parameter name, one list of values,
        // one rule set.
        LOG.info("[WSF-ParamValidate] Parameter Name: {} begin validate.", paramName);
        List<ValidatorBean> validatorsList = parameterObject.getValidatorList();
        if (EmptyUtils.isEmpty(validatorsList)) {
            handleNotConfigValidator(resultMap, paramName);
        }
        // 如果开启限制单个参数的个数的校验
        checkMaxArraySize(resultMap, paramValueList.size(), parameterObject, paramName);
        // 非数组参数只会有一次校验次数
        ValidatorResult result = new ValidatorResult(true);
        for (String paramValue : paramValueList) {
            // Optional values that are null, or empty while allowEmptyValue is on, are skipped.
            if (!isRequire(parameterObject.isRequired(), paramValue)) {
                continue;
            }
            // 若为安全配置文件中配置参数
            result = validators(parameterObject, paramValue, publicData);
            if (!result.isValidateResule()) {
                if (result.getParamValue() == null) {
                    result.setParamValue(paramValue);
                }
                resultMap.put(paramName, result);
                LOG.error("[WSF-ParamValidate] ParamName:{}, validate result: false.", LogUtils.cleanLog(paramName));
                ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
            }
        }
        resultMap.put(paramName, result);
        LOG.info("[WSF-ParamValidate] ParamName: {}, validate result: true.", LogUtils.cleanLog(paramName));
    }

    /**
     * 进行xml实体校验。
     * 
     * @param entityList
     *            校验规则实体配置
     * @param publicData
     *            公共数据实体，包含request或者json串
     * @param containEntity
     *            是否包含实体标志
     * @param resultMap
     *            返回参数
     * @throws ValidateException
     *             校验异常
     * @throws ParamValueValidateFailException
     *             参数值校验异常
     */
    protected void validateXmlEntity(List<BasicParamConfigBean> entityList, PublicData publicData,
            boolean containEntity, Map<String, ValidatorResult> resultMap) throws ValidateException,
            ParamValueValidateFailException {
        // Entity rules run only when the document contains an entity and the global xmlEntity
        // setting is exactly "permit", compared case-sensitively. In every other case the method
        // does nothing.
        if (containEntity && "permit".equals(configsBean.getXmlEntity())) {
            LOG.info("[WSF-ParamValidate] Xml entity config is : {}, so need validate xml entity.", "permit");
            // When entities are permitted, at least one entity rule must be configured. Otherwise
            // the request fails under the fixed DOCTYPE-ENTITY-VALIDATE key.
            if (EmptyUtils.isEmpty(entityList)) {
                LOG.error("[WSF-ParamValidate] Xml entity validate not config.");
                ErrorMessage errorMessage = new ErrorMessage();
                errorMessage.setErrorKey("DOCTYPE-ENTITY-VALIDATE");
                errorMessage.setErrorMessage("Xml entity validate not config.");
                errorMessage.setErrorCode("DOCTYPE_ENTITY_VALIDATE_ERROR");
                ValidatorResult result = ValidatorUtil.getValidateResult(errorMessage);
                resultMap.put("DOCTYPE-ENTITY-VALIDATE", result);
                ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
            }
            for (BasicParamConfigBean bean : entityList) {
                // Entity rules run with an empty string as the value, so they get their input from
                // publicData through a user-defined request-level validator rather than from the
                // value. Every rule writes to the same map key, so the stored result is from the
                // last rule that ran.
                ValidatorResult result = validators(bean, "", publicData);
                resultMap.put("DOCTYPE-ENTITY-VALIDATE", result);
                if (!result.isValidateResule()) {
                    ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
                }
            }
        }
    }

    /**
     * 在url参数校验完成后，判断是否需要校验该url下的其他参数数量。
     * 
     * @param validateObject
     *            当前配置文件信息
     * @param allParamCheck
     *            全局配置文件信息
     * @return true: 需要检验参数数量;false:无需校验参数数量
     */
    protected boolean isAllParamCheck(ValidateRuleBean validateObject, boolean allParamCheck) {
        // The per-rule value overrides the global flag when it is "true" or "false" in any letter
        // case. Any other value, including null, falls back to allParamCheck. For example, "FALSE"
        // returns false even when the global flag is true.
        if ("false".equalsIgnoreCase(validateObject.getAllParameterCheck())) {
            return false;
        } else if ("true".equalsIgnoreCase(validateObject.getAllParameterCheck())) {
            return true;
        } else {
            return allParamCheck;
        }
    }

    /**
     * 对于Json类型的request请求中的参数进行校验过程中的校验过程。
     * 
     * @param jsonNoteList
     *            取自于安全配置文件的List<BasicParamConfigBean>对象
     * @param resultMap
     *            返回校验结果
     * @param jsonAllInfoMap
     *            request请求json参数
     * @param publicData
     *            公共数据实体，包含request或者json串
     * @throws ParamValueValidateFailException
     *             参数校验失败时抛出
     * @throws ValidateException
     *             校验异常
     */
    protected void processJsonNodeList(List<BasicParamConfigBean> jsonNoteList,
            Map<String, ValidatorResult> resultMap, Map<String, List<String>> jsonAllInfoMap, PublicData publicData)
            throws ParamValueValidateFailException, ValidateException {
        // A null list means no JSON parameters are configured. jsonAllInfoMap is then left
        // unchanged, so checkJsonParamNum will see every key.
        if (jsonNoteList == null) {
            return;
        }
        for (BasicParamConfigBean parameterObject : jsonNoteList) {
            boolean require = parameterObject.isRequired();
            String paramName = parameterObject.getName();
            ErrorMessage errMessage = new ErrorMessage(parameterObject.getErrorKey(),
                    parameterObject.getErrorMessage());
            // Brackets are stripped from the configured name in the same way checkJsonParamNum
            // strips them from whitelist entries.
            if (paramName.startsWith("[")) {
                paramName = paramName.replace("[", "");
                paramName = paramName.replace("]", "");
            }
            // One configured name can match several concrete keys. The resulting map is keyed by
            // each matched key and holds that key's values.
            Map<String, List<String>> jsonNodeMap = JsonUtil.getJsonValueList(jsonAllInfoMap, paramName);
            if (!isNeedCheck(require, paramName, jsonNodeMap, errMessage, resultMap)) {
                // When nothing matched and the parameter is optional, the bare name is removed
                // from the full map, so a later count check does not flag it.
                jsonAllInfoMap.remove(paramName);
                continue;
            }
            for (Map.Entry<String, List<String>> entry : jsonNodeMap.entrySet()) {
                String newParamName = entry.getKey();
                List<String> jsonValueList = entry.getValue();
                // Each matched key is removed before its values are validated. The full map is
                // left with only keys that no configured parameter claimed, which is what
                // checkJsonParamNum inspects.
                jsonAllInfoMap.remove(newParamName);
                if (!isNeedCheck(require, newParamName, jsonValueList, errMessage, resultMap)) {
                    continue;
                }
                // Validation and results are recorded under the concrete key, not the configured
                // name.
                validateParam(newParamName, parameterObject, jsonValueList, publicData, resultMap);
            }
        }
    }

    /**
     * Validate the body nodes that no named parameter took with the wildcard parameters, whose names are regular
     * expressions that must match a whole node path. A matched path is removed from the map, so that it counts as
     * configured; a required wildcard that matches nothing fails as a missing required parameter does.
     *
     * @param wildcardList wildcard parameters of the request's set, may be null
     * @param nodeValueMap node path to values, of the nodes that no named parameter took
     * @param publicData   public data of the request
     * @param resultMap    check results
     * @throws ParamValueValidateFailException check fail exception
     * @throws ValidateException               check process exception
     */
    protected void validateWildcardNodes(List<BasicParamConfigBean> wildcardList,
            Map<String, List<String>> nodeValueMap, PublicData publicData, Map<String, ValidatorResult> resultMap)
            throws ParamValueValidateFailException, ValidateException {
        if (EmptyUtils.isEmpty(wildcardList)) {
            return;
        }
        for (BasicParamConfigBean wildcardParam : wildcardList) {
            String wildcardParamName = wildcardParam.getName();
            // The pattern is compiled each time the method runs, and a name that is not a valid
            // regular expression throws an unchecked PatternSyntaxException. matches() requires
            // the whole path to match. For example, "a\.b\.\d+" matches "a.b.3" but not "a.b.3.c".
            Pattern paramNamePattern = Pattern.compile(wildcardParamName);
            boolean isMatches = false;
            // Matching nodes are removed through the iterator to avoid a
            // ConcurrentModificationException. A node taken by an earlier wildcard in the list is
            // therefore not offered to later ones, so the order of the list decides which rule
            // applies.
            Iterator<Map.Entry<String, List<String>>> iterator = nodeValueMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<String>> nodeEntry = iterator.next();
                if (paramNamePattern.matcher(nodeEntry.getKey()).matches()) {
                    isMatches = true;
                    iterator.remove();
                    validateParam(nodeEntry.getKey(), wildcardParam, nodeEntry.getValue(), publicData, resultMap);
                }
            }
            // A required wildcard that matched nothing goes through the same handler as a missing
            // required parameter. An optional one is recorded as a pass under its pattern text.
            if (!isMatches) {
                if (wildcardParam.isRequired()) {
                    emptyRequiredHandler(wildcardParamName,
                            new ErrorMessage(wildcardParam.getErrorKey(), wildcardParam.getErrorMessage()), resultMap);
                }
                emptyNotRequiredHandler(resultMap, wildcardParamName);
            }
        }
    }

    /**
     * 在进行参数校验时的参数类型转换异常级示例化ParamValueValidateFailException时的异常处理过程。
     * 
     * @param resultMap
     *            返回参数
     * @param ex
     *            参数异常对象
     * @return 不会正常返回，总是抛出异常
     * @throws ParamValueValidateFailException
     *             抛出参数校验失败
     */
    protected boolean validateExceptionProcess(Map<String, ValidatorResult> resultMap, ValidateException ex)
            throws ParamValueValidateFailException {
        // The exception message becomes the error message, under the fixed code
        // PARAMETER_VALIDATOR_SET_ERROR. The result is stored under that code rather than under a
        // parameter name. The boolean return type lets a caller write a return statement around
        // this call, even though it always throws.
        ValidatorResult result = new ValidatorResult();
        String errorCode = "PARAMETER_VALIDATOR_SET_ERROR";
        ErrorMessage errorMessageBean = new ErrorMessage(errorCode, ex.getMessage());
        ValidatorUtil.setErrorResult(result, errorMessageBean, errorCode);
        ParamValueValidateFailException validateFailException = new ParamValueValidateFailException();
        resultMap.put(errorCode, result);
        validateFailException.setResultMap(resultMap);
        throw validateFailException;
    }

    private Map<String, List<String>> getValidateXpathInfoMap(Map<String, XMLParamNumberCheckBean> xmlNodeMap,
            Document doc, String paramName) {
        Map<String, List<String>> validateXpathInfoMap;
        // An entry keyed by the parameter name itself means the configuration describes this
        // parameter's count directly. Setting the configured count equal to the request count
        // makes checkXmlParamNumber pass this entry.
        XMLParamNumberCheckBean xmlParamBean = xmlNodeMap.get(paramName);
        if (xmlParamBean != null) {
            List<String> paramValueList = xmlParamBean.getValueList();
            validateXpathInfoMap = new HashMap<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);
            validateXpathInfoMap.put(paramName, paramValueList);
            xmlParamBean.setConfigParamValueNumbers(xmlParamBean.getRequestValueNumbers());
        } else {
            // XMLProcessUtil fills this map with the matched Element or Attribute objects as keys,
            // and processNodeMap then records them in the matching beans.
            Map<Object, String> pattenXpathMap = new HashMap<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);
            validateXpathInfoMap = XMLProcessUtil.getXMLParamInfo(doc, paramName, pattenXpathMap);
            processNodeMap(validateXpathInfoMap, xmlNodeMap, paramName, pattenXpathMap);
        }
        return validateXpathInfoMap;
    }

    /**
     * xml参数数量校验。
     * 
     * @param validateObject
     *            当前url对应的全局配置
     * @param xmlNodeMap
     *            request请求xml对应的配置。<br>
     *            1. 当配置文件，校验规则中包含参数配置属性校验时，以xml参数名称为key，校验规则中的xml参数属性为value<br>
     *            2. 当配置文件，未包含参数配置属性校验时，以xml参数节点的xpath路径为key，节点对象为value
     * @param doc
     *            当前request请求的xml数据解析后得到的文档对象
     * @param noteList
     *            校验规则列表
     * @throws ParamValueValidateFailException
     *             参数校验过程中失败时，抛出该异常。
     */
    protected void checkXmlParamNumber(ValidateRuleBean validateObject,
            Map<String, XMLParamNumberCheckBean> xmlNodeMap, Document doc, List<BasicParamConfigBean> noteList)
            throws ParamValueValidateFailException {
        // The whitelisted xpaths are taken out of the count check first. The remaining entries
        // then fail if the request holds more values at a path than the configuration accounts
        // for.
        LOG.info("[WSF-ParamValidate] Check exist not validate xml node.");
        // 获取当前URL下的xmlWhiteList
        Set<String> xpathUrlSet = configsBean.getXmlParamSet(validateObject.getUrl());
        // 如果没有为当前URL配置xmlWhiteList，则获取全局配置xmlWhiteList
        if (EmptyUtils.isEmpty(xpathUrlSet)) {
            xpathUrlSet = configsBean.getPublicXmlParam();
        }

        // 对无需校验写入安全配置文件xpath 上为存在节点或属性的处理
        for (String xpath : xpathUrlSet) {
            if (!xmlNodeMap.containsKey(xpath)) {
                checkXpath(xpath, xmlNodeMap, doc, noteList);
            }
            xmlNodeMap.remove(xpath);
        }

        // 请求参数数量大于配置参数数量时校验失败
        for (Map.Entry<String, XMLParamNumberCheckBean> xmlNodeEntry : xmlNodeMap.entrySet()) {
            XMLParamNumberCheckBean bean = xmlNodeEntry.getValue();
            // For example, if the request has three values at a path and the bean reports two
            // configured values, the check fails. Equal counts pass.
            if (bean.getRequestValueNumbers() > bean.getConfigParamValueNumbers()) {
                LOG.error("[WSF-ParamValidate] Config parameter validate fail. xpath is : {},"
                        + " config parameter numbers is : {}, request parameter numbers is : {}.",
                        LogUtils.cleanLog(xmlNodeEntry.getKey()), bean.getConfigParamValueNumbers(),
                        bean.getRequestValueNumbers());
                ValidateFailErrorUtil.throwParamConfigValidateFailException();
            }
        }
    }

    /**
     * Does nothing when a configured parameter has exactly this name, since xmlParamValidator has
     * already handled that parameter's nodes.
     */
    private void checkXpath(String xpath, Map<String, XMLParamNumberCheckBean> xmlNodeMap, Document doc,
            List<BasicParamConfigBean> noteList) {
        for (BasicParamConfigBean whiteXpath : noteList) {
            if (xpath.equals(whiteXpath.getName())) {
                return;
            }
        }
        Map<Object, String> pattenXpathMap = new HashMap<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);
        Map<String, List<String>> whiteXpathMap = XMLProcessUtil.getXMLParamInfo(doc, xpath, pattenXpathMap);
        // Only paths that already have a bean in xmlNodeMap are updated. Matched paths without a
        // bean are skipped.
        for (String whitePath : whiteXpathMap.keySet()) {
            XMLParamNumberCheckBean bean = xmlNodeMap.get(whitePath);
            if (bean == null) {
                continue;
            }
            // A node is recorded only in the bean whose path equals the node's own dom4j path, so
            // one xpath that selects several paths spreads its nodes across the matching beans.
            for (Object element : pattenXpathMap.keySet()) {
                if (element instanceof Element) {
                    if (((Element) element).getPath().equals(whitePath)) {
                        bean.getConfigPatternXpathObjectMap().put(element, "");
                    } else {
                        LOG.debug("[WSF-ParamValidate] The node's xpath is not equal the current element.");
                        continue;
                    }
                } else if (element instanceof Attribute) {
                    if (((Attribute) element).getPath().equals(whitePath)) {
                        bean.getConfigPatternXpathObjectMap().put(element, "");
                    } else {
                        LOG.debug("[WSF-ParamValidate] The node's xpath is not equal the current attribute.");
                        continue;
                    }
                } else {
                    LOG.error("[WSF-ParamValidate] Type is error.");
                }
            }
        }
    }

    private void processNodeMap(Map<String, List<String>> validateXpathInfoMap,
            Map<String, XMLParamNumberCheckBean> xmlNodeMap, String paramName, Map<Object, String> pattenXpathMap) {
        // Each matched xpath should already have a bean. The first path without one ends the
        // method, and the paths after it are left unmarked.
        for (String xPath : validateXpathInfoMap.keySet()) {
            XMLParamNumberCheckBean bean = xmlNodeMap.get(xPath);
            if (bean == null) {
                LOG.error("[WSF-ParamValidate] ParamName:{}, the xml node validate is not supported.",
                        LogUtils.cleanLog(paramName));
                return;
            }
            // Matching works as in checkXpath: an Element or Attribute is recorded in a bean only
            // when its getPath() equals that bean's xpath, and any other node type is only logged.
            for (Object element : pattenXpathMap.keySet()) {
                if (element instanceof Element) {
                    if (((Element) element).getPath().equals(xPath)) {
                        bean.getConfigPatternXpathObjectMap().put(element, "");
                    } else {
                        LOG.debug("[WSF-ParamValidate] The node's xpath is not equal the current element.");
                        continue;
                    }
                } else if (element instanceof Attribute) {
                    if (((Attribute) element).getPath().equals(xPath)) {
                        bean.getConfigPatternXpathObjectMap().put(element, "");
                    } else {
                        LOG.debug("[WSF-ParamValidate] The node's xpath is not equal the current attribute.");
                        continue;
                    }
                } else {
                    LOG.debug("[WSF-ParamValidate] The node's xpath is not equal.");
                }
            }
        }
    }

    private ValidatorResult doValidate(ValidatorBean validatorObject, String paramValue, ErrorMessage errorMessage,
            PublicData publicData) {
        // The name attribute selects the validator. The remaining attributes are passed to it as
        // its rule settings.
        HashMap<String, String> validatorAttribute = validatorObject.getValidatorAttributeValue();
        String validatorName = validatorAttribute.get("name");
        // A user-defined validator is named by its checkClass attribute. A null result or a
        // ValidateException becomes a failure whose code is the validator name, so errors during
        // validation are returned as failed results instead of propagating.
        if (ValidatorEnum.USER_DEFINED_VALIDATOR.name().equals(validatorName)) {
            String checkClass = validatorAttribute.get("checkClass");
            try {
                ValidatorResult validatorResult = checkParam(checkClass, paramValue, validatorAttribute, errorMessage,
                        publicData);
                if (validatorResult != null) {
                    return validatorResult;
                } else {
                    LOG.error("[WSF-ParamValidate] The validated result from the {} validator class is null.",
                            checkClass);
                    return ValidatorUtil.getValidateResult(errorMessage, validatorName);
                }
            } catch (ValidateException e) {
                LOG.error("[WSF-ParamValidate] {} validator class load fail, {}", checkClass, e.getMessage());
                return ValidatorUtil.getValidateResult(errorMessage, validatorName);
            }
        } else {
            // Built-in names are resolved through ValidatorEnum to a class name. An empty class
            // name fails with CANNOT_FIND_VALIDATOR_NAME before any instance is requested.
            String validatorClassName = ValidatorEnum.getEnumFromString(validatorName).getClassName();
            if (EmptyUtils.isEmpty(validatorClassName)) {
                LOG.error("[WSF-ParamValidate] Validator name config error, config validator name is {}.",
                        validatorName);
                return ValidatorUtil.getValidateResult(errorMessage, "CANNOT_FIND_VALIDATOR_NAME");
            }
            try {
                // ValidatorFactory supplies the instance. The validator receives the value and the
                // current error key and message, and a null result or a load failure is turned
                // into a failure result in the same way as for user-defined validators.
                Validator validatorInst = ValidatorFactory.getValidator(validatorClassName);
                ValidatorResult validatorResult = validatorInst.inputValidate(paramValue, validatorAttribute,
                        errorMessage.getErrorKey(), errorMessage.getErrorMessage());
                if (validatorResult != null) {
                    return validatorResult;
                } else {
                    LOG.error("[WSF-ParamValidate] The validated result from the {} validator class is null.",
                            validatorClassName);
                    return ValidatorUtil.getValidateResult(errorMessage, validatorName);
                }
            } catch (ValidateException e) {
                LOG.error("[WSF-ParamValidate] {} validator class load fail, {}", validatorClassName, e.getMessage());
                return ValidatorUtil.getValidateResult(errorMessage, validatorName);
            }
        }
    }

    private ValidatorResult checkParam(String checkClass, String paramValue,
            HashMap<String, String> validateRuleMap, ErrorMessage errorMessage, PublicData publicData)
            throws ValidateException {
        // A blank checkClass throws here, and doValidate turns that into a failure result.
        if (!EmptyUtils.hasText(checkClass)) {
            throw new ValidateException("The name of defined validator for validating is empty.");
        }
        Validator definedValidator = ValidatorFactory.getValidator(checkClass);
        // User validators that extend one of the four request-level base classes receive the whole
        // publicData. Any other validator receives only the single value, which is why
        // validateXmlEntity can pass an empty string.
        if (definedValidator instanceof AbstractJsonValidator || definedValidator instanceof AbstractRequestValidator
                || definedValidator instanceof AbstractXMLValidator
                || definedValidator instanceof AbstractUrlPathValidator) {
            return definedValidator.inputValidate(publicData, validateRuleMap, errorMessage.getErrorKey(),
                    errorMessage.getErrorMessage());
        }
        return definedValidator.inputValidate(paramValue, validateRuleMap, errorMessage.getErrorKey(),
                errorMessage.getErrorMessage());
    }
}
