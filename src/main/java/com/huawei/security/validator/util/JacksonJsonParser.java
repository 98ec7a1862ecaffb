/*
 * Parses JSON text into a Jackson tree and flattens it into key paths, each mapped to a list of
 * values. getJsonObject parses the text, with null read as empty text. isEmptyJson tests the
 * result. traverseJsonData walks the tree recursively, with a nesting level that starts from the
 * depth of the prefix. The nesting limit and the empty-container setting are read once, at
 * construction.
 */
package com.huawei.security.validator.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.exception.ParseRequestDataException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON parser on Jackson's tree model. Honours the common file's nesting-level maxlevel and parse-empty-map-array
 * enable: an empty object or array is recorded as the value "" under its path, unless that is disabled.
 */
public class JacksonJsonParser implements JsonParseInterface {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final int maxNesting;

    private final boolean parseEmptyMapArray;

    /**
     * Constructor
     *
     * @param configsBean global settings
     */
    public JacksonJsonParser(CommonConfigsBean configsBean) {
        this.maxNesting = configsBean.getJsonKeyMaxNesting();
        this.parseEmptyMapArray = configsBean.isParseEmptyMapArray();
    }

    @Override
    public Object getJsonObject(String json) throws ParseRequestDataException {
        try {
            return MAPPER.readTree(json == null ? "" : json);
        } catch (JsonProcessingException e) {
            throw new ParseRequestDataException("The request data is not valid json.", e);
        }
    }

    @Override
    public boolean isEmptyJson(Object json) {
        if (!(json instanceof JsonNode)) {
            return true;
        }
        JsonNode node = (JsonNode) json;
        return node.isMissingNode() || node.isNull() || (node.isContainerNode() && node.size() == 0);
    }

    @Override
    public void traverseJsonData(Object json, HashMap<String, List<String>> jsonInfoMap, String prefix)
        throws ParseRequestDataException {
        if (json instanceof JsonNode) {
            // The starting level counts the dot-separated keys of the prefix, so "a.b" starts at
            // 2. An empty prefix needs its own case because "".split yields one element.
            traverse((JsonNode) json, jsonInfoMap, prefix, prefix.isEmpty() ? 0 : prefix.split("\\.").length);
        }
    }

    private void traverse(JsonNode node, HashMap<String, List<String>> jsonInfoMap, String path, int level)
        throws ParseRequestDataException {
        // Empty containers are tested first, so an empty object never reaches the nesting check.
        // With the setting off, its path is not recorded at all.
        if (node.isContainerNode() && node.size() == 0) {
            if (parseEmptyMapArray) {
                addValue(jsonInfoMap, path, "");
            }
        } else if (node.isObject()) {
            // Only non-empty objects count toward the limit. With maxNesting 2, the root object
            // (level 0) and its child object (level 1) pass, but a grandchild object at level 2
            // throws.
            if (level >= maxNesting) {
                throw new ParseRequestDataException("The json key nesting level is larger than " + maxNesting + ".");
            }
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                String childPath = path.isEmpty() ? field.getKey() : path + "." + field.getKey();
                traverse(field.getValue(), jsonInfoMap, childPath, level + 1);
            }
        } else if (node.isArray()) {
            for (JsonNode element : node) {
                // Elements keep the array's path and level, so arrays add no nesting.
                traverse(element, jsonInfoMap, path, level);
            }
        } else {
            // Numbers and booleans become their text, so 5 is stored as "5".
            addValue(jsonInfoMap, path, node.isNull() ? null : node.asText());
        }
    }

    private static void addValue(HashMap<String, List<String>> jsonInfoMap, String path, String value) {
        // Array elements share one path, so {"a":[1,2]} gives a to ["1","2"] in element order.
        jsonInfoMap.computeIfAbsent(path, key -> new ArrayList<>(1)).add(value);
    }
}
