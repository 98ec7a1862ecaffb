package com.huawei.security.validator.util;

import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ValidateException;

/**
 * Hands out the JSON parser named by the common file's json-parser type: "jackson", the default and only type.
 */
public final class JsonParseFactory {
    /**
     * The Jackson parser type
     */
    public static final String JACKSON = "jackson";

    private JsonParseFactory() {
    }

    /**
     * Get the configured JSON parser
     *
     * @return the parser
     * @throws ValidateException the configured type is not supported
     */
    public static JsonParseInterface getJsonParser() throws ValidateException {
        String type = FileCache.getInstance().getCommonConfigsBean().getJsonParserType();
        // A blank or unset type falls back to Jackson, and the match ignores case. Each call
        // builds a new parser from the current common settings.
        if (EmptyUtils.isEmpty(type) || JACKSON.equalsIgnoreCase(type)) {
            return new JacksonJsonParser(FileCache.getInstance().getCommonConfigsBean());
        }
        throw new ValidateException("Not support the json parser type " + type + ".");
    }
}
