/*
 * Turns dom4j XML configuration into validation beans. parseCommonConfigXML reads the common
 * config document into the CommonConfigsBean and RootParamValidatorsBean held by FileCache,
 * including public validator groups keyed by alias. parseParamTemplate stores named parameter
 * templates in FileCache. addParamValidators turns each param_validator element into a
 * ValidateRuleBean keyed by URL and methods in validateParamMap. The common config and templates
 * are looked up while rule files are parsed, so they must be loaded first, and a subclass must
 * assign validateParamMap before calling addParamValidators.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.ParameterConfigBean;
import com.huawei.security.validator.bean.ParameterConfigSet;
import com.huawei.security.validator.bean.RootParamValidatorsBean;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorBean;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.requestmapping.RequestMappingInfo;
import com.huawei.security.validator.requestmapping.RequestSpecificMappingInfo;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.util.ValidateConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;

/**
 * loadSingleFile abstract class, parsing common statement section
 *
 */
public abstract class AbstractRuleFileLoad {
    // Default ParamConfigSet Name
    private static final String DEFAULT_PARAM_CONFIG_SET_NAME = "";

    /**
     * Initial capacity of the alias-to-validators map built in parseCommonConfigXML; it only sizes
     * the HashMap and does not cap the number of aliases.
     */
    private static final int COMMON_VALIDATORS_MAP_SIZE = 32;

    // Number of attributes to which the verifier belongs
    private static final int VALIDATOR_ATTRIBUTE_MAP_SIZE = 8;

    // Maximum number of levels configured for the JSON nesting hierarchy
    private static final int MAX_JSON_NESTING_LEVEL = 10;

    // Minimum status code returned by self-definition
    private static final int MIN_STATE_CODE = 100;

    // Maximum status code returned by self-definition
    private static final int MAX_STATE_CODE = 600;

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Set through setPath and read back through getPath; nothing in this class uses it for
     * parsing.
     */
    String path;

    /**
     * Never created here: addParamValidators and checkUrlAndMethod dereference it, so a subclass
     * must assign a map before either runs, or they throw NullPointerException.
     */
    Map<RequestSpecificMappingInfo, ValidateRuleBean> validateParamMap;

    // Note the global common configuration
    private final CommonConfigsBean commonConfigBean;

    /**
     * Captures the FileCache bean once; every setter in this class mutates this same object, and
     * parseCommonConfigXML stores it back into the cache when it finishes.
     */
    public AbstractRuleFileLoad() {
        commonConfigBean = FileCache.getInstance().getCommonConfigsBean();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Access to validate-rule configuration information
     *
     * @throws ValidateException Exception
     */
    public abstract void loadConfigFile() throws ValidateException;

    /**
     * Get ValidateRuleBean one
     *
     * @return Returns the ValidateRuleBean collection
     */
    public Map<RequestSpecificMappingInfo, ValidateRuleBean> getValidateMap() {
        // Returns the field itself, so callers see, and can change, the map this loader fills.
        return this.validateParamMap;
    }

    /**
     * The configuration file is used to check the file name prefix and suffix files
     *
     * @param filePath Profile directory
     * @return Return inspection results
     */
    boolean checkFilePrefixAndSuffix(String filePath) {
        // The match is case-sensitive and uses only the last path segment:
        // "/conf/validate-rule-user.xml" passes, "/conf/Validate-rule.XML" fails, and a bare name
        // with no separator fails because getFileName yields "" for it.
        String fileName = getFileName(filePath);
        return fileName.startsWith("validate-rule") && fileName.endsWith(".xml");
    }

    /**
     * Same test as checkFilePrefixAndSuffix with the "validate-template" prefix, e.g.
     * "conf/validate-template-a.xml" passes.
     */
    boolean checkTemplatePrefixAndSuffix(String filePath) {
        String fileName = getFileName(filePath);
        return fileName.startsWith("validate-template") && fileName.endsWith(".xml");
    }

    /**
     * Returns "" when the path has no separator or ends in one. A forward slash always takes
     * precedence, so "a\\b/c.xml" gives "c.xml" but "a/b\\c.xml" gives "b\\c.xml". A null path
     * throws NullPointerException.
     */
    private String getFileName(String filePath) {
        String fileName = "";

        // Take the part after the last slash, otherwise after the last backslash
        if (filePath.lastIndexOf('/') != -1) {
            fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
            return fileName;
        }
        if (filePath.lastIndexOf('\\') != -1) {
            fileName = filePath.substring(filePath.lastIndexOf('\\') + 1);
        }
        return fileName;
    }

    /**
     * Config vector initialization
     *
     * @param validateNote Node configuration text content
     * @throws ValidateException Exception
     */
    private ValidateRuleBean initValidateBean(Element validateNote) throws ValidateException {
        // Reads the rule-level attributes of one param_validator; the url attribute is mandatory,
        // because a missing one makes trim() throw NullPointerException.
        ValidateRuleBean validateBean = new ValidateRuleBean();

        String url = validateNote.attributeValue("url").trim();
        LOG.info("[WSF-ParamValidate] Begin load config from: {}.", url);
        // Drops one trailing slash so "/api/user/" and "/api/user" produce the same key; only one
        // is removed, so "/api//" becomes "/api/" and "/" becomes "".
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        validateBean.setUrl(url);
        validateBean.setFailPath(validateNote.attributeValue("failpath"));
        validateBean.setAllParameterCheck(validateNote.attributeValue("allParameterCheck"));
        validateBean.setErrorHandler(validateNote.attributeValue("errorHandler"));

        // Normalises any letter case to one canonical lowercase spelling, e.g. "JSON" becomes
        // "json". The two conversion patterns also record their source format ("xml" or "json") as
        // the conversion pattern. A missing attribute is null, matches no branch and so aborts
        // loading.
        String dataPattern = validateNote.attributeValue("dataPattern");
        if ("json".equalsIgnoreCase(dataPattern)) {
            dataPattern = "json";
        } else if ("xml".equalsIgnoreCase(dataPattern)) {
            dataPattern = "xml";
        } else if ("form".equalsIgnoreCase(dataPattern)) {
            dataPattern = "form";
        } else if ("xml_conversion_form".equalsIgnoreCase(dataPattern)) {
            dataPattern = "xml_conversion_form";
            validateBean.setConversionDataPattern("xml");
        } else if ("json_conversion_form".equalsIgnoreCase(dataPattern)) {
            dataPattern = "json_conversion_form";
            validateBean.setConversionDataPattern("json");
        } else {
            LOG.error("[WSF-ParamValidate] The param_validator node, url config:{}, dataPattern config is {}.", validateNote.attributeValue("url"), dataPattern);
            throw new ValidateException("The param_validator dataPattern config error.");
        }
        validateBean.setDataPattern(dataPattern);
        validateBean.setValidatorSetHandler(validateNote.attributeValue("validatorSetHandler"));
        return validateBean;
    }

    /**
     * Note the parameter verification
     *
     * @param rootParam param_rules Root node
     * @throws ValidateException Exception
     */
    @SuppressWarnings("unchecked")
    void addParamValidators(Element rootParam) throws ValidateException {
        // Get all the secondary nodes
        Iterator<Element> validateListNodes = rootParam.elementIterator("param_validator");
        // Handles each param_validator in document order; a failure in any of them stops the loop
        // by exception and leaves earlier entries already in validateParamMap.
        while (validateListNodes.hasNext()) {
            Element validateNode = validateListNodes.next();// Get one of the notes
            // The method attribute is mandatory here and is later split on "|" into the request
            // methods.
            String method = validateNode.attributeValue("method");
            if (EmptyUtils.isEmpty(method)) {
                throw new ValidateException("The configuration validate rule method is null.");
            }
            ValidateRuleBean validateBean = initValidateBean(validateNode);

            String dataPattern = validateBean.getDataPattern();
            String publicValidatorRef = validateNode.attributeValue("publicvalidator");
            // Public validator groups are resolved once per param_validator, and the same list is
            // appended to every parameter parsed below, in both the default and the named sets.
            List<ValidatorBean> publicValidatorList = getPublicValidators(publicValidatorRef);

            // Resolve default parameter set
            ParameterConfigSet paramConfigSet = new ParameterConfigSet(DEFAULT_PARAM_CONFIG_SET_NAME);
            parseParamValidatorSet(publicValidatorList, validateNode, validateBean, paramConfigSet, dataPattern);

            // Resolve custom parameter set
            Iterator<Element> paramSetList = validateNode.elementIterator("parameter_validator_set");
            // Without named sets, the default set is registered under a null key. With named sets,
            // only the named ones are registered, each created with the default set passed to its
            // constructor as parent.
            if (!paramSetList.hasNext()) {
                LOG.debug("[WSF-ParamValidate] No parameter_validator_set config.");
                validateBean.addParameterSet(null, paramConfigSet);
            } else {
                while (paramSetList.hasNext()) {
                    Element paramSetNode = paramSetList.next();
                    String paramSetNodeName = paramSetNode.attributeValue("name");
                    ParameterConfigSet childParamConfigSet = new ParameterConfigSet(paramSetNodeName, paramConfigSet);
                    parseParamValidatorSet(publicValidatorList, paramSetNode, validateBean, childParamConfigSet, dataPattern);

                    // A repeated set name within one URL is rejected only while user-config
                    // checking is enabled; with it disabled, addParameterSet receives the same
                    // name again.
                    if (validateBean.hasParameterSet(paramSetNodeName) && commonConfigBean.isCheckUserConfig()) {
                        throw new ValidateException("URL: " + validateBean.getUrl()
                                + " configured parameterSet with the same name: " + paramSetNodeName);
                    }
                    validateBean.addParameterSet(paramSetNodeName, childParamConfigSet);
                }
            }
            String[] urlPattern = {validateBean.getUrl()};
            // The URL has already lost its trailing slash, and "GET|POST" becomes ["GET", "POST"];
            // the pattern array always holds exactly one URL, which checkUrlAndMethod relies on by
            // reading index 0.
            RequestSpecificMappingInfo mappingInfo = new RequestSpecificMappingInfo(urlPattern, method.split("\\|"));
            // Runs before the put, so the new mapping is compared only with previously loaded ones
            // and never with itself.
            checkUrlAndMethod(mappingInfo);
            validateParamMap.put(mappingInfo, validateBean);
        }
    }

    /**
     * Resolve one  parameter set
     *
     * @param publicValidatorList Public verification group
     * @param paramSetNode        parameter set Node
     * @param validateBean        Validatebean
     * @param paramConfigSet      parameter set
     * @param dataPattern         dataPattern
     * @throws ValidateException Exception
     */
    private void parseParamValidatorSet(List<ValidatorBean> publicValidatorList, Element paramSetNode,
                                        ValidateRuleBean validateBean, ParameterConfigSet paramConfigSet, String dataPattern) throws ValidateException {

        // Parameter template
        List<Element> paramList = getParamList(paramSetNode);

        // Resolve parameter node information
        parseParamNodes(paramList, publicValidatorList, paramConfigSet, validateBean);

        // Resolve wildcard node
        loadWildCardElement(paramSetNode, paramConfigSet, publicValidatorList, validateBean);

        // A form data pattern must not configure querystring parameters
        checkQueryString(dataPattern, paramConfigSet.getQueryStringParamList());
    }

    /**
     * Resolve' parameter_template'
     *
     * @param paramValidator parameter Root node
     * @return Return parameter set
     * @throws ValidateException Exception
     */
    private List<Element> getParamList(Element paramValidator) throws ValidateException {
        // Direct parameter elements come first, then template parameters in template order. When
        // there are no templates, the dom4j list is returned directly rather than a copy.
        List<Element> parameterTemplate = paramValidator.elements("parameter_template");
        List<Element> parameterList = paramValidator.elements("parameter");
        if (EmptyUtils.isEmpty(parameterTemplate)) {
            return parameterList;
        }
        // Result list used only when at least one template is referenced; it gathers the direct
        // parameters followed by the expanded templates.
        List<Element> resultList = new ArrayList<>(ValidateConstant.LIST_INITIAL_CAPACITY);
        if (!EmptyUtils.isEmpty(parameterList)) {
            resultList.addAll(parameterList);
        }
        for (Element templateObj : parameterTemplate) {
            String templateName = templateObj.attributeValue("name");
            if (EmptyUtils.isEmpty(templateName)) {
                throw new ValidateException("The template name cannot be empty.");
            }
            // Templates must already be registered through parseParamTemplate; an unknown name, or
            // one with no parameters, aborts loading.
            List<Element> templateParamList = FileCache.getInstance().getParameterListByName(templateName);
            if (EmptyUtils.isEmpty(templateParamList)) {
                LOG.error("[WSF-ParamValidate] Have not found the template:{}", templateName);
                throw new ValidateException("Have not found the template");
            }
            String namePrefix = templateObj.attributeValue("parameterNamePrefix");
            // With a prefix, each template parameter is cloned and renamed, e.g. prefix "user." on
            // "id" gives "user.id", leaving the cached template elements unchanged for other
            // users.
            if (EmptyUtils.hasText(namePrefix)) {
                // Get a prefixed parameter
                for (Element paramEle : templateParamList) {
                    String name = paramEle.attributeValue("name");
                    // dom4j clone() returns Object; the instanceof test guards the cast, and a
                    // non-Element clone aborts loading.
                    if (paramEle.clone() instanceof Element) {
                        Element eleTmp = (Element) paramEle.clone();
                        eleTmp.addAttribute("name", namePrefix + name);
                        resultList.add(eleTmp);
                        continue;
                    }
                    throw new ValidateException("Can't add template parameter.");
                }
            } else {
                // Without a prefix, the cached template elements themselves are added, so the same
                // Element objects are shared by every rule that uses the template.
                resultList.addAll(templateParamList);
            }
        }
        return resultList;
    }

    /**
     * Resolve parameter information of each node
     *
     * @param paramList           parameter set
     * @param publicValidatorList Public verification group
     * @param paramConfigSet      paramconfigset
     * @param validateBean        Validatebean
     * @throws ValidateException Exception
     */
    private void parseParamNodes(List<Element> paramList, List<ValidatorBean> publicValidatorList,
                                 ParameterConfigSet paramConfigSet, ValidateRuleBean validateBean) throws ValidateException {

        // Routes each parameter by its source and name: source "qs" goes to the query-string list,
        // any other non-blank source is an error, and no source goes to path, XML-entity or body
        // lists.
        List<BasicParamConfigBean> queryStringParamList = paramConfigSet.getQueryStringParamList();
        for (Element paramNode : paramList) {
            ParameterConfigBean parameterObject = getParameterFromNodes(paramNode, publicValidatorList);
            String dataSource = paramNode.attributeValue("source");
            // Matching is trimmed and case-insensitive, so " QS " also counts as a query-string
            // parameter.
            if (dataSource != null && dataSource.trim().equalsIgnoreCase("qs")) {
                checkSameParameterName(queryStringParamList, parameterObject);
                queryStringParamList.add(parameterObject);
            } else if (EmptyUtils.hasText(dataSource)) {
                LOG.error("[WSF-ParamValidate] DataSource config is error, the content is {}.", dataSource);
                throw new ValidateException("DataSource config is error");
            } else {
                // The body-list duplicate check runs before the name is classified, so a path or
                // entity parameter whose name equals an existing body parameter is rejected too.
                List<BasicParamConfigBean> noteParamList = paramConfigSet.getNoteParamList();
                checkSameParameterName(noteParamList, parameterObject);
                String name = paramNode.attributeValue("name");
                // A name wrapped in braces, e.g. "{userId}", declares a URL path parameter; the
                // stored name keeps the braces, and only the inner part is checked below.
                if (name.startsWith("{") && name.endsWith("}")) {
                    LOG.debug("[WSF-ParamValidate] Add url path parameter, name is {}.", name);
                    // Strips the braces: "{userId}" becomes "userId".
                    String pathParamName = name.substring(1, name.length() - 1);
                    // The pattern is a character class of reserved URL and shell-like symbols such
                    // as %, /, ., ?, #, ; and *; a true result aborts loading, so for example
                    // "{user.id}" is rejected.
                    boolean validateResult = RegExpExecutor.validate("[%/\\\"\\.\\\\#\\?;:\\$\\+@&=\\|\\^\\[\\]~<>`'\\*,]", false, pathParamName, true);
                    if (validateResult) {
                        LOG.error("[WSF-ParamValidate] Config url path parameter name contain reserved characters.Please modify parameter name.");
                        throw new ValidateException("Config url path parameter name contain reserved characters.Please modify parameter name.");
                    }

                    // Path parameters are checked for duplicates only among themselves, after the
                    // body-list check above.
                    List<BasicParamConfigBean> urlPathParamList = paramConfigSet.getUrlPathParamList();
                    checkSameParameterName(urlPathParamList, parameterObject);
                    urlPathParamList.add(parameterObject);
                } else if ("DOCTYPE-ENTITY-VALIDATE".equals(name)) {
                    paramConfigSet.getXmlEntityParamList().add(parameterObject);
                } else {
                    noteParamList.add(parameterObject);

                    // If there is a validation parameter, you need to read the message body
                    if (parameterObject.isRequired()) {
                        validateBean.setNeedCheckBody(true);
                    }
                }
            }
        }
    }

    /**
     * Load wildcard nodes
     *
     * @param parentElement       paramset Root node
     * @param paramConfigSet      paramConfigSet
     * @param publicValidatorList Public verification group
     * @param validateBean        Validatebean
     * @throws ValidateException Exception
     */
    private void loadWildCardElement(Element parentElement, ParameterConfigSet paramConfigSet,
                                     List<ValidatorBean> publicValidatorList, ValidateRuleBean validateBean) throws ValidateException {
        // Zero wildcard elements leave the set untouched; more than one is a configuration error.
        List<Element> wildcardElementList = parentElement.elements("wildcard");
        if (EmptyUtils.isEmpty(wildcardElementList)) {
            return;
        }
        if (wildcardElementList.size() > 1) {
            throw new ValidateException("Wildcard node can't config multiple.");
        }
        LOG.info("[WSF-ParamValidate] Config wildcard node.");
        // Template references also work inside a wildcard element.
        List<Element> parameterList = getParamList(wildcardElementList.get(0));
        List<BasicParamConfigBean> wildcardParameterList = paramConfigSet.getWildcardParamList();
        for (Element paramNode : parameterList) {
            ParameterConfigBean parameterObject = new ParameterConfigBean();
            // Wildcard parameters get only the common attributes and validators; unlike
            // getParameterFromNodes, they never read dataPattern or child_parameter elements.
            parseCommonParam(paramNode, parameterObject);
            List<ValidatorBean> validatorList = loadValidators(paramNode);
            // A parameter's own validators come first and the public ones are appended after them.
            validatorList.addAll(publicValidatorList);
            parameterObject.setValidatorList(validatorList);
            checkSameParameterName(wildcardParameterList, parameterObject);
            wildcardParameterList.add(parameterObject);

            // If a wildcard parameter is required, you also need to read the message body
            if (parameterObject.isRequired()) {
                validateBean.setNeedCheckBody(true);
            }
        }
    }

    /**
     * Resolve parameters
     *
     * @param paramNode           paramValidator Child nodes
     * @param publicValidatorList Public common parameter verification rules
     * @return Return the parameter content
     * @throws ValidateException Exception
     */
    private ParameterConfigBean getParameterFromNodes(Element paramNode, List<ValidatorBean> publicValidatorList)
            throws ValidateException {
        // A parameter gets either child parameters or its own validators, depending on
        // dataPattern, never both.
        ParameterConfigBean parameterObject = new ParameterConfigBean();

        // Parse common parameters
        parseCommonParam(paramNode, parameterObject);

        // With dataPattern "json" or "xml" (any case), child_parameter elements are parsed and the
        // parameter's own validator elements are not loaded. With any other non-blank value, only
        // the pattern is stored and no validators or children are set.
        String paramDataPattern = paramNode.attributeValue("dataPattern");
        if (EmptyUtils.hasText(paramDataPattern)) {
            String dataPattern = paramDataPattern.trim();
            parameterObject.setDataPattern(dataPattern);
            if ("json".equalsIgnoreCase(dataPattern) || "xml".equalsIgnoreCase(dataPattern)) {
                processDataPattern(paramNode, publicValidatorList, parameterObject);
            }
        } else {
            // Without a dataPattern, the parameter's own validators are loaded and the public ones
            // appended.
            List<ValidatorBean> validatorList = loadValidators(paramNode);
            validatorList.addAll(publicValidatorList);
            parameterObject.setValidatorList(validatorList);
        }
        return parameterObject;
    }

    /**
     * Resolve common parameters
     *
     * @param paramNode       parameter Root node
     * @param parameterObject Parameter Loader
     * @throws ValidateException The configuration file contains a missing or error configuration content exception
     */
    private void parseCommonParam(Element paramNode, ParameterConfigBean parameterObject) throws ValidateException {
        // The name attribute is mandatory; it is stored trimmed and also serves as the default
        // error key.
        String name = paramNode.attributeValue("name");
        if (name == null) {
            LOG.error("[WSF-ParamValidate] Parameter name is not config.");
            throw new ValidateException("Parameter name is not config.");
        }
        parameterObject.setName(name.trim());
        // Required defaults to true; only "false" (trimmed, any case) disables it, so "no" or "0"
        // still mean required.
        String required = paramNode.attributeValue("required");
        if (required != null && "false".equalsIgnoreCase(required.trim())) {
            parameterObject.setRequired(false);
        } else {
            parameterObject.setRequired(true);
        }
        // The error key falls back to the trimmed name, e.g. name " age " with no errorKey gives
        // key "age".
        String errorKey = paramNode.attributeValue("errorKey");
        if (EmptyUtils.hasText(errorKey)) {
            parameterObject.setErrorKey(errorKey.trim());
        } else {
            parameterObject.setErrorKey(name.trim());
        }

        String errorMessage = paramNode.attributeValue("errorMessage");
        if (EmptyUtils.hasText(errorMessage)) {
            parameterObject.setErrorMessage(errorMessage.trim());
        }

        // Load the maximum number of the parameter group
        addMaxArraySize(paramNode, parameterObject);

        // The decode value is stored trimmed; it is not interpreted here.
        String decode = paramNode.attributeValue("decode");
        if (EmptyUtils.hasText(decode)) {
            parameterObject.setDecode(decode.trim());
        }
    }

    /**
     * Resolve parameter dataPattern parameters
     *
     * @param paramNode           paramNode Current Inspection Parameter Item Root node
     * @param publicValidatorList Public verification group
     * @param parameterObject     Parameter Loader
     * @throws ValidateException Exception
     */
    private void processDataPattern(Element paramNode, List<ValidatorBean> publicValidatorList,
                                    ParameterConfigBean parameterObject) throws ValidateException {
        // Children named with the XML entity marker are kept apart from ordinary children,
        // mirroring the split in parseParamNodes.
        List<BasicParamConfigBean> childParamList = new ArrayList<>(ValidateConstant.LIST_INITIAL_CAPACITY);
        List<BasicParamConfigBean> xmlEntityChildParamList = new ArrayList<>(ValidateConstant.LIST_INITIAL_CAPACITY);
        List<Element> elementList = paramNode.elements("child_parameter");
        // The parent's errorMessage is the fallback for children that have none; a missing parent
        // message becomes "".
        String errorMessage = paramNode.attributeValue("errorMessage");
        for (Element childParam : elementList) {
            BasicParamConfigBean childParamConfig = new BasicParamConfigBean();
            // A child without a name attribute makes trim() throw NullPointerException.
            String childParamName = childParam.attributeValue("name");
            childParamConfig.setName(childParamName.trim());
            String childParamErrorKey = childParam.attributeValue("errorKey");
            if (EmptyUtils.hasText(childParamErrorKey)) {
                childParamConfig.setErrorKey(childParamErrorKey.trim());
            } else {
                childParamConfig.setErrorKey(childParamName.trim());
            }

            // Resolve the maximum number of child parameter sets
            addMaxArraySize(childParam, childParamConfig);

            String childParamErrorMessage = childParam.attributeValue("errorMessage");
            if (EmptyUtils.hasText(childParamErrorMessage)) {
                childParamConfig.setErrorMessage(childParamErrorMessage);
            } else {
                childParamConfig.setErrorMessage(errorMessage == null ? "" : errorMessage.trim());
            }
            String childIsRequired = childParam.attributeValue("required");
            // A child without a required attribute inherits the parent's flag, e.g. parent
            // required="false" and no child attribute gives false; otherwise only "false" disables
            // it.
            if (EmptyUtils.isEmpty(childIsRequired)) {
                childParamConfig.setRequired(parameterObject.isRequired());
            } else {
                childParamConfig.setRequired(!"false".equalsIgnoreCase(childIsRequired.trim()));
            }
            List<ValidatorBean> validatorList = loadValidators(childParam);
            // Each child's own validators are followed by the public validator groups, as for
            // top-level parameters.
            validatorList.addAll(publicValidatorList);
            childParamConfig.setValidatorList(validatorList);
            // Duplicates are checked only against the ordinary child list, before the marker test.
            checkSameParameterName(childParamList, childParamConfig);
            if ("DOCTYPE-ENTITY-VALIDATE".equals(childParamName)) {
                xmlEntityChildParamList.add(childParamConfig);
            } else {
                childParamList.add(childParamConfig);
            }
        }

        parameterObject.setChildParamList(childParamList);
        parameterObject.setXmlEntityParamList(xmlEntityChildParamList);
    }

    /**
     * Check with the same name
     *
     * @param noteParamList   Check parameter collection
     * @param parameterObject Inspection parameter items
     * @throws ValidateException Exception
     */
    private void checkSameParameterName(List<BasicParamConfigBean> noteParamList, BasicParamConfigBean parameterObject)
            throws ValidateException {
        // Linear scan with exact, case-sensitive name equality, so "Id" and "id" are both
        // accepted; the first clash aborts loading.
        for (BasicParamConfigBean paramConfig : noteParamList) {
            if (paramConfig.getName().equals(parameterObject.getName())) {
                String message = "Config parameter exist same name, please modify. Parameter name is " + paramConfig.getName();
                LOG.error("[WSF-ParamValidate] {}.", message);
                throw new ValidateException(message);
            }
        }
    }

    /**
     * Resolve validate-common-config.xml Documents
     *
     * @param document Validate-common-config.xml Documentation object
     */
    void parseCommonConfigXML(Document document, String validatorRuleFilePath) {
        // Reads the common document in a fixed order: URL checks, public validators, exclusions,
        // includes, then the global switches. Only the last step stores the bean, and includes are
        // merged before the switches are applied.
        LOG.info("[WSF-ParamValidate] Begin parse validate-common-conf.xml file.");

        Element rootParam = document.getRootElement();

        // Load the URL check configuration
        RootParamValidatorsBean rootParamBean = FileCache.getInstance().getRootParamBean();
        // Fills the root bean's exclude URLs, fail path, state code and error handler.
        addUrlCheckNote(rootParam, rootParamBean);

        // Each validators element is keyed by its alias; a repeated alias overwrites the earlier
        // group, because HashMap.put replaces it.
        Iterator<Element> validatorsList = rootParam.elementIterator("validators");
        HashMap<String, List<ValidatorBean>> commonValidatorsMap = new HashMap<>(COMMON_VALIDATORS_MAP_SIZE);
        // Resolve and save public validators
        while (validatorsList.hasNext()) {
            Element validators = validatorsList.next();
            String alias = validators.attributeValue("alias");
            List<ValidatorBean> validatorList = loadValidators(validators);
            commonValidatorsMap.put(alias, validatorList);
        }

        // Replaces any previous alias map wholesale. getPublicValidators throws if this was never
        // set, so rule files that reference public validators depend on this step.
        commonConfigBean.setCommonValidatorsMap(commonValidatorsMap);

        // Exclusion errors are only logged, so a bad exclusion section does not stop the remaining
        // common settings from loading.
        try {
            // public Exclusion note is configured
            FileUtil.addExcludedParameterCheckNote(rootParam, commonConfigBean);
        } catch (ValidateException e) {
            LOG.error("[WSF-ParamValidate] Parse validate-common-conf.xml occur exception. {}", e.getMessage());
        }

        // Access to common configurations (Appname)
        Element ignoreAppNameElement = rootParam.element("ignore-appname");

        // When the element is absent, the flag is left as it was; when present, only
        // disabled="true" (any case) sets addAppName to true and anything else sets it to false.
        if (ignoreAppNameElement != null) {
            String value = ignoreAppNameElement.attributeValue("disabled");
            commonConfigBean.setAddAppName("true".equalsIgnoreCase(value));
        }

        // Load the contained profile information
        addIncludeFileConfig(rootParam, validatorRuleFilePath, rootParamBean);
        // Written back after the include file's excluded URLs have been appended.
        FileCache.getInstance().setRootParamBean(rootParamBean);

        // Note the content of the xml-entity configuration
        addXMLEntitySetValue(rootParam);

        // Json nested level limit
        addJsonNestingLevelConfig(rootParam);

        // Add InputStream Maximum Reading Length Configuration
        addInputStreamMaxSizeConfig(rootParam);

        // Add interceptOnFailed global configuration
        addInterceptOnFailedConfig(rootParam);

        // Add a configuration that does not verify Url and can request a method. This configuration is used to configure RESTful.
        addCheckUrlAndMethod(rootParam);

        // Join the configuration file values and whether the blank character is verified
        addAllowEmptyValue(rootParam);

        // Join the profile" Parseempty Map Array" note
        addParseEmptyMapArrayValue(rootParam);

        // Add an array of Limit-Array-Size Maximum of the array
        addLimitArraySizeConfig(rootParam);

        // Add I18 N internationalization configuration
        addI18NConfig(rootParam);

        // Add JSON parser type configuration
        addJsonParserType(rootParam);

        // Stores the same bean object that every helper above mutated.
        FileCache.getInstance().setCommonConfigsBean(commonConfigBean);
        LOG.info("[WSF-ParamValidate] End parse validate-common-conf.xml file.");
    }

    private void addJsonNestingLevelConfig(Element rootParam) {
        // getAttributeValue yields "" when the element or attribute is missing, which parseInt
        // rejects, so the catch tells "not configured" apart from "malformed".
        String value = getAttributeValue(rootParam, "nesting-level", "maxlevel");
        try {
            int valueInt = Integer.parseInt(value);
            // Zero or negative values are only logged and leave the bean's current value. Values
            // above MAX_JSON_NESTING_LEVEL are clamped, e.g. 15 becomes 10, while 7 is kept as is.
            if (valueInt <= 0) {
                LOG.error("[WSF-ParamValidate] Json nesting level config error. The default value is 5.");
            } else if (valueInt > MAX_JSON_NESTING_LEVEL) {
                LOG.error("[WSF-ParamValidate] Json nesting level can't larger than 10 levels. Set the value is 10.");
                commonConfigBean.setJsonKeyMaxNesting(MAX_JSON_NESTING_LEVEL);
            } else {
                commonConfigBean.setJsonKeyMaxNesting(valueInt);
            }
        } catch (NumberFormatException ex) {
            if (EmptyUtils.hasText(value)) {
                LOG.error("[WSF-ParamValidate] Json nesting level config error. The default value is 5.");
            } else {
                LOG.info("[WSF-ParamValidate] Json nesting level not config. The default value is 5.");
            }
        }
    }

    private void addInputStreamMaxSizeConfig(Element rootParam) {
        // Zero is accepted; a negative or non-numeric value is logged and leaves the bean's
        // current value unchanged.
        String value = getAttributeValue(rootParam, "inputstream", "maxsize");
        try {
            long longValue = Long.parseLong(value);
            if (longValue >= 0) {
                commonConfigBean.setInputStreamMaxSize(longValue);
            } else {
                LOG.error("[WSF-ParamValidate] Config inputStream maxsize is not correct, The default is 102400 byte.");
            }
        } catch (NumberFormatException ex) {
            if (EmptyUtils.hasText(value)) {
                LOG.error("[WSF-ParamValidate] Config inputStream maxsize is not correct, The default is 102400 byte.");
            } else {
                LOG.info("[WSF-ParamValidate] The inputStream maxsize not config, The default is 102400 byte.");
            }
        }
    }

    private void addInterceptOnFailedConfig(Element rootParam) {
        // Only an explicit "false" (any case) changes the setting; absent or other values leave
        // the bean's current value.
        String value = getAttributeValue(rootParam, "intercept-on-failed", "enable");
        if ("false".equalsIgnoreCase(value)) {
            commonConfigBean.setInterceptOnFailed(false);
        }
    }

    private void addCheckUrlAndMethod(Element rootParam) {
        // disabled="true" turns off the duplicate parameter-set check in addParamValidators and
        // the URL and method clash check in checkUrlAndMethod.
        String value = getAttributeValue(rootParam, "check-config-file", "disabled");
        if ("true".equalsIgnoreCase(value)) {
            commonConfigBean.setCheckUserConfig(false);
        }
    }

    private void addAllowEmptyValue(Element rootParam) {
        // Only an explicit "false" (any case) changes the setting; anything else leaves it alone.
        String value = getAttributeValue(rootParam, "allow-empty-value", "enable");
        if ("false".equalsIgnoreCase(value)) {
            commonConfigBean.setAllowEmptyValue(false);
        }
    }

    private void addParseEmptyMapArrayValue(Element rootParam) {
        // Same rule as the other enable switches: only "false" (any case) turns it off.
        String value = getAttributeValue(rootParam, "parse-empty-map-array", "enable");
        if ("false".equalsIgnoreCase(value)) {
            commonConfigBean.setParseEmptyMapArray(false);
        }
    }

    private void addXMLEntitySetValue(Element rootParam) {
        // Resets to "reject" on every parse; only the exact lowercase "permit" enables entities,
        // so "PERMIT" or "Permit" stays "reject".
        commonConfigBean.setXmlEntity("reject");
        String value = getAttributeValue(rootParam, "xml-entity", "value");
        if ("permit".equals(value)) {
            commonConfigBean.setXmlEntity(value);
        }
    }

    private void addLimitArraySizeConfig(Element rootParam) {
        // The enable flag and the size are read independently, so a size can be set even while
        // limiting is disabled.
        String enableValue = getAttributeValue(rootParam, "limit-array-size", "enable");
        if ("false".equalsIgnoreCase(enableValue)) {
            commonConfigBean.setLimitArraySize(false);
        }

        String sizeValue = getAttributeValue(rootParam, "limit-array-size", "maxArraySize");
        try {
            int size = Integer.parseInt(sizeValue);
            // Zero is accepted as a size. This global value becomes the default that
            // addMaxArraySize copies into parameters parsed later.
            if (size >= 0) {
                commonConfigBean.setMaxArraySize(size);
            } else {
                LOG.error("[WSF-ParamValidate] Config maxArraySize is not correct, The default is 50.");
            }
        } catch (NumberFormatException ex) {
            if (EmptyUtils.hasText(sizeValue)) {
                LOG.error("[WSF-ParamValidate] Config maxArraySize is not correct, The default is 50.");
            } else {
                LOG.info("[WSF-ParamValidate] The maxArraySize not config, The default is 50.");
            }
        }
    }

    private void addI18NConfig(Element rootParam) {
        String value = getAttributeValue(rootParam, "i18n", "baseName");
        // An absent or blank attribute comes back as "", which keeps the existing base name.
        if (!value.isEmpty()) {
            commonConfigBean.setI18nBaseName(value);
        }
    }

    private void addJsonParserType(Element rootParam) {
        String value = getAttributeValue(rootParam, "json-parser", "type");
        // An absent or blank attribute comes back as "", which keeps the existing parser type.
        if (!value.isEmpty()) {
            commonConfigBean.setJsonParserType(value);
        }
    }

    private String getAttributeValue(Element rootElement, String elementName, String attributeName) {
        // Each step tolerates a missing node, and surrounding whitespace is trimmed, so an absent
        // element, a missing attribute and a blank value all give "".
        return Optional.ofNullable(rootElement)
                .map(parent -> parent.element(elementName))
                .map(element -> element.attribute(attributeName))
                .map(Attribute::getValue)
                .map(String::trim)
                .orElse("");
    }

    /**
     * Unlike the global setting, a bad per-parameter value aborts loading: negative numbers and
     * non-numbers both throw ValidateException.
     */
    private void addMaxArraySize(Element paramNode, BasicParamConfigBean parameterObject) throws ValidateException {
        String maxArraySize = paramNode.attributeValue("maxArraySize");
        if (EmptyUtils.hasText(maxArraySize)) {
            try {
                int maxArraySizeInt = Integer.parseInt(maxArraySize);
                if (maxArraySizeInt < 0) {
                    LOG.error("[WSF-ParamValidate] MaxArraySize config error, the value is {}.", maxArraySize);
                    throw new ValidateException("Parsing maxArraySize occur exception.");
                }
                parameterObject.setMaxArraySize(maxArraySizeInt);
            } catch (NumberFormatException ex) {
                LOG.error("[WSF-ParamValidate] MaxArraySize config error, the value is {}.", maxArraySize);
                throw new ValidateException("Parsing maxArraySize occur exception.");
            }
        } else {
            // Without its own value, a parameter copies the global maximum as it stands when the
            // parameter is parsed, so the common config must be loaded first to take effect.
            parameterObject.setMaxArraySize(commonConfigBean.getMaxArraySize());
        }
    }

    private void addIncludeFileConfig(Element rootParam, String validatorRuleFilePath,
                                      RootParamValidatorsBean rootParamBean) {
        // Resolve and note the contained configuration files
        LoadCommonIncludeFile includeFile = getIncludeFile(rootParam, validatorRuleFilePath);
        // A missing or unreadable include file leaves the current configuration untouched.
        if (includeFile == null) {
            return;
        }

        if (includeFile.getRootParamValidatorBean() != null) {
            // The include file's excluded URL patterns are appended to the root bean's own list.
            List<String> includeUrlList = includeFile.getRootParamValidatorBean().getExcludeUrlPattern();
            rootParamBean.getExcludeUrlPattern().addAll(includeUrlList);
        }

        CommonConfigsBean configBean = includeFile.getCommonConfigBean();
        if (configBean == null) {
            return;
        }

        // Excluded parameter names and URL path parameters from the include file are added to this
        // bean's collections.
        commonConfigBean.getExcludeParam().addAll(configBean.getExcludeParam());
        commonConfigBean.getExcludeUrlPathParam().addAll(configBean.getExcludeUrlPathParam());
        Set<String> includePublicXmlParamSet = configBean.getPublicXmlParam();
        commonConfigBean.getPublicXmlParam().addAll(includePublicXmlParamSet);
        // The include file's public XML parameters are added to every per-URL XML exclusion set
        // already present. The include's own map is merged only afterwards, so its entries are not
        // touched by this loop and replace same-keyed ones.
        for (Set<String> xmlParameters : commonConfigBean.getExcludeXmlParamMap().values()) {
            xmlParameters.addAll(includePublicXmlParamSet);
        }
        commonConfigBean.getExcludeXmlParamMap().putAll(configBean.getExcludeXmlParamMap());
        Set<String> publicJsonParamSet = configBean.getPublicJsonParam();
        commonConfigBean.getPublicJsonParam().addAll(publicJsonParamSet);
        // Same order for JSON: widen the existing per-URL sets with the public JSON names first,
        // then merge the include's map.
        for (Set<String> jsonParams : commonConfigBean.getExcludeJsonParamMap().values()) {
            jsonParams.addAll(publicJsonParamSet);
        }
        commonConfigBean.getExcludeJsonParamMap().putAll(configBean.getExcludeJsonParamMap());

        Set<String> publicQueryParamSet = configBean.getPublicQueryStringParam();
        commonConfigBean.getPublicQueryStringParam().addAll(publicQueryParamSet);
        // Same order for query-string parameters: widen the existing sets, then merge the
        // include's map.
        for (Set<String> queryStringParams : commonConfigBean.getExcludeQueryStingParamMap().values()) {
            queryStringParams.addAll(publicQueryParamSet);
        }
        commonConfigBean.getExcludeQueryStingParamMap().putAll(configBean.getExcludeQueryStingParamMap());
    }

    /**
     * Note Configuration Path
     *
     * @param commonRootParam Params Root node
     */
    private void addUrlCheckNote(Element commonRootParam, RootParamValidatorsBean rootParamBean) {
        // A root element takes precedence; exclude-url is the fallback, and with neither present
        // the method returns before setting fail path, state code or error handler.
        Element root = commonRootParam.element("root");
        if (root == null) {
            root = commonRootParam.element("exclude-url");
            if (root == null) {
                LOG.error("[WSF-ParamValidate] Config file is not config exclude-url node.");
                return;
            }
            FileUtil.addUrlCheckNote(commonRootParam, rootParamBean);
        } else {
            FileUtil.addUrlCheckNote(root, rootParamBean);
        }

        // URL checking stays on unless allUrlCheck is exactly "false" in any case; an absent
        // attribute also means true.
        String allUrlCheck = root.attributeValue("allUrlCheck");
        if ("false".equalsIgnoreCase(allUrlCheck)) {
            rootParamBean.setAllUrlCheck(false);
            LOG.warn("[WSF-ParamValidate] AllUrlCheck config value is false, probably some request is not verified.");
        } else {
            rootParamBean.setAllUrlCheck(true);
        }
        rootParamBean.setFailPath(root.attributeValue("failpath"));

        // The accepted range is 100 to 600 inclusive: 400 is kept, while 99, 601, a non-number or
        // an absent value all fall back to DEFAULT_STATE_CODE_VALUE.
        String stateCode = root.attributeValue("stateCode");
        try {
            int stateCodeInt = Integer.parseInt(stateCode);
            if (stateCodeInt < MIN_STATE_CODE || stateCodeInt > MAX_STATE_CODE) {
                LOG.error("[WSF-ParamValidate] State code config error, use the default value {}.",
                        ValidateConstant.DEFAULT_STATE_CODE_VALUE);
                rootParamBean.setStateCode(ValidateConstant.DEFAULT_STATE_CODE_VALUE);
            } else {
                rootParamBean.setStateCode(stateCodeInt);
            }
        } catch (NumberFormatException ex) {
            if (EmptyUtils.hasText(stateCode)) {
                LOG.error("[WSF-ParamValidate] State code config error, use the default value {}.",
                        ValidateConstant.DEFAULT_STATE_CODE_VALUE);
            } else {
                LOG.info("[WSF-ParamValidate] State code not config, use the default value {}.",
                        ValidateConstant.DEFAULT_STATE_CODE_VALUE);
            }
            rootParamBean.setStateCode(ValidateConstant.DEFAULT_STATE_CODE_VALUE);
        }
        rootParamBean.setErrorHandlerClassName(root.attributeValue("errorHandler"));
    }

    private LoadCommonIncludeFile getIncludeFile(Element commonRootParam, String validatorRuleFilePath) {
        // Returns null when there is no include element, when the file name is empty, or when
        // loading it throws ValidateException.
        Element includeNode = commonRootParam.element("include");
        LoadCommonIncludeFile commonIncludeFile = null;
        if (includeNode == null) {
            LOG.info("[WSF-ParamValidate] The validate-common-config.xml is not config include node.");
            return commonIncludeFile;
        }

        // An include element without a file attribute throws NullPointerException here.
        String fileName = includeNode.attribute("file").getValue();
        if (EmptyUtils.isEmpty(fileName)) {
            return commonIncludeFile;
        }
        try {
            // A plain path is concatenated as is, so it must already end with a separator; a
            // "classpath:" path gets a "/" inserted, e.g. "classpath:conf" and "inc.xml" give
            // "classpath:conf/inc.xml".
            if (!validatorRuleFilePath.startsWith("classpath:")) {
                commonIncludeFile = new LoadCommonIncludeFile(validatorRuleFilePath + fileName);
            } else {
                commonIncludeFile = new LoadCommonIncludeFile(validatorRuleFilePath + "/" + fileName);
            }
        } catch (ValidateException e) {
            LOG.error("[WSF-ParamValidate] Load include file occur exception. {}", e.getMessage());
        }
        return commonIncludeFile;
    }

    private List<ValidatorBean> loadValidators(Element paramNode) {
        // Each validator child becomes one ValidatorBean holding its attributes. The list is
        // always new and mutable, possibly empty, so callers can append public validators to it.
        Iterator<Element> validatorNodes = paramNode.elementIterator("validator");
        List<ValidatorBean> validatorList = new ArrayList<>(ValidateConstant.LIST_INITIAL_CAPACITY);
        while (validatorNodes.hasNext()) {
            Element validator = validatorNodes.next();

            // Add verifier and attribute
            HashMap<String, String> validatorAttributeValueMap = new HashMap<>(VALIDATOR_ATTRIBUTE_MAP_SIZE);

            FileUtil.trimMapData(validator, validatorAttributeValueMap);
            ValidatorBean validatorObject = new ValidatorBean();
            validatorObject.setValidatorAttributeValue(validatorAttributeValueMap);
            validatorList.add(validatorObject);
        }
        return validatorList;
    }

    private List<ValidatorBean> getPublicValidators(String publicValidator) throws ValidateException {
        // Determine if you need to public verification
        List<ValidatorBean> validatorList = new ArrayList<>(ValidateConstant.LIST_INITIAL_CAPACITY);
        // Aliases are split on commas without trimming, so "a, b" looks up " b" and fails. Order
        // is kept, and a repeated alias adds its validators twice.
        if (EmptyUtils.hasText(publicValidator)) {
            Map<String, List<ValidatorBean>> validatorMap = commonConfigBean.getCommonValidatorsMap();
            // A reference to public validators before any common config has been parsed is a
            // configuration error.
            if (validatorMap == null) {
                LOG.error("[WSF-ParamValidate] Need public validators, but not reference common file config.");
                throw new ValidateException("Need public validators, but not reference common file config.");
            }
            String[] validatorRefArray = publicValidator.split(",");
            for (String validatorRefName : validatorRefArray) {
                List<ValidatorBean> validatorCatchList = validatorMap.get(validatorRefName);
                if (validatorCatchList == null) {
                    throw new ValidateException("Config public validators alias name is error.");
                }
                validatorList.addAll(validatorCatchList);
            }
        } else {
            LOG.debug("[WSF-ParamValidate] Public validator is not config.");
        }
        return validatorList;
    }

    /**
     * Prevent the same request address from using the request method to include the relationship configured passage
     *
     * @param mappingInfo Url and method information
     * @throws ValidateException When configured with errors, log out exceptions
     */
    private void checkUrlAndMethod(RequestSpecificMappingInfo mappingInfo) throws ValidateException {
        // If checking the user configuration is disabled, nothing to check
        if (!commonConfigBean.isCheckUserConfig()) {
            return;
        }

        // URLs are compared exactly and case-sensitively, while methods are compared without case.
        // For example, an existing "/a" with "GET|POST" followed by a new "/a" with "post" throws,
        // but "PUT" on "/a" is accepted.
        for (RequestMappingInfo cacheMappingInfo : validateParamMap.keySet()) {
            // The configured url is different. Check the next one
            if (!cacheMappingInfo.getPatterns()[0].equals(mappingInfo.getPatterns()[0])) {
                continue;
            }
            for (String cacheMethod : cacheMappingInfo.getMethods()) {
                for (String method : mappingInfo.getMethods()) {
                    if (cacheMethod.equalsIgnoreCase(method)) {
                        String errorMessage = "The same URI address, the request method is the inclusion of the relationship. "
                                + "URL is " + cacheMappingInfo.getPatterns()[0]
                                + ", Method1 is " + cacheMethod + ", method2 is " + method;
                        LOG.error("[WSF-ParamValidate] {}.", errorMessage);
                        throw new ValidateException(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Check its querystring parameter collection
     *
     * @param dataPattern     Check type
     * @param queryStringList Querystring Parameter Collection
     * @throws ValidateException Configuration file has an exception error
     */
    private void checkQueryString(String dataPattern, List<BasicParamConfigBean> queryStringList)
            throws ValidateException {
        // Only the plain "form" pattern forbids query-string parameters; the conversion patterns
        // are not "form" and pass this check.
        if ("form".equalsIgnoreCase(dataPattern) && !EmptyUtils.isEmpty(queryStringList)) {
            LOG.error("[WSF-ParamValidate] When dataPattern is form, it shouldn't config querystring.");
            throw new ValidateException("When dataPattern is form, it shouldn't config querystring.");
        }
    }

    void parseParamTemplate(Element rootEle) throws ValidateException {
        // Each template needs a non-empty name and at least one parameter element. The elements
        // themselves are cached and are later reused or cloned by getParamList.
        List<Element> templateEleList = rootEle.elements("parameter_template");
        for (Element template : templateEleList) {
            String name = template.attributeValue("name");
            if (EmptyUtils.isEmpty(name)) {
                throw new ValidateException("The template name cannot be empty.");
            }
            List<Element> paramList = template.elements("parameter");
            if (EmptyUtils.isEmpty(paramList)) {
                throw new ValidateException("The parameter cannot be empty.");
            }
            FileCache.getInstance().addTemplates(name, paramList);
        }
    }
}
