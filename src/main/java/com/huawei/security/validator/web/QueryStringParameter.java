package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.manager.AbstractProcessValidate;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.ValidateConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;

/**
 * The parameters of a request's query string only. Names and values are URL-decoded with the request's character
 * encoding, or ISO-8859-1 when it names none, as a container decodes them.
 */
public class QueryStringParameter extends Parameter {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    private final Map<String, List<String>> allParamList =
        new LinkedHashMap<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);

    /**
     * Constructor
     *
     * @param request request
     * @param url     request URL
     */
    public QueryStringParameter(HttpServletRequest request, String url) {
        super(url, request.getCharacterEncoding());
        String queryString = request.getQueryString();
        if (EmptyUtils.isEmpty(queryString)) {
            return;
        }
        // A request that names no encoding falls back to AbstractProcessValidate.DEFAULT_CHARSET,
        // so a query string is always decoded.
        String charset = getPattern() == null ? AbstractProcessValidate.DEFAULT_CHARSET : getPattern();
        // Empty pairs, as in "a=1&&b=2" or a trailing "&", are skipped, so no parameter named ""
        // is added.
        for (String pair : queryString.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits a pair: "a=b=c" gives name "a" and value "b=c", and "flag"
            // with no '=' gives value "".
            int index = pair.indexOf('=');
            String name = decode(index == -1 ? pair : pair.substring(0, index), charset);
            String value = index == -1 ? "" : decode(pair.substring(index + 1), charset);
            // Repeated names keep every value in order of appearance, so "t=1&t=2" gives t=[1, 2];
            // names keep the order in which they first appear.
            allParamList.computeIfAbsent(name, key -> new ArrayList<>(1)).add(value);
        }
    }

    /**
     * A malformed escape such as "%zz", or an unknown charset, keeps the raw text and logs a
     * warning rather than failing the whole query string.
     */
    private static String decode(String text, String charset) {
        try {
            return URLDecoder.decode(text, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            LOG.warn("[WSF-ParamValidate] Can't decode query string part, keep it as it is. {}", e.getMessage());
            return text;
        }
    }

    /**
     * Get the query-string parameters
     *
     * @return mutable map of parameter name to its values
     */
    public Map<String, List<String>> getAllParamList() {
        // This is the field itself, so a change made by the caller changes this parameter's
        // values.
        return allParamList;
    }
}
