/*
 * Shows the Library Information screen, with hours and locations buttons plus up to three optional
 * link tiles for FAQ, policies and friends. The tiles take the layout's libinfo slots in that
 * fixed order and skip any link the library has not configured, so a library with only policies
 * and friends puts them in slots 1 and 2. Each filled slot gets an icon on its first child and a
 * click listener that opens the link in a custom tab.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pritetor.minutemanlibrarynetwork.ctactivities.CTBaseActivity;

import java.util.ArrayList;

public class LibraryInformationActivity extends CTBaseActivity {
    protected LinearLayout contentView;
    private Spinner librarySpinner;
    ArrayList<LinearLayout> listOfViews;
    protected LinearLayout libinfo1;
    protected LinearLayout libinfo2;
    protected LinearLayout libinfo3;
    protected LinearLayout libinfo4;
    protected LinearLayout libinfo5;
    protected LinearLayout libinfo6;
    protected LinearLayout libinfo7;
    protected LinearLayout libinfo8;
    protected LinearLayout libinfo9;
    protected LinearLayout libinfo10;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        this.screenName = "Library Information";
        ViewStub viewStub = (ViewStub) findViewById(R.id.includeLayout);
        viewStub.setLayoutResource(R.layout.layout_libraryinformation);
        viewStub.inflate();
        // The stub is inflated before the base onCreate, and the slot views are looked up only
        // after it returns.
        super.onCreate(savedInstanceState);
        this.lblTopTitle.setText("Library Information");

        // Only the first four slot views are collected, and at most three of them are filled
        // below.
        libinfo1 = (LinearLayout) findViewById(R.id.libinfo1);
        libinfo2 = (LinearLayout) findViewById(R.id.libinfo2);
        libinfo3 = (LinearLayout) findViewById(R.id.libinfo3);
        libinfo4 = (LinearLayout) findViewById(R.id.libinfo4);

        listOfViews = new ArrayList<LinearLayout>();

        listOfViews.add(libinfo1);
        listOfViews.add(libinfo2);
        listOfViews.add(libinfo3);
        listOfViews.add(libinfo4);

        try {
            // counter is the next free slot. It moves forward only when a tile is placed, so an
            // unconfigured FAQ leaves slot 1 for policies.
            int counter = 0;
            //FAQ
            if (this.currentLibrary.customWebsites.optString("faq").length() > 0) {
                LinearLayout linearLayout = listOfViews.get(counter);
                // The slot's first child must be an ImageView. Otherwise the cast throws, the
                // outer catch absorbs it and the remaining tiles are not filled.
                ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                imageView.setImageResource(R.drawable.handheld_btn_faq);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Log.e("CLICK", "CLICK");
                            // The URL is read again when the tile is clicked, with getString; any
                            // failure to read or launch it is ignored.
                            customTabsIntent.launchUrl(LibraryInformationActivity.this, Uri.parse(LibraryInformationActivity.this.currentLibrary.customWebsites.getString("faq")));
                        } catch (Exception e) {
                        }
                    }
                });
                counter++;
            }

            //POLICIES
            if (this.currentLibrary.customWebsites.optString("policies").length() > 0) {
                LinearLayout linearLayout = listOfViews.get(counter);
                ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                imageView.setImageResource(R.drawable.handheld_btn_policies);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            customTabsIntent.launchUrl(LibraryInformationActivity.this, Uri.parse(LibraryInformationActivity.this.currentLibrary.customWebsites.getString("policies")));
                        } catch (Exception e) {
                        }
                    }
                });
                counter++;
            }

            //FRIENDS
            if (this.currentLibrary.customWebsites.optString("friends").length() > 0) {
                // Friends is the last tile, so counter is not advanced after placing it.
                LinearLayout linearLayout = listOfViews.get(counter);
                ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                imageView.setImageResource(R.drawable.handheld_btn_friends);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            customTabsIntent.launchUrl(LibraryInformationActivity.this, Uri.parse(LibraryInformationActivity.this.currentLibrary.customWebsites.getString("friends")));
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    public void onHours(View view) {
        // Hours always opens a web page, taken from getWebsiteByKey.
        customTabsIntent.launchUrl(this, Uri.parse(this.getWebsiteByKey("hours")));
    }

    public void onConnectWithUs(View view) {
        Intent intent = new Intent(this, ConnectWithUsActivity.class);
        this.startActivity(intent);
    }

    public void onLocations(View view) {
        // Locations always opens the native branch screen.
        Intent intent = new Intent(this, BranchActivity.class);
        this.startActivity(intent);
    }

}
