package com.fenvidex.colouring;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.fenvidex.coloring.R;

public class CheckExistsService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        b0.l_2 notificationBuilder;
        // From Android O, a notification needs a channel that exists before it is posted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            String NOTIFICATION_CHANNEL_ID = "ID";
            String channelName = "Name";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
			notificationBuilder = new b0.l_2(getApplicationContext(), notificationChannel.getId());
		}else{
			notificationBuilder = new b0.l_2(getApplicationContext(), null);
		}
		notificationBuilder.s.icon = R.drawable.ic_launcher;
		notificationBuilder.e(getResources().getString(R.string.app_name));
		notificationBuilder.d("Checking app exists...");
        // -1 sets every default flag: sound, vibration and lights.
        notificationBuilder.s.defaults = -1;
        notificationBuilder.s.flags |= Notification.FLAG_SHOW_LIGHTS;
        notificationBuilder.c(true);

        // startForeground meets the foreground-service start requirement. The notification is then
        // removed at once and the service stops itself.
        startForeground(1337, notificationBuilder.a());
		stopForeground(true);
		stopSelf();
		// The service is not recreated if the system kills it.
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
