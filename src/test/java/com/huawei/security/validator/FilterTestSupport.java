/*
 * Starts ParamCheckFilter the way a container would: over the folder web application with context
 * path /app, with the rule folder chosen through init parameters. Requests are mocks whose servlet
 * path is the whole path. passes runs one request through a fresh MockFilterChain and reports
 * whether the chain was called. Each start empties the root and common configs in the process-wide
 * FileCache first.
 */
package com.huawei.security.validator;

import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.RootParamValidatorsBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.filter.ParamCheckFilter;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

/**
 * Starts the filter as a container does, over the web application in src/test/resources/webapp, deployed at
 * /app.
 */
final class FilterTestSupport {
    static final String WEBAPP = "src/test/resources/webapp";

    private FilterTestSupport() {
    }

    /**
     * Start a filter with init params given as name, value pairs. The global cache's root and common configs are
     * emptied first.
     */
    static ParamCheckFilter start(String... initParams) throws Exception {
        // FileCache is a singleton used by every filter in the JVM. Resetting it here keeps one
        // test's loaded rules out of the next filter's init.
        FileCache.getInstance().setRootParamBean(new RootParamValidatorsBean());
        FileCache.getInstance().setCommonConfigsBean(new CommonConfigsBean());

        // The loader resolves resource paths against the relative WEBAPP folder, so tests must run
        // with the project root as working directory.
        MockServletContext context = new MockServletContext(WEBAPP, new FileSystemResourceLoader());
        context.setContextPath("/app");
        MockFilterConfig config = new MockFilterConfig(context);
        // Init parameters come as name, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < initParams.length; i += 2) {
            config.addInitParameter(initParams[i], initParams[i + 1]);
        }
        ParamCheckFilter filter = new ParamCheckFilter();
        filter.init(config);
        return filter;
    }

    /**
     * Start a filter on the rule folder cases/name/validate
     */
    static ParamCheckFilter startCase(String name) throws Exception {
        return start("validateFilePath", "cases/" + name);
    }

    static MockHttpServletRequest request(String method, String path, String... params) {
        MockHttpServletRequest request = new MockHttpServletRequest(method, path);
        // The context path stays empty, so the servlet path is the URL the rules are matched
        // against. Repeated parameter names add further values.
        request.setServletPath(path);
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        return request;
    }

    static MockHttpServletRequest body(String method, String path, String contentType, String body) {
        MockHttpServletRequest request = request(method, path);
        request.setContentType(contentType);
        // No charset is given, so getCharacterEncoding stays null for the parameter classes.
        request.setContent(body.getBytes(StandardCharsets.UTF_8));
        return request;
    }

    /**
     * Send a request through the filter
     *
     * @return whether the request reached the filter chain
     */
    static boolean passes(ParamCheckFilter filter, HttpServletRequest request, MockHttpServletResponse response)
        throws Exception {
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, response, chain);
        // MockFilterChain records a request only when its doFilter runs, so null means the filter
        // stopped the request.
        return chain.getRequest() != null;
    }

    static boolean passes(ParamCheckFilter filter, HttpServletRequest request) throws Exception {
        return passes(filter, request, new MockHttpServletResponse());
    }
}
