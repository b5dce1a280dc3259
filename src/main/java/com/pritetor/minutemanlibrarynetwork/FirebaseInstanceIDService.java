/*
 * Handles Firebase Cloud Messaging callbacks: it saves and registers refreshed tokens and shows
 * incoming notification messages. onNewToken stores the token in the default shared preferences
 * under "Token", then starts server registration with an empty barcode and home library. The
 * registration task reads the token back from those preferences. onMessageReceived turns a
 * message's notification body into a local notification that opens HomeActivity when tapped.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

        public class FirebaseInstanceIDService extends FirebaseMessagingService {

            private static final String TAG = "FirebaseIIDService";

            @Override
            public void onNewToken (String refreshedToken) {
                super.onNewToken(refreshedToken);
                Log.d(TAG, "Refreshed token");

                // Save refreshed token to preferences
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                // commit writes synchronously, so the token is saved before the registration task
                // that reads "Token" is started.
                prefs.edit().putString("Token", refreshedToken).commit();

                // Register the new token with the server
                FirebaseServerUtilities.sendRegistrationToServer(this, "", "");
            }

            @Override
            public void onMessageReceived(RemoteMessage remoteMessage) {
                super.onMessageReceived(remoteMessage);
                Log.d(TAG, "From: " + remoteMessage.getFrom());
                // getNotification() returns null for data-only messages, which have nothing to show.
                if (remoteMessage.getNotification() != null) {
                    Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
                    sendNotification(remoteMessage.getNotification().getBody());
                }
            }

            /**
             * Kept as a field but reassigned on every call to sendNotification.
             */
            PendingIntent contentIntent;

            private void sendNotification(String messageBody) {

                Context appContext = getApplicationContext();

                Intent intent = new Intent(appContext, HomeActivity.class);
                // Android M and later get an immutable pending intent, while older versions, which
                // lack FLAG_IMMUTABLE, use FLAG_UPDATE_CURRENT. Both branches use request code 0
                // and the same HomeActivity intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    contentIntent = PendingIntent.getActivity(appContext, 0, intent,
                            PendingIntent.FLAG_IMMUTABLE);
                } else {
                    contentIntent = PendingIntent.getActivity(appContext, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // The package name is passed as the notification channel id.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext, getPackageName());

                mBuilder.setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(messageBody))
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                        .setContentIntent(contentIntent);

                NotificationManager mNotificationManager =
                        (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);
                // A random id keeps each notification separate instead of replacing the previous
                // one, unless two draws collide.
                mNotificationManager.notify(new Random().nextInt(), mBuilder.build());
            }

        }
