/*
 * Fills a grid of up to nine tappable tiles, each of which opens a web page in a custom tab for
 * the current library. onCreate sets the main layout and inflates the connect-with-us layout into
 * its stub. Only then does it run the base class's setup, after which it uses the inherited title
 * label, currentLibrary and customTabsIntent. The first tile always gets the digital-collection
 * link. Each of eight customWebsites keys that has a non-empty value then claims the next free
 * tile in a fixed order, so the filled tiles stay packed at the front.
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

        public class DigitalServicesActivity extends CTBaseActivity {

            /**
             * Tile containers found by id in onCreate. Each tile's first child is cast to
             * ImageView when the tile is filled, so the layouts must keep the icon at index 0.
             */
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

            protected LinearLayout contentView;

            private Spinner librarySpinner;

            /**
             * Holds the tiles in fill order. A configured website lands in a tile according to its
             * position in this list, not its id.
             */
            ArrayList<LinearLayout> listOfViews;

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                // The content view has to be set before the stub can be found by id.
                setContentView(R.layout.activity_main);
                screenName = "Digital Collections";

                // The stub's layout resource is set before inflate, and a ViewStub can be inflated
                // only once.
                ViewStub stub = (ViewStub) this.findViewById(R.id.includeLayout);
                stub.setLayoutResource(R.layout.layout_connectwithus);
                stub.inflate();

                // The base setup runs after the inflated layout is in place, and the inherited
                // fields below are read only after it.
                super.onCreate(savedInstanceState);

                lblTopTitle.setText("Digital Collections");

                libinfo1 = (LinearLayout) findViewById(R.id.libinfo1);
                libinfo2 = (LinearLayout) findViewById(R.id.libinfo2);
                libinfo3 = (LinearLayout) findViewById(R.id.libinfo3);
                libinfo4 = (LinearLayout) findViewById(R.id.libinfo4);
                libinfo5 = (LinearLayout) findViewById(R.id.libinfo5);
                libinfo6 = (LinearLayout) findViewById(R.id.libinfo6);
                libinfo7 = (LinearLayout) findViewById(R.id.libinfo7);
                libinfo8 = (LinearLayout) findViewById(R.id.libinfo8);
                libinfo9 = (LinearLayout) findViewById(R.id.libinfo9);

                // Nine tiles are collected: one fixed tile plus the eight optional website keys
                // below. So the index reaches at most 8, even when every key is set.
                listOfViews = new ArrayList<LinearLayout>();
                listOfViews.add(libinfo1);
                listOfViews.add(libinfo2);
                listOfViews.add(libinfo3);
                listOfViews.add(libinfo4);
                listOfViews.add(libinfo5);
                listOfViews.add(libinfo6);
                listOfViews.add(libinfo7);
                listOfViews.add(libinfo8);
                listOfViews.add(libinfo9);

                // Buttons are filled in order; only configured websites take a slot
                int currentIndex = 0;
                // currentIndex starts at 0 for the fixed tile, and each optional website
                // increments it before taking its slot. If only twitter and blog are set, they
                // land in slots 1 and 2, and slots 3 to 8 keep their layout defaults.
                LinearLayout ll = listOfViews.get(currentIndex);
                // Unlike the optional tiles, this one sits outside the try below, so a null tile
                // or a non-ImageView first child throws out of onCreate.
                ImageView imgView = (ImageView)ll.getChildAt(0);
                imgView.setImageResource(R.drawable.handheld_btn_overdrive);
                // FIT_CENTER scales the icon to fit inside the tile while keeping its aspect
                // ratio.
                imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any error while launching, such as an unparsable address, is swallowed,
                        // so the tap does nothing. Every tile's listener follows the same pattern.
                        try {
                            customTabsIntent.launchUrl(DigitalServicesActivity.this, Uri.parse("http://digital.library.example"));
                        } catch (Exception e) {
                        }
                    }
                });


                // One try covers all optional tiles. The first exception, for example when
                // customWebsites is null, skips every later website, while tiles already filled
                // keep their icons and listeners.
                try {

                    // optString yields an empty string for an absent key, so both missing and
                    // blank entries are skipped without taking a slot.
                    if (currentLibrary.customWebsites.optString("facebook").length() > 0) {
                        currentIndex++;
                        ll = listOfViews.get(currentIndex);
                        imgView = (ImageView)ll.getChildAt(0);
                        imgView.setImageResource(R.drawable.handheld_btn_facebook);
                        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Log.e("CLICK", "CLICK");
                                    // The address is read again with getString at tap time, so it
                                    // reflects customWebsites as it is then. A key removed since
                                    // then throws into the swallowed catch.
                                    customTabsIntent.launchUrl(DigitalServicesActivity.this, Uri.parse(currentLibrary.customWebsites.getString("facebook")));
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                    if (currentLibrary.customWebsites.optString("twitter").length() > 0) {
                        currentIndex++;
                        ll = listOfViews.get(currentIndex);
                        imgView = (ImageView)ll.getChildAt(0);
                        imgView.setImageResource(R.drawable.handheld_btn_twitter);
                        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Unlike the other keys, the twitter value is treated as an
                                    // account name and appended to the profile base address. A
                                    // stored value of "library" opens that account's page.
                                    customTabsIntent.launchUrl(DigitalServicesActivity.this, Uri.parse("https://www.twitter.com/" + currentLibrary.customWebsites.getString("twitter")));
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                    if (currentLibrary.customWebsites.optString("pinterest").length() > 0) {
                        currentIndex++;
                        ll = listOfViews.get(currentIndex);
                        imgView = (ImageView)ll.getChildAt(0);
                        imgView.setImageResource(R.drawable.handheld_btn_pinterest);
                        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    customTabsIntent.launchUrl(DigitalServicesActivity.this, Uri.parse(currentLibrary.customWebsites.getString("pinterest")));
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                    if (currentLibrary.customWebsites.optString("instagram").length() > 0) {
                        currentIndex++;
                        ll = listOfViews.get(currentIndex);
                        imgView = (ImageView)ll.getChildAt(0);
                        imgView.setImageResource(R.drawable.handheld_btn_instagram);
                        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    customTabsIntent.launchUrl(DigitalServicesActivity.this, Uri.parse(currentLibrary.customWebsites.getString("instagram")));
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                    if (currentLibrary.customWebsites.optString("youtube").length() > 0) {
                        currentIndex++;
                        ll = listOfViews.get(currentIndex);
                        imgView = (ImageView)ll.getChildAt(0);
                        imgView.setImageResource(R.drawable.handheld_btn_youtube);
                        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    customTabsIntent.launchUrl(DigitalServicesActivity.this, Uri.parse(currentLibrary.customWebsites.getString("youtube")));
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                    if (currentLibrary.customWebsites.optString("blog").length() > 0) {
                        currentIndex++;
                        ll = listOfViews.get(currentIndex);
                        imgView = (ImageView)ll.getChildAt(0);
                        imgView.setImageResource(R.drawable.handheld_btn_blog);
                        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    customTabsIntent.launchUrl(DigitalServicesActivity.this, Uri.parse(currentLibrary.customWebsites.getString("blog")));
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                    if (currentLibrary.customWebsites.optString("suggestions").length() > 0) {
                        currentIndex++;
                        ll = listOfViews.get(currentIndex);
                        imgView = (ImageView)ll.getChildAt(0);
                        imgView.setImageResource(R.drawable.handheld_btn_suggestions);
                        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    customTabsIntent.launchUrl(DigitalServicesActivity.this, Uri.parse(currentLibrary.customWebsites.getString("suggestions")));
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                    // socialMedia is checked last. With all eight keys set, it takes slot 8, the
                    // final tile in listOfViews.
                    if (currentLibrary.customWebsites.optString("socialMedia").length() > 0) {
                        currentIndex++;
                        ll = listOfViews.get(currentIndex);
                        imgView = (ImageView)ll.getChildAt(0);
                        imgView.setImageResource(R.drawable.handheld_btn_othersocialmedia);
                        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    customTabsIntent.launchUrl(DigitalServicesActivity.this, Uri.parse(currentLibrary.customWebsites.getString("socialMedia")));
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                }

            }
        }
