/*
 * Static helpers for user-facing messages: a Snackbar with white text, and a status-bar
 * notification that reopens the app's launcher activity. newBuilder covers the Android 8 channel
 * rule by creating one low-importance "default" channel the first time it is needed.
 */
package com.ixnerix.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.ixnerix.dialerplus.SplashScreenActivity;
import com.ixnerix.plus.R;
import com.pelrelor.network.Utils;

public final class NotificationHelper {
	public static Snackbar showSnackbar(final View v, final String text) {
		Snackbar snackbar = Snackbar.make(v, text, Snackbar.LENGTH_LONG);
		// The text view is found by the design library's snackbar_text id to force white text; the
		// snackbar is returned so the caller can dismiss it early.
		TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		snackbar.show();
		return snackbar;
	}
	
    public static void showNotification(final Context context, final String tip) {
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final Intent notificationIntent = new Intent();
        notificationIntent.setClass(context, SplashScreenActivity.class);
        notificationIntent.setAction("android.intent.action.MAIN");
        notificationIntent.addCategory("android.intent.category.LAUNCHER");
        // The request code is the current time cut down to an int, and FLAG_UPDATE_CURRENT
        // replaces the extras of a matching pending intent.
        final PendingIntent contentIntent = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder notification = newBuilder(context)
                .setContentTitle(Utils.getAppName(context))
                .setContentText(tip)
                .setSmallIcon(R.mipmap.ic_stat_ic_launcher);

        notification.setContentIntent(contentIntent);

        // A fixed id means each call replaces the previous notification instead of adding another;
        // setAutoCancel(false) keeps it after it is tapped.
        notificationManager.notify(84124, notification.setAutoCancel(false).build());
    }

    /** A notification builder; from Android 8 on, its notifications go to a channel of the app's own. */
    public static Notification.Builder newBuilder(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification.Builder(context);
        }
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The call screen builds a notification every second: the channel is made only once.
        if (manager.getNotificationChannel("default") == null) {
            // IMPORTANCE_LOW posts without sound, and the channel is named after the app.
            manager.createNotificationChannel(new NotificationChannel("default", Utils.getAppName(context),
                    NotificationManager.IMPORTANCE_LOW));
        }
        return new Notification.Builder(context, "default");
    }
}
