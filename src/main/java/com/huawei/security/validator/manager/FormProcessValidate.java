package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ParameterConfigBean;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.bean.XMLParamNumberCheckBean;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.InternalMessage;
import com.huawei.security.validator.util.JsonParseFactory;
import com.huawei.security.validator.util.JsonParseInterface;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateConstant;
import com.huawei.security.validator.util.ValidateFailErrorUtil;
import com.huawei.security.validator.util.ValidatorUtil;
import com.huawei.security.validator.util.XMLProcessUtil;
import com.huawei.security.validator.web.HttpParameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.slf4j.Logger;

/**
 * form parameter check class
 */
public class FormProcessValidate extends AbstractProcessValidate {

    private static final Logger LOG = WSFValidatorLog.getLogger();
    private static final int RESULT_MAP_SIZE = 4;

    /**
     * Rule check object
     */
    private ValidateRuleBean validateObject;

    /**
     * Store metadata used to check
     */
    private PublicData publicData;

    public FormProcessValidate(ValidateRuleBean validateRuleBean, PublicData publicData) {
        this.validateObject = validateRuleBean;
        this.publicData = publicData;
    }

    /**
     * Process form parameter check
     *
     * @param paramObject Wrapper object class of check parameters
     * @throws ParamValueValidateFailException Check fail exception
     * @throws ParseRequestDataException       Parse Json parameter fail
     * @throws ValidateException               Check process error
     */
    @Override
    public void validatorParam(Parameter paramObject) throws ParamValueValidateFailException, ParseRequestDataException, ValidateException {
        if (validateObject == null) {
            LOG.info("[WSF-ParamValidate] Don't need validate parameter.");
            return;
        }
        if (paramObject instanceof HttpParameter) {
            HttpParameter httpParameter = (HttpParameter) paramObject;
            Map<String, List<String>> requestParamValueMap = httpParameter.getAllParamList();
            Map<String, ValidatorResult> resultMap = new HashMap<>(RESULT_MAP_SIZE);
            try {
                // The decode pattern is stored in publicData before the loop because
                // processFormNode reads it back from there for every configured parameter.
                List<BasicParamConfigBean> formNoteList = validateObject.getParamList(publicData.getRequestParamSetName());
                publicData.setDecodePattern(paramObject.getPattern());
                if (formNoteList != null) {
                    for (BasicParamConfigBean basicParamConfigBean : formNoteList) {
                        processFormNode(requestParamValueMap, resultMap, basicParamConfigBean);
                    }
                }
            } catch (ValidateException ex) {
                // A ValidateException from rule lookup or a node is routed through the shared
                // handler; wildcard and extra-parameter checks below still run afterwards.
                validateExceptionProcess(resultMap, ex);
            }

            // Wildcard rules run after the named rules, so a request parameter already consumed
            // (removed) by an exact-name rule can no longer match a wildcard pattern.
            List<BasicParamConfigBean> noteList = validateObject.getWildCardParamList(publicData.getRequestParamSetName());
            if (!EmptyUtils.isEmpty(noteList)) {
                LOG.info("[WSF-ParamValidate] Need to validate wildcard parameter.");
                validateWildcardParameter(requestParamValueMap, resultMap, httpParameter.getPattern(), noteList);
            }
            // It is necessary to validate whether the request contains extra parameters.
            if (isAllParamCheck(validateObject, configsBean.isFormAllParamCheck())) {
                checkRequestParamNum(requestParamValueMap.keySet());
            }
        } else {
            // Only an HttpParameter carries the name-to-values map this validator needs; any other
            // Parameter type is a programming error, not a bad request.
            throw new ValidateException("The parameter type is not as expected.");
        }
    }

    /**
     * Process wildcard parameter validate
     *
     * @param requestParamValueMap Request parameter
     * @param resultMap            Parameter check result
     * @param pattern              Parameter decode charset
     * @param noteList             Parameter rule list
     * @throws ValidateException               Check process exception
     * @throws ParamValueValidateFailException Check fail exception
     */
    private void validateWildcardParameter(Map<String, List<String>> requestParamValueMap, Map<String, ValidatorResult> resultMap,
                                           String pattern, List<BasicParamConfigBean> noteList) throws ValidateException, ParamValueValidateFailException {
        for (BasicParamConfigBean wildcardParam : noteList) {
            if (wildcardParam instanceof ParameterConfigBean) {
                ParameterConfigBean parameterObject = (ParameterConfigBean) wildcardParam;
                String wildcardParamName = parameterObject.getName();
                boolean isRequire = parameterObject.isRequired();
                ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());
                if (!isNeedCheck(isRequire, wildcardParamName, requestParamValueMap, error, resultMap)) {
                    continue;
                }

                boolean isMatches = false;
                // The configured name is compiled as a regular expression and must match the whole
                // request name, for example "item_\\d+" matches "item_3" but not "xitem_3".
                Pattern paramNamePattern = Pattern.compile(wildcardParamName);
                // An explicit iterator is used so matched entries can be removed while looping;
                // removing through the map would throw ConcurrentModificationException.
                Iterator<Map.Entry<String, List<String>>> iterator = requestParamValueMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<String>> requestParamEntry = iterator.next();
                    String requestParamName = requestParamEntry.getKey();
                    List<String> requestParams = requestParamEntry.getValue();
                    if (paramNamePattern.matcher(requestParamName).matches()) {
                        isMatches = true;
                        // Determine if the parameter is decoded
                        boolean decode = Boolean.parseBoolean(parameterObject.getDecode());
                        // Get the parameter list in decoded form
                        List<String> valueList = decodeParamValue(requestParams, decode, pattern);

                        if (EmptyUtils.isEmpty(valueList)) {
                            if (!isRequire) {
                                emptyNotRequiredHandler(resultMap, wildcardParamName);
                                // Matched entries are removed even when skipped, so the later
                                // extra-parameter check does not report them as unconfigured.
                                iterator.remove();
                                continue;
                            }
                            // For a required parameter with no usable value this handler is
                            // expected to fail the check; validateParam below runs only if it
                            // returns.
                            emptyRequiredHandler(requestParamName, error, resultMap);
                        }
                        validateParam(requestParamName, parameterObject, valueList, publicData, resultMap);
                        iterator.remove();
                    }
                }
                // A required wildcard with no matching request name fails the same way as a
                // required named parameter that is absent.
                if (!isMatches) {
                    if (isRequire) {
                        emptyRequiredHandler(wildcardParamName, error, resultMap);
                    } else {
                        emptyNotRequiredHandler(resultMap, wildcardParamName);
                    }
                }
            } else {
                // Non-ParameterConfigBean entries are logged and skipped rather than failing the
                // request.
                LOG.error("[WSF-ParamValidate] WildCardParamList contains object which is not ParameterConfigBean.");
            }
        }
    }

    /**
     * For a node in the list, get the parameter values based on the parameter name,
     * then process the parameters based on its child rules.
     *
     * @param paramValueMap      Request parameter
     * @param resultMap          Parameter check result
     * @param basicParamConfigBean Parameter rule list
     * @throws ParamValueValidateFailException Check fail exception
     * @throws ParseRequestDataException       Parse Json value exception
     * @throws ValidateException               Check process exception
     */
    private void processFormNode(Map<String, List<String>> paramValueMap, Map<String, ValidatorResult> resultMap,
                                 BasicParamConfigBean basicParamConfigBean) throws ParamValueValidateFailException, ValidateException, ParseRequestDataException {

        if (basicParamConfigBean instanceof ParameterConfigBean) {
            ParameterConfigBean parameterObject = (ParameterConfigBean) basicParamConfigBean;
            String paramName = parameterObject.getName();
            String paramPattern = parameterObject.getDataPattern();
            ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());
            // isNeedCheck: need to check the parameter.
            if (!isNeedCheck(parameterObject.isRequired(), paramName, paramValueMap.get(paramName), error, resultMap)) {
                // Skipped parameters are still removed so the all-parameter check does not count
                // them as extra.
                paramValueMap.remove(paramName);
                return;
            }

            // Decode the parameter
            List<String> paramValueDecode = decodeParamValue(paramValueMap.get(paramName), Boolean.parseBoolean(parameterObject.getDecode()),
                    publicData.getDecodePattern());
            // An empty data pattern means the value is plain form or query text and is validated
            // directly.
            if (EmptyUtils.isEmpty(paramPattern)) {
                LOG.info("[WSF-ParamValidate] Data pattern is form or get.");
                validateParam(paramName, parameterObject, paramValueDecode, publicData, resultMap);
            } else if ("json".equalsIgnoreCase(paramPattern)) {
                LOG.info("[WSF-ParamValidate] Form data pattern is json.");
                // The number of values sent under one name is bounded before each value is parsed
                // as JSON.
                checkMaxArraySize(resultMap, paramValueDecode.size(), basicParamConfigBean, paramName);
                processJsonData(parameterObject, paramValueDecode, resultMap, paramValueMap);
            } else if ("xml".equalsIgnoreCase(paramPattern)) {
                LOG.info("[WSF-ParamValidate] Form data pattern is xml.");
                checkMaxArraySize(resultMap, paramValueDecode.size(), basicParamConfigBean, paramName);
                processXmlData(parameterObject, paramValueDecode, resultMap, paramValueMap);
            } else {
                // Any pattern other than empty, json or xml ends validation with an exception; the
                // removal below is not reached.
                paramValuePatternError(parameterObject, paramPattern, resultMap);
            }
            // Delete this parameter from the request parameter list
            paramValueMap.remove(paramName);
        }
    }

    /**
     * When the parameter data type is Json, process parameters.
     *
     * @param parameterObject  Rule check object
     * @param paramValueDecode Decode request parameter
     * @param resultMap        Parameter check result
     * @param paramValueMap    Request all parameters
     * @throws ParamValueValidateFailException Check fail exception
     * @throws ValidateException               Rule config error exception
     * @throws ParseRequestDataException       Parameter is not valid Json format exception
     */
    @SuppressWarnings("squid:S1854")
    private void processJsonData(ParameterConfigBean parameterObject, List<String> paramValueDecode, Map<String, ValidatorResult> resultMap,
                                 Map<String, List<String>> paramValueMap) throws ParamValueValidateFailException, ValidateException, ParseRequestDataException {
        String paramName = parameterObject.getName();
        ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());

        List<BasicParamConfigBean> jsonParamList = parameterObject.getChildParamList();
        // A JSON parameter with no child rules is a configuration error; the helper throws, so the
        // value loop never runs.
        if (EmptyUtils.isEmpty(jsonParamList)) {
            LOG.error("[WSF-ParamValidate] The child parameter's list is empty, paramName: {}", LogUtils.cleanLog(paramName));
            ValidatorResult result = new ValidatorResult(false);
            error.setErrorMessage(InternalMessage.getMessage(error.getErrorMessage()));
            error.setErrorCode("NOT_CONFIG_PARAMETER_VALIDATOR");
            result.addErrorMessageParams(error);
            resultMap.put(paramName, result);
            // the parameter's sub parameter list config is empty, throw exception and return rule config error.
            ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
        }

        // Each repeated value under the same name is parsed and validated on its own, for example
        // two "data" fields give two separate JSON checks.
        for (String paramValue : paramValueDecode) {

            // isRequire: the parameter is required or the parameter was passed. if it is ok, need to check the parameter.
            if (!isRequire(parameterObject.isRequired(), paramValue)) {
                // This is just optional parameter, no need to check. Delete it from the requested parameters.
                paramValueMap.remove(paramName);
                continue;
            }

            // the param value is null and required is true, throw exception
            if (paramValue == null) {
                // Reached only when the parameter is required and null; the handler reports the
                // missing value.
                emptyRequiredHandler(paramName, error, resultMap);
            }

            // The raw JSON is kept in publicData so shared validation code can refer to the value
            // currently being checked.
            publicData.setJsonData(paramValue);
            HashMap<String, List<String>> jsonInfoMap = new HashMap<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);
            JsonParseInterface jsonParser = JsonParseFactory.getJsonParser();
            Object json = jsonParser.getJsonObject(paramValue);
            // An empty JSON value yields an empty jsonInfoMap, so child rules see every path as
            // missing.
            if (!jsonParser.isEmptyJson(json)) {
                jsonParser.traverseJsonData(json, jsonInfoMap, "");
            }
            processJsonNodeList(jsonParamList, resultMap, jsonInfoMap, publicData);
            // Run after child validation so the count compares the parsed paths against the
            // configured ones.
            checkJsonParamNum(jsonInfoMap, validateObject);
        }
    }

    /**
     * XML parameter validate
     *
     * @param parameterObject  Rule check object
     * @param paramValueDecode Decode request parameter
     * @param resultMap        Parameter check result
     * @param paramValueMap    Request all parameters
     * @throws ParamValueValidateFailException Parameter check fail exception
     * @throws ValidateException               Parameter check error exception
     * @throws ParseRequestDataException       Parameter is not valid XML format exception
     */
    private void processXmlData(ParameterConfigBean parameterObject, List<String> paramValueDecode, Map<String, ValidatorResult> resultMap,
                                Map<String, List<String>> paramValueMap) throws ParamValueValidateFailException, ValidateException, ParseRequestDataException {

        String paramName = parameterObject.getName();
        ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());

        List<BasicParamConfigBean> xmlParamList = parameterObject.getChildParamList();
        // Same rule as for JSON: an XML parameter without child rules fails as a configuration
        // error.
        if (EmptyUtils.isEmpty(xmlParamList)) {
            LOG.error("[WSF-ParamValidate] The child parameter's list is empty, paramName: {}", LogUtils.cleanLog(paramName));
            ValidatorResult result = new ValidatorResult(false);
            error.setErrorMessage(InternalMessage.getMessage(error.getErrorMessage()));
            error.setErrorCode("NOT_CONFIG_PARAMETER_VALIDATOR");
            result.addErrorMessageParams(error);
            resultMap.put(paramName, result);
            // the parameter's sub parameter list config is empty, throw exception and return rule config error.
            ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
        }

        for (String paramValue : paramValueDecode) {
            if (!isRequire(parameterObject.isRequired(), paramValue)) {
                paramValueMap.remove(paramName);
                continue;
            }

            // the param value is null and required is true, throw exception
            if (paramValue == null) {
                emptyRequiredHandler(paramName, error, resultMap);
            }

            publicData.setXmlData(paramValue);
            // Entity handling is checked on the raw text before the document is parsed.
            validateXmlEntity(parameterObject.getXmlEntityParamList(), publicData, LogUtils.isContainXmlEntity(paramValue), resultMap);
            // Parse the form parameter of the XML type
            Document doc = XMLProcessUtil.getXMLDocument(paramValue);

            // If not all sub nodes are configured, the node will be checked only if it is configured.
            if (isAllParamCheck(validateObject, configsBean.isXmlAllParamCheck())) {
                // In all-parameter mode every XPath in the document is collected so nodes without
                // a rule can be counted and rejected.
                Map<String, XMLParamNumberCheckBean> xmlNodeMap = XMLProcessUtil.getAllXPath(doc);
                xmlParamValidator(xmlParamList, xmlNodeMap, doc, resultMap, publicData);
                checkXmlParamNumber(validateObject, xmlNodeMap, doc, xmlParamList);
            } else {
                // Otherwise only configured child XPaths are read; unconfigured nodes are ignored.
                for (BasicParamConfigBean childParam : xmlParamList) {
                    boolean childIsRequired = childParam.isRequired();
                    String xmlParamName = childParam.getName();
                    ErrorMessage childError = new ErrorMessage(childParam.getErrorKey(), childParam.getErrorMessage());

                    // Obtains the specified XML parameter value based on XPath
                    List<String> validateValueList = XMLProcessUtil.getXMLParamValue(doc, xmlParamName);
                    // Check whether the parameter needs to be validated. If not need, get the next parameter to process.
                    if (!isNeedCheck(childIsRequired, xmlParamName, validateValueList, childError, resultMap)) {
                        continue;
                    }
                    validateParam(xmlParamName, childParam, validateValueList, publicData, resultMap);
                }
            }
        }

    }

    /**
     * Process when the parameter data type is not json/xml/get/form.
     *
     * @param parameterObject Rule check object
     * @param paramPattern    Parameter data type
     * @param resultMap       Parameter check result
     * @throws ParamValueValidateFailException Abnormal error parameter data type
     */
    private void paramValuePatternError(ParameterConfigBean parameterObject, String paramPattern, Map<String, ValidatorResult> resultMap) throws ParamValueValidateFailException {
        // The error always carries PARAM_PATTERN_TYPE_ERROR so callers can tell an unsupported
        // data pattern from a bad value.
        ErrorMessage error = new ErrorMessage();
        error.setErrorKey(parameterObject.getErrorKey());
        error.setErrorMessage(parameterObject.getErrorMessage());
        error.setErrorCode("PARAM_PATTERN_TYPE_ERROR");
        ValidatorResult resultParam = ValidatorUtil.getValidateResult(error);
        String paramName = parameterObject.getName();
        resultMap.put(paramName, resultParam);
        LOG.error("[WSF-ParamValidate] Data pattern is {}, validate is not support.", paramPattern);
        LOG.error("[WSF-ParamValidate] ParamName:{}, validate result: false.", LogUtils.cleanLog(paramName));
        ParamValueValidateFailException ex = new ParamValueValidateFailException();
        ex.setResultMap(resultMap);
        throw ex;
    }

    /**
     * Check form request whether the parameter number is consistent
     *
     * @param paramNameSet Form request parameter name set
     * @throws ParamValueValidateFailException Check fail exception
     */
    private void checkRequestParamNum(Set<String> paramNameSet) throws ParamValueValidateFailException {
        LOG.info("[WSF-ParamValidate] Form need validate parameter number.");
        // Any remaining request name not in the excluded set fails the check at the first one
        // found.
        Set<String> excludeRequestSet = configsBean.getExcludeParam();
        for (String paramName : paramNameSet) {
            // The parameters that are not validate line
            if (!excludeRequestSet.contains(paramName)) {
                // When the request parameter number is more than the number of configured parameters,
                // the parameter is not in configured list, return failure.
                LOG.error("[WSF-ParamValidate] Whitelist is not contain the parameter name, not config parameter name is {}.", LogUtils.cleanLog(paramName));
                ValidateFailErrorUtil.throwParamConfigValidateFailException();
            }
        }
    }
}
