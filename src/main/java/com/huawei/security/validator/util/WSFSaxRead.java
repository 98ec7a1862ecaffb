package com.huawei.security.validator.util;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * SAX reader that resolves no external entity and loads no external DTD, for rule files and request bodies.
 */
public class WSFSaxRead extends SAXReader {
    /**
     * Constructor
     *
     * @throws DocumentException the XML parser does not support the features set here
     */
    public WSFSaxRead() throws DocumentException {
        try {
            // Each feature is set outright. A parser that lacks one throws, so the reader is never
            // built with the feature left on.
            setFeature("http://xml.org/sax/features/external-general-entities", false);
            setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // DOCTYPE declarations are still allowed by this reader; XMLProcessUtil refuses them
            // separately.
            setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException("Can't create the XML reader.", e);
        }
    }
}
