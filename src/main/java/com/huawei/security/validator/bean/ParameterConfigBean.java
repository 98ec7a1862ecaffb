package com.huawei.security.validator.bean;

import java.util.List;

/**
 * Configuration of a parameter element of a rule: adds the value's data pattern (json or xml, with child
 * parameters) and whether the value is URL-decoded first.
 */
public class ParameterConfigBean extends BasicParamConfigBean {
    /**
     * Null unless configured. This bean does not check the value.
     */
    private String dataPattern;

    /**
     * Kept as the raw attribute string, not as a boolean, and not checked here.
     */
    private String decode;

    /**
     * Both lists stay null until set, unlike the lists of ParameterConfigSet, which always exist.
     */
    private List<BasicParamConfigBean> childParamList;

    private List<BasicParamConfigBean> xmlEntityParamList;

    public String getDataPattern() {
        return dataPattern;
    }

    public void setDataPattern(String dataPattern) {
        this.dataPattern = dataPattern;
    }

    public String getDecode() {
        return decode;
    }

    public void setDecode(String decode) {
        this.decode = decode;
    }

    public List<BasicParamConfigBean> getChildParamList() {
        return childParamList;
    }

    public void setChildParamList(List<BasicParamConfigBean> childParamList) {
        this.childParamList = childParamList;
    }

    public List<BasicParamConfigBean> getXmlEntityParamList() {
        return xmlEntityParamList;
    }

    public void setXmlEntityParamList(List<BasicParamConfigBean> xmlEntityParamList) {
        this.xmlEntityParamList = xmlEntityParamList;
    }
}
