/*
 * Checks that BaseUrlControlUtil builds its addresses from the string resources until setUrl saves
 * new bases, and that the third counted network failure asks for new addresses.
 */
package com.zalrorix.android.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseUrlControlUtilTest {

    private BaseUrlControlUtil urlControl;

    @Before
    public void setUp() {
        // The instance is a static field, so clearing it gives each test a fresh one.
        BaseUrlControlUtil.urlUtil = null;
        urlControl = BaseUrlControlUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void addressesComeFromTheResourcesUntilNewOnesAreSaved() {
        // The resources point every address at localhost:8080.
        assertEquals("http://localhost:8080/portal/data", urlControl.getMainUrl());
        assertEquals("http://localhost:8080/", urlControl.getMainUrlDomainName());
        assertEquals("http://localhost:8080/member/login", urlControl.getMemberUrl());
        assertEquals("http://localhost:8080/member/upload", urlControl.getMemberUploadFileUrl());
        assertEquals("http://localhost:8080/message", urlControl.getMessageUrl());
        assertEquals("http://localhost:8080/static/url.xml", urlControl.getStaticUrl());
        assertEquals("http://localhost:8080/static/update.xml", urlControl.getUpDateUrl());

        // The bases end with a slash because the paths are appended without one.
        urlControl.setUrl("http://main.test/", "http://member.test/", "http://message.test");
        // The main and member paths are appended to the saved bases, while the message address is
        // used as given.
        assertEquals("http://main.test/portal/data", urlControl.getMainUrl());
        assertEquals("http://member.test/member/login", urlControl.getMemberUrl());
        assertEquals("http://member.test/member/upload", urlControl.getMemberUploadFileUrl());
        assertEquals("http://message.test", urlControl.getMessageUrl());
    }

    @Test
    public void theThirdFailedRequestAsksForNewAddressesAndSavingThemClearsTheCount() {
        assertFalse(urlControl.doNetErrorCount());
        assertFalse(urlControl.doNetErrorCount());
        // Only the third call in a row reports that new addresses are due.
        assertTrue(urlControl.doNetErrorCount());
        assertEquals(3, urlControl.getNetErrorCount());

        urlControl.setUrl("http://main.test/", "http://member.test/", "http://message.test");
        // Saving addresses resets the failure count.
        assertEquals(0, urlControl.getNetErrorCount());
    }
}
