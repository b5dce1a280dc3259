/*
 * Exercises the push-message service under Robolectric. A new token must be written to the default
 * preferences under "Token" and also registered. A message with a notification body must post a
 * notification on the package-named channel whose content intent opens HomeActivity. A data-only
 * message must post nothing. setUp builds a fresh service through its create step before each
 * test.
 */
package com.pritetor.minutemanlibrarynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private FirebaseInstanceIDService service;

    @Before
    public void setUp() {
        TestSupport.noBrowserService();
        service = Robolectric.buildService(FirebaseInstanceIDService.class).create().get();
    }

    @Test
    public void aNewTokenIsStoredAndRegistered() {
        // System.nanoTime makes the token differ on every run, so the registration lookup below
        // cannot match a token left from an earlier run.
        String token = "push-token-" + System.nanoTime();
        service.onNewToken(token);
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(service).getString("Token", ""));
        // Only the preference write is asserted directly; registration is checked through a
        // condition handed to TestSupport.waitFor, which holds once HomeTest.registration finds
        // this token.
        TestSupport.waitFor(() -> HomeTest.registration(token) != null);
    }

    @Test
    public void aNotificationMessageOpensHome() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Bundle data = new Bundle();
        data.putString("from", "sender");
        // The gcm.notification.body key is how a RemoteMessage carries a notification payload;
        // without it the message is data only, as in the last test.
        data.putString("gcm.notification.body", "Your hold is ready");
        service.onMessageReceived(new RemoteMessage(data));
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getPackageName(), notice.getChannelId());
        assertEquals("Your hold is ready", shadowOf(notice).getContentText().toString());
        assertTrue(shadowOf(notice.contentIntent).isActivityIntent());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aDataOnlyMessagePostsNothing() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("title", "Hold ready");
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
