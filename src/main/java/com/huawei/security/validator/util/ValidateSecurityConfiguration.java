package com.huawei.security.validator.util;

import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;

import org.slf4j.Logger;

/**
 * Settings read from the properties file {@value #PROPERTIES_FILE_NAME} in the properties folder (by default
 * WEB-INF/ of the web application). Key {@value #UPLOAD_CLASS_KEY} lists, separated by ",", the request wrapper
 * classes that make a multipart request acceptable. A missing file or key lists none.
 */
public final class ValidateSecurityConfiguration {
    /**
     * Name of the properties file
     */
    public static final String PROPERTIES_FILE_NAME = "validate-security.properties";

    /**
     * Key of the upload request class list
     */
    public static final String UPLOAD_CLASS_KEY = "upload.request.classes";

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Filled once in getInstance and handed out live by the getter.
     */
    private final List<String> uploadClassList = new ArrayList<>(4);

    private ValidateSecurityConfiguration() {
    }

    /**
     * Read the properties file of a folder
     *
     * @param propPath folder of the properties file, may be null
     * @return the settings
     * @throws ServletException the file exists but cannot be read
     */
    public static ValidateSecurityConfiguration getInstance(String propPath) throws ServletException {
        ValidateSecurityConfiguration configuration = new ValidateSecurityConfiguration();
        // "" is used only to build the File. A null folder is still treated as having no file
        // below.
        File file = new File(propPath == null ? "" : propPath, PROPERTIES_FILE_NAME);
        // A missing file, or a folder of that name, gives an empty list rather than an error.
        if (propPath == null || !file.isFile()) {
            LOG.info("[WSF-ParamValidate] No {} in {}, no upload request class is configured.",
                PROPERTIES_FILE_NAME, propPath);
            return configuration;
        }
        Properties properties = new Properties();
        // A file that exists but cannot be read fails start-up instead of quietly listing no
        // classes.
        try (InputStream in = Files.newInputStream(file.toPath())) {
            properties.load(in);
        } catch (IOException e) {
            throw new ServletException("Can't read " + file.getPath(), e);
        }
        // A missing key gives "", which splits to one blank entry that is skipped. "a, ,b" gives
        // [a, b]; names are trimmed and duplicates are kept.
        for (String className : properties.getProperty(UPLOAD_CLASS_KEY, "").split(",")) {
            if (EmptyUtils.hasText(className)) {
                configuration.uploadClassList.add(className.trim());
            }
        }
        LOG.info("[WSF-ParamValidate] Upload request classes: {}.", configuration.uploadClassList);
        return configuration;
    }

    /**
     * Get the request wrapper classes that make a multipart request acceptable
     *
     * @return class names, never null
     */
    public Collection<String> getUploadClassList() {
        // Returns the internal list, not a copy.
        return uploadClassList;
    }
}
