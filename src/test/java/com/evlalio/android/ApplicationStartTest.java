/*
 * Checks that the application Robolectric builds from the manifest is a TheApplication and that
 * starting it ran MyApplication's onCreate. It also checks that starting it filled AppResources'
 * package name, resources and locale.
 */
package com.evlalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belterix.photoiadesign.MyApplication;
import com.belterix.photoiadesign.collage.TheApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void manifestApplicationRunsTheWholeChain() {
        // Robolectric creates the manifest's application class and calls its onCreate before the
        // test runs.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // the collage screens cast getApplication() to TheApplication
        assertTrue(app instanceof TheApplication);
        // MyApplication.onCreate ran on top of it
        assertNotNull(MyApplication.getInstance());
        // com.evlalio.android.Application.onCreate filled its statics
        assertEquals(app.getPackageName(), AppResources.packageName);
        assertNotNull(AppResources.resources);
        assertNotNull(AppResources.locale);
    }
}
