/*
 * Builds the digital-services screen: onCreate inflates a list layout and fills mServices with one
 * fixed entry plus one entry for each recognised key that the current library's customWebsites
 * object maps to a non-empty string. It then sorts the entries by name and hands the same list to
 * DigitalCollectionsAdapter. The click listener reads mServices by position, so the list it shares
 * with the adapter must keep the order shown on screen. Tapping either of the two name-matched
 * entries opens a dialog built by showOverdrive or showHoopla, offering the web catalog or the
 * app. Any other entry opens its configured URL in a custom tab, and each step reports to Google
 * Analytics or Firebase Analytics.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.pritetor.minutemanlibrarynetwork.ctactivities.CTBaseActivity;
import com.pritetor.minutemanlibrarynetwork.ctobjects.CTDigitalService;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

/**
 * This activity lists the digital services offered by the user's library
 * and displays them through {@link com.pritetor.minutemanlibrarynetwork.DigitalCollectionsAdapter DigitalCollectionsAdapter}
 */
public class DigitalCollectionsActivity extends CTBaseActivity {

	ListView mServicesListView;
	DigitalCollectionsAdapter mArrayAdapter;
	JSONArray mServicesArray;
	/**
	 * Backing list for both the adapter and the click handler; it is filled once in onCreate and
	 * sorted before the adapter is created, so a list position maps to the same service in both.
	 */
	ArrayList <CTDigitalService> mServices = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view and the stub inflation come before super.onCreate, so the list layout
		// is already in the view hierarchy when the base class's onCreate runs.
		setContentView(R.layout.activity_main);

		screenName = "Digital Collections";
		ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
		stub.setLayoutResource(R.layout.layout_list);
		stub.inflate();

		super.onCreate(savedInstanceState);

		mServicesListView = (ListView) findViewById(R.id.listView);

		mServices = new ArrayList<CTDigitalService>();

		mServicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// position indexes mServices directly, which works because the adapter was built
				// over this same sorted list.
				CTDigitalService service = mServices.get(position);
				try {
					// Matching ignores case and compares against the serviceName values assigned
					// below, so only the fixed first entry and the entry added for the "hoopla"
					// key get a dialog; renaming either of them would send it to the generic
					// branch instead.
					if (service.serviceName.equalsIgnoreCase("overdrive")) {
						showOverdrive(DigitalCollectionsActivity.this);
					} else if (service.serviceName.equalsIgnoreCase("hoopla digital")) {
						showHoopla(DigitalCollectionsActivity.this);
					} else {
						// Every other entry carries a serviceSelector that is also its key in
						// customWebsites, and the URL opened is that key's value; since entries
						// are only added when that value is non-empty, optString normally returns
						// the configured address here.
						customTabsIntent.launchUrl(DigitalCollectionsActivity.this, Uri.parse(currentLibrary.customWebsites.optString(service.serviceSelector)));
					}
				} catch (Exception e) {
					// Any failure while dispatching is logged together with serviceURL rather than
					// rethrown, so the user stays on the list.
					Log.e("Error", e.toString() + service.serviceURL);
				}
			}
		});

		mServicesListView.requestFocus();

		// add the Overdrive menu item
		CTDigitalService overdriveService = new CTDigitalService();
		// This entry is added unconditionally and has no serviceSelector; the click handler
		// reaches it by name, so it never reads customWebsites.
		overdriveService.serviceName = "OverDrive";
		overdriveService.serviceDescription = "Borrow eBooks, audiobooks, magazines, and videos from your library - anywhere, anytime. All you need is a library card.";
		overdriveService.serviceImage = "icon_overdrive";
		overdriveService.serviceURL = "https://digital.library.example";
		mServices.add(overdriveService);
		// All optional entries share one try block, so if any lookup throws, the remaining checks
		// are skipped and the list keeps only the entries added before it.
		try{
			// Every block below follows the same rule: the key must exist and map to a non-empty
			// string, e.g. {"axis360": ""} adds nothing while a non-empty value adds the entry;
			// the key is also stored as serviceSelector so the click handler can look the URL up
			// again.
			if (currentLibrary.customWebsites.has("axis360") && currentLibrary.customWebsites.getString("axis360").length() != 0) {
				CTDigitalService axis360 = new CTDigitalService();
				axis360.serviceName = "Axis 360";
				axis360.serviceImage = "icon_axis360";
				axis360.serviceSelector = "axis360";
				axis360.serviceDescription = "Bestsellers in fiction and nonfiction.";
				mServices.add(axis360);
			}

			if (currentLibrary.customWebsites.has("biblioBoard")  && currentLibrary.customWebsites.getString("biblioBoard").length() != 0) {
				CTDigitalService biblioBoard = new CTDigitalService();
				biblioBoard.serviceName = "BiblioBoard";
				biblioBoard.serviceImage = "icon_biblioboard";
				biblioBoard.serviceSelector = "biblioBoard";
				biblioBoard.serviceDescription = "Millions of pages of curated primary source content, and streaming audio and video. Also contains a library of traditional content including, fiction, graphic novels, comics, children's books, university press books and more.";
				mServices.add(biblioBoard);
			}
			if (currentLibrary.customWebsites.has("creativeBug")  && currentLibrary.customWebsites.getString("creativeBug").length() != 0) {
				CTDigitalService creativeBug = new CTDigitalService();
				creativeBug.serviceName = "Creative Bug";
				creativeBug.serviceImage = "icon_creativebug";
				creativeBug.serviceSelector = "creativeBug";
				creativeBug.serviceDescription = "Creativebug offers online video arts and crafts workshops and techniques. Learn how to paint, knit, crochet, sew, screen print, and more.";
				mServices.add(creativeBug);
			}
			if (currentLibrary.customWebsites.has("credo")  && currentLibrary.customWebsites.getString("credo").length() != 0) {
				CTDigitalService credo = new CTDigitalService();
				credo.serviceName = "Credo Reference";
				credo.serviceImage = "icon_credo";
				credo.serviceSelector = "credo";
				credo.serviceDescription = "Easy-to-use tool for research projects and homework. Search in hundreds of encyclopedias, dictionaries, thesauri, quotations, and subject-specific titles, as well as 200,000+ images and audio files, and nearly 1200 videos.";
				mServices.add(credo);
			}
			if (currentLibrary.customWebsites.has("ebl")  && currentLibrary.customWebsites.getString("ebl").length() != 0) {
				CTDigitalService ebl = new CTDigitalService();
				ebl.serviceName = "Ebook Library";
				ebl.serviceImage = "icon_ebl";
				ebl.serviceSelector = "ebl";
				ebl.serviceDescription = "Discover items to help with academic research as well as personal interests, from cooking to gardening.";
				mServices.add(ebl);
				Log.e("EBL", "HAS EBL");
			}
			if (currentLibrary.customWebsites.has("ebsco")  && currentLibrary.customWebsites.getString("ebsco").length() != 0) {
				CTDigitalService ebsco = new CTDigitalService();
				ebsco.serviceName = "EBSCO eBooks";
				ebsco.serviceImage = "icon_ebsco";
				ebsco.serviceSelector = "ebsco";
				ebsco.serviceDescription = "This collection includes more than 140,000 titles covering a large selection of multidisciplinary subjects.";
				mServices.add(ebsco);
			}
			if (currentLibrary.customWebsites.has("freegal")  && currentLibrary.customWebsites.getString("freegal").length() != 0) {
				CTDigitalService freegal = new CTDigitalService();
				freegal.serviceName = "Freegal Music";
				freegal.serviceImage = "icon_freegal";
				freegal.serviceSelector = "freegal";
				freegal.serviceDescription = "A music download and streaming web site available by subscription. Music titles are from the Sony Music Entertainment catalog.";
				mServices.add(freegal);
			}
			if (currentLibrary.customWebsites.has("freegalMovies")  && currentLibrary.customWebsites.getString("freegalMovies").length() != 0) {
				CTDigitalService freegalM = new CTDigitalService();
				freegalM.serviceName = "Freegal Movies";
				freegalM.serviceImage = "icon_freegalmovies";
				freegalM.serviceSelector = "freegalMovies";
				freegalM.serviceDescription = "Instant access to thousands of feature films and television shows. There is no software to download as the service is browser based.";
				mServices.add(freegalM);
			}
			if (currentLibrary.customWebsites.has("filmsOnDemand")  && currentLibrary.customWebsites.getString("filmsOnDemand").length() != 0) {
				CTDigitalService filmsOnDemand = new CTDigitalService();
				filmsOnDemand.serviceName = "Films on Demand";
				filmsOnDemand.serviceImage = "icon_filmsondemand";
				filmsOnDemand.serviceSelector = "filmsOnDemand";
				filmsOnDemand.serviceDescription = "Access to over 15,000 full length videos on a host of topics. These streaming videos include closed captioning and transcripts.";
				mServices.add(filmsOnDemand);
			}
			// Although this entry gets a serviceSelector, the click handler routes it by its name
			// to showHoopla, whose Browse button passes this same key to openCustomWebsite.
			if (currentLibrary.customWebsites.has("hoopla")  && currentLibrary.customWebsites.getString("hoopla").length() != 0) {
				CTDigitalService hoopla = new CTDigitalService();
				hoopla.serviceImage = "icon_hoopla";
				hoopla.serviceSelector = "hoopla";
				hoopla.serviceName = "Hoopla Digital";
				hoopla.serviceDescription = "Brings you thousands of movies, television, music, and audiobook titles for free. There are no costs or hassles. All you need is your library card.";
				mServices.add(hoopla);
			}
			if (currentLibrary.customWebsites.has("kanopy")  && currentLibrary.customWebsites.getString("kanopy").length() != 0) {
				CTDigitalService kanopy = new CTDigitalService();
				kanopy.serviceImage = "icon_kanopy";
				kanopy.serviceSelector = "kanopy";
				kanopy.serviceName = "Kanopy";
				kanopy.serviceDescription = "Video streaming service featuring over 30,000 movies, documentaries, foreign films, early cinema, cult classics, learning films, and a kids' collection.";
				mServices.add(kanopy);
			}
			if (currentLibrary.customWebsites.has("libby")  && currentLibrary.customWebsites.getString("libby").length() != 0) {
				CTDigitalService libby = new CTDigitalService();
				libby.serviceName = "Libby";
				libby.serviceImage = "icon_libby";
				libby.serviceSelector = "libby";
				libby.serviceDescription = "Borrow ebooks, audiobooks, and more from your local public library";
				mServices.add(libby);
			}
			if (currentLibrary.customWebsites.has("lynda")  && currentLibrary.customWebsites.getString("lynda").length() != 0) {
				CTDigitalService lynda = new CTDigitalService();
				lynda.serviceName = "Lynda.com";
				lynda.serviceImage = "icon_lynda";
				lynda.serviceSelector = "lynda";
				lynda.serviceDescription = "Lynda.com is a leading online learning platform that helps anyone learn business, software, technology and creative skills to achieve personal and professional goals.";
				mServices.add(lynda);
			}
			if (currentLibrary.customWebsites.has("mangoLanguages")  && currentLibrary.customWebsites.getString("mangoLanguages").length() != 0) {
				CTDigitalService mango = new CTDigitalService();
				mango.serviceImage = "icon_mango";
				mango.serviceSelector = "mangoLanguages";
				mango.serviceName = "Mango Languages";
				mango.serviceDescription = "Learn new languages online.";
				mServices.add(mango);
			}
			if (currentLibrary.customWebsites.has("salemPress")  && currentLibrary.customWebsites.getString("salemPress").length() != 0) {
				CTDigitalService salemPress = new CTDigitalService();
				salemPress.serviceName = "Salem Press";
				salemPress.serviceImage = "icon_salempress";
				salemPress.serviceSelector = "salemPress";
				salemPress.serviceDescription = "Searchable catalog and online store of reference in the humanities, sciences, and contemporary social issues.";
				mServices.add(salemPress);
			}
			if (currentLibrary.customWebsites.has("sesameStreet")  && currentLibrary.customWebsites.getString("sesameStreet").length() != 0) {
				CTDigitalService sesameStreet = new CTDigitalService();
				sesameStreet.serviceName = "Sesame Street Ebooks";
				sesameStreet.serviceImage = "icon_sesamestreet";
				sesameStreet.serviceSelector = "sesameStreet";
				sesameStreet.serviceDescription = "Find more than 26,000 streaming videos\u2014feature films, documentaries, and shorts from producers in the U.S. and around the world\u2014and check out up to three per month.";
				mServices.add(sesameStreet);
			}
			if (currentLibrary.customWebsites.has("tumblebooks")  && currentLibrary.customWebsites.getString("tumblebooks").length() != 0) {
				CTDigitalService tumblebooks = new CTDigitalService();
				tumblebooks.serviceName = "Tumblebooks";
				tumblebooks.serviceImage = "icon_tumblebooks";
				tumblebooks.serviceSelector = "tumblebooks";
				tumblebooks.serviceDescription = "TumbleBookLibrary is an online collection of animated, talking picture books which teach kids the joy of reading in a format they'll love.";
				mServices.add(tumblebooks);
			}
		}catch(Exception exc){
			Log.e("Error", exc.toString());
		}

		// String.compareTo is case-sensitive and compares UTF-16 code units, so every uppercase
		// initial sorts before every lowercase one: "Zeta" would precede "alpha". A null
		// serviceName would throw here, so every entry must be given a name.
		Collections.sort(mServices, new Comparator<CTDigitalService>() {
			@Override
			public int compare(CTDigitalService object1, CTDigitalService object2) {
				return object1.serviceName.compareTo(object2.serviceName);

			}
		});

		// The adapter wraps mServices itself, which keeps list positions aligned with the click
		// handler's lookups.
		mArrayAdapter = new DigitalCollectionsAdapter(this, R.layout.cell_digitalservice, mServices);
		mServicesListView.setAdapter(mArrayAdapter);

		//GA tracking
		gaTracker.setScreenName(getLibraryCode() + " - DIGITAL COLLECTIONS");
		// The screen name carries the library code as a prefix, so hits from different libraries
		// are reported separately.
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}


	//alert dialog to allow users to browse the hoopla catalog, open or download the hoopla app, or cancel
	public void showHoopla(final Context context){
		// The interaction is logged to Firebase before the dialog is built, so it counts opening
		// the dialog even when the user then cancels.
		Bundle bundle = new Bundle();
		bundle.putString("name", "Hoopla");
		bundle.putString("selected_library", getLibraryCode());
		mFirebaseAnalytics.logEvent("user_interaction", bundle);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Hoopla App");
		builder.setMessage("What would you like to do?");
		builder.setPositiveButton("Browse/Check out", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each button handler dismisses the dialog first, before starting the tracking and
				// any other activity or tab.
				dialog.cancel();
				//GA tracking
				gaTracker.send(new HitBuilders.EventBuilder()
						.setCategory("User Button Press")
						.setAction(getLibraryCode() + " - Hoopla Catalog")
						.setLabel("")
						.build());
				// The second argument is the customWebsites key that made this entry appear in the
				// list.
				openCustomWebsite("Hoopla", "hoopla");
			}
		});
		builder.setNeutralButton("Open/Download Hoopla App", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				//GA tracking
				gaTracker.send(new HitBuilders.EventBuilder()
						.setCategory("User Button Press")
						.setAction(getLibraryCode() + " - Hoopla App Download")
						.setLabel("")
						.build());
				// Installation is detected by asking the PackageManager for the package's info:
				// NameNotFoundException means it is absent, and then the store page is opened
				// instead of the app.
				PackageManager pm = getPackageManager();
				boolean app_installed = false;
				try {
					pm.getPackageInfo("com.hoopladigital.android", PackageManager.GET_ACTIVITIES);
					app_installed = true;
				} catch (PackageManager.NameNotFoundException e) {
					app_installed = false;
				}

				if(app_installed == true) {
					Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.hoopladigital.android");
					startActivity(LaunchIntent);
				} else {
					try {
						// The market: scheme resolves only when a store app can handle it;
						// otherwise ActivityNotFoundException triggers the same store page over
						// http, which a browser can open.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hoopladigital.android")));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.hoopladigital.android")));
					}
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}


	//alert dialog to allow users to browse the overdrive catalog or download the app from google play
	public void showOverdrive(final Context context){
		// Same analytics step as in showHoopla, followed by a two-button dialog with no Cancel
		// button.
		Bundle bundle = new Bundle();
		bundle.putString("name", "Overdrive");
		bundle.putString("selected_library", getLibraryCode());
		mFirebaseAnalytics.logEvent("user_interaction", bundle);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Overdrive");
		builder.setMessage("How would you like to view OverDrive?");
		builder.setPositiveButton("Browse", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				//GA tracking
				gaTracker.send(new HitBuilders.EventBuilder()
						.setCategory("User Button Press")
						.setAction(getLibraryCode() + " - Overdrive Catalog")
						.setLabel("")
						.build());

				// This entry has no per-library key in customWebsites, and Browse goes through
				// openGlobalWebsite rather than openCustomWebsite.
				openGlobalWebsite("Overdrive", "overdrive");
			}
		});
		builder.setNegativeButton("Download App", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				//GA tracking
				gaTracker.send(new HitBuilders.EventBuilder()
						.setCategory("User Button Press")
						.setAction(getLibraryCode() + " - Overdrive App Download")
						.setLabel("")
						.build());
				// Unlike the other dialog, there is no installed-app check here: the store page
				// opens even when the app is present, with the same market-to-http fallback.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.overdrive.mobile.android.libby")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.overdrive.mobile.android.libby")));
				}
			}
		});
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only after creation, so returning from a custom tab or the
		// store reports this screen to Firebase again under the library-prefixed name.
		mFirebaseAnalytics.setCurrentScreen(this, getLibraryCode() + " - Digital Collections", getLibraryCode() + " - Digital Collections");
	}
}
