package com.ro.lib.util.temporal;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.joda.time.LocalTime;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Reads the XML that TemporalRule.toXML writes.
 */
public class TemporalRuleXmlParser {

    public static final TemporalRuleXmlParser instance = new TemporalRuleXmlParser();

    /**
     * Throws IllegalArgumentException when the text is not a temporal rule with a start and an end time.
     */
    public TemporalRule parseTemporalRulesXml(String xml) {
        try {
            Element rule = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            return new TemporalRule(LocalTime.parse(rule.getAttribute("start")), LocalTime.parse(rule.getAttribute("end")));
        } catch (Exception e) {
            throw new IllegalArgumentException("Malformed temporal rule XML: " + xml, e);
        }
    }
}
