/*
 * Sends requests through a filter started on the cases/body rule folder and checks two things:
 * whether each request reaches the chain, and which request attribute names the first failure.
 * Requests are built from two format templates, so each test only adds what it varies: extra JSON
 * members, or extra XML attributes and elements. The failure helper asserts that the request is
 * refused and returns the first attribute name the filter set. That name is a parameter path, a
 * wildcard pattern or an error key. One test calls the JSON parser directly to see the flattened
 * key paths it produces.
 */
package com.huawei.security.validator;

import static com.huawei.security.validator.FilterTestSupport.body;
import static com.huawei.security.validator.FilterTestSupport.passes;
import static com.huawei.security.validator.FilterTestSupport.request;
import static com.huawei.security.validator.FilterTestSupport.startCase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.filter.ParamCheckFilter;
import com.huawei.security.validator.util.JacksonJsonParser;

import java.io.BufferedReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Query strings, JSON and XML bodies, conversion patterns and form fields carrying JSON or XML, with the rules of
 * cases/body.
 */
class BodyValidationTest {
    /**
     * The trailing %s sits inside the outer object, so any extra text must start with a comma to
     * stay valid JSON. An empty extra gives the base document with user.name, two tags and meta.v.
     */
    private static final String JSON = "{\"user\":{\"name\":\"Bob\"},\"tags\":[\"a\",\"b\"],\"meta\":{\"v\":1}%s}";

    /**
     * The first %s adds attributes to the root element and needs a leading space. The second adds
     * child elements after the two tag elements.
     */
    private static final String XML = "<user id=\"7\"%s><name>Bob</name><tag>a</tag><tag>b</tag>%s</user>";

    private ParamCheckFilter filter;

    /**
     * Each test gets a freshly started filter, because start empties the cached root and common
     * configs before init.
     */
    @BeforeEach
    void startFilter() throws Exception {
        filter = startCase("body");
    }

    private static MockHttpServletRequest json(String extra) {
        return body("POST", "/api/json", "application/json", String.format(JSON, extra));
    }

    private static MockHttpServletRequest xml(String attribute, String element) {
        return body("POST", "/api/xml", "application/xml", String.format(XML, attribute, element));
    }

    /**
     * Sets both the raw query string, which QueryStringParameter parses, and the parameter map,
     * because the mock request does not fill one from the other.
     */
    private static MockHttpServletRequest withQuery(MockHttpServletRequest request, String name, String value) {
        request.setQueryString(name + "=" + value);
        request.addParameter(name, value);
        return request;
    }

    /**
     * Returns null when the filter set no attribute. When several are set, only the first name
     * from the enumeration is compared, so each case provokes a single failure.
     */
    private String failure(MockHttpServletRequest request) throws Exception {
        assertFalse(passes(filter, request));
        return request.getAttributeNames().hasMoreElements() ? request.getAttributeNames().nextElement() : null;
    }

    @Test
    void validatesQueryStringParametersOfBodyRules() throws Exception {
        // The page rule accepts "12" but refuses "1234". On the XML URL, a query parameter debug
        // that no rule names is reported under the config-incomplete key.
        assertTrue(passes(filter, withQuery(json(""), "page", "12")));
        assertEquals("page", failure(withQuery(json(""), "page", "1234")));
        assertTrue(passes(filter, withQuery(xml("", ""), "lang", "en")));
        assertEquals("VALIDATE_PARAM_CONFIG_INCOMPLETE", failure(withQuery(xml("", ""), "debug", "1")));
    }

    @Test
    void validatesJsonBodies() throws Exception {
        // After a passing request, the downstream request must still return the body from
        // getReader. So the filter hands on a request whose body can be read a second time.
        MockHttpServletRequest request = json(",\"trace\":\"t\",\"items\":{\"x\":{\"id\":\"1\"}}");
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, new MockHttpServletResponse(), chain);
        try (BufferedReader reader = chain.getRequest().getReader()) {
            assertTrue(reader.readLine().startsWith("{\"user\""), "the servlet reads the body again");
        }
        // Nested JSON keys are joined with dots, so a name that is too long fails under user.name.
        assertEquals("user.name", failure(body("POST", "/api/json", "application/json",
            "{\"user\":{\"name\":\"Bartholomew Jr\"},\"tags\":[\"a\"]}")));
    }

    @Test
    void jsonArraysGiveOneValueEachAndAreCounted() throws Exception {
        // Array rules report under the bracketed key "[tags]" in both cases: when there are too
        // many elements and when one element is too long.
        assertEquals("[tags]", failure(body("POST", "/api/json", "application/json",
            "{\"user\":{\"name\":\"Bob\"},\"tags\":[\"a\",\"b\",\"c\",\"d\"]}")));
        assertEquals("[tags]", failure(body("POST", "/api/json", "application/json",
            "{\"user\":{\"name\":\"Bob\"},\"tags\":[\"a\",\"toolong\"]}")));
    }

    @Test
    void jsonStarNamesMatchAnyOneKey() throws Exception {
        // The star matches any one key. The id under x passes, while y's "1234" fails, and the
        // rule's pattern items.*.id is reported rather than items.y.id.
        assertEquals("items.*.id", failure(json(",\"items\":{\"x\":{\"id\":\"1\"},\"y\":{\"id\":\"1234\"}}")));
    }

    @Test
    void jsonKeysNeitherConfiguredNorWhiteListedAreRefused() throws Exception {
        // New keys under meta pass even when nested, but an unknown top-level key other is refused
        // as not configured.
        assertTrue(passes(filter, json(",\"meta\":{\"v\":2,\"w\":{\"x\":1}}")));
        assertEquals("VALIDATE_PARAM_CONFIG_INCOMPLETE", failure(json(",\"other\":1")));
    }

    @Test
    void jsonTooDeepTooLargeOrInvalidIsRefused() throws Exception {
        // Three levels of nesting under meta, an unterminated object and 300 spaces of padding all
        // count as parse errors. The padding only enlarges the body; the document it encodes is
        // unchanged.
        assertEquals("PARSE_REQUEST_DATA_EXCEPTION", failure(json(",\"meta\":{\"a\":{\"b\":{\"c\":1}}}")));
        assertEquals("PARSE_REQUEST_DATA_EXCEPTION", failure(body("POST", "/api/json", "application/json", "{")));
        char[] padding = new char[300];
        Arrays.fill(padding, ' ');
        assertEquals("PARSE_REQUEST_DATA_EXCEPTION", failure(json(new String(padding))));
    }

    @Test
    void emptyJsonObjectsAndArraysAreKeptUnlessDisabled() throws Exception {
        CommonConfigsBean configs = new CommonConfigsBean();
        // Covers an empty object, an empty array, a null and an array mixing a scalar with an
        // object.
        String json = "{\"a\":{},\"b\":[],\"c\":null,\"d\":[1,{\"e\":true}]}";
        HashMap<String, List<String>> paths = new HashMap<>(8);
        JacksonJsonParser parser = new JacksonJsonParser(configs);
        parser.traverseJsonData(parser.getJsonObject(json), paths, "");
        // An empty object or array keeps its key with an empty list, and null is kept as a null
        // value. Array elements take the array's own key, and an object inside the array adds its
        // members as d.e. The TreeMap sorts the keys so the string form is stable.
        assertEquals("{a=[], b=[], c=[null], d=[1], d.e=[true]}", new TreeMap<>(paths).toString());

        // With parseEmptyMapArray turned off, a and b vanish, while null and the array's contents
        // stay.
        configs.setParseEmptyMapArray(false);
        paths.clear();
        parser = new JacksonJsonParser(configs);
        parser.traverseJsonData(parser.getJsonObject(json), paths, "");
        assertEquals("{c=[null], d=[1], d.e=[true]}", new TreeMap<>(paths).toString());
    }

    @Test
    void validatesXmlBodies() throws Exception {
        // An extra version attribute on the root is accepted. Elements are addressed as /user/name
        // and attributes as /user/@id.
        assertTrue(passes(filter, xml(" version=\"2\"", "")));
        assertEquals("/user/name", failure(body("POST", "/api/xml", "application/xml",
            "<user id=\"7\"><name>Bartholomew Jr</name></user>")));
        assertEquals("/user/@id", failure(body("POST", "/api/xml", "application/xml", "<user id=\"1234\">"
            + "<name>Bob</name></user>")));
    }

    @Test
    void xmlNodesNotConfiguredAreCounted() throws Exception {
        // An element that no rule names is refused under the config-incomplete key.
        assertEquals("VALIDATE_PARAM_CONFIG_INCOMPLETE", failure(xml("", "<extra>1</extra>")));
    }

    @Test
    void xmlWithEntitiesOrInvalidIsRefused() throws Exception {
        // A DOCTYPE that declares an internal entity is refused as a parse error in this case, the
        // same as an unclosed root.
        assertEquals("PARSE_REQUEST_DATA_EXCEPTION", failure(body("POST", "/api/xml", "application/xml",
            "<!DOCTYPE user [<!ENTITY n \"Bob\">]><user id=\"7\"><name>&n;</name></user>")));
        assertEquals("PARSE_REQUEST_DATA_EXCEPTION", failure(body("POST", "/api/xml", "application/xml",
            "<user>")));
    }

    @Test
    void conversionPatternsValidateTheBodyOrTheQueryString() throws Exception {
        // The conversion URL validates a JSON body; an empty text/plain body is a parse error.
        assertTrue(passes(filter, body("POST", "/api/convert", "application/json",
            "{\"name\":\"Bob\",\"id_1\":\"1\"}")));
        assertEquals("name", failure(body("POST", "/api/convert", "application/json", "{\"name\":\"Bobby Lee\"}")));
        assertEquals("PARSE_REQUEST_DATA_EXCEPTION", failure(body("POST", "/api/convert", "text/plain", "")));
        // The same search URL checks the query string on GET and the XML body on POST.
        assertTrue(passes(filter, withQuery(request("GET", "/api/search"), "page", "12")));
        assertEquals("page", failure(withQuery(request("GET", "/api/search"), "page", "1234")));
        assertEquals("/q/text", failure(body("POST", "/api/search", "application/xml", "<q><text>toolong</text></q>")));
    }

    @Test
    void wildcardsTakeTheJsonKeyPathsAndXmlPathsNoNamedParameterTook() throws Exception {
        // A key matched only by the pattern item_\d+ counts as configured. On failure the pattern
        // itself is the reported name, and XML elements and attributes report it with their path.
        assertTrue(passes(filter, json(",\"item_1\":\"ab\"")), "a matched key path counts as configured");
        assertEquals("item_\\d+", failure(json(",\"item_2\":\"toolong\"")));
        assertTrue(passes(filter, xml("", "<note_1>ab</note_1>")));
        assertEquals("/user/note_\\d+", failure(xml("", "<note_1>toolong</note_1>")));
        assertTrue(passes(filter, body("POST", "/api/search", "application/xml", "<q tag_1=\"ab\"><x/></q>")));
        assertEquals("/q/@tag_\\d+",
            failure(body("POST", "/api/search", "application/xml", "<q tag_1=\"abcd\"/>")));
        // The same name that passes in the conversion test, without the id_1 key, is refused.
        assertFalse(passes(filter, body("POST", "/api/convert", "application/json", "{\"name\":\"Bob\"}")),
            "a required wildcard must match");
    }

    @Test
    void formFieldsCarryingJsonOrXmlAreValidatedByTheirChildren() throws Exception {
        // The form fields data and doc hold JSON and XML, and their child paths id and /a/b are
        // validated. Text in data that is not JSON is a parse error, and a field bare holding {}
        // also refuses the request.
        assertTrue(passes(filter, request("POST", "/form/data", "data", "{\"id\":\"12\"}", "doc", "<a><b>1</b></a>")));
        assertEquals("id", failure(request("POST", "/form/data", "data", "{\"id\":\"1234\"}")));
        assertEquals("/a/b", failure(request("POST", "/form/data", "data", "{\"id\":\"1\"}", "doc",
            "<a><b>1234</b></a>")));
        assertEquals("PARSE_REQUEST_DATA_EXCEPTION", failure(request("POST", "/form/data", "data", "not json")));
        assertFalse(passes(filter, request("POST", "/form/data", "data", "{\"id\":\"1\"}", "bare", "{}")));
    }
}
