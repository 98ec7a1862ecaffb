package com.huawei.security.validator.config;

import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.RootParamValidatorsBean;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.Resources;
import com.huawei.security.validator.util.ValidateConstant;
import com.huawei.security.validator.util.WSFSaxRead;

import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.slf4j.Logger;

/**
 * A file named by the common file's include element, in the common file's format. Its white-listed URLs and
 * excluded parameters are read into beans of its own, which the common file's loader merges into the global ones.
 */
public class LoadCommonIncludeFile {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Filled only by the constructor. The getter hands out this same instance.
     */
    private final RootParamValidatorsBean rootParamValidatorBean = new RootParamValidatorsBean();

    private final CommonConfigsBean commonConfigBean = new CommonConfigsBean();

    /**
     * Constructor, reads the file
     *
     * @param path file path, or "classpath:" and a class path resource
     * @throws ValidateException the file cannot be read or its exclusion section is wrong
     */
    public LoadCommonIncludeFile(String path) throws ValidateException {
        LOG.info("[WSF-ParamValidate] Begin parse include file {}.", path);
        Document document;
        try {
            WSFSaxRead reader = new WSFSaxRead();
            // A path with the class path prefix is read as a class path resource. Any other path
            // is read from the file system.
            document = path.startsWith(ValidateConstant.CLASS_PATH_CONFIG_FILE)
                ? reader.read(Resources.getResourceURL(path)) : reader.read(FileUtils.getFile(path));
        } catch (DocumentException | IOException e) {
            // Parse and IO errors both become one ValidateException that names the path and keeps
            // the cause.
            throw new ValidateException("Can't read the include file " + path + ".", e);
        }
        Element documentRoot = document.getRootElement();
        // The white list may sit under a "root" child or directly under the document root. The
        // child wins when it is present.
        Element root = documentRoot.element("root");
        FileUtil.addUrlCheckNote(root == null ? documentRoot : root, rootParamValidatorBean);
        // Exclusions are always read from the document root, never from the "root" child.
        FileUtil.addExcludedParameterCheckNote(documentRoot, commonConfigBean);
    }

    /**
     * Get the URL check settings of the file
     *
     * @return the settings; only the white list is read
     */
    public RootParamValidatorsBean getRootParamValidatorBean() {
        return rootParamValidatorBean;
    }

    /**
     * Get the global settings of the file
     *
     * @return the settings; only the excluded parameters are read
     */
    public CommonConfigsBean getCommonConfigBean() {
        return commonConfigBean;
    }
}
