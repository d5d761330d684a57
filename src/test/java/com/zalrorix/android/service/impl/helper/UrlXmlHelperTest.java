/*
 * Tests the static UrlXmlHelper.parser on the address file. It picks app_url, member_url and
 * message_url out of urls while skipping unknown elements such as other, and it returns null when
 * the XML is malformed.
 */
package com.zalrorix.android.service.impl.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalrorix.android.model.UrlModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlXmlHelperTest {

    @Test
    public void parsesTheThreeAddressesOfTheAddressFile() {
        UrlModel model = (UrlModel) UrlXmlHelper.parser("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<urls>\n"
                + "  <app_url>http://app.test/</app_url>\n  <other>x</other>\n"
                + "  <member_url>http://member.test/</member_url>\n  <message_url>http://message.test</message_url>\n</urls>");
        assertEquals("http://app.test/", model.getAppUrl());
        assertEquals("http://member.test/", model.getMemberUrl());
        assertEquals("http://message.test", model.getMessageUrl());
    }

    @Test
    public void aBrokenFileGivesNull() {
        // The closing tag does not match its opening tag, so the parse fails and gives null.
        assertNull(UrlXmlHelper.parser("<urls><app_url>http://app.test/</member_url></urls>"));
    }
}
