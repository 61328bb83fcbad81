/*
 * Tests the come-back reminder, push handling and the check-exists service. setUp builds the state
 * in which a reminder is due: no activity resumed, local hour 15 and last played nine days ago.
 * Each reminder test changes one of these and fires AlarmReceiver through fireReminder, which
 * counts the posted notifications. setHour changes the JVM's default time zone, so tearDown
 * restores the saved one. The last two tests run a data message through the messaging service
 * until its WorkManager job succeeds, and capture the check-exists service's foreground
 * notification through a custom shadow.
 */
package com.fenvidex.colouring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.events.AlarmReceiver;
import com.fenvidex.colouring.firebase.FenvidexMessagingService;
import com.fenvidex.colouring.firebase.FenvidexWorker;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * The come-back reminder (AlarmReceiver, scheduled by PackActivity), a push message's worker and
 * the check-exists service.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAndPushTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Captured when the test instance is built, so that tearDown can undo setHour.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private Application app;
    private NotificationManager notifications;

    @Rule
    public final StandIn.Server standIn = new StandIn.Server();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This flag is static, so it carries over between tests unless it is reset here.
        PackActivity.resumed = false;
        setHour(15);
        // Sets the last-played time to nine days before now.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("APP_LAST_PLAYED_DATE_KEY", System.currentTimeMillis() - 9 * DAY).commit();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /** Makes the default time zone one in which it is now the given hour. */
    private static void setHour(int hour) {
        // The current UTC hour, taken from epoch milliseconds.
        long utcHour = System.currentTimeMillis() / (60 * 60 * 1000L) % 24;
        // The difference to the wanted hour, folded into -12..11 so that it is a valid GMT offset;
        // +24 is added because Java's % keeps the sign. Example: for hour 3 at UTC 20, (-17 + 36)
        // % 24 - 12 = 7, and 20 + 7 = 27, which is hour 3.
        long offset = ((hour - utcHour) % 24 + 24 + 12) % 24 - 12;
        // %+03d gives a signed two-digit hour, such as GMT+07:00 or GMT-05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private int fireReminder() {
        // Calls the receiver directly, as the alarm would, with an intent aimed at itself.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        return shadowOf(notifications).getAllNotifications().size();
    }

    @Test
    public void reminderPostedWhenAwayLongOutsideTheAppInTheDaytime() {
        assertEquals(1, fireReminder());
        // The reminder is posted with notification id 1. Its text is one of four strings, its
        // channel exists, and its content intent opens PackActivity with notification=NotPlayed.
        Notification notification = shadowOf(notifications).getNotification(1);
        String text = shadowOf(notification).getContentText().toString();
        assertTrue(text, Arrays.asList(
                app.getString(R.string.notification_not_played_recently1), app.getString(R.string.notification_not_played_recently2),
                app.getString(R.string.notification_not_played_recently3), app.getString(R.string.notification_not_played_recently4)).contains(text));
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PackActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("NotPlayed", opened.getStringExtra("notification"));
    }

    @Test
    public void noReminderWhileTheAppIsShown() {
        PackActivity.resumed = true;
        assertEquals(0, fireReminder());
    }

    @Test
    public void noReminderAtNight() {
        setHour(3);
        assertEquals(0, fireReminder());
    }

    @Test
    public void noReminderForAPayingCustomer() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PAYINGCUSTOMER", true).commit();
        assertEquals(0, fireReminder());
    }

    @Test
    public void noReminderAfterPlayingRecently() {
        // Running a PackActivity up to pause counts as playing recently.
        Robolectric.buildActivity(PackActivity.class).setup().pause();
        assertEquals(0, fireReminder());
    }

    @Test
    public void packActivitySchedulesTheReminderAndTracksAnOpeningFromIt() {
        ShadowLog.clear();
        Intent intent = new Intent(app, PackActivity.class).putExtra("notification", "NotPlayed");
        // Launching with the reminder's extra both schedules the daily repeating alarm and logs a
        // tracking hit under the tag Tracker.
        Robolectric.buildActivity(PackActivity.class, intent).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        boolean tracked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            // Any Tracker log line that carries both parameters counts as the hit.
            tracked |= item.msg.contains("&ec=notification") && item.msg.contains("&ea=OpenedNotPlayed");
        }
        assertTrue(tracked);
    }

    @Test
    public void dataMessageRunsTheWorker() throws Exception {
        Bundle message = new Bundle();
        message.putString("from", "sender");
        message.putString("refresh", "latest");
        Robolectric.buildService(FenvidexMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        WorkInfo.State state = null;
        // Polls up to 500 times at 10 ms intervals, about five seconds, idling the main looper
        // each time, until the first job tagged with FenvidexWorker's class name has succeeded.
        for (int i = 0; i < 500 && state != WorkInfo.State.SUCCEEDED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag(FenvidexWorker.class.getName()).get();
            state = infos.isEmpty() ? null : infos.get(0).getState();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state);
    }

    /** Keeps the foreground notification, which ShadowService forgets when it is removed. */
    @Implements(Service.class)
    public static class ForegroundRecorder extends ShadowService {
        /**
         * Static so that the test can read it after the shadow instance is gone; it is not cleared
         * between tests.
         */
        static Notification posted;

        @Implementation
        @Override
        protected void startForeground(int id, Notification notification) throws Exception {
            posted = notification;
            // Calling super keeps ShadowService's own bookkeeping, which isForegroundStopped
            // relies on.
            super.startForeground(id, notification);
        }
    }

    @Test
    @Config(shadows = ForegroundRecorder.class)
    public void checkExistsServicePostsItsForegroundNotificationAndStops() {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        ShadowService service = shadowOf(Robolectric.buildService(CheckExistsService.class).create().startCommand(0, 1).get());
        Notification notification = ForegroundRecorder.posted;
        assertEquals("Checking app exists...", shadowOf(notification).getContentText().toString());
        assertEquals("ID", notification.getChannelId());
        // By the time startCommand returns, the service has left the foreground and stopped
        // itself.
        assertTrue(service.isForegroundStopped());
        assertTrue(service.isStoppedBySelf());
    }
}
