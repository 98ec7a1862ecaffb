/*
 * Holds three settings for loading rule files: the rule path, the load method and a properties
 * file path. They are read from a servlet filter's init parameters or set later through setters.
 */
package com.huawei.security.validator.bean;

import javax.servlet.FilterConfig;

/**
 * 读取文件bean
 */
public class ValidateFileConfig {
    private String validateFilePath;

    private String loadFileMethod;

    private String propertiesFilePath;

    /**
     * 默认构造方法
     */
    public ValidateFileConfig() {
        // Delegates with null, so all three fields start as null.
        this(null);
    }

    /**
     * 构造方法
     *
     * @param filterConfig 过滤器配置
     */
    public ValidateFileConfig(FilterConfig filterConfig) {
        if (filterConfig == null) {
            return;
        }

        // getInitParameter returns null for a name that is not configured, so each field may stay
        // null even when a config is present.
        this.validateFilePath = filterConfig.getInitParameter("validateFilePath");
        this.loadFileMethod = filterConfig.getInitParameter("loadFileMethod");
        this.propertiesFilePath = filterConfig.getInitParameter("propertiesFilePath");
    }

    public String getValidateFilePath() {
        return validateFilePath;
    }

    public void setValidateFilePath(String validateFilePath) {
        this.validateFilePath = validateFilePath;
    }

    public String getLoadFileMethod() {
        return loadFileMethod;
    }

    public void setLoadFileMethod(String loadFileMethod) {
        this.loadFileMethod = loadFileMethod;
    }

    public String getPropertiesFilePath() {
        return propertiesFilePath;
    }

    public void setPropertiesFilePath(String propertiesFilePath) {
        this.propertiesFilePath = propertiesFilePath;
    }
}
