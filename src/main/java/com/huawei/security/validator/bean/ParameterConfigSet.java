package com.huawei.security.validator.bean;

import com.huawei.security.validator.util.ValidateConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of one parameter_validator_set, or of the default set (name ""), sorted by kind. A named set has
 * the default set as its parent.
 */
public class ParameterConfigSet {
    /**
     * Name and parent are fixed at construction. The lists are final and are filled in place
     * through their getters.
     */
    private final String name;

    /**
     * Null for the default set. ValidateRuleBean merges only the direct parent's lists, so a
     * deeper chain adds nothing beyond one level.
     */
    private final ParameterConfigSet parent;

    /**
     * The getters return these lists themselves, without the parent's entries. The merge with the
     * parent happens in ValidateRuleBean.getList, which leaves these lists unchanged.
     */
    private final List<BasicParamConfigBean> noteParamList = new ArrayList<>(ValidateConstant.LIST_INITIAL_CAPACITY);

    private final List<BasicParamConfigBean> queryStringParamList =
        new ArrayList<>(ValidateConstant.LIST_INITIAL_CAPACITY);

    private final List<BasicParamConfigBean> urlPathParamList = new ArrayList<>(ValidateConstant.LIST_INITIAL_CAPACITY);

    private final List<BasicParamConfigBean> xmlEntityParamList =
        new ArrayList<>(ValidateConstant.LIST_INITIAL_CAPACITY);

    private final List<BasicParamConfigBean> wildcardParamList =
        new ArrayList<>(ValidateConstant.LIST_INITIAL_CAPACITY);

    /**
     * Constructor of a set without parent
     *
     * @param name set name
     */
    public ParameterConfigSet(String name) {
        // For a set without parent, getList returns its own lists as they are, with no merge.
        this(name, null);
    }

    /**
     * Constructor
     *
     * @param name   set name
     * @param parent the default set, whose parameters this set also has
     */
    public ParameterConfigSet(String name, ParameterConfigSet parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public ParameterConfigSet getParent() {
        return parent;
    }

    /**
     * Get the body and form parameters
     *
     * @return this set's own list
     */
    public List<BasicParamConfigBean> getNoteParamList() {
        return noteParamList;
    }

    /**
     * Get the query-string parameters (source="qs")
     *
     * @return this set's own list
     */
    public List<BasicParamConfigBean> getQueryStringParamList() {
        return queryStringParamList;
    }

    /**
     * Get the URL path parameters (names in braces)
     *
     * @return this set's own list
     */
    public List<BasicParamConfigBean> getUrlPathParamList() {
        return urlPathParamList;
    }

    /**
     * Get the XML entity rules (name DOCTYPE-ENTITY-VALIDATE)
     *
     * @return this set's own list
     */
    public List<BasicParamConfigBean> getXmlEntityParamList() {
        return xmlEntityParamList;
    }

    /**
     * Get the wildcard parameters, whose names are regular expressions
     *
     * @return this set's own list
     */
    public List<BasicParamConfigBean> getWildcardParamList() {
        return wildcardParamList;
    }
}
