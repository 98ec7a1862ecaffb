package com.huawei.security.validator.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads class path resources through the web application's class loader. Names may start with "classpath:" and
 * "/".
 */
public final class Resources {
    private Resources() {
    }

    /**
     * Open a class path resource
     *
     * @param resource resource name
     * @return stream of the resource
     * @throws IOException the resource is missing or cannot be opened
     */
    public static InputStream getResourceAsStream(String resource) throws IOException {
        return getResourceURL(resource).openStream();
    }

    /**
     * Locate a class path resource
     *
     * @param resource resource name
     * @return URL of the resource
     * @throws IOException the resource is missing
     */
    public static URL getResourceURL(String resource) throws IOException {
        // "classpath:" is stripped once, then every leading "/", because class loader names are
        // relative: "classpath:/a.xml" becomes "a.xml".
        String name = resource.startsWith(ValidateConstant.CLASS_PATH_CONFIG_FILE)
            ? resource.substring(ValidateConstant.CLASS_PATH_CONFIG_FILE.length()) : resource;
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        // The context loader is tried first, so resources of the web application are found even
        // when this library sits in a parent loader. This class's own loader is the fallback.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = loader == null ? null : loader.getResource(name);
        if (url == null) {
            url = Resources.class.getClassLoader().getResource(name);
        }
        if (url == null) {
            // The message keeps the name as given, prefix included.
            throw new IOException("Could not find resource " + resource);
        }
        return url;
    }
}
