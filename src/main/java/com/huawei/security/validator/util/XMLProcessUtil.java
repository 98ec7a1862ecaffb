package com.huawei.security.validator.util;

import com.huawei.security.validator.bean.XMLParamNumberCheckBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.InvalidXPathException;
import org.dom4j.Node;
import org.dom4j.XPathException;
import org.slf4j.Logger;

/**
 * Parses XML request data and finds its values by XPath. Node paths are dom4j's absolute paths, such as
 * "/user/name" for an element and "/user/@id" for an attribute.
 */
public final class XMLProcessUtil {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * When this feature is true, any DOCTYPE makes the read fail.
     */
    private static final String DISALLOW_DOCTYPE = "http://apache.org/xml/features/disallow-doctype-decl";

    private XMLProcessUtil() {
    }

    /**
     * Parse XML text. Unless the common file's xml-entity is "permit", a document with a DOCTYPE or an entity is
     * refused; external entities are never resolved.
     *
     * @param xml XML text
     * @return the document
     * @throws ParseRequestDataException the text is not valid XML, or declares a DOCTYPE that is refused
     */
    public static Document getXMLDocument(String xml) throws ParseRequestDataException {
        try {
            WSFSaxRead reader = new WSFSaxRead();
            // Any setting other than XML_ENTITY_IGNORE, including unset, refuses a DOCTYPE.
            // Calling equals on the constant keeps a null setting from throwing.
            if (!ValidateConstant.XML_ENTITY_IGNORE.equals(FileCache.getInstance().getCommonConfigsBean()
                .getXmlEntity())) {
                // A new reader is built for every call, so a changed setting applies to the next
                // request.
                reader.setFeature(DISALLOW_DOCTYPE, true);
            }
            // A null text is read as "", which has no root element and so ends in
            // ParseRequestDataException.
            return reader.read(new StringReader(xml == null ? "" : xml));
        } catch (DocumentException | org.xml.sax.SAXException e) {
            // The parser message can quote request text, so line breaks are cleaned before
            // logging.
            LOG.error("[WSF-ParamValidate] Parse xml data fail, {}", LogUtils.cleanLog(e.getMessage()));
            throw new ParseRequestDataException("The request data is not valid xml.", e);
        }
    }

    /**
     * Record every leaf element (one without child elements) and every attribute of a document by its path
     *
     * @param doc document
     * @return mutable map of path to the values of its nodes
     */
    public static Map<String, XMLParamNumberCheckBean> getAllXPath(Document doc) {
        Map<String, XMLParamNumberCheckBean> xpathMap =
            new LinkedHashMap<>(ValidateConstant.SET_OR_MAP_INITIAL_CAPACITY);
        addNodes(doc.getRootElement(), xpathMap);
        return xpathMap;
    }

    private static void addNodes(Element element, Map<String, XMLParamNumberCheckBean> xpathMap) {
        // Attributes are recorded before the element's own text.
        for (Attribute attribute : element.attributes()) {
            xpathMap.computeIfAbsent(attribute.getPath(), path -> new XMLParamNumberCheckBean()).getValueList()
                .add(attribute.getValue());
        }
        List<Element> children = element.elements();
        // Only elements without child elements record text, so text that a parent mixes with
        // children is not recorded. Siblings share a path: <a><b>1</b><b>2</b></a> gives "/a/b" ->
        // ["1", "2"].
        if (children.isEmpty()) {
            xpathMap.computeIfAbsent(element.getPath(), path -> new XMLParamNumberCheckBean()).getValueList()
                .add(element.getText());
        }
        // The recursion is as deep as the document.
        for (Element child : children) {
            addNodes(child, xpathMap);
        }
    }

    /**
     * Get the values of the nodes an XPath selects, by node path
     *
     * @param doc     document
     * @param xpath   XPath
     * @param matched receives each selected node as key
     * @return node path to values; empty when nothing is selected or the XPath is not valid
     */
    public static Map<String, List<String>> getXMLParamInfo(Document doc, String xpath, Map<Object, String> matched) {
        Map<String, List<String>> infoMap = new LinkedHashMap<>(4);
        for (Node node : selectNodes(doc, xpath)) {
            // getStringValue of an element joins the text of all its descendants, so selecting a
            // parent gives their text run together.
            infoMap.computeIfAbsent(node.getPath(), path -> new ArrayList<>(1)).add(node.getStringValue());
            // Only the key is of use here; the value is always "".
            matched.put(node, "");
        }
        return infoMap;
    }

    /**
     * Get the values of the nodes an XPath selects
     *
     * @param doc   document
     * @param xpath XPath
     * @return the values; empty when nothing is selected or the XPath is not valid
     */
    public static List<String> getXMLParamValue(Document doc, String xpath) {
        List<String> valueList = new ArrayList<>(4);
        for (Node node : selectNodes(doc, xpath)) {
            valueList.add(node.getStringValue());
        }
        return valueList;
    }

    private static List<Node> selectNodes(Document doc, String xpath) {
        try {
            return doc.selectNodes(xpath);
        } catch (InvalidXPathException | XPathException e) {
            // A bad XPath selects nothing rather than failing the request.
            LOG.error("[WSF-ParamValidate] The xpath {} is not valid, {}", xpath, e.getMessage());
            return Collections.emptyList();
        }
    }
}
