package com.huawei.security.validator.util;

import com.huawei.security.validator.log.WSFValidatorLog;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;

/**
 * Error message texts for the current locale: from the bundle named by the common file's i18n baseName, then from
 * the library's default bundle. The filter sets the locale and bundle on each request; they are global, not kept
 * per request.
 */
public final class InternalMessage {
    /**
     * The library's default message bundle
     */
    public static final String DEFAULT_BASE_NAME = "com.huawei.security.validator.message.ValidatorMessages";

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Volatile makes each new value visible to every thread, but the three fields do not change
     * together as one.
     */
    private static volatile Locale locale = Locale.getDefault();

    private static volatile String baseName;

    private static volatile ClassLoader classLoader = InternalMessage.class.getClassLoader();

    private InternalMessage() {
    }

    /**
     * Set the locale of the messages
     *
     * @param localeValue locale, null for the default locale
     */
    public static void setLocaleValue(Locale localeValue) {
        locale = localeValue == null ? Locale.getDefault() : localeValue;
    }

    /**
     * Use a configured bundle before the default one
     *
     * @param bundleBaseName bundle base name, loaded through the web application's class loader
     */
    public static void init(String bundleBaseName) {
        baseName = bundleBaseName;
        // The calling thread's context class loader finds the bundle on the web application's
        // class path. The library's own loader is the fallback when none is set.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        classLoader = loader == null ? InternalMessage.class.getClassLoader() : loader;
    }

    /**
     * Use the default bundle only, looked up through the web application's class loader, so that the application
     * may put its own translations of it on its class path
     *
     * @param loader      the web application's class loader, may be null
     * @param webRealPath real path of the web application, may be null
     */
    public static void init(ClassLoader loader, String webRealPath) {
        LOG.debug("[WSF-ParamValidate] Use the default messages for the web application {}.", webRealPath);
        // With no base name, getMessage goes straight to the default bundle.
        baseName = null;
        classLoader = loader == null ? InternalMessage.class.getClassLoader() : loader;
    }

    /**
     * Get the text of a message key. A text that is no key, such as a configured plain message, is returned as it
     * is.
     *
     * @param key message key or text, may be null
     * @return the text, null for null
     */
    public static String getMessage(String key) {
        if (EmptyUtils.isEmpty(key)) {
            // Null and "" are returned as they are, without any lookup.
            return key;
        }
        String text = baseName == null ? null : lookup(baseName, key);
        if (text == null) {
            text = lookup(DEFAULT_BASE_NAME, key);
        }
        // A key that no bundle holds is returned unchanged, so plain configured messages pass
        // through.
        return text == null ? key : text;
    }

    private static String lookup(String bundleName, String key) {
        try {
            // ResourceBundle caches by name, locale and loader. A missing locale falls back to the
            // default locale, then to the base bundle.
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale, classLoader);
            return bundle.containsKey(key) ? bundle.getString(key) : null;
        } catch (MissingResourceException e) {
            // A missing configured bundle is logged on every lookup. The default bundle is then
            // tried.
            LOG.error("[WSF-ParamValidate] Can't find the message bundle {}.", bundleName);
            return null;
        }
    }
}
