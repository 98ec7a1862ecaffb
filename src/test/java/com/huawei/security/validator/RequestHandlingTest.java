/*
 * Covers configurations beyond plain field rules: user-defined validators, failure status and
 * forward targets, a custom error handler, URLs without a rule, multipart requests, parameter sets
 * picked by a header, localized messages and XML entity rules. Requests built with inApp carry the
 * /app context path that the handler case's patterns are written against. RecordingErrorHandler
 * keeps results in a static map, so a test reads the entry the latest handled failure left for a
 * key.
 */
package com.huawei.security.validator;

import static com.huawei.security.validator.FilterTestSupport.WEBAPP;
import static com.huawei.security.validator.FilterTestSupport.body;
import static com.huawei.security.validator.FilterTestSupport.passes;
import static com.huawei.security.validator.FilterTestSupport.request;
import static com.huawei.security.validator.FilterTestSupport.start;
import static com.huawei.security.validator.FilterTestSupport.startCase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.security.validator.UserClasses.RecordingErrorHandler;
import com.huawei.security.validator.UserClasses.UploadRequestWrapper;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.filter.ParamCheckFilter;

import java.io.File;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * User classes, failure handling, URLs without rule, multipart requests, parameter sets, messages and XML entity
 * rules.
 */
class RequestHandlingTest {
    private static MockHttpServletRequest inApp(String path, String... params) {
        MockHttpServletRequest request = request("GET", path, params);
        request.setContextPath("/app");
        return request;
    }

    /**
     * lastResults is static and keyed by parameter name or error key. A key that was never
     * recorded gives null, and the assertion then throws NullPointerException.
     */
    private static ValidatorResult handledResult(String key) {
        ValidatorResult result = RecordingErrorHandler.lastResults.get(key);
        assertFalse(result.isValidateResule());
        return result;
    }

    @Test
    void userDefinedValidatorsGetTheValueOrTheRequestData() throws Exception {
        ParamCheckFilter filter = start();
        // A code value "ab" passes and "abc" fails. Matching token and confirm pass and different
        // ones fail, so that validator compares two fields of the request. The extra field other
        // is refused.
        assertTrue(passes(filter, request("POST", "/custom/check", "code", "ab", "token", "x", "confirm", "x")));
        assertFalse(passes(filter, request("POST", "/custom/check", "code", "abc")));
        assertFalse(passes(filter, request("POST", "/custom/check", "code", "ab", "token", "x", "confirm", "y")));
        assertFalse(passes(filter, request("POST", "/custom/check", "code", "ab", "other", "1")));
    }

    @Test
    void failuresGoToTheFailPageOrTheErrorHandler() throws Exception {
        ParamCheckFilter filter = startCase("handler");
        MockHttpServletRequest request = inApp("/page", "name", "Robert");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The handler case answers a failure on /page with status 422 and a forward to /fail.jsp,
        // and it sets the configured message on the request.
        assertFalse(passes(filter, request, response));
        assertEquals(422, response.getStatus());
        assertEquals("/fail.jsp", response.getForwardedUrl());
        assertEquals("Name is too long.", request.getAttribute("name"));

        response = new MockHttpServletResponse();
        // On /api the error handler writes status 422 and the body "handled", yet the request
        // still reaches the chain.
        assertTrue(passes(filter, inApp("/api", "name", "Robert"), response), "intercept-on-failed is off");
        assertEquals(422, response.getStatus());
        assertEquals("handled", response.getContentAsString());
        // The handler's result holds the validator's error code and the raw value that failed.
        assertEquals("MAX_LENGTH_VALIDATOR", handledResult("name").getErrorMessageParams().get(0).getErrorCode());
        assertEquals("Robert", handledResult("name").getParamValue());
    }

    @Test
    void urlsWithoutRuleMustBeWhiteListed() throws Exception {
        ParamCheckFilter filter = start();
        // /public/logo.png has no rule but passes the white list. /secret has neither, so it gets
        // the default 400 and the error page.
        assertTrue(passes(filter, request("GET", "/public/logo.png")));
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertFalse(passes(filter, request("GET", "/secret"), response));
        assertEquals(400, response.getStatus());
        assertEquals("/validate_error.html", response.getForwardedUrl());

        filter = startCase("handler");
        assertTrue(passes(filter, inApp("/open/logo.png")), "ignore-appname puts /app before the patterns");
        assertTrue(passes(filter, inApp("/page", "name", "Bob")));
        // With the handler case, a URL that has no rule and is not white-listed goes to the error
        // handler under NOT_CONFIG_VALIDATE_URL.
        assertFalse(passes(filter, inApp("/other")));
        handledResult("NOT_CONFIG_VALIDATE_URL");
    }

    @Test
    void multipartRequestsNeedAnUploadWrapper() throws Exception {
        // The trailing separator is kept in the folder path. The properties there name
        // UploadRequestWrapper as the accepted wrapper, so a bare multipart request is refused and
        // the wrapped one passes.
        ParamCheckFilter filter = start("propertiesFilePath",
            new File(WEBAPP, "WEB-INF").getAbsolutePath() + File.separator);
        MockHttpServletRequest request = request("POST", "/form/submit", "name", "Bob");
        request.setContentType("multipart/form-data; boundary=x");
        assertFalse(passes(filter, request));
        assertEquals("Multipart requests are not accepted here.", request.getAttribute("FILE_UPLOAD_VALIDATION_ERROR"));
        assertTrue(passes(filter, new UploadRequestWrapper(request)));

        filter = start();
        // The same wrapped request is refused by a filter started without the properties folder.
        assertFalse(passes(filter, new UploadRequestWrapper(request)), "no properties file names the wrapper");
    }

    @Test
    void parameterSetsAreChosenPerRequest() throws Exception {
        ParamCheckFilter filter = start();
        MockHttpServletRequest admin = request("POST", "/sets/save", "id", "123", "role", "boss");
        // The X-Set header picks the parameter set. The admin set accepts role, and the guest
        // set's id rule refuses "12".
        admin.addHeader("X-Set", "admin");
        assertTrue(passes(filter, admin));
        MockHttpServletRequest guest = request("POST", "/sets/save", "id", "12");
        guest.addHeader("X-Set", "guest");
        assertFalse(passes(filter, guest), "the guest set's own id rule replaces the default one");
        assertFalse(passes(filter, request("POST", "/sets/save", "id", "123", "role", "boss")),
            "without set name only the parameters outside any set apply");
        MockHttpServletRequest unknown = request("POST", "/sets/save", "id", "1");
        unknown.addHeader("X-Set", "nobody");
        assertFalse(passes(filter, unknown));
        // A set name that is not configured fails and is recorded under
        // PARAMETER_VALIDATOR_SET_ERROR.
        handledResult("PARAMETER_VALIDATOR_SET_ERROR");
    }

    @Test
    void messagesFollowTheResponseLocale() throws Exception {
        ParamCheckFilter filter = startCase("handler");
        MockHttpServletRequest request = inApp("/page", "name", "Bob", "code", "x");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // A French locale translates both the built-in length message and the configured name
        // message. A German locale has no translation and falls back to the English default.
        response.setLocale(Locale.FRENCH);
        assertFalse(passes(filter, request, response));
        assertEquals("Au moins 2 caracteres.", request.getAttribute("code"));

        request = inApp("/page", "name", "Robert");
        response = new MockHttpServletResponse();
        response.setLocale(Locale.FRENCH);
        passes(filter, request, response);
        assertEquals("Le nom est trop long.", request.getAttribute("name"));

        request = inApp("/page", "name", "Bob", "code", "x");
        response = new MockHttpServletResponse();
        response.setLocale(Locale.GERMAN);
        passes(filter, request, response);
        assertEquals("The value must be at least 2 characters long.", request.getAttribute("code"));
    }

    @Test
    void configuredMessagesThatAreNoKeyAreShownAsWritten() throws Exception {
        MockHttpServletRequest request = inApp("/page", "name", "Bob", "nick", "Robert");
        assertFalse(passes(startCase("handler"), request));
        // A configured message that is no message key is shown literally, with its {max}
        // placeholder left unfilled.
        assertEquals("At most {max}, can't", request.getAttribute("nick"));
    }

    @Test
    void permittedXmlEntitiesAreCheckedByEntityRules() throws Exception {
        ParamCheckFilter filter = startCase("entity");
        // The internal entity passes under the entity rule of /api/entity. The body declaring a
        // SYSTEM entity is refused.
        String internal = "<!DOCTYPE r [<!ENTITY e \"hello\">]><r><v>&e;</v></r>";
        assertTrue(passes(filter, body("POST", "/api/entity", "application/xml", internal)));
        assertFalse(passes(filter, body("POST", "/api/entity", "application/xml",
            "<!DOCTYPE r [<!ENTITY e SYSTEM \"file:///etc/hostname\">]><r><v>&e;</v></r>")));
        MockHttpServletRequest plain = body("POST", "/api/plain", "application/xml", internal);
        assertFalse(passes(filter, plain), "entities need an entity rule");
        // Without an entity rule, the DOCTYPE is refused before any field is checked, so /r/v gets
        // no attribute.
        assertEquals("Xml entity validate not config.", plain.getAttribute("DOCTYPE-ENTITY-VALIDATE"));
        assertNull(plain.getAttribute("/r/v"));
    }
}
