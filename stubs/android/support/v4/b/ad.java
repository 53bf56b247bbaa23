/*
 * Stand-in for the support library's notification builder under the names the code calls
 * (android.support.v4.b.ad and its builder ad.d): it builds a framework android.app.Notification,
 * on a channel of the app's own from Android 8 on.
 */
package android.support.v4.b;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class ad {

    public static class d {
        private final Notification.Builder builder;
        /** The content intent. */
        public PendingIntent d;

        public d(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The call screen builds a notification every second: the channel is made only once.
                if (manager.getNotificationChannel("default") == null) {
                    manager.createNotificationChannel(new NotificationChannel("default",
                            context.getApplicationInfo().loadLabel(context.getPackageManager()),
                            NotificationManager.IMPORTANCE_LOW));
                }
                builder = new Notification.Builder(context, "default");
            } else {
                builder = new Notification.Builder(context);
            }
        }

        /** The title. */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** The text. */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** The ticker. */
        public d c(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** The small icon. */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** The content intent. */
        public d a(PendingIntent intent) {
            d = intent;
            return this;
        }

        /** Whether a tap clears the notification. */
        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            builder.setContentIntent(d);
            return builder.build();
        }
    }
}
