/*
 * Schedules and shows the app's local reminder notifications through AlarmManager, with this
 * receiver as the alarm target. Each alarm is a broadcast PendingIntent whose request code is the
 * notification id, so setting an alarm with the same id replaces the earlier one. When an alarm
 * fires and the app has no live main activity, notify builds and posts the notification. Either
 * way, onReceive then reschedules the daily reminder and the reminder for the start of next month.
 * Delays for one-off and sequence alarms are moved by getDayTime so they do not land at night.
 */
package com.galsatix.sudoku;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.onecmobile.sudoku.R;

import java.util.Calendar;

/**
 * Any exception in onReceive is swallowed, so a failed notification never stops the broadcast.
 */
public class NotifyAlarmManager extends BroadcastReceiver {

	public static final String NAME_NOTIFICATION_FLAG	= "isNotification";
	public static final String NAME_ID		= "id";
	private static final String NAME_ICON	= "icon";
	private static final String NAME_INDEX	= "index";
	private static final String NAME_SEQUENCE = "sequence";
	
	/**
	 * Request code and notification id of the daily reminder; the _MULT value is used for the
	 * monthly one. Using separate values lets both alarms be pending together.
	 */
	private static final int SIMPLE_NOTIFAY 		= 23421;
	private static final int SIMPLE_NOTIFAY_MULT	= 23422;
	
	static String TAG = "main";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.i(TAG, "notification receive");
			/** app not running, show notification */
			if (MainActivity.mainActivity == null) 
				notify(context, intent);
			
			// Rescheduling runs on every receipt, including when the app is open and no
			// notification is shown.
			startNotifyAlarm(context);		
		}
		catch (Exception e) {}
	}

	public static void startNotifyAlarm(Context context) {
		// Only the hour is set, so minutes and seconds keep the current values: at 14:37 the daily
		// alarm is set for 18:37 tomorrow.
		startNotifyAlarm(context, getNotifyTime2(), false);

		Calendar expTime = Calendar.getInstance();

		/** start MULT notify */
		expTime.add(Calendar.MONTH, 1);
		// Adding a month first and then setting the day gives the 1st of the next month. Example:
		// on the 20th of March this yields the 1st of April, at 18 hours and the current minutes.
		expTime.set(Calendar.DAY_OF_MONTH, 1);
		expTime.set(Calendar.HOUR_OF_DAY, 18);

		startNotifyAlarm(context, expTime.getTimeInMillis(), true);		
	}
	
	public static void startNotifyAlarm(Context context, long alarmTime, boolean mult) {
		Intent intent = new Intent(context, NotifyAlarmManager.class);
		
		// The request code decides which pending alarm is replaced; extras do not take part in
		// PendingIntent matching.
		int notifyID = mult ? SIMPLE_NOTIFAY_MULT : SIMPLE_NOTIFAY;
		
		intent.putExtra(NAME_ICON, R.drawable.notify);
		intent.putExtra(NAME_INDEX, 0);
		intent.putExtra(NAME_ID, notifyID);
		intent.putExtra(NAME_SEQUENCE, "");
		
		// notify uses the presence of this extra, not its value, to choose the monthly text.
		if (mult) intent.putExtra("Mult", true);
		
		intent.setAction("com.galsatix.randomaction");		
		
		
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		
		PendingIntent sender = PendingIntent.getBroadcast(context, notifyID, intent, flags);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first, together with FLAG_UPDATE_CURRENT, leaves one pending alarm per id.
		am.cancel(sender);
		
		
		Log.i("main", "startNotifyAlarm=" + alarmTime);

		// RTC does not wake the device; the alarm is delivered when the device next wakes.
		am.set(AlarmManager.RTC, alarmTime, sender);		
	}

	/**
	 * Example: at 17:20 the shifted hour is 18, so the result is 18:20 today; at 18:10 the shifted
	 * hour is 19, so it becomes 18:10 tomorrow.
	 */
	private static long getNotifyTime() {
		Calendar expTime = Calendar.getInstance();
		
		/** +1 hour */
		expTime.add(Calendar.HOUR_OF_DAY, 1);
		/** if next day */
		if (expTime.get(Calendar.HOUR_OF_DAY) > 18) expTime.add(Calendar.DAY_OF_YEAR, 1);
		
		expTime.set(Calendar.HOUR_OF_DAY, 18);
		
		return expTime.getTimeInMillis();
	}
	
	
	/**
	 * Always 18 hours tomorrow, keeping the current minutes and seconds.
	 */
	private static long getNotifyTime2() {
		Calendar expTime = Calendar.getInstance();
		
		expTime.add(Calendar.DAY_OF_YEAR, 1);
		
		expTime.set(Calendar.HOUR_OF_DAY, 18);
		
		return expTime.getTimeInMillis();
	}

	
	/**
	 * 
	 * @param context
	 * @param delay seconds
	 * @param icon
	 * @param index
	 * @param id
	 * @param text
	 */
	public static void setNotifyAlarm(Context context, int delay, int icon,
			int index, int id, String text) {

		Log.i(TAG, "setNotifyAlarm:" + delay + "," + index + "," + id + "," + text);
		
		Intent intent = new Intent(context, NotifyAlarmManager.class);
		intent.putExtra("text", text);
		intent.putExtra(NAME_ICON, icon);
		intent.putExtra(NAME_INDEX, index);
		intent.putExtra(NAME_ID, id);
		intent.putExtra(NAME_SEQUENCE, "");
		intent.setAction("com.galsatix.randomaction");

		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, flags);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		
		// The delay is multiplied as a long, so large delays in seconds do not overflow int.
		long alarm = System.currentTimeMillis() + delay * 1000L;
		
		long dayTime = getDayTime(alarm);
		
		// The time passed to the alarm is the one after the night shift, so the logged del is 0 or
		// twelve hours.
		am.set(AlarmManager.RTC, dayTime, sender);
		
		Log.i(TAG, "Set alarm:" + text + "," + index + 
				", alarmTime=" + dayTime + ", del=" +  (dayTime - alarm)); 
	}
	
	static void setNotifyAlarmSequence(Context context, String sequence,
			int icon, int index, int id, String text) {
		// Entries are cumulative day counts separated by commas, with any spaces around them, such
		// as "1, 3, 7".
		String[] aSequence = sequence.split("\\s*,\\s*");

		for (int i = 0; i < aSequence.length; i++) {
			Log.i(TAG, "sequence:" + aSequence[i]);
		}
		
		// An index past the last entry schedules nothing and leaves any pending alarm with this id
		// in place.
		if (aSequence.length >= index + 1) {
			Intent intent = new Intent(context, NotifyAlarmManager.class);
			intent.putExtra(NAME_ICON, icon);
			intent.putExtra(NAME_INDEX, index);
			intent.putExtra(NAME_ID, id);
			intent.putExtra(NAME_SEQUENCE, sequence);
			intent.putExtra("text", text);
			intent.setAction("com.galsatix.randomaction");
			
			int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
			PendingIntent sender = PendingIntent.getBroadcast(
					context, id, intent, flags);
			AlarmManager am = (AlarmManager) context.getSystemService(
								Context.ALARM_SERVICE);

			am.cancel(sender);
			
			/** days since the previous sequence entry */
			int index1 = (index > 0) ? Integer.parseInt(aSequence[index - 1]) : 0;
			// Example: with "1, 3, 7" and index 2 the delay is 7 - 3 = 4 days. A non-numeric entry
			// makes parseInt throw, and this method does not catch it.
			int alarm = Integer.parseInt(aSequence[index]) - index1;
			
			// When the delay is zero or negative, the alarm cancelled above is not replaced.
			if (alarm > 0)
				am.set(AlarmManager.RTC_WAKEUP, 
						getDayTime(System.currentTimeMillis() + alarm * 24L * 60 * 60 * 1000), sender);
		}
	}
	
	/**
	 * Moves a time whose hour falls before 10 or after 22 forward by twelve hours. For example,
	 * 03:00 becomes 15:00 and 23:30 becomes 11:30 next day, while 22:59 is kept.
	 */
	static long getDayTime(long alarm) {
		
		Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(alarm);
    	
    	/** outside 10..22 hours shift by half a day */
    	if (calendar.get(Calendar.HOUR_OF_DAY) < 10 || calendar.get(Calendar.HOUR_OF_DAY) > 22) {
    		alarm += 12 * 60 * 60 * 1000;
    	}
    	
    	return alarm;
	}
	
	
	/**
	 * The intent matches the scheduled ones by component, action and request code, so it cancels
	 * the alarm set with the same id.
	 */
	static void cancelNotifyAlarm(Context context, int id) {
		Intent intent = new Intent(context, NotifyAlarmManager.class);
		intent.setAction("com.galsatix.randomaction");

		int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, flags);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		am.cancel(sender);
	}
	
	
	
	
	static final String channel_id = "default";
	static final String channel_title = "Default Channel";


	
	static void notify(Context context, Intent intent) {
		Log.i("main", "notify");
		try {
			String textTitle = context.getString(R.string.app_name);
			String textMessage = intent.getStringExtra("text");

			// The id is also used as the notification id, so a new notification with the same id
			// replaces the one shown.
			int id = intent.getIntExtra(NAME_ID, 0);
			Log.i("main", "notify, id=" + id + ", message=" + textMessage);
			
			/** if MULT notify */
			if (intent.hasExtra("Mult")) {
				textMessage = MainActivity.getNotifStringMult(context);
			} else {
				/** if common notify */
				if (id == SIMPLE_NOTIFAY) {
					// Daily reminders take their text from MainActivity and ignore the "text"
					// extra.
					textMessage = MainActivity.getNotifString(context);

					/** start update notify for next day */
					startNotifyAlarm(context, getNotifyTime2(), 
							intent.hasExtra("Mult"));
					
					/** if today daily exist */		
					if (MainActivity.isTodayDailyExist(context)) {
						Log.i("main", "notify return: isTodayDailyExist");
						// The next day's alarm was set above, so skipping the notification here
						// still keeps the daily cycle going.
						return;
					}
				}
			}
			
			// On newer platforms the notification below needs the channel to exist before it is
			// posted.
			setChannel(context);
				
			Intent activityIntent = new Intent(context, MainActivity.class);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Tells MainActivity it was opened from a notification, and which one.
			activityIntent.putExtra(NAME_NOTIFICATION_FLAG, true);
			activityIntent.putExtra(NAME_ID, id);

			
			RemoteViews notificationCollapsedView = new RemoteViews(context
					.getPackageName(), R.layout.notify_collapsed);
			notificationCollapsedView.setTextViewText(R.id.ntf_title,
					textTitle);
			notificationCollapsedView.setTextViewText(R.id.ntf_info,
					textMessage);

			RemoteViews notificationExpandedView = new RemoteViews(
					context.getPackageName(), R.layout.notify_expanded);
			notificationExpandedView.setTextViewText(R.id.ntf_title,
					textTitle);
			notificationExpandedView.setTextViewText(R.id.ntf_info,
					textMessage);
			

			Notification notification = new NotificationCompat.Builder(context, channel_id)
					.setCustomContentView(notificationCollapsedView)
					.setCustomBigContentView(notificationExpandedView)
					.setSmallIcon(R.drawable.notify)
					.setAutoCancel(true)
					.setTicker(textMessage)
					.setContentIntent(
							PendingIntent.getActivity(context, 0, activityIntent,
									PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
					.setWhen(System.currentTimeMillis()).setDefaults(
							Notification.DEFAULT_ALL).build();

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(id, notification);	
		} catch (Exception e) {
			Log.e("main", "notify error", e);
			FirebaseHelper.logExcepcion("notify", e);
		}
	}
	
	
	
	static void cancelAllNotifications(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
	
	
	
	/**
	 * @param context
	 */
	static void setChannel(Context context) {
		// Notification channels exist from API 26 on; older versions post without one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {	
			NotificationManager mNotificationManager =
			        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel mChannel = mNotificationManager.getNotificationChannel(channel_id);
			
			// The channel is created only once; later calls leave an existing channel as it is.
			if (mChannel == null) {
				mChannel = new NotificationChannel(channel_id, channel_title, NotificationManager.IMPORTANCE_HIGH);
				
				// Configure the notification channel.
				/** add lights support */
				mChannel.enableVibration(true);
				mChannel.enableLights(true);
				mChannel.setLightColor(Color.GREEN);
				mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

				mNotificationManager.createNotificationChannel(mChannel);
			}
			
		}
	}	
}
