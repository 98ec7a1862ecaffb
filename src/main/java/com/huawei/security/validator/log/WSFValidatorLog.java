package com.huawei.security.validator.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The one logger of the parameter validator; every class logs through it with the "[WSF-ParamValidate]" prefix.
 */
public final class WSFValidatorLog {
    /**
     * One shared logger under a fixed name, so the level and output of every validator class are
     * set once under that name.
     */
    private static final Logger LOG = LoggerFactory.getLogger("com.huawei.security.validator");

    private WSFValidatorLog() {
    }

    /**
     * Get the validator logger
     *
     * @return logger named "com.huawei.security.validator"
     */
    public static Logger getLogger() {
        return LOG;
    }
}
