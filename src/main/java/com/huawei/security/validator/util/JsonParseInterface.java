package com.huawei.security.validator.util;

import com.huawei.security.validator.exception.ParseRequestDataException;

import java.util.HashMap;
import java.util.List;

/**
 * A JSON parser that turns a JSON text into key paths with their values. A path joins the keys of nested objects
 * with "."; array elements add no key, so the values of all elements of an array stand under the array's path.
 */
public interface JsonParseInterface {
    /**
     * Parse a JSON text
     *
     * @param json JSON text
     * @return the parsed JSON
     * @throws ParseRequestDataException the text is not valid JSON
     */
    Object getJsonObject(String json) throws ParseRequestDataException;

    /**
     * Whether parsed JSON holds nothing: no text, null, an empty object or an empty array
     *
     * @param json parsed JSON
     * @return true when it holds nothing
     */
    boolean isEmptyJson(Object json);

    /**
     * Collect the values of parsed JSON by key path
     *
     * @param json        parsed JSON
     * @param jsonInfoMap receives key path to values; a JSON null is a null value
     * @param prefix      path of the JSON given, "" for the root
     * @throws ParseRequestDataException a key is nested deeper than the configured nesting level
     */
    void traverseJsonData(Object json, HashMap<String, List<String>> jsonInfoMap, String prefix)
        throws ParseRequestDataException;
}
