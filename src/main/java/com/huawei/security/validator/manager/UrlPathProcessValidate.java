package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ParameterConfigBean;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateConstant;
import com.huawei.security.validator.util.ValidateFailErrorUtil;
import com.huawei.security.validator.web.UrlPathParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * url path parameter check class
 */
@SuppressWarnings("squid:S3553")
public class UrlPathProcessValidate extends AbstractProcessValidate {

    private static final Logger LOG = WSFValidatorLog.getLogger();
    private static final int RESULT_MAP_SIZE = 4;

    private ValidateRuleBean validateObject;

    private PublicData publicData;

    public UrlPathProcessValidate(ValidateRuleBean validateRuleBean, PublicData publicData) {
        this.validateObject = validateRuleBean;
        this.publicData = publicData;
    }

    /**
     * Process url parameter check
     *
     * @param paramObject Wrapper object class of check parameters
     * @throws ParamValueValidateFailException Check fail exception
     * @throws ValidateException               Check process error
     */
    @Override
    public void validatorParam(Parameter paramObject) throws ParamValueValidateFailException, ValidateException {
        LOG.debug("[WSF-ParamValidate] Begin validate url path parameter.");
        if (validateObject != null) {
            // Only a UrlPathParameter carries the path-variable map; any other type is a
            // programming error.
            if (!(paramObject instanceof UrlPathParameter)) {
                throw new ValidateException("The parameter type is not as expected.");
            }

            UrlPathParameter urlPathParameter = (UrlPathParameter) paramObject;
            List<BasicParamConfigBean> noteList = validateObject.getUrlPathParamList(publicData.getRequestParamSetName());
            // The map is copied because matched variables are removed from it to find leftovers.
            Map<String, String> urlParamValueMap = new HashMap<>(urlPathParameter.getUrlPathMap());
            HashMap<String, ValidatorResult> resultMap = new HashMap<>(RESULT_MAP_SIZE);

            // Unlike the query-string path, noteList is used without a null check, so the rule set
            // must supply a list.
            for (BasicParamConfigBean basicParamConfigBean : noteList) {
                if (basicParamConfigBean instanceof ParameterConfigBean) {
                    ParameterConfigBean parameterObject = (ParameterConfigBean) basicParamConfigBean;
                    String paramName = parameterObject.getName();
                    // Strip the enclosing delimiters from the configured path variable name
                    paramName = paramName.substring(1, paramName.length() - 1);
                    String urlPathValue = urlParamValueMap.remove(paramName);
                    List<String> valueList = new ArrayList<>(ValidateConstant.LIST_INITIAL_CAPACITY);
                    // A variable missing from the path still adds a null entry, so validateParam
                    // sees one null value rather than an empty list.
                    valueList.add(urlPathValue);
                    validateParam(paramName, parameterObject, valueList, publicData, resultMap);
                }
            }
            // Leftover keys are path variables that no configured rule consumed.
            checkUrlPathParamNum(urlParamValueMap.keySet());
        } else {
            LOG.info("[WSF-ParamValidate] Don't need validate parameter.");
        }
    }

    /**
     * Check whether the URL contains parameters that are not configured in parameters
     *
     * @param paramNameSet URL parameter set
     * @throws ParamValueValidateFailException Check fail exception
     */
    private void checkUrlPathParamNum(Set<String> paramNameSet) throws ParamValueValidateFailException {
        // isAllParamCheck: Check whether all request parameters need to be validated
        if (!isAllParamCheck(validateObject, configsBean.isUrlPathAllParamCheck())) {
            return;
        }

        LOG.info("[WSF-ParamValidate] Need validate url path parameter number.");
        Set<String> excludeUrlPathSet = configsBean.getExcludeUrlPathParam();
        for (String paramName : paramNameSet) {
            // The parameters that are not validate line
            if (!excludeUrlPathSet.contains(paramName)) {
                // When the request parameter number is more than the number of configured parameters,
                // the parameter is not in configured list, return failure.
                LOG.error("[WSF-ParamValidate] Whitelist is not contain the parameter name, not config parameter name is {}.", LogUtils.cleanLog(paramName));
                ParamValueValidateFailException ex = new ParamValueValidateFailException();
                ex.setResultMap(ValidateFailErrorUtil.creatValidateParamConfigError());
                throw ex;
            }
        }
    }

}
