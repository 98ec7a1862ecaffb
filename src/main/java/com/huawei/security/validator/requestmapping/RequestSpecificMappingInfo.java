package com.huawei.security.validator.requestmapping;

/**
 * A RequestMappingInfo for a specific request.
 *
 */
public class RequestSpecificMappingInfo extends RequestMappingInfo {

    /**
     * Null arguments are turned into empty arrays by the superclass constructor.
     */
    public RequestSpecificMappingInfo(String[] patterns, String[] methods) {
        super(patterns, methods);
    }

    /**
     * Create a new RequestSpecificMappingInfo whose content is copied from the given RequestMappingInfo.
     * @param other the info to copy from
     */
    public RequestSpecificMappingInfo(RequestMappingInfo other) {
        // The new object shares the same array instances as other. Changes to those arrays are
        // seen by both objects.
        super(other.patterns, other.methods);
    }
}
