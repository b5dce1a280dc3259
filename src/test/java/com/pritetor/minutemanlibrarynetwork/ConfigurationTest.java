/*
 * Checks startup configuration handling. The app copies four bundled raw JSON resources into its
 * files directory and registers a notification channel whose id is the package name, and screens
 * read library.json from that copy. The second test edits, corrupts and then deletes the copy,
 * reading the second library name from the main screen's spinner after each change. bundled()
 * reads a raw resource as UTF-8 text for comparison.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.NotificationManager;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    @Test
    public void startStoresTheFourFilesAndRegistersTheChannel() throws Exception {
        String[] files = {"library.json", "androidinterface.json", "featureddatabases.json", "locations.json"};
        int[] bundled = {R.raw.library, R.raw.androidinterface, R.raw.featureddatabases, R.raw.locations};
        // files and bundled are parallel arrays, so index i pairs a stored name with its resource.
        // Each file is waited for because it may appear only after startup has run.
        for (int i = 0; i < files.length; i++) {
            File stored = new File(app.getFilesDir(), files[i]);
            TestSupport.waitFor(stored::exists);
            assertEquals(bundled(bundled[i]), Files.readString(stored.toPath()));
        }
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(app.getPackageName()));
    }

    @Test
    public void screensReadTheStoredCopyElseTheBundledOne() throws Exception {
        File stored = new File(app.getFilesDir(), "library.json");
        TestSupport.waitFor(stored::exists);
        // An edit to the stored copy shows up on the next main screen, so the copy is read in
        // preference to the bundled resource.
        Files.writeString(stored.toPath(), bundled(R.raw.library).replace("Riverside College", "Riverside Tech"));
        assertEquals("Riverside Tech Library", secondLibraryName());

        // Text that isn't JSON and a deleted file both fall back to the bundled resource's name.
        Files.writeString(stored.toPath(), "not json");
        assertEquals("Riverside College Library", secondLibraryName());
        stored.delete();
        assertEquals("Riverside College Library", secondLibraryName());
    }

    private String bundled(int raw) throws Exception {
        return new String(app.getResources().openRawResource(raw).readAllBytes(), StandardCharsets.UTF_8);
    }

    private Object secondLibraryName() {
        // Each call builds a new main activity, so it rereads library.json after every change.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((Spinner) activity.findViewById(R.id.librarySpinner)).getAdapter().getItem(1);
    }
}
