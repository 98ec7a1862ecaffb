package com.huawei.security.validator.exception;

/**
 * Thrown when the rule files or the validation process are configured wrongly.
 */
public class ValidateException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param message error message
     */
    public ValidateException(String message) {
        super(message);
    }

    /**
     * Constructor
     *
     * @param message error message
     * @param cause   cause
     */
    public ValidateException(String message, Throwable cause) {
        // Keeps the underlying failure, for example a parser error, as the cause.
        super(message, cause);
    }

    /**
     * Constructor
     *
     * @param cause cause
     */
    public ValidateException(Throwable cause) {
        // Throwable sets the message to the cause's toString(), or to null for a null cause.
        super(cause);
    }
}
