package com.huawei.security.validator.config;

import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.RootParamValidatorsBean;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.ValidateConstant;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.slf4j.Logger;

/**
 * Reads the white list and exclusion sections of a common file:
 * <pre>
 * &lt;exclude-url&gt;&lt;url-pattern&gt;/static/**&lt;/url-pattern&gt;&lt;/exclude-url&gt;
 * &lt;exclude-parameter&gt;
 *     &lt;form-exclude-parameter allParameterCheck="true"&gt;
 *         &lt;parameter-name&gt;_csrf&lt;/parameter-name&gt;
 *     &lt;/form-exclude-parameter&gt;
 *     &lt;json-exclude-parameter allParameterCheck="true"&gt;
 *         &lt;parameter-name&gt;meta.*&lt;/parameter-name&gt;
 *         &lt;request-url url="/api/user"&gt;&lt;parameter-name&gt;extra&lt;/parameter-name&gt;&lt;/request-url&gt;
 *     &lt;/json-exclude-parameter&gt;
 * &lt;/exclude-parameter&gt;
 * </pre>
 * The sections are form-, urlpath-, json-, xml- and querystring-exclude-parameter; request-url is read in the last
 * three only, and each URL's set also holds the section's public names.
 */
final class FileUtil {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    private FileUtil() {
    }

    /**
     * Add the url-pattern texts of the exclude-url elements of an element to the white list
     *
     * @param parent        element holding exclude-url
     * @param rootParamBean URL check settings
     */
    static void addUrlCheckNote(Element parent, RootParamValidatorsBean rootParamBean) {
        for (Element excludeUrl : parent.elements("exclude-url")) {
            for (Element urlPattern : excludeUrl.elements("url-pattern")) {
                String pattern = urlPattern.getTextTrim();
                // Blank patterns are skipped rather than refused, and duplicates are kept.
                if (!pattern.isEmpty()) {
                    rootParamBean.getExcludeUrlPattern().add(pattern);
                }
            }
        }
    }

    /**
     * Read the exclude-parameter section of a common file
     *
     * @param root       document root
     * @param configBean global settings
     * @throws ValidateException a parameter-name is empty, or a request-url has no url
     */
    static void addExcludedParameterCheckNote(Element root, CommonConfigsBean configBean) throws ValidateException {
        Element excludeParameter = root.element("exclude-parameter");
        // A missing section is allowed and leaves every exclusion setting and switch at its
        // default.
        if (excludeParameter == null) {
            LOG.info("[WSF-ParamValidate] The common config has no exclude-parameter node.");
            return;
        }
        // The form and URL path sections pass no map, so request-url elements inside them are
        // ignored.
        readSection(excludeParameter.element("form-exclude-parameter"), configBean.getExcludeParam(), null,
            configBean::setFormAllParamCheck);
        readSection(excludeParameter.element("urlpath-exclude-parameter"), configBean.getExcludeUrlPathParam(), null,
            configBean::setUrlPathAllParamCheck);
        readSection(excludeParameter.element("json-exclude-parameter"), configBean.getPublicJsonParam(),
            configBean.getExcludeJsonParamMap(), configBean::setJsonAllParamCheck);
        readSection(excludeParameter.element("xml-exclude-parameter"), configBean.getPublicXmlParam(),
            configBean.getExcludeXmlParamMap(), configBean::setXmlAllParamCheck);
        readSection(excludeParameter.element("querystring-exclude-parameter"), configBean.getPublicQueryStringParam(),
            configBean.getExcludeQueryStingParamMap(), configBean::setQueryStringAllParamCheck);
    }

    private static void readSection(Element section, Set<String> publicNames, Map<String, Set<String>> urlMap,
        Consumer<Boolean> allParamCheck) throws ValidateException {
        if (section == null) {
            return;
        }
        // The switch is set whenever the section exists. It is on only for the value true in any
        // case, so a missing or other value turns it off.
        allParamCheck.accept("true".equalsIgnoreCase(section.attributeValue("allParameterCheck", "").trim()));
        // The section's names are read once and added to the public set and also to every URL's
        // set.
        Set<String> sectionNames = readNames(section);
        publicNames.addAll(sectionNames);
        if (urlMap == null) {
            return;
        }
        for (Element requestUrl : section.elements("request-url")) {
            String url = requestUrl.attributeValue("url");
            // A blank url is refused rather than skipped, so the whole load fails.
            if (!EmptyUtils.hasText(url)) {
                throw new ValidateException("The request-url node of " + section.getName() + " has no url.");
            }
            url = url.trim();
            // Rule URLs lose one trailing "/", so the keys do as well.
            if (url.endsWith("/")) {
                // Only one slash is removed. "/api/user//" becomes "/api/user/", and a url of "/"
                // becomes the empty key.
                url = url.substring(0, url.length() - 1);
            }
            Set<String> urlNames = readNames(requestUrl);
            // readNames returns a new set, so adding the section names here leaves the public set
            // unchanged.
            urlNames.addAll(sectionNames);
            // Several request-url elements for one URL merge into one set.
            urlMap.computeIfAbsent(url, key -> new HashSet<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY))
                .addAll(urlNames);
        }
    }

    private static Set<String> readNames(Element parent) throws ValidateException {
        Set<String> names = new HashSet<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);
        for (Element parameterName : parent.elements("parameter-name")) {
            String name = parameterName.getTextTrim();
            // An empty name fails the load. Repeated names collapse into one entry in the set.
            if (name.isEmpty()) {
                throw new ValidateException("The parameter-name node of " + parent.getName() + " is empty.");
            }
            names.add(name);
        }
        return names;
    }

    /**
     * Copy the attributes of a validator element, trimmed
     *
     * @param validator validator element
     * @param map       receives attribute name to value
     */
    static void trimMapData(Element validator, HashMap<String, String> map) {
        for (Attribute attribute : validator.attributes()) {
            // Values are trimmed, names are not. An entry already in the map under the same name
            // is overwritten.
            map.put(attribute.getName(), attribute.getValue().trim());
        }
    }
}
