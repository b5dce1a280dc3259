package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests, which run against stubs/WebServices.java. */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Called before each test: the custom tab service the screens bind to (a browser's) is not
     * installed here, as on a device without that browser.
     */
    static void noBrowserService() {
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    /** Runs the main looper, where Volley answers arrive, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    static void chooseLibrary(String name) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("LIBRARY_NAME", name).commit();
    }

    /** Stores a patron account as account setup does after the service accepted it. */
    static CTPatronAccount addAccount(String barcode, String password, String name) {
        CTPatronAccount account = new CTPatronAccount();
        account.barcode = barcode;
        account.password = password;
        account.name = name;
        CTAccountManager.sharedInstance(RuntimeEnvironment.getApplication()).addAccount(account);
        return account;
    }

    /** Taps the control that shows this text, as a person would; fails when there is none. */
    static void click(Activity activity, String text) {
        View control = find(activity.getWindow().getDecorView(), text);
        if (control == null) {
            fail("no control says " + text);
        }
        control.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Builds a screen the way the app opens it, with this home library chosen. */
    static <T extends Activity> T open(Class<T> screen, String library) {
        chooseLibrary(library);
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens Home for this library and taps one of its section buttons. */
    static HomeActivity homeTap(String library, String button) {
        HomeActivity home = open(HomeActivity.class, library);
        shadowOf(home).clearNextStartedActivities();
        click(home, button);
        return home;
    }

    /** Taps a dialog's button. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the tile's image, taps it and gives the site it opened. */
    static String tapTile(Activity activity, int id, int image) {
        ViewGroup tile = activity.findViewById(id);
        assertEquals(image, shadowOf(((ImageView) tile.getChildAt(0)).getDrawable()).getCreatedFromResId());
        tile.performClick();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** Taps the button; the site or the screen it opened. */
    static String opened(Activity activity, String button) {
        click(activity, button);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getData() != null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    /** What the web-services replacement answers to a GET, e.g. the forms it kept. */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
