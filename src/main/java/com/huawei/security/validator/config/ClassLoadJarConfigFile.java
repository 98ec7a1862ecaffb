/*
 * Loads validation rules from XML files packed in the jar that holds the configured classpath
 * resource. loadConfigFile resolves the resource URL, cuts it back to the jar root and resets the
 * shared rule map. It then makes three full passes over the jar's entries: common config, then
 * templates, then rule files. Each pass reopens the jar, picks entries by name suffix or by the
 * inherited prefix and suffix checks, reads each one back through Resources by its name, parses it
 * with WSFSaxRead and hands the document to the inherited parse method. Any read or parse failure
 * ends the load as a ValidateException.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.Resources;
import com.huawei.security.validator.util.WSFSaxRead;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FilenameUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;

/**
 * 此类读取归档为 Jar 文件里面的规则文件,读取文件,并赋值给validateParamMap
 */
public class ClassLoadJarConfigFile extends AbstractRuleFileLoad {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    private static final int VALIDATE_PARAM_MAP_SIZE = 128;

    /**
     * Length of "!/", so the cut keeps the separator and the jar root URL ends with "!/".
     */
    private static final int SUB_STRING_INDEX = 2;

    /**
     * Resource used when no path is configured; it must sit inside a jar for the load to succeed.
     */
    private static final String DEFAULT_PATH = "validate";

    /**
     * 加载Jar配置文件. 首先加载通用配置文件, 再加载参数模板配置文件, 再加载校验规则配置文件.
     *
     * @throws ValidateException 解析异常
     */
    @Override
    public void loadConfigFile() throws ValidateException {
        // path is an inherited field, so the default written here also holds for later calls.
        if (EmptyUtils.isEmpty(path)) {
            path = DEFAULT_PATH;
            LOG.info("[WSF-ParamValidate] Config the path is null, default path is {}.", DEFAULT_PATH);
        }

        String jarPath = path;
        try {
            String urlStr = Resources.getResourceURL(path).toString();
            LOG.info("[WSF-ParamValidate] Load jar path is {}.", urlStr);
            // For "jar:file:/app/rules.jar!/validate" this yields "jar:file:/app/rules.jar!/". A
            // plain file URL has no "!/", so indexOf gives -1 and the cut keeps one character such
            // as "f". new URL then fails with MalformedURLException.
            jarPath = urlStr.substring(0, urlStr.indexOf("!/") + SUB_STRING_INDEX);

            URL jarURL = new URL(jarPath);

            // A new map replaces any rules from an earlier load before the first pass runs.
            validateParamMap = new HashMap<>(VALIDATE_PARAM_MAP_SIZE);
            parseCommonConfig(jarURL);

            // Runs only after the common pass has gone through every entry, so all templates are
            // registered before the rule pass starts.
            parseValidateTemplate(jarURL);

            parseValidateRule(jarURL);
        } catch (MalformedURLException e) {
            LOG.info("[WSF-ParamValidate] Error jar path, jarPath is {}.", jarPath);
            throw new ValidateException("Error jar path");
        } catch (IOException e) {
            LOG.info("[WSF-ParamValidate] Could not find the config JarFile, path is {}.", jarPath);
            throw new ValidateException("Could not find the config JarFile");
        }
    }

    /**
     * 解析并加载通用配置文件
     *
     * @param jarURL jarURL
     * @throws ValidateException 解析异常
     */
    private void parseCommonConfig(URL jarURL) throws ValidateException {
        try (JarFile jarFile = readJarFromURL(jarURL)) {
            Enumeration<JarEntry> jarEntries = jarFile.entries();
            SAXReader wsfReader = new WSFSaxRead();
            while (jarEntries.hasMoreElements()) {
                JarEntry entry = jarEntries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }

                String entryName = entry.getName();
                // Any entry whose name ends this way, in any folder of the jar, is parsed; several
                // matches are all parsed in entry order.
                if (entryName.endsWith("validate-common-config.xml")) {
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-common-config.xml.");
                    // The entry is looked up again by name through Resources rather than read from
                    // jarFile.
                    URL entryURL = Resources.getResourceURL(entryName);
                    Document document = wsfReader.read(entryURL);
                    // The base passed on is "classpath:" plus the entry's folder:
                    // "conf/validate-common-config.xml" gives "classpath:conf", and a top-level
                    // entry gives "classpath:".
                    parseCommonConfigXML(document, "classpath:" + FilenameUtils.getPathNoEndSeparator(entryName));
                    LOG.debug("[WSF-ParamValidate] End parse validate-common-config.xml.");
                }
            }
        } catch (DocumentException | IOException e) {
            throw new ValidateException("Can't find or parse validate-common-config.xml in jar.", e);
        }
    }

    /**
     * 解析并加载参数模板配置文件
     *
     * @param jarURL jarURL
     * @throws ValidateException 解析异常
     */
    private void parseValidateTemplate(URL jarURL) throws ValidateException {
        try (JarFile jarFile = readJarFromURL(jarURL)) {
            Enumeration<JarEntry> jarEntries = jarFile.entries();
            SAXReader wsfReader = new WSFSaxRead();
            while (jarEntries.hasMoreElements()) {
                JarEntry entry = jarEntries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }

                String entryName = entry.getName();
                // The prefix and suffix rules come from the base class.
                if (checkTemplatePrefixAndSuffix(entryName)) {
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-template: {}.", entryName);
                    URL entryURL = Resources.getResourceURL(entryName);
                    Document document = wsfReader.read(entryURL);
                    parseParamTemplate(document.getRootElement());
                    LOG.debug("[WSF-ParamValidate] End parse validate-template: {}.", entryName);
                }
            }
        } catch (DocumentException | IOException e) {
            throw new ValidateException("Can't find or parse the validate-template file in jar.", e);
        }
    }

    /**
     * 解析并加载校验规则配置文件
     *
     * @param jarURL jarURL
     * @throws ValidateException 解析异常
     */
    private void parseValidateRule(URL jarURL) throws ValidateException {
        try (JarFile jarFile = readJarFromURL(jarURL)) {
            Enumeration<JarEntry> jarEntries = jarFile.entries();
            SAXReader wsfReader = new WSFSaxRead();
            while (jarEntries.hasMoreElements()) {
                JarEntry entry = jarEntries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }

                String entryName = entry.getName();
                if (checkFilePrefixAndSuffix(entryName)) {
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-rule: {}.", entryName);
                    URL entryURL = Resources.getResourceURL(entryName);
                    Document document = wsfReader.read(entryURL);
                    addParamValidators(document.getRootElement());
                    LOG.debug("[WSF-ParamValidate] End parse validate-rule: {}.", entryName);
                }
            }
        } catch (DocumentException | IOException e) {
            throw new ValidateException("Can't find or parse the validate-rule file in jar.", e);
        }
    }

    /**
     * 根据jar URL读取jar文件
     *
     * @param jarURL jarURL
     * @return JarFile
     * @throws ValidateException IO异常
     */
    private JarFile readJarFromURL(URL jarURL) throws ValidateException {
        try {
            URLConnection connect = jarURL.openConnection();
            // A URL with any other protocol yields a different connection type and is rejected
            // here.
            if (!(connect instanceof JarURLConnection)) {
                throw new ValidateException("The Jar URL isn't correct.");
            }

            JarURLConnection jarConnection = (JarURLConnection) connect;
            // The caller's try-with-resources closes the returned JarFile after its pass.
            return jarConnection.getJarFile();
        } catch (IOException e) {
            throw new ValidateException(e);
        }
    }
}
