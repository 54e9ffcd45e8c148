/*
 * Checks UserAgentStringGetter's one-time setup under Robolectric. get must throw before setup,
 * and setup must throw when given an Activity rather than the Application. After setup with the
 * Application, get must give what a new WebView reports, then the same String instance again.
 */
package com.dalrodex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAgentStringGetterTest {

    // The getter keeps its state for the whole process, so the order of the calls is the test.
    @Test
    public void needsSetupWithTheApplicationThenGivesAndCachesTheDefaultUserAgent() {
        try {
            UserAgentStringGetter.get();
            fail("get() before setup");
        } catch (RuntimeException expected) {
        }
        try {
            UserAgentStringGetter.setup(Robolectric.buildActivity(Activity.class).get());
            fail("setup with an Activity");
        } catch (RuntimeException expected) {
        }

        Application app = RuntimeEnvironment.getApplication();
        UserAgentStringGetter.setup(app);
        String userAgent = UserAgentStringGetter.get();
        assertNotNull(userAgent);
        assertEquals(new WebView(app).getSettings().getUserAgentString(), userAgent);
        // assertSame, not assertEquals: the second call must return the cached object rather than
        // a string read again.
        assertSame(userAgent, UserAgentStringGetter.get());
    }
}
