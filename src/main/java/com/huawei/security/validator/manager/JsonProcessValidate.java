package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.JsonParseFactory;
import com.huawei.security.validator.util.JsonParseInterface;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateConstant;
import com.huawei.security.validator.web.JsonParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * json body check class
 */
public class JsonProcessValidate extends AbstractProcessValidate {

    private static final Logger LOG = WSFValidatorLog.getLogger();
    /**
     * Small initial capacity; the map grows as results are added.
     */
    private static final int RESULT_MAP_SIZE = 4;

    private ValidateRuleBean validateObject;

    private PublicData publicData;

    public JsonProcessValidate(ValidateRuleBean validateRuleBean, PublicData publicData) {
        this.validateObject = validateRuleBean;
        this.publicData = publicData;
    }

    /**
     * Process json body check: every configured key path is validated, then the other key paths that match a
     * wildcard, and with the all-parameter check on, any key path that is neither configured nor white-listed fails
     * the request
     *
     * @param paramObject Wrapper object class of check parameters
     * @throws ParamValueValidateFailException Check fail exception
     * @throws ParseRequestDataException       The body is not valid json
     * @throws ValidateException               Check process error
     */
    @Override
    public void validatorParam(Parameter paramObject) throws ParamValueValidateFailException,
        ParseRequestDataException, ValidateException {
        LOG.debug("[WSF-ParamValidate] Begin validate json parameter.");
        // No rule for this request: nothing is validated and the request passes.
        if (validateObject == null) {
            return;
        }
        // Only a JsonParameter carries the body this check reads.
        if (!(paramObject instanceof JsonParameter)) {
            throw new ValidateException("The parameter type is not as expected.");
        }
        Map<String, ValidatorResult> resultMap = new HashMap<>(RESULT_MAP_SIZE);
        List<BasicParamConfigBean> noteList = null;
        List<BasicParamConfigBean> wildcardList = null;
        try {
            noteList = validateObject.getParamList(publicData.getRequestParamSetName());
            wildcardList = validateObject.getWildCardParamList(publicData.getRequestParamSetName());
        } catch (ValidateException ex) {
            validateExceptionProcess(resultMap, ex);
        }

        HashMap<String, List<String>> jsonInfoMap = new HashMap<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);
        JsonParseInterface jsonParser = JsonParseFactory.getJsonParser();
        // Per the contract above, a body that is not valid JSON ends in ParseRequestDataException.
        Object json = jsonParser.getJsonObject(((JsonParameter) paramObject).getBody());
        // An empty JSON is not traversed, so the key path map stays empty. Traversal starts with
        // "" as the path prefix.
        if (!jsonParser.isEmptyJson(json)) {
            jsonParser.traverseJsonData(json, jsonInfoMap, "");
        }
        // Named parameters run before the wildcards, so the wildcards only see what the named
        // parameters left.
        processJsonNodeList(noteList, resultMap, jsonInfoMap, publicData);
        // The wildcards take the key paths that no named parameter took.
        validateWildcardNodes(wildcardList, jsonInfoMap, publicData, resultMap);
        // The count check runs last, over the same key path map the earlier steps used.
        checkJsonParamNum(jsonInfoMap, validateObject);
    }
}
