/*
 * Tests NotifyAlarmManager's alarms and notifications through Robolectric's shadow AlarmManager
 * and NotificationManager. Alarms are found by their PendingIntent request code. The fixed daily
 * and monthly reminders use codes 23421 and 23422, and other reminders use the id they are given.
 * Firing an alarm means broadcasting its saved intent and running the looper. The tests check
 * scheduled times, including the half-day shift outside 10:00–22:00, the sequence gaps, and that
 * notifications appear only while the activity is stopped.
 */
package com.galsatix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.onecmobile.sudoku.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NotifyAlarmManagerTest extends AppTestBase {
    /**
     * One hour in milliseconds; the long suffix keeps the multiplication from overflowing int.
     */
    private static final long HOUR = 3600 * 1000L;
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns the scheduled alarm whose PendingIntent has the request code, or null when none is
     * scheduled.
     */
    private ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(a.operation).getRequestCode() == requestCode) return a;
        return null;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The intent the alarm would broadcast; it throws if no such alarm is scheduled.
     */
    private Intent fired(int requestCode) {
        return shadowOf(alarm(requestCode).operation).getSavedIntent();
    }

    /**
     * Sends each intent, then runs the looper so the receivers have acted before the assertions.
     */
    private void deliver(Intent... intents) {
        for (Intent intent : intents) app.sendBroadcast(intent);
        idle();
    }

    /**
     * Inflates the collapsed or expanded RemoteViews and reads the notification's info text.
     */
    private static String text(Context context, Notification n, boolean expanded) {
        TextView info = (expanded ? n.bigContentView : n.contentView).apply(context, null).findViewById(R.id.ntf_info);
        return info.getText().toString();
    }

    private static Calendar at(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c;
    }

    @Test
    public void startSchedulesDailyAndMonthlyAt18() {
        start();
        Calendar daily = at(alarm(23421).triggerAtTime), monthly = at(alarm(23422).triggerAtTime);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The daily alarm is for tomorrow at 18:00, and the monthly one for the 1st of next month
        // at 18:00.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), daily.get(Calendar.DAY_OF_YEAR));
        assertEquals(18, daily.get(Calendar.HOUR_OF_DAY));
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        assertEquals(nextMonth.get(Calendar.MONTH), monthly.get(Calendar.MONTH));
        assertEquals(1, monthly.get(Calendar.DAY_OF_MONTH));
        assertEquals(18, monthly.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void alarmsShowTheirNotificationOnlyWhileTheAppIsClosed() {
        start();
        Intent daily = fired(23421), monthly = fired(23422);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first shows that the delivery below schedules both alarms again.
        am.cancel(alarm(23421).operation);
        am.cancel(alarm(23422).operation);
        deliver(daily);
        // While the activity runs, a fired alarm shows no notification.
        assertEquals(0, shadowOf(notifications()).size());
        assertNotNull(alarm(23421));
        assertNotNull(alarm(23422));

        NotifyAlarmManager.setNotifyAlarm(app, 60, R.drawable.notify, 0, 5, "Come back");
        // Request code 5 is the id passed to setNotifyAlarm.
        Intent text = fired(5);
        stopActivity();
        // With the activity stopped, each alarm posts a notification whose id equals its request
        // code.
        deliver(daily, monthly, text);

        // All three notifications share one channel, "default".
        assertEquals(1, notifications().getNotificationChannels().size());
        String[] texts = {app.getString(R.string.notify_daily), app.getString(R.string.notify_mult), "Come back"};
        int[] ids = {23421, 23422, 5};
        for (int i = 0; i < ids.length; i++) {
            Notification n = shadowOf(notifications()).getNotification(ids[i]);
            assertEquals("default", n.getChannelId());
            assertEquals(R.layout.notify_collapsed, n.contentView.getLayoutId());
            assertEquals(R.layout.notify_expanded, n.bigContentView.getLayoutId());
            assertEquals(texts[i], text(app, n, false));
            assertEquals(texts[i], text(app, n, true));
            TextView title = n.contentView.apply(app, null).findViewById(R.id.ntf_title);
            assertEquals(app.getString(R.string.app_name), title.getText().toString());
            assertEquals(R.drawable.notify, n.getSmallIcon().getResId());
            assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
            // Tapping opens MainActivity with the notification flag and the same id as extras.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            assertTrue(tap.getBooleanExtra(NotifyAlarmManager.NAME_NOTIFICATION_FLAG, false));
            assertEquals(ids[i], tap.getIntExtra(NotifyAlarmManager.NAME_ID, 0));
        }
    }

    @Test
    public void gameRemindersAreSetCancelledAndCleared() {
        start();
        long before = System.currentTimeMillis();
        NotifyAlarmManager.setNotifyAlarm(activity, 3600, R.drawable.notify, 1, 7, "Play");
        long when = alarm(7).triggerAtTime - before - HOUR;
        int hour = at(before + HOUR).get(Calendar.HOUR_OF_DAY);
        // The trigger is now + 1 h, moved 12 h when that hour is before 10 or after 22; for
        // example, 22:30 becomes 10:30 the next day, while 21:30 stays.
        long shift = hour < 10 || hour > 22 ? 12 * HOUR : 0;
        assertTrue(when >= shift && when < shift + 1000);

        activity.cancelNotifyAlarm(7);
        assertNull(alarm(7));

        // A notification posted outside the manager, to show that cancelAllNotifications clears
        // everything.
        notifications().notify(9, new Notification.Builder(app, "default").setSmallIcon(R.drawable.notify).build());
        activity.cancelAllNotifications();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void getDayTimeShiftsByHalfADayOutside10To22() {
        // The boundary hours: 9 and 23 are shifted, 10 and 22 are not.
        int[] hours = {9, 10, 22, 23};
        long[] shifts = {12 * HOUR, 0, 0, 12 * HOUR};
        for (int i = 0; i < hours.length; i++) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hours[i]);
            c.set(Calendar.MINUTE, 30);
            long t = c.getTimeInMillis();
            assertEquals("hour " + hours[i], t + shifts[i], NotifyAlarmManager.getDayTime(t));
        }
    }

    @Test
    public void sequenceSchedulesTheGapToItsEntry() {
        start();
        long before = System.currentTimeMillis();
        activity.setNotifyAlarmSequence("1, 3, 7", R.drawable.notify, 2, 11, "Again");
        // Entry 2 of "1, 3, 7" is 7, and the gap from the previous entry is 7 − 3 = 4 days.
        long fourDays = 4 * 24 * HOUR;
        assertEquals(NotifyAlarmManager.getDayTime(before + fourDays), alarm(11).triggerAtTime, 1000);
        assertEquals("Again", fired(11).getStringExtra("text"));

        // A zero gap ("3, 3") and an index past the end (3) both schedule nothing.
        activity.setNotifyAlarmSequence("1, 3, 3", R.drawable.notify, 2, 12, "Again");
        activity.setNotifyAlarmSequence("1, 3, 7", R.drawable.notify, 3, 13, "Again");
        assertNull(alarm(12));
        assertNull(alarm(13));
    }

    @Test
    public void dailyIsSkippedWhenTodaysDailyExists() {
        // Marks today's daily as done, as a yyyyMMdd number in the game preferences.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        app.getSharedPreferences(MainActivity.PREFS_GAME, Context.MODE_PRIVATE).edit()
                .putInt(MainActivity.PREF_LAST_DAILY_DAY, today).commit();
        start();
        Intent daily = fired(23421);
        stopActivity();
        // The app is closed, yet the daily notification is still suppressed.
        deliver(daily);
        assertEquals(0, shadowOf(notifications()).size());
    }
}
