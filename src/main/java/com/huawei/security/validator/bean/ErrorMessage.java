package com.huawei.security.validator.bean;

/**
 * One error of a failed parameter: the key under which it is reported, its message and its error code.
 */
public class ErrorMessage {
    /**
     * The no-argument constructor leaves all three fields null for the setters to fill.
     */
    private String errorKey;

    private String errorMessage;

    private String errorCode;

    /**
     * Constructor
     */
    public ErrorMessage() {
    }

    /**
     * Constructor
     *
     * @param errorKey     error key, the request attribute name on the fail page
     * @param errorMessage error message, may be null
     */
    public ErrorMessage(String errorKey, String errorMessage) {
        // Neither constructor sets the error code, so it stays null until setErrorCode is called.
        this.errorKey = errorKey;
        this.errorMessage = errorMessage;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
