package com.huawei.security.validator.bean;

import com.huawei.security.validator.util.ValidateConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The nodes of one XPath of an XML request: their values, and the nodes that configured parameters or white-listed
 * XPaths account for.
 */
public class XMLParamNumberCheckBean {
    private final List<String> valueList = new ArrayList<>(ValidateConstant.LIST_INITIAL_CAPACITY);

    /**
     * Keyed by node object, so recording the same key twice counts once.
     */
    private final Map<Object, String> configPatternXpathObjectMap =
        new HashMap<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);

    /**
     * 0 until set, so only recorded nodes count until then.
     */
    private int configParamValueNumbers;

    /**
     * Get the values of the nodes of this XPath in the request
     *
     * @return mutable list, one value per node
     */
    public List<String> getValueList() {
        return valueList;
    }

    /**
     * Get the number of nodes of this XPath in the request
     *
     * @return node count
     */
    public int getRequestValueNumbers() {
        // Derived from the value list, so each node must add exactly one value to be counted.
        return valueList.size();
    }

    /**
     * Get the number of nodes that the configuration accounts for: the number set, or the number of nodes recorded
     * as matched, whichever is larger
     *
     * @return configured node count
     */
    public int getConfigParamValueNumbers() {
        // The larger count is taken rather than the sum. For example, a set count of 2 with 3
        // recorded nodes gives 3, and a set count of 5 with 3 recorded gives 5.
        return Math.max(configParamValueNumbers, configPatternXpathObjectMap.size());
    }

    public void setConfigParamValueNumbers(int configParamValueNumbers) {
        this.configParamValueNumbers = configParamValueNumbers;
    }

    /**
     * Get the matched dom4j nodes of this XPath
     *
     * @return mutable map with the matched Element or Attribute as key
     */
    public Map<Object, String> getConfigPatternXpathObjectMap() {
        return configPatternXpathObjectMap;
    }
}
