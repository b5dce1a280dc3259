/*
 * Tests the catalog results screen, which search() builds with an empty material and a query in
 * the launch intent. The tests wait for the list to fill, then check opening a record, the error
 * alert when the stored library code is unusable, and paging on scroll. latestDialogTitle is also
 * used by other test classes and returns null for an untitled dialog. volleyWorkers counts live
 * network-dispatcher threads, so the paging test can show that later requests went through the
 * same queue.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.gson.Gson;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTItemDetailsActivity;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTSearchCatalogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CatalogSearchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    @Test
    public void resultsAreListedAndARowOpensItsRecord() {
        CTSearchCatalogActivity activity = search("history");
        ListView list = activity.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getCount() == 20);

        // A click at position 3 with no view starts the details screen. The record travels as JSON
        // in the ITEM extra, and its recordId must match the one in row 3.
        list.performItemClick(null, 3, 3);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CTItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(((CTSearchResult) list.getItemAtPosition(3)).recordId,
                new Gson().fromJson(details.getStringExtra("ITEM"), CTSearchResult.class).recordId);

        // An empty search from the screen gets a "No Search Terms" alert instead of a request.
        activity.onSearch("");
        assertEquals("No Search Terms", latestDialogTitle());
    }

    @Test
    public void aFailedRequestGetsTheErrorAlert() throws Exception {
        File stored = new File(app.getFilesDir(), "library.json");
        TestSupport.waitFor(stored::exists);
        // The library code in the stored configuration is replaced. The screen reads that stored
        // copy, so its request fails and the Error alert follows.
        Files.writeString(stored.toPath(), Files.readString(stored.toPath()).replace("STONEHARBOR", "NOWHERE"));
        search("history");
        TestSupport.waitFor(() -> "Error".equals(latestDialogTitle()));
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPageAndANewSearchStartsAtItsFirst() {
        CTSearchCatalogActivity activity = search("history");
        ListView list = activity.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getCount() == 20);
        // The count is taken once the first page has loaded, so the queue's dispatcher threads
        // already exist.
        long workers = volleyWorkers();

        // a fling past row 5, where 5 visible rows end ten before the last of 20
        shadowOf(list).getOnScrollListener().onScroll(list, 7, 5, 20);
        // only the snackbar's own first step, before the page's answer takes it away
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The snackbar text is read after just one main-looper task, while the loading message is
        // still showing.
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Loading additional results...", snackbar.getText().toString());
        // The next page is appended to the list: 20 plus 20 gives 40.
        TestSupport.waitFor(() -> list.getCount() == 40);

        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("salt road", true);
        // A submitted new query replaces the list instead of appending to it: 2 rows, not 42.
        TestSupport.waitFor(() -> list.getCount() == 2);
        // the next page and the new search went through the queue the first page started
        assertEquals(workers, volleyWorkers());
    }

    private static long volleyWorkers() {
        // Thread.getAllStackTraces covers live threads, and Volley's NetworkDispatcher is a Thread
        // subclass, so instanceof selects just its workers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private CTSearchCatalogActivity search(String query) {
        Intent intent = new Intent(app, CTSearchCatalogActivity.class).putExtra("MATERIAL", "").putExtra("QUERY", query);
        return Robolectric.buildActivity(CTSearchCatalogActivity.class, intent).setup().get();
    }

    static String latestDialogTitle() {
        CharSequence title = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
        return title == null ? null : title.toString();
    }
}
