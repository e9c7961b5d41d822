/*
 * Keeps the running application in a static field for code that has no context of its own, and
 * registers the download notification channel at startup.
 */
package com.garrilia;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * The application. It creates the channel that the download notifications are posted to.
 */
public class LMvdApp extends Application {
    private static LMvdApp instance;

    public static LMvdApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Notification channels exist only from Android 8.0 onward; older versions post without
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("download_01", "Downloads", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
