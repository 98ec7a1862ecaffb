package com.huawei.security.validator.bean;

import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.outerinterface.ValidatorSetHandler;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.validators.ValidatorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * One param_validator rule: the URL and its settings, and the parameter sets to validate a request with.
 */
public class ValidateRuleBean {
    private String url;

    private String dataPattern;

    private String conversionDataPattern;

    private String failPath;

    private String allParameterCheck;

    private String errorHandler;

    private boolean needCheckBody;

    private ValidatorSetHandler validatorSetHandler;

    /**
     * Keyed by set name. HashMap allows a null key, which holds the default set of a rule without
     * named sets.
     */
    private final Map<String, ParameterConfigSet> parameterSets = new HashMap<>(4);

    /**
     * The set used when a request names no set: the set registered without name, or the parent of the named sets.
     */
    private ParameterConfigSet defaultSet;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDataPattern() {
        return dataPattern;
    }

    public void setDataPattern(String dataPattern) {
        this.dataPattern = dataPattern;
    }

    public String getConversionDataPattern() {
        return conversionDataPattern;
    }

    public void setConversionDataPattern(String conversionDataPattern) {
        this.conversionDataPattern = conversionDataPattern;
    }

    public String getFailPath() {
        return failPath;
    }

    public void setFailPath(String failPath) {
        this.failPath = failPath;
    }

    public String getAllParameterCheck() {
        return allParameterCheck;
    }

    public void setAllParameterCheck(String allParameterCheck) {
        this.allParameterCheck = allParameterCheck;
    }

    public String getErrorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(String errorHandler) {
        this.errorHandler = errorHandler;
    }

    public boolean isNeedCheckBody() {
        return needCheckBody;
    }

    public void setNeedCheckBody(boolean needCheckBody) {
        this.needCheckBody = needCheckBody;
    }

    /**
     * Get the handler that names the parameter set of a request
     *
     * @return the handler, or null when the rule has none
     */
    public ValidatorSetHandler getValidatorSetHandler() {
        return validatorSetHandler;
    }

    /**
     * Create the handler that names the parameter set of a request
     *
     * @param className class name of a ValidatorSetHandler, may be null
     * @throws ValidateException the class cannot be created
     */
    public void setValidatorSetHandler(String className) throws ValidateException {
        // A null or blank name clears the handler, and other names are trimmed first. If creation
        // throws, the assignment does not happen and the previous handler stays.
        this.validatorSetHandler = EmptyUtils.hasText(className)
            ? ValidatorFactory.getValidatorSetHandler(className.trim()) : null;
    }

    /**
     * Add a parameter set
     *
     * @param name     set name, null for the default set of a rule without named sets
     * @param paramSet the set
     */
    public void addParameterSet(String name, ParameterConfigSet paramSet) {
        // Adding a name again replaces its set.
        parameterSets.put(name, paramSet);
        // Each call resets the default from the set just added, so the last set added decides it.
        // A named set without parent sets the default to null, and calls with a null set name then
        // fail.
        defaultSet = name == null ? paramSet : paramSet.getParent();
    }

    /**
     * Whether a set of this name was added
     *
     * @param name set name
     * @return true when it was added
     */
    public boolean hasParameterSet(String name) {
        // Returns true for null once the unnamed default set was added.
        return parameterSets.containsKey(name);
    }

    /**
     * Get the body and form parameters of a set
     *
     * @param setName set name, null for the default set
     * @return the parameters
     * @throws ValidateException no set has this name
     */
    public List<BasicParamConfigBean> getParamList(String setName) throws ValidateException {
        return getList(setName, ParameterConfigSet::getNoteParamList);
    }

    /**
     * Get the query-string parameters of a set
     *
     * @param setName set name, null for the default set
     * @return the parameters
     * @throws ValidateException no set has this name
     */
    public List<BasicParamConfigBean> getQueryStringParamList(String setName) throws ValidateException {
        return getList(setName, ParameterConfigSet::getQueryStringParamList);
    }

    /**
     * Get the URL path parameters of a set
     *
     * @param setName set name, null for the default set
     * @return the parameters, never null
     * @throws ValidateException no set has this name
     */
    public List<BasicParamConfigBean> getUrlPathParamList(String setName) throws ValidateException {
        return getList(setName, ParameterConfigSet::getUrlPathParamList);
    }

    /**
     * Get the XML entity rules of a set
     *
     * @param setName set name, null for the default set
     * @return the rules
     * @throws ValidateException no set has this name
     */
    public List<BasicParamConfigBean> getXmlEntityParamList(String setName) throws ValidateException {
        return getList(setName, ParameterConfigSet::getXmlEntityParamList);
    }

    /**
     * Get the wildcard parameters of a set
     *
     * @param setName set name, null for the default set
     * @return the parameters
     * @throws ValidateException no set has this name
     */
    public List<BasicParamConfigBean> getWildCardParamList(String setName) throws ValidateException {
        return getList(setName, ParameterConfigSet::getWildcardParamList);
    }

    /**
     * A named set sees its own parameters and those of the default set that it does not configure itself.
     */
    private List<BasicParamConfigBean> getList(String setName, Function<ParameterConfigSet,
        List<BasicParamConfigBean>> kind) throws ValidateException {
        // A null name goes to the default set, not to the map. This reaches the parent of named
        // sets even though the parent itself was never put under a key.
        ParameterConfigSet paramSet = setName == null ? defaultSet : parameterSets.get(setName);
        if (paramSet == null) {
            // A missing set is a configuration error, not an empty result. A null name shows as
            // "null" in the message.
            throw new ValidateException("The parameter set " + setName + " is not configured for URL " + url + ".");
        }
        List<BasicParamConfigBean> ownList = kind.apply(paramSet);
        if (paramSet.getParent() == null) {
            // Returns the set's own list, not a copy, so changes by the caller reach the
            // configuration.
            return ownList;
        }
        // Copied so the merge leaves the set's own list unchanged. The set's own entries come
        // first and keep their order.
        List<BasicParamConfigBean> paramList = new ArrayList<>(ownList);
        for (BasicParamConfigBean parentParam : kind.apply(paramSet.getParent())) {
            // A name the set configures hides the parent's entry of that name. For example, own
            // [a, b] and parent [b, c] give [a, b, c], with b taken from the set. Own names must
            // not be null, or equals throws.
            if (ownList.stream().noneMatch(param -> param.getName().equals(parentParam.getName()))) {
                paramList.add(parentParam);
            }
        }
        return paramList;
    }
}
