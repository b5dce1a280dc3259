/*
 * Tests the item-details screen, which is built from a Gson-encoded search result. A known record
 * shows its title and loads an HTML page into the web view; an unknown record raises an Error
 * dialog. The details helper makes a CTSearchResult holding only a record id and a fixed title,
 * puts it in the ITEM extra, and sets up the activity.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTItemDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailsTest {

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
    }

    @Test
    public void theRecordsDetailsPageIsShownAndAnUnknownRecordGetsTheAlert() {
        CTItemDetailsActivity activity = details("rec10007");
        // The title label shows the title carried in the extra, not one fetched for the record.
        assertEquals("The Salt Road", ((TextView) activity.findViewById(R.id.lblTitle)).getText().toString());
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        // The page arrives asynchronously through loadDataWithBaseURL, so the test polls until the
        // shadow has recorded a call and then checks the data for the publisher's name.
        TestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Gullwing Press"));

        // The same title is sent with an unknown id, so only the failed lookup can cause the Error
        // dialog.
        details("rec99999");
        TestSupport.waitFor(() -> "Error".equals(CatalogSearchTest.latestDialogTitle()));
    }

    private CTItemDetailsActivity details(String recordId) {
        CTSearchResult item = new CTSearchResult();
        item.recordId = recordId;
        item.title = "The Salt Road";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CTItemDetailsActivity.class)
                .putExtra("ITEM", new Gson().toJson(item));
        return Robolectric.buildActivity(CTItemDetailsActivity.class, intent).setup().get();
    }
}
