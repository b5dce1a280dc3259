/*
 * Shows a "Connect With Us" grid of slot views filled from currentLibrary.customWebsites. Sites
 * are checked in a fixed order: facebook, twitter, pinterest, instagram, youtube, blog,
 * suggestions, socialMedia. Each configured site takes the next free slot, gets its icon, and
 * opens its address in a custom tab when tapped. Unconfigured sites are skipped without leaving
 * gaps, so the slots stay packed from the front. Twitter stores a handle that is appended to a
 * base address; the other keys hold full addresses.
 */
package com.pritetor.minutemanlibrarynetwork;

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

public class ConnectWithUsActivity extends CTBaseActivity {

    protected LinearLayout contentView;
    private Spinner librarySpinner;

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

    /**
     * Order in this list is the fill order: index 0 receives the first configured site.
     */
    ArrayList<LinearLayout> listOfViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stub is replaced by the connect layout before super.onCreate, the same order the
        // other screens use.
        setContentView(R.layout.activity_main);

        screenName = "Connect With Us";
        ViewStub stubContent = (ViewStub) findViewById(R.id.includeLayout);
        stubContent.setLayoutResource(R.layout.layout_connectwithus);
        stubContent.inflate();

        super.onCreate(savedInstanceState);

        lblTopTitle.setText("Connect With Us");

        libinfo1 = (LinearLayout) findViewById(R.id.libinfo1);
        libinfo2 = (LinearLayout) findViewById(R.id.libinfo2);
        libinfo3 = (LinearLayout) findViewById(R.id.libinfo3);
        libinfo4 = (LinearLayout) findViewById(R.id.libinfo4);
        libinfo5 = (LinearLayout) findViewById(R.id.libinfo5);
        libinfo6 = (LinearLayout) findViewById(R.id.libinfo6);
        libinfo7 = (LinearLayout) findViewById(R.id.libinfo7);
        libinfo8 = (LinearLayout) findViewById(R.id.libinfo8);

        // Holds eight slots, one per site key checked below. Even with every site configured, the
        // index stops at 7 and stays in range.
        listOfViews = new ArrayList<LinearLayout>();
        listOfViews.add(libinfo1);
        listOfViews.add(libinfo2);
        listOfViews.add(libinfo3);
        listOfViews.add(libinfo4);
        listOfViews.add(libinfo5);
        listOfViews.add(libinfo6);
        listOfViews.add(libinfo7);
        listOfViews.add(libinfo8);

        // Each configured site takes the next free slot
        int iLinearLayout = 0;

        // An exception anywhere in the filling, such as a null customWebsites, is caught below.
        // Slots not yet reached keep their layout defaults.
        try {
            // optString returns an empty string for a missing key, so a length above zero means
            // the site is configured. If only twitter and youtube are set, twitter fills slot 0
            // and youtube slot 1.
            if (currentLibrary.customWebsites.optString("facebook").length() > 0) {
                LinearLayout currentLL = listOfViews.get(iLinearLayout);

                // Each slot's first child is expected to be the ImageView that shows the site
                // icon.
                ImageView iv = (ImageView) currentLL.getChildAt(0);
                iv.setImageResource(R.drawable.handheld_btn_facebook);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                currentLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Log.e("CLICK", "CLICK");
                            // The address is read again at click time with getString, which throws
                            // if it is missing. The catch turns that into a no-op tap.
                            customTabsIntent.launchUrl(ConnectWithUsActivity.this, Uri.parse(currentLibrary.customWebsites.getString("facebook")));
                        } catch (Exception exc) {
                        }
                    }
                });

                // The slot index advances only when a slot was actually used.
                iLinearLayout++;
            }

            if (currentLibrary.customWebsites.optString("twitter").length() > 0) {
                LinearLayout currentLL = listOfViews.get(iLinearLayout);

                ImageView iv = (ImageView) currentLL.getChildAt(0);
                iv.setImageResource(R.drawable.handheld_btn_twitter);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                currentLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            customTabsIntent.launchUrl(ConnectWithUsActivity.this, Uri.parse("https://www.twitter.com/" + currentLibrary.customWebsites.getString("twitter")));
                        } catch (Exception exc) {
                        }
                    }
                });

                iLinearLayout++;
            }

            if (currentLibrary.customWebsites.optString("pinterest").length() > 0) {
                LinearLayout currentLL = listOfViews.get(iLinearLayout);

                ImageView iv = (ImageView) currentLL.getChildAt(0);
                iv.setImageResource(R.drawable.handheld_btn_pinterest);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                currentLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            customTabsIntent.launchUrl(ConnectWithUsActivity.this, Uri.parse(currentLibrary.customWebsites.getString("pinterest")));
                        } catch (Exception exc) {
                        }
                    }
                });
                // Moves on so the next configured site lands in the following slot.
                iLinearLayout++;
            }

            if (currentLibrary.customWebsites.optString("instagram").length() > 0) {
                LinearLayout currentLL = listOfViews.get(iLinearLayout);

                ImageView iv = (ImageView) currentLL.getChildAt(0);
                iv.setImageResource(R.drawable.handheld_btn_instagram);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                currentLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            customTabsIntent.launchUrl(ConnectWithUsActivity.this, Uri.parse(currentLibrary.customWebsites.getString("instagram")));
                        } catch (Exception exc) {
                        }
                    }
                });

                iLinearLayout++;
            }

            if (currentLibrary.customWebsites.optString("youtube").length() > 0) {
                LinearLayout currentLL = listOfViews.get(iLinearLayout);

                ImageView iv = (ImageView) currentLL.getChildAt(0);
                iv.setImageResource(R.drawable.handheld_btn_youtube);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                currentLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            customTabsIntent.launchUrl(ConnectWithUsActivity.this, Uri.parse(currentLibrary.customWebsites.getString("youtube")));
                        } catch (Exception exc) {
                        }
                    }
                });

                iLinearLayout++;
            }

            if (currentLibrary.customWebsites.optString("blog").length() > 0) {
                LinearLayout currentLL = listOfViews.get(iLinearLayout);

                ImageView iv = (ImageView) currentLL.getChildAt(0);
                iv.setImageResource(R.drawable.handheld_btn_blog);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                currentLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            customTabsIntent.launchUrl(ConnectWithUsActivity.this, Uri.parse(currentLibrary.customWebsites.getString("blog")));
                        } catch (Exception exc) {
                        }
                    }
                });

                iLinearLayout++;
            }

            if (currentLibrary.customWebsites.optString("suggestions").length() > 0) {
                LinearLayout currentLL = listOfViews.get(iLinearLayout);

                ImageView iv = (ImageView) currentLL.getChildAt(0);
                iv.setImageResource(R.drawable.handheld_btn_suggestions);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                currentLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            customTabsIntent.launchUrl(ConnectWithUsActivity.this, Uri.parse(currentLibrary.customWebsites.getString("suggestions")));
                        } catch (Exception exc) {
                        }
                    }
                });

                iLinearLayout++;
            }

            // socialMedia is the last key checked, so the index is not advanced after it.
            if (currentLibrary.customWebsites.optString("socialMedia").length() > 0) {
                LinearLayout currentLL = listOfViews.get(iLinearLayout);

                ImageView iv = (ImageView) currentLL.getChildAt(0);
                iv.setImageResource(R.drawable.handheld_btn_othersocialmedia);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                currentLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            customTabsIntent.launchUrl(ConnectWithUsActivity.this, Uri.parse(currentLibrary.customWebsites.getString("socialMedia")));
                        } catch (Exception exc) {
                        }
                    }
                });

            }


        } catch (Exception exc) {
        }


    }


}
