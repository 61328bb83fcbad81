/*
 * When started, this service posts a notification and promotes itself to the foreground, creating
 * a notification channel first on API 26 and above. It then leaves the foreground at once,
 * removing the notification, stops itself, and asks not to be restarted.
 */
package com.fenvidex.colouring;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fenvidex.coloring.R;

public class CheckExistsService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;
        // API 26 and above require a channel for notifications; older versions build without one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            String NOTIFICATION_CHANNEL_ID = "ID";
            String channelName = "Name";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId());
		}else{
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), (String) null);
		}
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
		notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
		notificationBuilder.setContentText("Checking app exists...");
        // -1 is DEFAULT_ALL: default sound, vibration and lights.
        notificationBuilder.setDefaults(-1);
        notificationBuilder.setAutoCancel(true);

        startForeground(1337, notificationBuilder.build());
		// stopForeground(true) removes the notification right after it was posted, and stopSelf
		// ends the service within this same call.
		stopForeground(true);
		stopSelf();
		return Service.START_NOT_STICKY;
	}
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
