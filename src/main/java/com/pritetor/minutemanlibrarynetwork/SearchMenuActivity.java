/*
 * Handles the search menu's three buttons. Two of them open SearchFiltersActivity or
 * InformationResearchActivity. The purchase-suggestion button logs a "user_interaction" analytics
 * event naming itself, then opens a fixed web page through the base activity's customTabsIntent.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.pritetor.minutemanlibrarynetwork.ctactivities.CTSearchMenuActivity;

public class SearchMenuActivity extends CTSearchMenuActivity {

    public void onAdvancedSearch(View view) {
        Intent intent = new Intent(this, SearchFiltersActivity.class);
        startActivity(intent);
    }

    public void onSuggestPurchase(View view) {
        Bundle params = new Bundle();
        params.putString("button_name", "Suggest a Purchase");

        mFirebaseAnalytics.logEvent("user_interaction", params);
        customTabsIntent.launchUrl(this, Uri.parse("https://www.library.example/services#suggest-purchase"));
    }

    public void onInformationResearch(View view) {
        Intent intent = new Intent(this, InformationResearchActivity.class);
        startActivity(intent);
    }
}
