package com.huawei.security.validator.requestmapping;

import java.util.Comparator;

/**
 * Orders the mappings that match one request, the most specific URL pattern first.
 */
public class RequestSpecificMappingInfoComparator implements Comparator<RequestSpecificMappingInfo> {
    private final Comparator<String> patternComparator;

    /**
     * Constructor
     *
     * @param patternComparator AntPathMatcher's pattern comparator for the request path
     */
    public RequestSpecificMappingInfoComparator(Comparator<String> patternComparator) {
        this.patternComparator = patternComparator;
    }

    @Override
    public int compare(RequestSpecificMappingInfo info1, RequestSpecificMappingInfo info2) {
        // Only the first pattern of each mapping is compared. Each mapping needs at least one
        // pattern, or the index throws ArrayIndexOutOfBoundsException.
        return patternComparator.compare(info1.getPatterns()[0], info2.getPatterns()[0]);
    }
}
