/*
 * Parses an XML string into a UrlModel, copying the text of the app_url, member_url and
 * message_url elements into its three URL fields. parser sets up a pull parser over the string,
 * and myParser walks its events, returning null instead of a partial model when anything throws.
 */
package com.zalrorix.android.service.impl.helper;

import com.zalrorix.android.api.constant.BaseApiConstant;
import com.zalrorix.android.model.UrlModel;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UrlXmlHelper implements BaseApiConstant{
    
    private static final String APP_URL = "app_url";
    private static final String MEMBER_URL = "member_url";
    private static final String MESSAGE_URL = "message_url";
    
    public static Object parser(String result) {
        Object resultObject = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            ByteArrayInputStream is = new ByteArrayInputStream(result.getBytes());
            InputStreamReader isr = new InputStreamReader(is);
            parser.setInput(isr);
            resultObject = myParser(parser);
        } catch (Exception e) {
            
        }
        return resultObject;
    }
    
    /**
     * The name of the last start tag is held in tagName and cleared at each end tag, so only text
     * directly inside a matching element is stored; for <urls><app_url>a</app_url></urls> only "a"
     * goes to setAppUrl. A repeated tag overwrites the earlier value.
     */
    public static Object myParser(XmlPullParser parser) throws Exception {
        String tagName = "";
        UrlModel appModel = null;

        try {
            appModel = new UrlModel();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // nextTag moves to the root start tag and the next() at the loop's end steps
                    // past it, so the root's name is never recorded and text directly inside a
                    // root named app_url is ignored.
                    parser.nextTag();
                    break;

                case XmlPullParser.START_TAG:
                    tagName = parser.getName();

                    break;
                case XmlPullParser.TEXT:
                    String textValue = parser.getText();
                    if (APP_URL.equals(tagName)) {
                        appModel.setAppUrl(textValue);
                    } else if (MEMBER_URL.equals(tagName)) {
                        appModel.setMemberUrl(textValue);
                    } else if (MESSAGE_URL.equals(tagName)) {
                        appModel.setMessageUrl(textValue);
                    }
                    break;

                case XmlPullParser.END_TAG:
                    tagName = "";
                    break;
                }
                eventType = parser.next();

            }
        } catch (Exception e) {
            e.printStackTrace();
            appModel = null;
        }
        return appModel;
    }

}
