package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.bean.XMLParamNumberCheckBean;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateConstant;
import com.huawei.security.validator.util.XMLProcessUtil;
import com.huawei.security.validator.web.XmlParameter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.slf4j.Logger;

/**
 * xml body check class
 */
public class XmlProcessValidate extends AbstractProcessValidate {

    private static final Logger LOG = WSFValidatorLog.getLogger();
    /**
     * Small initial capacity; the map grows as results are added.
     */
    private static final int RESULT_MAP_SIZE = 4;

    private ValidateRuleBean validateObject;

    private PublicData publicData;

    public XmlProcessValidate(ValidateRuleBean validateRuleBean, PublicData publicData) {
        this.validateObject = validateRuleBean;
        this.publicData = publicData;
    }

    /**
     * Process xml body check: the entity rules, then the configured XPaths, then the other node paths that match a
     * wildcard, and with the all-parameter check on, the number of nodes of every XPath
     *
     * @param paramObject Wrapper object class of check parameters
     * @throws ParamValueValidateFailException Check fail exception
     * @throws ParseRequestDataException       The body is not valid xml
     * @throws ValidateException               Check process error
     */
    @Override
    public void validatorParam(Parameter paramObject) throws ParamValueValidateFailException,
        ParseRequestDataException, ValidateException {
        LOG.debug("[WSF-ParamValidate] Begin validate xml parameter.");
        // No rule for this request: nothing is validated and the request passes.
        if (validateObject == null) {
            return;
        }
        if (!(paramObject instanceof XmlParameter)) {
            throw new ValidateException("The parameter type is not as expected.");
        }
        String body = ((XmlParameter) paramObject).getBody();
        Map<String, ValidatorResult> resultMap = new HashMap<>(RESULT_MAP_SIZE);
        List<BasicParamConfigBean> noteList = null;
        List<BasicParamConfigBean> entityList = null;
        List<BasicParamConfigBean> wildcardList = null;
        try {
            // The lookups run in order. After one fails, the later lists stay null.
            noteList = validateObject.getParamList(publicData.getRequestParamSetName());
            wildcardList = validateObject.getWildCardParamList(publicData.getRequestParamSetName());
            entityList = validateObject.getXmlEntityParamList(publicData.getRequestParamSetName());
        } catch (ValidateException ex) {
            validateExceptionProcess(resultMap, ex);
        }

        // Entity handling is checked on the raw text before the document is parsed.
        validateXmlEntity(entityList, publicData, LogUtils.isContainXmlEntity(body), resultMap);
        // Parsed only after the entity check. A body that is not valid XML ends in
        // ParseRequestDataException.
        Document doc = XMLProcessUtil.getXMLDocument(body);
        // Each leaf element and attribute path with its request and configured value counts. The
        // steps below read and update these counts.
        Map<String, XMLParamNumberCheckBean> xmlNodeMap = XMLProcessUtil.getAllXPath(doc);
        // With the all-parameter check on, for the rule or globally, the count check must follow
        // both the named and the wildcard checks, because they record the configured counts it
        // compares.
        if (isAllParamCheck(validateObject, configsBean.isXmlAllParamCheck())) {
            xmlParamValidator(noteList, xmlNodeMap, doc, resultMap, publicData);
            validateXmlWildcard(wildcardList, xmlNodeMap, resultMap);
            checkXmlParamNumber(validateObject, xmlNodeMap, doc, noteList);
            // Returning here keeps the loop below from validating the named parameters a second
            // time.
            return;
        }
        // Otherwise only configured XPaths are read; unconfigured nodes are ignored.
        for (BasicParamConfigBean param : noteList) {
            ErrorMessage error = new ErrorMessage(param.getErrorKey(), param.getErrorMessage());
            List<String> validateValueList = XMLProcessUtil.getXMLParamValue(doc, param.getName());
            if (isNeedCheck(param.isRequired(), param.getName(), validateValueList, error, resultMap)) {
                validateParam(param.getName(), param, validateValueList, publicData, resultMap);
            }
            // The nodes of a named parameter are left to it, not to the wildcards.
            XMLProcessUtil.getXMLParamInfo(doc, param.getName(), new HashMap<>(4)).keySet().forEach(xmlNodeMap::remove);
        }
        // Only paths that no named parameter matched are left for the wildcards.
        validateXmlWildcard(wildcardList, xmlNodeMap, resultMap);
    }

    /**
     * Validate the element and attribute paths that the named parameters did not account for with the wildcards, and
     * count each matched path as configured
     *
     * @param wildcardList wildcard parameters of the request's set, may be null
     * @param xmlNodeMap   leaf element and attribute paths of the document, with their counts
     * @param resultMap    check results
     * @throws ParamValueValidateFailException Check fail exception
     * @throws ValidateException               Check process error
     */
    private void validateXmlWildcard(List<BasicParamConfigBean> wildcardList,
        Map<String, XMLParamNumberCheckBean> xmlNodeMap, Map<String, ValidatorResult> resultMap)
        throws ParamValueValidateFailException, ValidateException {
        // LinkedHashMap keeps the iteration order of xmlNodeMap for the wildcard pass.
        Map<String, List<String>> freeNodeMap = new LinkedHashMap<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);
        for (Map.Entry<String, XMLParamNumberCheckBean> nodeEntry : xmlNodeMap.entrySet()) {
            XMLParamNumberCheckBean bean = nodeEntry.getValue();
            // A path is free when fewer values are configured than the request carries. With 3
            // request values and 1 configured, the path is free and all 3 values go to the
            // wildcards.
            if (bean.getConfigParamValueNumbers() < bean.getRequestValueNumbers()) {
                freeNodeMap.put(nodeEntry.getKey(), bean.getValueList());
            }
        }
        // A copy taken before the pass. The wildcard pass removes the paths it matched from
        // freeNodeMap, so the difference is the matched set.
        Set<String> matchedXpathSet = new HashSet<>(freeNodeMap.keySet());
        validateWildcardNodes(wildcardList, freeNodeMap, publicData, resultMap);
        matchedXpathSet.removeAll(freeNodeMap.keySet());
        for (String xpath : matchedXpathSet) {
            XMLParamNumberCheckBean bean = xmlNodeMap.get(xpath);
            // A matched path counts as fully configured, so the count check does not fail it. For
            // example, request 3 and configured 1 becomes configured 3.
            bean.setConfigParamValueNumbers(bean.getRequestValueNumbers());
        }
    }
}
