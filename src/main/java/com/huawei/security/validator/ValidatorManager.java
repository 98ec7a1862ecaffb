/*
 * Picks the rule set for a request and runs the checks that fit the request body's type.
 * getValidateObject scans the rule map that FileCache held when the manager was built, keeps the
 * keys whose method and first URL pattern match, and returns the rules of the most specific key,
 * or null. validatorParam then builds one processor for each part of the request. For JSON and XML
 * bodies the query string is checked first, then path parameters when present, then the body
 * itself. The first failure stops the rest with an exception.
 */
package com.huawei.security.validator;

import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.manager.AbstractProcessValidate;
import com.huawei.security.validator.manager.FormProcessValidate;
import com.huawei.security.validator.manager.JsonProcessValidate;
import com.huawei.security.validator.manager.QueryStringProcessValidate;
import com.huawei.security.validator.manager.UrlPathProcessValidate;
import com.huawei.security.validator.manager.XmlProcessValidate;
import com.huawei.security.validator.requestmapping.RequestSpecificMappingInfo;
import com.huawei.security.validator.requestmapping.RequestSpecificMappingInfoComparator;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.web.HttpParameter;
import com.huawei.security.validator.web.JsonParameter;
import com.huawei.security.validator.web.QueryStringParameter;
import com.huawei.security.validator.web.XmlParameter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.springframework.util.AntPathMatcher;

/**
 * 参数校验管理类
 */
public class ValidatorManager {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Taken from FileCache once in the constructor and kept by reference for the manager's whole
     * lifetime.
     */
    private Map<RequestSpecificMappingInfo, ValidateRuleBean> catchMap;

    /**
     * Spring's Ant-style matcher, used both to test a pattern against the URI and to rank several
     * matching patterns.
     */
    private AntPathMatcher matcher;

    /**
     * 默认构造方法
     */
    public ValidatorManager() {
        catchMap = FileCache.getInstance().getValidateParam();
        matcher = new AntPathMatcher();
    }

    /**
     * 参数校验
     *
     * @param paramObject    请求对象
     * @param validateObject 校验对象规则
     * @param publicData     包含：
     *                       请求ServletRequest对象；
     *                       路径参数具体值；
     *                       查询字符串具体值；
     *                       分页paging实体；
     *                       请求方法method
     * @throws ParamValueValidateFailException 参数校验异常
     * @throws ParseRequestDataException       参数获取异常
     * @throws ValidateException               参数校验异常
     */
    public void validatorParam(Parameter paramObject, ValidateRuleBean validateObject, PublicData publicData)
            throws ParamValueValidateFailException, ParseRequestDataException, ValidateException {
        // Stays null only on the unsupported-type branch, which throws before the final call, so
        // the body check below never receives null.
        AbstractProcessValidate processValidate = null;
        // Only the JSON and XML branches add a separate query-string pass, and they run it at
        // once, before path parameters and the body.
        if (paramObject instanceof HttpParameter) {
            processValidate = new FormProcessValidate(validateObject, publicData);
        } else if (paramObject instanceof JsonParameter) {
            processValidate = new JsonProcessValidate(validateObject, publicData);

            // 校验查询字符串参数
            validateQueryString(publicData, validateObject);
        } else if (paramObject instanceof XmlParameter) {
            processValidate = new XmlProcessValidate(validateObject, publicData);

            // 校验查询字符串参数
            validateQueryString(publicData, validateObject);
        } else if (paramObject instanceof QueryStringParameter) {
            processValidate = new QueryStringProcessValidate(validateObject, publicData);
        } else {
            // A null parameter object also ends here, because instanceof is false for null, so it
            // fails with ValidateException before any check runs.
            LOG.error("[WSF-ParamValidate] Not support the data type.");
            throw new ValidateException("Not support the data type.");
        }

        // 校验路径参数
        if (publicData.getUrlPathParameter() != null) {
            // Path parameters are checked only when PublicData carries them, and always before the
            // body, so a bad path value fails first.
            UrlPathProcessValidate urlPathProcess = new UrlPathProcessValidate(validateObject, publicData);
            urlPathProcess.validatorParam(publicData.getUrlPathParameter());
            LOG.info("[WSF-ParamValidate] End validate url path parameter.");
        }

        // 校验请求参数
        processValidate.validatorParam(paramObject);
    }

    /**
     * 获取校验对象
     *
     * @param uri    url
     * @param method 请求方法类型
     * @return ValidateRuleBean，获取不到返回null
     */
    public ValidateRuleBean getValidateObject(String uri, String method) {
        LOG.debug("[WSF-ParamValidate] Request method {}, request uri : {}.", LogUtils.cleanLog(method),
                LogUtils.cleanLog(uri));

        // Sized to the whole map, since at most every key can match.
        List<RequestSpecificMappingInfo> mappingInfoList = new ArrayList<>(catchMap.size());

        // 根据uri和method获取配置规则
        for (RequestSpecificMappingInfo info : catchMap.keySet()) {
            // Only the first pattern of each key is tried, so a key listing several patterns can
            // match through patterns[0] alone.
            if (info.matchesRequestMethod(method) && matcher.match(info.getPatterns()[0], uri)) {
                LOG.debug("[WSF-ParamValidate] Find one match validate rule by url and method, config uri: {}.",
                        info.getPatterns()[0]);
                mappingInfoList.add(info);
            }
        }

        // 配置中无校验规则，直接返回null
        if (mappingInfoList.isEmpty()) {
            LOG.debug("[WSF-ParamValidate] Can't find matched config validate rule.");
            // null tells the caller that no rule covers this URI and method.
            return null;
        }

        // 多个匹配情况，按照规则排序
        Comparator<String> patternComparator = matcher.getPatternComparator(uri);
        mappingInfoList.sort(new RequestSpecificMappingInfoComparator(patternComparator));

        RequestSpecificMappingInfo info = mappingInfoList.get(0);
        LOG.debug("[WSF-ParamValidate] Get config validate rule, matching uri: {}.", info);
        return catchMap.get(info);
    }

    /**
     * 校验查询字符串参数
     *
     * @param publicData     请求信息
     * @param validateObject 校验规则
     * @throws ParamValueValidateFailException 参数校验异常
     * @throws ValidateException               校验配置有误
     */
    private void validateQueryString(PublicData publicData, ValidateRuleBean validateObject)
            throws ParamValueValidateFailException, ValidateException {
        // Builds a fresh processor over the same rules and validates the query-string values held
        // in PublicData.
        QueryStringProcessValidate queryStringProcess = new QueryStringProcessValidate(validateObject, publicData);
        queryStringProcess.validatorParam(publicData.getQueryStringParameter());
    }
}
