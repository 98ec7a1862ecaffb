/*
 * Looks up a validation rule for each request by path and method, checks the request's parameters
 * and body against it, and then either passes the request down the chain or handles the failure.
 * initFilterBean must run first. It picks a loader (zip, jar or file system) from the file
 * configuration, loads the rule files into FileCache, and creates the ValidatorManager and
 * security configuration that doFilter and checkUploadFilterOrder read. doFilter normalizes the
 * URI and sets up messages for the response locale, then sends requests with no rule to the
 * whitelist logic in the four-argument doForward. For requests that have a rule, a non-form body
 * is read through a wrapper and the PublicData and Parameter built for the chosen data pattern go
 * to the manager. Any failure goes to processValidateFail, which calls a configured error handler
 * or forwards to an error page.
 */
package com.huawei.security.validator.filter;

import com.huawei.security.validator.ValidatorManager;
import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.RootParamValidatorsBean;
import com.huawei.security.validator.bean.ValidateFileConfig;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.config.AbstractRuleFileLoad;
import com.huawei.security.validator.config.ClassLoadJarConfigFile;
import com.huawei.security.validator.config.ClassLoadZipConfigFile;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.config.LoadConfigFile;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.ValidateErrorHandler;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.InternalMessage;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateFailErrorUtil;
import com.huawei.security.validator.util.ValidateSecurityConfiguration;
import com.huawei.security.validator.validators.ValidatorFactory;
import com.huawei.security.validator.web.HttpParameter;
import com.huawei.security.validator.web.JsonParameter;
import com.huawei.security.validator.web.QueryStringParameter;
import com.huawei.security.validator.web.UrlPathParameter;
import com.huawei.security.validator.web.XmlParameter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.filter.GenericFilterBean;

/**
 * Filter that validates request parameters against the configured validation rules.
 *
 */
public class ParamCheckFilter extends GenericFilterBean {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Lower-case prefix; checkUploadFilterOrder lower-cases the Content-Type before comparing, so
     * "Multipart/form-data" also matches.
     */
    private static final String MULTIPART = "multipart/";

    /**
     * Taken from FileCache when the filter object is constructed, which happens before
     * initFilterBean loads any rule files; processURI, internalMessage and processValidateFail
     * read it on every request.
     */
    private final CommonConfigsBean configsBean = FileCache.getInstance().getCommonConfigsBean();
    /**
     * Shared by the whitelist check in doForward and by path-variable extraction in
     * getRequestData.
     */
    private final AntPathMatcher matcher = new AntPathMatcher();
    /**
     * Stays null until initFilterBean runs and is set back to null in destroy; doFilter
     * dereferences it without a check.
     */
    private ValidatorManager validatorManager;
    /**
     * Set by the one-argument constructor or setFileConfig; if it is still null, initFilterBean
     * builds it from the web.xml init params when a filter config exists.
     */
    private ValidateFileConfig fileConfig;
    /**
     * Built in initFilterBean from the properties path; supplies the list of upload request class
     * names used for multipart requests.
     */
    private ValidateSecurityConfiguration configuration;

    /**
     * Constructor when configuring filter
     */
    public ParamCheckFilter() {
        // Passing null leaves fileConfig unset, so initFilterBean decides from the servlet filter
        // config alone.
        this(null);
    }

    /**
     * Constructor when configuring filter
     *
     * @param fileConfig file configuration
     */
    public ParamCheckFilter(ValidateFileConfig fileConfig) {
        // A null argument just leaves the field null; the early return only skips the log line.
        if (fileConfig == null) {
            return;
        }

        LOG.info("[WSF-ParamValidate] Constructor init param config.");
        this.fileConfig = fileConfig;
    }

    /**
     * Filter main methods
     * Handling logic: Get URL, find corresponding verification rules according to URL, and process according to URL configuration rules
     *
     * @param servletRequest  request
     * @param servletResponse Return
     * @param filter          Filter chain
     * @throws IOException      IO exception
     * @throws ServletException Servlet Exception
     */
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filter)
        throws IOException, ServletException {
        // A non-HTTP request or response raises ServletException before any validation or chain
        // call.
        HttpServletRequest request = requestDowncast(servletRequest);
        HttpServletResponse response = responseDowncast(servletResponse);

        String requestUri = processURI(request);

        LOG.debug("[WSF-ParamValidate] Enter validate filter, Request uri is {}, method is {}.",
            LogUtils.cleanLog(requestUri), LogUtils.cleanLog(request.getMethod()));

        // Initialize message
        internalMessage(response.getLocale());

        // Find the corresponding verification process based on the URL
        ValidateRuleBean bean = validatorManager.getValidateObject(requestUri, request.getMethod());

        // No rule for this URI and method: the whitelist and AllUrlCheck settings in doForward
        // decide whether the request passes or is rejected.
        if (bean == null) {
            doForward(request, requestUri, response, filter);
            return;
        }
        // Multipart requests not wrapped by a configured upload class fail validation
        if (checkUploadFilterOrder(request)) {
            LOG.error("[WSF-ParamValidate] Data validate module don't support the multipart data.");
            // The upload failure is reported through the same path as any other validation
            // failure, so the rule's error handler or fail page applies.
            Map<String, ValidatorResult> resultMap = ValidateFailErrorUtil.creatFileUploadValidationError();
            processValidateFail(resultMap, request, response, bean, filter);
            return;
        }
        // May return a wrapper that holds the read body, and that wrapper replaces the request for
        // the rest of the chain; each exception type below maps to its own prebuilt error map.
        try {
            request = processParamCheck(request, response, bean, filter, requestUri);
        } catch (ValidateException e) {
            // process parm data occur exception
            LOG.error("[WSF-ParamValidate] ParamCheckFilter occur exception, {}", e.getMessage());

            // Call failure processing when verification fails
            processValidateFail(ValidateFailErrorUtil.creatOccurUnknownException(), request, response, bean, filter);
            return;
        } catch (ParseRequestDataException e) {
            // A body that can't be parsed counts as a validation failure, not a server error.
            LOG.error("[WSF-ParamValidate] Parse request data occur exception, data validate fail, {}", e.getMessage());
            processValidateFail(ValidateFailErrorUtil.creatParseRequestDataException(), request, response, bean, filter);
            return;
        } catch (ParamValueValidateFailException e) {
            // Call failure processing when verification fails
            processValidateFail(e.getResultMap(), request, response, bean, filter);
            return;
        }
        // Null means processParamCheck has already run failure processing, so the chain must not
        // be called a second time.
        if (request == null) {
            // Failure already handled
            return;
        }
        // Passes on the wrapper when one was created, not the original request.
        filter.doFilter(request, response);
    }

    /**
     * Request parameter legality check
     *
     * @param httpServletRequest request
     * @param response           Return
     * @param bean               Rule
     * @param filter             Filter chain
     * @param requestUri         url
     * @return the request to pass on, or null when the failure has already been handled
     * @throws IOException                       IO exception
     * @throws ServletException                  Servlet Exception
     * @throws ParseRequestDataException         An exception occurred during parsing the request
     * @throws ParamValueValidateFailException   Parameter value validation error exception
     * @throws ValidateException                 Validation processing exception
     */
    private HttpServletRequest processParamCheck(HttpServletRequest httpServletRequest, HttpServletResponse response,
                                                 ValidateRuleBean bean, FilterChain filter, String requestUri)
        throws IOException, ServletException, ParseRequestDataException, ParamValueValidateFailException,
        ValidateException {
        // Local copy so the wrapper can replace it while the parameter keeps the original.
        HttpServletRequest request = httpServletRequest;

        LOG.debug("[WSF-ParamValidate] Data validate begin.");
        // Patterns handled here and in getRequestParam are "form", "json", "xml",
        // "json_conversion_form" and "xml_conversion_form"; matching here ignores case but
        // getRequestParam and getRequestData compare exactly.
        String requestPattern = bean.getDataPattern();

        // Stays empty for form requests, whose values come from the request parameters instead.
        String requestBody = "";
        // Every non-form pattern reads the body once through FilterHttpServletRequest, and that
        // wrapper becomes the request handed on.
        if (!"form".equalsIgnoreCase(requestPattern)) {
            LOG.debug("[WSF-ParamValidate] Wrapper the http servlet request.");
            FilterHttpServletRequest filterRequest = new FilterHttpServletRequest(request);
            requestBody = filterRequest.getBody();
            request = filterRequest;
            // Conversion patterns branch on the body: an empty body fails when the rule requires
            // one, and otherwise switches to "conversionform" so that only the query string is
            // validated; a non-empty body switches to the rule's conversion pattern, for example
            // "json", and is then parsed as such.
            if ("json_conversion_form".equalsIgnoreCase(requestPattern)
                || "xml_conversion_form".equalsIgnoreCase(requestPattern)) {
                if (EmptyUtils.isEmpty(requestBody)) {
                    if (bean.isNeedCheckBody()) {
                        LOG.error("[WSF-ParamValidate] Http body is null, it is not permitted.");
                        processValidateFail(ValidateFailErrorUtil.creatParseRequestDataException(), request, response,
                            bean, filter);
                        // Null tells doFilter that the failure response is already done.
                        return null;
                    } else {
                        requestPattern = "conversionform";
                    }
                } else {
                    requestPattern = bean.getConversionDataPattern();
                }
            }
        }
        LOG.debug("[WSF-ParamValidate] Request data pattern is: {}.", requestPattern);

        // Both objects are built from the same pattern and body, so they must use requestPattern
        // as it stands after the conversion step above.
        PublicData publicData = getRequestData(bean, requestUri, request, requestPattern, requestBody);
        Parameter paramObject = getRequestParam(requestUri, request, requestPattern, requestBody);

        // Validation failures surface as the exceptions declared on this method and are handled in
        // doFilter; reaching the next line means every check passed.
        validatorManager.validatorParam(paramObject, bean, publicData);
        LOG.debug("[WSF-ParamValidate] Data validate end, validate success.");
        return request;
    }

    /**
     * Filter initialization
     * When calling this method, the filter will call the init method to complete the creation and initialization
     *
     * @throws ServletException Servlet exception
     */
    @Override
    protected void initFilterBean() throws ServletException {
        // The web.xml init params apply only when no ValidateFileConfig was supplied through the
        // constructor or setter.
        if (super.getFilterConfig() != null && fileConfig == null) {
            LOG.info("[WSF-ParamValidate] Load web.xml init param config.");
            fileConfig = new ValidateFileConfig(super.getFilterConfig());
        }

        // Always ends with a separator, so the path pieces below can be appended directly.
        String contextPath = getContextPath();

        String propPath = "";
        String filePath = "";
        AbstractRuleFileLoad fileLoad = null;

        // Configure file path to load according to args configuration information
        if (fileConfig == null) {
            LOG.info("[WSF-ParamValidate] Not set init param in filter.");
            propPath = contextPath + "WEB-INF" + File.separator;
            filePath = propPath + "validate" + File.separator;
            fileLoad = new LoadConfigFile();
        } else {
            LOG.info("[WSF-ParamValidate] Have been set file path info.");
            propPath = fileConfig.getPropertiesFilePath();
            filePath = fileConfig.getValidateFilePath();

            String loadType = fileConfig.getLoadFileMethod();
            // The zip and jar loaders get the configured path as given, without the context path
            // or the "validate" suffix.
            if ("zip".equals(loadType)) {
                fileLoad = new ClassLoadZipConfigFile();
            } else if ("jar".equals(loadType)) {
                fileLoad = new ClassLoadJarConfigFile();
            } else {
                // For the file-system loader the path is relative to the webapp root: "conf"
                // becomes <context>/conf/validate/, and null becomes <context>/WEB-INF/validate/.
                filePath = filePath == null ? "WEB-INF" : filePath;
                filePath = contextPath + filePath + File.separator + "validate" + File.separator;

                fileLoad = new LoadConfigFile();
            }
        }

        try {
            LOG.info("[WSF-ParamValidate] File path is {}.", filePath);
            // The path must be set before loadConfigFile, which reads it to locate the files.
            fileLoad.setPath(filePath);
            fileLoad.loadConfigFile();
        } catch (ValidateException e) {
            LOG.error("[WSF-ParamValidate] Load validator config files fail. {}", e.getMessage());
            // A load failure aborts filter initialization, so the container won't put the filter
            // into service.
            throw new ServletException("Load validator config files fail.", e);
        }

        // Save the configuration in FileCache
        FileCache.getInstance().clearTemplates();
        // Old templates are cleared first, then the loader and file configuration are stored, and
        // ValidatorManager is only created after the cache has been filled.
        FileCache.getInstance().setRuleFile(fileLoad);
        FileCache.getInstance().setFileConfig(fileConfig);

        validatorManager = new ValidatorManager();

        // propPath is the directory of the properties file; it is left as configured and not
        // prefixed with the context path.
        configuration = ValidateSecurityConfiguration.getInstance(propPath);
    }

    /**
     * getRealPath returns null when the webapp has no file-system location; an empty string then
     * makes every built path relative. A trailing separator is added, so "/srv/app" becomes
     * "/srv/app/".
     */
    private String getContextPath() {
        String contextPath = getServletContext().getRealPath("/");
        if (contextPath == null) {
            LOG.error("[WSF-ParamValidate] Can't get servletContext real path.");
            contextPath = "";
        }
        if (!contextPath.endsWith(File.separator)) {
            contextPath = contextPath + File.separator;
        }
        return contextPath;
    }

    /**
     * Return to the filter method
     * This method is called before the filter is removed from the service. The caller can release any resources
     * occupied by the filter
     */
    @Override
    public void destroy() {
        // Drops the manager and configuration; only initFilterBean creates them again.
        validatorManager = null;
        configuration = null;
    }

    public ValidateFileConfig getFileConfig() {
        return fileConfig;
    }

    /**
     * Takes effect only if called before initFilterBean, which is where fileConfig is read.
     */
    public void setFileConfig(ValidateFileConfig fileConfig) {
        this.fileConfig = fileConfig;
    }

    /**
     * Initialize message
     *
     * @param locale Language
     */
    private void internalMessage(Locale locale) {
        // Runs on every request, setting the message locale from the response locale before any
        // error message is built.
        LOG.info("[WSF-ParamValidate] Init internal message.");
        InternalMessage.setLocaleValue(locale);
        String i18nBaseName = configsBean.getI18nBaseName();
        // A configured base name is used directly; otherwise messages are looked up through the
        // webapp class loader and its real path.
        if (i18nBaseName != null) {
            // Language configured
            InternalMessage.init(i18nBaseName);
        } else {
            // Language is not configured
            ClassLoader classLoader = getServletContext().getClassLoader();
            String contextPath = getServletContext().getRealPath("/");
            InternalMessage.init(classLoader, contextPath);
        }
    }

    /**
     * Process when verification fails
     *
     * @param resultMap verification error
     * @param request   request
     * @param response  Return
     * @param bean      rule
     * @param filter    Filter chain
     * @throws ServletException Servlet Exception
     */
    private void processValidateFail(Map<String, ValidatorResult> resultMap, HttpServletRequest request,
                                     HttpServletResponse response, ValidateRuleBean bean, FilterChain filter)
        throws ServletException {
        // Root status code is set before the handler runs or the forward happens, so both see it
        // already applied.
        try {
            // Return status code
            response.setStatus(FileCache.getInstance().getRootParamBean().getStateCode());
            String errorHandler = bean.getErrorHandler();
            // A rule-level handler receives a copy of the result map; a handler that can't be
            // instantiated is only logged, and the response then carries just the status code.
            if (EmptyUtils.hasText(errorHandler)) {
                LOG.error("[WSF-ParamValidate] Parameter validate fail, ValidateErrorHandler: {} process result.",
                    errorHandler);
                try {
                    ValidateErrorHandler handler = ValidatorFactory.getValidateHandler(errorHandler);
                    handler.handler(request, response, new HashMap<>(resultMap));
                } catch (ValidateException e) {
                    LOG.error("[WSF-ParamValidate] Instance ValidateErrorHandler occurred exception, {}.",
                        e.getMessage());
                }

                // When interceptOnFailed is false the request continues down the chain even after
                // the handler has run.
                if (!configsBean.isInterceptOnFailed()) {
                    filter.doFilter(request, response);
                }

            } else {
                // With no handler, the first error of each failed result is exposed as a request
                // attribute named by its error key, so the fail page can show it; passed results,
                // empty error lists and null keys or messages add nothing.
                Iterator<ValidatorResult> iterator = resultMap.values().iterator();
                while (iterator.hasNext()) {
                    ValidatorResult result = iterator.next();
                    if (result.isValidateResule()) {
                        continue;
                    }

                    List<ErrorMessage> errors = result.getErrorMessageParams();

                    if (!errors.isEmpty()) {
                        String key = errors.get(0).getErrorKey();
                        String errorMessage = errors.get(0).getErrorMessage();

                        if (key != null && errorMessage != null) {
                            request.setAttribute(key, errorMessage);
                        }
                    }

                }

                // Obtain error page information, forward
                doForward(request, response, bean.getFailPath());

            }
        } catch (IOException e) {
            // When forward, an unknown exception occurred
            LOG.error("[WSF-ParamValidate] An unknown exception occurred.", e);
        }
    }

    /**
     * Forward
     *
     * @param request  request
     * @param response Return
     * @param failPath Error page path
     */
    private void doForward(HttpServletRequest request, HttpServletResponse response, String failPath) {
        // Content type is set before the forward, so the error page is served as UTF-8 HTML.
        response.setContentType("text/html;charset=UTF-8");

        String errorPage = failPath;
        // An empty or null fail path falls back to "/validate_error.html".
        if (EmptyUtils.isEmpty(errorPage)) {
            LOG.info("[WSF-ParamValidate] Haven't config error page, user default: {}.", errorPage);
            errorPage = "/validate_error.html";
        }
        LOG.error("[WSF-ParamValidate] Parameter validate fail, forward to error page: {}.", errorPage);
        try {
            // A null dispatcher is only logged, leaving a response that carries whatever status
            // was already set.
            RequestDispatcher rd = request.getRequestDispatcher(errorPage);

            if (rd == null) {
                LOG.error("[WSF-ParamValidate] dispatcher is null");
                return;
            }
            // Forward errors are logged and not rethrown, so the caller always returns normally.
            rd.forward(request, response);
        } catch (ServletException | IOException e) {
            LOG.error("[WSF-ParamValidate] Forward to error page occur exception, {}", e.getMessage());
        }
    }

    /**
     * Forward
     * <p>
     * Pass request and response to the specified next component
     *
     * @param request    request
     * @param requestUri url
     * @param response   Return
     * @param filter     Filter chain
     * @throws IOException      IO exception
     * @throws ServletException Servlet Exception
     */
    private void doForward(HttpServletRequest request, String requestUri, HttpServletResponse response,
                           FilterChain filter) throws IOException, ServletException {
        // Handles requests with no matching rule: the exclude patterns act as a whitelist matched
        // with Ant-style patterns.
        RootParamValidatorsBean rootParamValidatorsBean = FileCache.getInstance().getRootParamBean();

        boolean inWhiteList = false;

        List<String> list = rootParamValidatorsBean.getExcludeUrlPattern();
        // There is no break, so a URI matching several patterns logs once per match; the result is
        // the same.
        for (String str : list) {
            if (matcher.match(str, requestUri)) {
                LOG.debug("[WSF-ParamValidate] White list contains the request url {}.", LogUtils.cleanLog(requestUri));
                inWhiteList = true;
            }
        }

        LOG.debug("[WSF-ParamValidate] AllUrlCheck config is {}.", rootParamValidatorsBean.isAllUrlCheck());
        // With AllUrlCheck on, a URI that has no rule and is not whitelisted is rejected with the
        // root status code, handed to the root error handler or forwarded to the root fail path,
        // and never reaches the chain.
        if (rootParamValidatorsBean.isAllUrlCheck()) {
            if (!inWhiteList) {
                LOG.error("[WSF-ParamValidate] URL {} didn't included in white list, validate fail.",
                    LogUtils.cleanLog(requestUri));

                response.setStatus(rootParamValidatorsBean.getStateCode());
                String errorHandler = rootParamValidatorsBean.getErrorHandlerClassName();
                if (EmptyUtils.hasText(errorHandler)) {
                    LOG.error("[WSF-ParamValidate] Parameter validate fail, ValidateErrorHandler: {} process result.",
                        errorHandler);
                    try {
                        ValidateErrorHandler handler = ValidatorFactory.getValidateHandler(errorHandler);
                        Map<String, ValidatorResult> resultMap = ValidateFailErrorUtil.creatNotConfigCheckUrlError();
                        handler.handler(request, response, new HashMap<>(resultMap));
                    } catch (ValidateException e) {
                        LOG.error("[WSF-ParamValidate] Instance ValidateErrorHandler occured exception, {}.",
                            e.getMessage());
                    }
                } else {
                    doForward(request, response, rootParamValidatorsBean.getFailPath());
                }

                return;
            } else {
                LOG.debug("[WSF-ParamValidate] Skip validate, because of URL included in white list.");
            }
        } else {
            // With AllUrlCheck off, every URI with no rule passes; the whitelist only lowers the
            // log level from warn to debug.
            if (inWhiteList) {
                LOG.debug("[WSF-ParamValidate] Request uri:{}, can't find validate rule. Method is {}.",
                    LogUtils.cleanLog(requestUri), LogUtils.cleanLog(request.getMethod()));
            } else {
                LOG.warn("[WSF-ParamValidate] Request uri:{}, can't find validate rule. Method is {}.",
                    LogUtils.cleanLog(requestUri), LogUtils.cleanLog(request.getMethod()));
            }
            LOG.debug("[WSF-ParamValidate] Data validate end, validate success.");
        }
        // Reached for whitelisted URIs, or for any URI when AllUrlCheck is off.
        filter.doFilter(request, response);
    }

    /**
     * Process URI
     *
     * @param request request
     * @return URL
     */
    private String processURI(HttpServletRequest request) {
        // Rules are keyed on servlet path plus path info, optionally prefixed with the context
        // path; "/api" + "/users/1/" under context "/app" gives "/app/api/users/1". Only one
        // trailing slash is removed.
        String requestUri = request.getServletPath();
        if (request.getPathInfo() != null) {
            requestUri += request.getPathInfo();
        }

        if (configsBean.isAddAppName()) {
            requestUri = getServletContext().getContextPath() + requestUri;
        }
        if (requestUri.endsWith("/")) {
            // If there is a trailing/, remove the trailing
            requestUri = requestUri.substring(0, requestUri.length() - 1);
        }
        return requestUri;
    }

    /**
     * Get request information
     *
     * @param bean        registration information
     * @param requestUrl  Path
     * @param httpRequest request
     * @param dataPattern Data mode (form, json, xml)
     * @param requestBody request body
     * @return request information
     */
    private PublicData getRequestData(ValidateRuleBean bean, String requestUrl, HttpServletRequest httpRequest,
                                      String dataPattern, String requestBody) {

        // Collects everything validators may need besides the Parameter: the set-name handler's
        // choice, raw parameters, query string, path variables and body.
        PublicData publicData = new PublicData();
        // Set request parameter set name information
        publicData.setRequestParamSetName(
            Optional.ofNullable(bean.getValidatorSetHandler()).map(s -> s.getParameterSetName(httpRequest)).orElse(null)
        );
        // Set query parameter information,
        publicData.setRequestData(httpRequest.getParameterMap());
        publicData.setQueryString(httpRequest.getQueryString());
        // Set path parameters
        String configUri = bean.getUrl();
        // May be null when the request declares no encoding; it is passed on to UrlPathParameter
        // unchanged.
        String encode = httpRequest.getCharacterEncoding();
        // Path variables are extracted only when the configured URL has braces: "/users/{id}"
        // against "/users/42" gives {id=42}. A mismatch leaves the map unset but still attaches
        // the parameter object.
        if (configUri.indexOf('{') != -1 && configUri.indexOf('}') != -1) {
            UrlPathParameter urlParam = new UrlPathParameter(requestUrl, encode);
            if (matcher.match(configUri, requestUrl)) {
                Map<String, String> vars = matcher.extractUriTemplateVariables(configUri, requestUrl);
                urlParam.setUrlPathMap(vars);
            } else {
                LOG.error("[WSF-ParamValidate] ConfigUri is not match the request uri.");
            }
            publicData.setUrlPathParameter(urlParam);
        }

        // Only the exact "json" and "xml" patterns get the body and a separate query-string
        // parameter; form and conversionform get neither.
        if ("json".equals(dataPattern)) {
            // json
            publicData.setJsonData(requestBody);
            publicData.setQueryStringParameter(new QueryStringParameter(httpRequest, requestUrl));
        } else if ("xml".equals(dataPattern)) {
            // xml
            publicData.setXmlData(requestBody);
            publicData.setQueryStringParameter(new QueryStringParameter(httpRequest, requestUrl));
        }

        return publicData;
    }

    /**
     * Get request parameter information from request body
     *
     * @param requestUrl  url
     * @param request     request
     * @param dataPattern Parsing data mode
     * @param requestBody request body
     * @return request parameter
     */
    private Parameter getRequestParam(String requestUrl, HttpServletRequest request, String dataPattern,
                                      String requestBody) {
        // "conversionform" is the empty-body case of a conversion pattern and validates only the
        // query string; any pattern not named here, "form" included, falls through to
        // HttpParameter.
        if ("json".equals(dataPattern)) {
            // json
            return new JsonParameter(request, requestBody, requestUrl);
        } else if ("xml".equals(dataPattern)) {
            // xml
            return new XmlParameter(request, requestBody, requestUrl);
        } else if ("conversionform".equals(dataPattern)) {
            // json_conversion_form xml_conversion_form
            return new QueryStringParameter(request, requestUrl);
        } else {
            // form
            return new HttpParameter(request, requestUrl);
        }
    }

    /**
     * Check the upload file filter order
     * If the ContentType in the request is multipart/ and no configured upload request class wraps the request,
     * the check fails
     *
     * @param request HTTP request
     * @return true when the check fails
     */
    private boolean checkUploadFilterOrder(HttpServletRequest request) {
        // A request without a Content-Type can't be multipart, so it passes this check.
        String contentType = request.getContentType();
        if (contentType == null) {
            return false;
        }

        if (contentType.toLowerCase(Locale.ENGLISH).startsWith(MULTIPART)) {
            try {
                // Upload classes are loaded by name from the configuration
                ServletRequest servletRequest = request;
                // Unwraps from the outermost wrapper inward. A level whose class is a configured
                // upload class or a subclass of one passes the check; reaching a non-wrapper,
                // including an unwrapped request at the start, fails it.
                while (servletRequest instanceof HttpServletRequestWrapper) {
                    LOG.debug("[WSF-ParamValidate] Request class is {}.", servletRequest.getClass().getName());
                    boolean hasUploadFilter = false;
                    Iterator<String> iterator = configuration.getUploadClassList().iterator();
                    while (iterator.hasNext()) {
                        String uploadClass = iterator.next();
                        // Each configured name is loaded again for every wrapper level, and a name
                        // that can't be loaded fails the check through the catch below.
                        Class<?> claz = Class.forName(uploadClass);
                        if (claz.isAssignableFrom(servletRequest.getClass())) {
                            hasUploadFilter = true;
                            break;
                        }
                    }

                    if (!hasUploadFilter) {
                        servletRequest = ((HttpServletRequestWrapper) servletRequest).getRequest();
                    } else {
                        return false;
                    }
                }
                return true;
            } catch (ClassNotFoundException e) {
                LOG.error("[WSF-ParamValidate] Class not found, {}", e.getMessage());
                return true;
            }
        }

        return false;
    }

    /**
     * Servlet request conversion
     *
     * @param servletRequest servletRequest
     * @return Http
     * @throws ServletException Servlet exception
     */
    private HttpServletRequest requestDowncast(ServletRequest servletRequest) throws ServletException {
        HttpServletRequest request;
        // Rejects non-HTTP requests, since the filter needs servlet paths, headers and attributes.
        if (servletRequest instanceof HttpServletRequest) {
            request = (HttpServletRequest) servletRequest;
        } else {
            throw new ServletException("[WSF-ParamValidate] Request downcast failed.");
        }
        return request;
    }

    /**
     * Response conversion
     *
     * @param servletResponse servletResponse
     * @return Http
     * @throws ServletException Servlet exception
     */
    private HttpServletResponse responseDowncast(ServletResponse servletResponse) throws ServletException {
        HttpServletResponse response;
        // Rejects non-HTTP responses, since status codes are set on them during failure handling.
        if (servletResponse instanceof HttpServletResponse) {
            response = (HttpServletResponse) servletResponse;
        } else {
            throw new ServletException("[WSF-ParamValidate] Response downcast failed.");
        }
        return response;
    }
}
