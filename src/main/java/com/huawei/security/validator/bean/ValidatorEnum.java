package com.huawei.security.validator.bean;

import com.huawei.security.validator.util.ValidateConstant;

/**
 * The validator names a validator element may carry, with the class of each built-in validator. The name is also
 * the error code of a failure.
 */
public enum ValidatorEnum {
    /**
     * A user class named by the checkClass attribute
     */
    USER_DEFINED_VALIDATOR(""),

    /**
     * Length at most maxLength
     */
    MAX_LENGTH_VALIDATOR(ValidateConstant.MAX_LENGTH_VALIDATOR),

    /**
     * Length at least minLength
     */
    MIN_LENGTH_VALIDATOR(ValidateConstant.MIN_LENGTH_VALIDATOR),

    /**
     * Length from minLength to maxLength
     */
    RANGE_LENGTH_VALIDATOR(ValidateConstant.RANGE_LENGTH_VALIDATOR),

    /**
     * No cross-site scripting patterns
     */
    XSS_ATTACK_VALIDATOR(ValidateConstant.XSS_ATTACK_VALIDATOR),

    /**
     * Any name not listed above
     */
    UNKNOWN_VALIDATOR("");

    /**
     * Empty, not null, for USER_DEFINED_VALIDATOR and UNKNOWN_VALIDATOR, so a caller cannot load a
     * class from it for these two.
     */
    private final String className;

    ValidatorEnum(String className) {
        this.className = className;
    }

    /**
     * Get the validator class name
     *
     * @return class name, empty for user-defined and unknown validators
     */
    public String getClassName() {
        return className;
    }

    /**
     * Get the constant of a validator name
     *
     * @param name validator name, may be null
     * @return the constant, UNKNOWN_VALIDATOR when the name is not listed
     */
    public static ValidatorEnum getEnumFromString(String name) {
        for (ValidatorEnum validator : values()) {
            // An exact, case-sensitive match on the constant name. A null name matches nothing and
            // gives UNKNOWN_VALIDATOR, where valueOf would throw.
            if (validator.name().equals(name)) {
                return validator;
            }
        }
        // USER_DEFINED_VALIDATOR comes back only for its exact name. Every other unlisted name,
        // including an empty one, becomes UNKNOWN_VALIDATOR.
        return UNKNOWN_VALIDATOR;
    }
}
