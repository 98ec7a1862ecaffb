/*
 * Checks form-field and path-variable rules end to end with a filter started without init
 * parameters. A passing request must reach the chain. A refused one must get status 400, be
 * forwarded to the error page and carry a message attribute named after the failed field or an
 * error key. A new filter is started before each test.
 */
package com.huawei.security.validator;

import static com.huawei.security.validator.FilterTestSupport.passes;
import static com.huawei.security.validator.FilterTestSupport.request;
import static com.huawei.security.validator.FilterTestSupport.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.security.validator.filter.ParamCheckFilter;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Form fields and URL path variables, with the rules of WEB-INF/validate.
 */
class FormValidationTest {
    private ParamCheckFilter filter;

    @BeforeEach
    void startFilter() throws Exception {
        filter = start();
    }

    /**
     * The forward target and the status are fixed for the default rules; the message is read back
     * from the attribute the filter set.
     */
    private String failedMessage(MockHttpServletRequest request, String key) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertFalse(passes(filter, request, response));
        assertEquals(400, response.getStatus());
        assertEquals("/validate_error.html", response.getForwardedUrl());
        return (String) request.getAttribute(key);
    }

    @Test
    void validatesFormFields() throws Exception {
        // One valid submission touches every kind of rule: repeated tags, the optional note, the
        // template name home.city, the wildcard item_1 and _csrf, which the all-parameter check
        // must let through.
        assertTrue(passes(filter, request("POST", "/form/submit", "name", "Alice", "age", "30", "tags", "a",
            "tags", "b", "note", "hi", "home.city", "Paris", "item_1", "x", "_csrf", "t")));
        assertEquals("The value must be from 2 to 10 characters long.",
            failedMessage(request("POST", "/form/submit", "name", "A"), "name"));
    }

    @Test
    void requiredFieldMustBeSent() throws Exception {
        // The rule also matches PUT with a trailing slash, and the required name field must be
        // present.
        assertFalse(passes(filter, request("PUT", "/form/submit/", "age", "30")));
        assertTrue(passes(filter, request("PUT", "/form/submit/", "name", "Bob")));
    }

    @Test
    void optionalEmptyFieldIsSkipped() throws Exception {
        assertTrue(passes(filter, request("POST", "/form/submit", "name", "Bob", "note", "")));
    }

    @Test
    void everyValueOfAFieldIsCountedAndChecked() throws Exception {
        // Three values of tags fail the count. With two values, the second being too long still
        // fails, so each value is checked.
        assertFalse(passes(filter, request("POST", "/form/submit", "name", "Bob", "tags", "a", "tags", "b",
            "tags", "c")));
        assertEquals("The value must be at most 5 characters long.",
            failedMessage(request("POST", "/form/submit", "name", "Bob", "tags", "a", "tags", "abcdef"), "tags"));
    }

    @Test
    void publicValidatorsRunOnEveryField() throws Exception {
        assertEquals("The value contains script content.",
            failedMessage(request("POST", "/form/submit", "name", "<script>"), "name"));
    }

    @Test
    void decodeUrlDecodesTheValueBeforeTheValidators() throws Exception {
        // The value is URL-decoded first: "%3Cb%3E" becomes "<b>" and passes, while "%3Cscript%3E"
        // becomes "<script>" and is caught.
        assertTrue(passes(filter, request("POST", "/form/submit", "name", "Bob", "note", "%3Cb%3E")));
        assertEquals("The value contains script content.", failedMessage(request("POST", "/form/submit",
            "name", "Bob", "note", "%3Cscript%3E"), "note"));
    }

    @Test
    void templateParametersTakeTheNamePrefix() throws Exception {
        // A template field only matches with its prefix: home.city with too long a value is
        // refused, and a bare city is not configured.
        assertFalse(passes(filter, request("POST", "/form/submit", "name", "Bob", "home.city", "Llanfairpwll")));
        assertFalse(passes(filter, request("POST", "/form/submit", "name", "Bob", "city", "Paris")));
    }

    @Test
    void wildcardNamesAreRegularExpressions() throws Exception {
        // The name pattern must match the whole name in these cases: item_x is refused, while
        // item_22 is accepted.
        assertTrue(passes(filter, request("POST", "/form/submit", "name", "Bob", "item_1", "a", "item_22", "b")));
        assertFalse(passes(filter, request("POST", "/form/submit", "name", "Bob", "item_2", "toolong")));
        assertFalse(passes(filter, request("POST", "/form/submit", "name", "Bob", "item_x", "a")));
    }

    @Test
    void allParameterCheckRefusesFieldsNeitherConfiguredNorExcluded() throws Exception {
        MockHttpServletRequest request = request("POST", "/form/submit", "name", "Bob", "extra", "1");
        assertEquals("The request has parameters that are not configured.",
            failedMessage(request, "VALIDATE_PARAM_CONFIG_INCOMPLETE"));
    }

    @Test
    void validatorReferencesAndNamesMustExist() throws Exception {
        // Fields of the reference URL fail with distinct messages when they point to a common
        // group or a validator name that does not exist.
        assertTrue(passes(filter, request("GET", "/ref/check", "code", "ok")));
        assertFalse(passes(filter, request("GET", "/ref/check", "code", "<script>")));
        assertEquals("The common validator group referred to is not configured.",
            failedMessage(request("GET", "/ref/check", "code", "ok", "other", "1"), "other"));
        assertEquals("The validator name is not known.",
            failedMessage(request("GET", "/ref/check", "code", "ok", "kind", "1"), "kind"));
    }

    @Test
    void validatesUrlPathVariables() throws Exception {
        // The {id} variable is taken from /user/12345. A sixth digit fails, and the failure is
        // reported under "{id}" with braces.
        assertTrue(passes(filter, request("GET", "/user/12345")));
        assertEquals("The value must be at most 5 characters long.",
            failedMessage(request("GET", "/user/123456"), "{id}"));
    }
}
