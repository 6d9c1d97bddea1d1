package com.elrivan.smart.xml;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Flattens a document into a map from element name to text. A repeated name keeps its last value
 * but stays in first-seen order.
 */
public final class XmlMapHandler extends DefaultHandler {
    private Map values = new LinkedHashMap();;
    private StringBuilder text = new StringBuilder();

    public final Map getValues(){
        return values;
    }

    @Override
    public final void characters(char[] ch , int start, int length){
        // Appends, so text delivered in several chunks is kept whole.
        text.append(ch, start, length);
    }
    @Override
    public final void endDocument(){
    }

    @Override
    public final void endElement(String uri, String localName, String qName){
        // Stores the text since the last tag, so an element with no text of its own stores "".
        values.put(localName != null && localName.length() > 0 ? localName : qName, text.toString());
        text.setLength(0);
    }

    @Override
    public final void startDocument(){
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes){
        text.setLength(0);
    }

}
