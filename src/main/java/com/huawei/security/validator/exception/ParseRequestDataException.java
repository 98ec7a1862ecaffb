package com.huawei.security.validator.exception;

/**
 * Thrown when the request data (body, JSON or XML) cannot be read or parsed.
 */
public class ParseRequestDataException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param message error message
     */
    public ParseRequestDataException(String message) {
        super(message);
    }

    /**
     * Constructor
     *
     * @param message error message
     * @param cause   cause
     */
    public ParseRequestDataException(String message, Throwable cause) {
        // Keeps the parser's exception as the cause, so its stack trace survives the rethrow.
        super(message, cause);
    }
}
