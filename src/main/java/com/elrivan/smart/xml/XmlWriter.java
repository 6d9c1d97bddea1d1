/*
 * Serializes a flat map into an XML string under an EPOSPROTOCOL root, writing one element per
 * entry in the map's iteration order, named by the key and holding the value as text. toXml
 * returns "error" if any entry, key or value is null, and null after logging when the serializer
 * throws.
 */
package com.elrivan.smart.xml;

import android.util.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public final class XmlWriter{

    public static String toXml(Map map){
        try {
            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", null);
            serializer.startTag("", "EPOSPROTOCOL");
            // An empty map yields just the declaration and an empty EPOSPROTOCOL root.
            for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
            {
                Map.Entry entry = (Map.Entry)iterator.next();
                if (entry == null)
                {
                    return "error";
                }
                else if (entry.getValue() == null)
                {
                    return "error";
                }
                else if (entry.getKey() == null)
                {
                    return "error";
                }
                else
                {
                    // Keys and values are cast to String; any other type throws
                    // ClassCastException, which the catches below do not handle.
                    serializer.startTag("", (String)entry.getKey());
                    serializer.text((String)entry.getValue());
                    serializer.endTag("", (String)entry.getKey());
                }
            }
            serializer.endTag("", "EPOSPROTOCOL");
            serializer.endDocument();
            String xml = writer.toString();
            // Rewrites single-quoted version and encoding in the declaration to double quotes;
            // text already in that form passes through unchanged.
            return xml.replace("encoding='UTF-8' ?", "encoding=\"UTF-8\"?").replace("version='1.0'", "version=\"1.0\"");
        }catch (XmlPullParserException e) {
            Log.e("createXML", e.getMessage());
        }catch (IllegalArgumentException e) {
            Log.e("createXML", e.getMessage());
        }catch (IllegalStateException e) {
            Log.e("createXML", e.getMessage());
        }catch (IOException e) {
            Log.e("createXML", e.getMessage());
        }
        return null;
    }
}
