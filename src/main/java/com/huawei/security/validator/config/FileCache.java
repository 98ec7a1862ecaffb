/*
 * Process-wide singleton holding the loaded rule state. It keeps the loader set by setRuleFile,
 * the rule map taken from that loader, the parsed common config and root rules, the template
 * registry filled while files load, and the file settings. Callers reach it through getInstance,
 * and the cached rule map is dropped each time a new loader is set.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.RootParamValidatorsBean;
import com.huawei.security.validator.bean.ValidateFileConfig;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.requestmapping.RequestSpecificMappingInfo;
import com.huawei.security.validator.util.ValidateConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 参数校验规则全局缓存区
 */
public final class FileCache {
    private static final FileCache INSTANCE = new FileCache();

    /**
     * null until first read, and reset to null by setRuleFile.
     */
    private Map<RequestSpecificMappingInfo, ValidateRuleBean> validateParamMap;

    /**
     * Both beans start as empty instances, so their getters return non-null until a setter stores
     * something else.
     */
    private RootParamValidatorsBean rootParamBean = new RootParamValidatorsBean();

    private CommonConfigsBean commonConfigsBean = new CommonConfigsBean();

    /**
     * Template elements keyed by template name; filled by addTemplates and looked up by name.
     */
    private Map<String, List<Element>> templates = new HashMap<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);

    private AbstractRuleFileLoad ruleFile = null;

    private ValidateFileConfig fileConfig;

    private FileCache() {}

    /**
     * 获取FileCache实例
     *
     * @return 实例
     */
    public static FileCache getInstance() {
        return INSTANCE;
    }

    public RootParamValidatorsBean getRootParamBean() {
        return rootParamBean;
    }

    public void setRootParamBean(RootParamValidatorsBean rootParamBean) {
        this.rootParamBean = rootParamBean;
    }

    public CommonConfigsBean getCommonConfigsBean() {
        return commonConfigsBean;
    }

    public void setCommonConfigsBean(CommonConfigsBean commonConfigsBean) {
        this.commonConfigsBean = commonConfigsBean;
    }

    /**
     * 获取校验参数
     *
     * @return 校验规则Map
     */
    public Map<RequestSpecificMappingInfo, ValidateRuleBean> getValidateParam() {
        // Lazily taken from the loader on first call and then kept until setRuleFile hands in the
        // loader of a new load; setRuleFile must be called before this, or a null ruleFile throws
        // here.
        if (validateParamMap == null) {
            validateParamMap = ruleFile.getValidateMap();
        }

        return validateParamMap;
    }

    public void setRuleFile(AbstractRuleFileLoad ruleFile) {
        this.ruleFile = ruleFile;
        // Clearing the cache makes the next getValidateParam fetch the new loader's map.
        this.validateParamMap = null;
    }

    public ValidateFileConfig getFileConfig() {
        return fileConfig;
    }

    public void setFileConfig(ValidateFileConfig fileConfig) {
        this.fileConfig = fileConfig;
    }

    /**
     * 据参数模板名字获取参数List
     *
     * @param templateName 参数模板名
     * @return List Template集合
     */
    public List<Element> getParameterListByName(String templateName) {
        // Returns null for a name never added, or for any name after clearTemplates.
        return templates.get(templateName);
    }

    /**
     * 清除模板
     */
    public void clearTemplates() {
        // Lets a fresh load register names again; without it, reloading the same templates would
        // hit the duplicate check in addTemplates.
        templates.clear();
    }

    /**
     * 按照名字添加模板信息
     *
     * @param name          模板名
     * @param parameterList 模板
     * @throws ValidateException 解析异常
     */
    public void addTemplates(String name, List<Element> parameterList) throws ValidateException {
        // Names are unique across all files loaded since the last clear: a second "userTpl"
        // throws, and the first list stays in place.
        if (templates.containsKey(name)) {
            throw new ValidateException("The template name " + name + " have exist.");
        }

        templates.put(name, parameterList);
    }
}
