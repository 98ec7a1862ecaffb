/*
 * Validates a request's query-string parameters against the rule list chosen by the request
 * parameter set name held in the shared PublicData. validatorParam walks each configured rule and
 * decodes and checks the matching values through inherited helpers that record outcomes in a
 * result map. It also strikes every configured name from a copied name set. The names left over go
 * to checkRequestParamNum, which, when all-parameter checking applies, fails the request if any of
 * them is outside the URL's exclusion set or the public fallback set.
 */
package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ParameterConfigBean;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateFailErrorUtil;
import com.huawei.security.validator.web.QueryStringParameter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * queryString parameter check class
 */
public class QueryStringProcessValidate extends AbstractProcessValidate {

    private static final Logger LOG = WSFValidatorLog.getLogger();
    /**
     * Initial capacity of the per-request result map, whose entries are keyed by parameter name.
     */
    private static final int RESULT_MAP_SIZE = 4;

    private ValidateRuleBean validateObject;

    private PublicData publicData;

    public QueryStringProcessValidate(ValidateRuleBean validateRuleBean, PublicData publicData) {
        this.validateObject = validateRuleBean;
        this.publicData = publicData;
    }


    /**
     * Process querystring parameter check
     *
     * @param paramObject Wrapper object class of check parameters
     * @throws ParamValueValidateFailException Check fail exception
     * @throws ValidateException               Check process error
     */
    @Override
    public void validatorParam(Parameter paramObject) throws ParamValueValidateFailException, ValidateException {
        LOG.debug("[WSF-ParamValidate] Begin validate querystring parameter.");
        // A null rule bean means nothing is checked, not even the count of extra parameters.
        if (validateObject == null) {
            return;
        }
        HashMap<String, ValidatorResult> resultMap = new HashMap<>(RESULT_MAP_SIZE);
        // Stays null if the lookup throws and validateExceptionProcess returns; then no rule is
        // applied, but the leftover-name check still runs.
        List<BasicParamConfigBean> noteList = null;
        try {
            noteList = validateObject.getQueryStringParamList(publicData.getRequestParamSetName());
        } catch (ValidateException ex) {
            validateExceptionProcess(resultMap, ex);
        }

        if (paramObject instanceof QueryStringParameter) {
            QueryStringParameter queryStringParameter = (QueryStringParameter) paramObject;
            Map<String, List<String>> queryStringParamValueMap = queryStringParameter.getAllParamList();
            // A copy, so the removals below and removeAll in checkRequestParamNum leave the
            // request's own map untouched.
            Set<String> paramNameSet = new HashSet<>(queryStringParamValueMap.keySet());
            if (noteList != null) {
                for (BasicParamConfigBean basicParamConfigBean : noteList) {
                    if (basicParamConfigBean instanceof ParameterConfigBean) {
                        ParameterConfigBean parameterObject = (ParameterConfigBean) basicParamConfigBean;
                        String paramName = parameterObject.getName();
                        ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());
                        // A parameter judged not to need a check still counts as configured, so
                        // its name is removed before skipping.
                        if (!isNeedCheck(parameterObject.isRequired(), paramName, queryStringParamValueMap.get(paramName), error, resultMap)) {
                            paramNameSet.remove(paramName);
                            continue;
                        }
                        // Boolean.parseBoolean yields true only for "true" in any letter case;
                        // null or any other text leaves the values undecoded.
                        List<String> paramValueDecode = decodeParamValue(queryStringParamValueMap.get(paramName), Boolean.parseBoolean(parameterObject.getDecode()), paramObject.getPattern());
                        validateParam(paramName, parameterObject, paramValueDecode, publicData, resultMap);
                        // After the validation, remove this parameter from the request parameter list; otherwise, the call parameter
                        // number may be inconsistent and the parameter check fails.
                        paramNameSet.remove(paramName);
                    }
                }
            }
            // Runs even when no rules were found, so with all-parameter checking on, every
            // query-string name fails unless it is excluded.
            checkRequestParamNum(paramNameSet, validateObject.getUrl());
        } else {
            throw new ValidateException("The parameter type is not as expected.");
        }
    }

    /**
     * Check GET request whether the parameter number is consistent
     *
     * @param paramNameSet QueryString request parameter name set
     * @param url          url
     * @throws ParamValueValidateFailException Check fail exception
     */
    protected void checkRequestParamNum(Set<String> paramNameSet, String url) throws ParamValueValidateFailException {
        // The rule bean and the global query-string flag decide whether unconfigured names matter;
        // when they don't, extra parameters pass.
        if (!isAllParamCheck(validateObject, configsBean.isQueryStringAllParamCheck())) {
            return;
        }
        LOG.info("[WSF-ParamValidate] QueryString need validate parameter number.");
        // Nothing is left over, so the exclusion sets are never looked up.
        if (paramNameSet.isEmpty()) {
            return;
        }
        // The per-URL set takes precedence; the public set is used only when EmptyUtils finds this
        // URL's set empty.
        Set<String> queryStringSet = configsBean.getExcludeQueryStingParamMap().get(url);
        if (EmptyUtils.isEmpty(queryStringSet)) {
            queryStringSet = configsBean.getPublicQueryStringParam();
        }
        // Example: left-over names {a, c, x} with exclusion set {a, c} leave {x}, which fails the
        // request.
        paramNameSet.removeAll(queryStringSet);
        if (!paramNameSet.isEmpty()) {
            LOG.error("[WSF-ParamValidate] Config parameter is incomplete, validate fail.");
            for (String paramName : paramNameSet) {
                LOG.error("[WSF-ParamValidate] Not config name is {}.", LogUtils.cleanLog(paramName));
            }
            // The per-parameter result map is not attached here; the exception carries only the
            // generic configuration error.
            ParamValueValidateFailException ex = new ParamValueValidateFailException();
            ex.setResultMap(ValidateFailErrorUtil.creatValidateParamConfigError());
            throw ex;
        }
    }

}
