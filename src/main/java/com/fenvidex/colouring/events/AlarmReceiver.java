/*
 * Fires on an alarm and may post one reminder notification. It only acts when PackActivity is not
 * resumed and the hour is 11 to 21, and the app must not be marked as paid for. The user must also
 * have last played more than eight days ago. It stores the time it sent the reminder, so the next
 * one can come at least eight days later, and it may also set a flag for a newsletter popup.
 */
package com.fenvidex.colouring.events;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import app.strings.StringTable;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The four reminder texts are stored in the shared StringTable, and one is then picked
		// from it at random.
		String[] sa = {
				context.getResources().getString(R.string.notification_not_played_recently1),
				context.getResources().getString(R.string.notification_not_played_recently2),
				context.getResources().getString(R.string.notification_not_played_recently3),
				context.getResources().getString(R.string.notification_not_played_recently4),
		};
		StringTable.values = sa;

		Intent notificationIntent = null;
		if (!PackActivity.resumed) {
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if (hour > 10 && hour < 22) {
				String msg =null;
				String nType ="";

				if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PAYINGCUSTOMER", false)) {
					// When no date is stored, the default is now, so the difference is about zero
					// and no reminder is sent.
					long lastPlayed = PreferenceManager.getDefaultSharedPreferences(context).getLong("APP_LAST_PLAYED_DATE_KEY", System.currentTimeMillis());
					// 24*60*60*1000*8 is 691,200,000 ms, which is eight days and still fits in an
					// int.
					if ((System.currentTimeMillis() - lastPlayed) > (24 * 60 * 60 * 1000 * 8)) {
						int random = new Random().nextInt(StringTable.values.length);
						msg = StringTable.values[random];
						nType = "NotPlayed";
						// Resetting the stored date here means a reminder is sent at most once per
						// eight days, whether or not the user opens the app.
						PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("APP_LAST_PLAYED_DATE_KEY", System.currentTimeMillis()).commit();
						notificationIntent = new Intent(context, PackActivity.class);
					}
				}
				// This branch never creates the intent. It only changes the event label and sets
				// the popup flag, so a notification still needs the not-played branch above to
				// have run.
				if (Locale.getDefault().getLanguage().equals("en")) {
					if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("INCLUDE_NEWSLETTER", false)) {
						if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("VISITED_NEWSLETTER", true)) {
							// 1000*60*60 ms is one hour of total drawing time.
							if (PreferenceManager.getDefaultSharedPreferences(context).getLong("TOTAL_DRAWING_TIME", 0) > 1000 * 60 * 60) {
								PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SHOW_NEWSLETTER_POPUP", true).apply();
								nType = "NewsLetter";
							}
						}
					}
				}
				if (notificationIntent != null) {
					PackActivity.trackEvent("notification", nType);
					notificationIntent.putExtra("notification",nType);
					// Notification channels exist from API 26 on; creating the same channel again
					// just updates its name.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("reminder", context.getResources().getString(R.string.notification_channel_reminder), NotificationManager.IMPORTANCE_DEFAULT));
					}
					NotificationCompat.Builder mBuilder =
							new NotificationCompat.Builder(context, "reminder")
									.setSmallIcon(R.drawable.notification_icon_small)
									.setContentTitle(context.getResources().getString(R.string.app_name))
									.setContentText(msg).setAutoCancel(true);

					// Request code 0 and FLAG_IMMUTABLE; the "notification" extra is already on
					// the intent, so PackActivity receives the type when it is opened.
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
							notificationIntent, PendingIntent.FLAG_IMMUTABLE);
					mBuilder.setContentIntent(contentIntent);

					NotificationManager mNotificationManager =
			            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// A fixed id of 1 means a new reminder replaces any earlier one still showing.
					mNotificationManager.notify(1, mBuilder.build());

		        }
			}
		}
	}

}
