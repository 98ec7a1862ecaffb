package com.huawei.security.validator.config;

import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.WSFSaxRead;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.slf4j.Logger;

/**
 * Function class to load rule configuration file
 *
 */
public final class LoadConfigFile extends AbstractRuleFileLoad {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Initialize HashMap capacity
     */
    private static final int VALIDATE_PARAM_MAP_SIZE = 128;

    /**
     * Configure filter to configure search path, add startup path during search
     */
    private static String customDirectory = System.getProperty("com.huawei.security.validator");

    /**
     * Method to start loading rule configuration file
     *
     * @throws ValidateException Parsing configuration file exception
     */
    @Override
    public void loadConfigFile() throws ValidateException {
        // The configured path is tried first; the system-property directory is only a fallback
        // when that path is unreadable, and it replaces the path outright, so later file names are
        // appended to the fallback directory.
        File file = FileUtils.getFile(path);
        if (!file.canRead() && customDirectory != null) {
            // The path must end with a separator because every file below is located by plain
            // string concatenation, e.g. "dir/validate/" + "validate-rule-a.xml".
            path = customDirectory + File.separator + "validate" + File.separator;
            file = FileUtils.getFile(path);
        }

        // An unreadable directory in both places stops loading here, before any parsing starts or
        // the rule map is created.
        if (!file.canRead()) {
            LOG.error("[WSF-ParamValidate] The specified configuration file path may not exist, path: {}.", path);
            throw new ValidateException("The specified validator configuration file path may not exist.");
        }

        // A fresh map is created on each load, so rules from an earlier load are not kept.
        validateParamMap = new HashMap<>(VALIDATE_PARAM_MAP_SIZE);

        // The order is fixed: the common config first, then templates, then rules, because rule
        // files may refer to templates that must already be parsed.
        parseCommonConfig();
        parseTemplate(file);
        parseValidateRule(file);
    }

    /**
     * Common configuration file
     */
    private void parseCommonConfig() {
        // The common config is optional in effect: a parse failure is only logged and loading goes
        // on with templates and rules.
        try {
            LOG.debug("[WSF-ParamValidate] Begin parse validate-common-config.xml.");
            File commonConfig = FileUtils.getFile(path + "validate-common-config.xml");
            WSFSaxRead strSaxRead = new WSFSaxRead();
            Document document = strSaxRead.read(commonConfig);
            parseCommonConfigXML(document, path);
            LOG.debug("[WSF-ParamValidate] End parse validate-common-config.xml.");
        } catch (DocumentException ex) {
            LOG.error("[WSF-ParamValidate] Parse validate-common-config.xml occur exception, {}", ex.getMessage());
        }
    }

    /**
     * Integrated rule template configuration file
     * Since the file content is not checked, the SAX parser will be used first to read the file content and then
     * convert it into a dom4j:Document object when loading the configuration file
     *
     * @param file path tree files
     * @throws ValidateException Parsing configuration file exception
     */
    private void parseTemplate(File file) throws ValidateException {
        // The file list is filtered by name only, and its order depends on the file system; when
        // two files define the same entry, which one wins follows that order.
        String[] fileNames = file.list((d, n) -> n.startsWith("validate-template") && n.endsWith(".xml"));

        // Templates are optional; no matching file is not an error.
        if (EmptyUtils.isEmpty(fileNames)) {
            LOG.info("[WSF-ParamValidate] Have not found validate-template file.");
            return;
        }
        LOG.info("[WSF-ParamValidate] The validate-template files length is {}.", fileNames.length);

        // Any one broken template aborts the whole load, unlike the common config, which is only
        // logged.
        try {
            WSFSaxRead strSaxRead = new WSFSaxRead();
            for (String fileName : fileNames) {
                LOG.debug("[WSF-ParamValidate] Begin parse validate-template: {}.", fileName);
                Document document = strSaxRead.read(FileUtils.getFile(path + fileName));
                parseParamTemplate(document.getRootElement());
                LOG.debug("[WSF-ParamValidate] End parse validate-template: {}.", fileName);
            }

        } catch (DocumentException ex) {
            LOG.error("[WSF-ParamValidate] Parse validate-template file occur exception, {}", ex.getMessage());
            throw new ValidateException("Parse validate-template file occur exception.", ex);
        }
    }

    /**
     * Rule configuration file (mandatory configuration)
     * Since the file content is not checked, the SAX parser will be used first to read the file content and then
     * convert it into a dom4j:Document object when loading the configuration file
     *
     * @param file path tree files
     * @throws ValidateException Parsing configuration file exception
     */
    private void parseValidateRule(File file) throws ValidateException {
        // At least one rule file is required; an empty or unreadable directory listing fails the
        // load.
        String[] fileNames = file.list((d, n) -> n.startsWith("validate-rule") && n.endsWith(".xml"));

        if (EmptyUtils.isEmpty(fileNames)) {
            LOG.error("[WSF-ParamValidate] Can't find xml file with prefix validate-rule.");
            throw new ValidateException("Can't find xml file with prefix validate-rule.");
        }
        LOG.info("[WSF-ParamValidate] The validate-rule files length is {}.", fileNames.length);

        // Rule files are read in the order the directory listing returns them; the first parse
        // error stops the loop and fails the load.
        try {
            WSFSaxRead strSaxRead = new WSFSaxRead();
            for (String fileName : fileNames) {
                LOG.debug("[WSF-ParamValidate] Begin parse validate-rule: {}.", fileName);
                Document document = strSaxRead.read(FileUtils.getFile(path + fileName));
                addParamValidators(document.getRootElement());
                LOG.debug("[WSF-ParamValidate] End parse validate-rule: {}.", fileName);
            }

        } catch (DocumentException ex) {
            LOG.error("[WSF-ParamValidate] Parse validate-rule file occur exception, {}", ex.getMessage());
            throw new ValidateException("Parse validate-rule file occur exception.", ex);
        }
    }
}
