/*
 * Parses an XML stream into a list of maps, one per TRANDETAIL element, each keeping the text of
 * its TRMMODNO, TXNCD and PICTURE children. parse opens an insertion-ordered map at each
 * TRANDETAIL start tag, loops over tags to match a child's name and store its nextText(), and
 * appends the map when TRANDETAIL ends.
 */
package com.elrivan.smart.xml;

import android.util.Xml;

import com.elrivan.smart.data.model.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class TxnFieldParser{
    /**
     * Fixed for every instance, unlike TxnDetailParser whose tag set depends on its constructor
     * argument.
     */
    private String[] tags = {"TRMMODNO","TXNCD","PICTURE"};

    public final List parse(InputStream inputStream) throws Exception {
        List records = new ArrayList();
        Map map = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                //如果是标签开始，如<TRANDETAIL>
                case XmlPullParser.START_TAG:
                    parser.getName();
                    if ("TRANDETAIL".equals(parser.getName())) {
                        new Constants();
                        // The 0th attribute is read only when TRANDETAIL carries one.
                        map = new LinkedHashMap();
                        //使用parser.getAttributeValue直接获得第0个属性值
                        if (parser.getAttributeCount() > 0) parser.getAttributeValue(0);
                    }
                    for(int i=0 ; i<tags.length;i++){
                        if(tags[i].equals(parser.getName())){
                            // The key is the tag name, so a repeated child overwrites its earlier
                            // text in the same record.
                            map.put(tags[i], parser.nextText());
                        }
                    }
                    break;

                //如果是标签结束，如</TRANDETAIL>
                case XmlPullParser.END_TAG:
                    parser.getName();
                    // Reached also for each child's end tag, which this check lets pass without
                    // effect.
                    if ("TRANDETAIL".equals(parser.getName())) {
                        //把TRANDETAIL的数据添加到集合中
                        records.add(map);
                        map = null;
                    }
                    break;
                default:
                    break;
            }

            //继续向下解析
            eventType = parser.next();
        }

        return  records;
    }
}
