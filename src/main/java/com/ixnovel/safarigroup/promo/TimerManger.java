/*
 * Schedules four daily repeating wake-up alarms, at 6:00, 10:00, 12:00 and 14:00, that broadcast
 * to SimpleBroadcastReceiver with the activate extra. The singleton keeps the first context it is
 * given. Each alarm uses its own request code, 0 to 3, so the PendingIntents stay distinct.
 * createAlarm schedules an alarm only when probing finds none, so calling setTimer again does not
 * reschedule.
 */
package com.ixnovel.safarigroup.promo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class TimerManger {
	private static TimerManger timer;
	private final Context context;
	private TimerManger(Context c) {
		context=c;
	}
	public static TimerManger getInstance(Context c) {
		if(timer==null)
		timer = new TimerManger(c);
		return timer;
	}
	
	
	public void setTimer()
	{
		createAlarm(0,6,0,0);
		createAlarm(1,10,0,0);
		createAlarm(2,12,0,0);
		createAlarm(3,14,0,0);
	}
	private void createAlarm(int id,int hour,int minute,int sec) {
		// The probe lacks the extra, but PendingIntent matching ignores extras, so an alarm
		// already scheduled with this request code is still found.
		boolean alarmUp = (PendingIntent.getBroadcast(context, id,
				new Intent(context, SimpleBroadcastReceiver.class),
				PendingIntent.FLAG_NO_CREATE) != null);
		if (!alarmUp) {
			// create a pending intent to send an intent to
			// SimpleBroadcastReceiver
			Intent intent = new Intent(context, SimpleBroadcastReceiver.class);
			intent.putExtra("activate", true);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			setAlarm(pendingIntent,hour,minute,sec);
		}

	}

	private void setAlarm(PendingIntent intent, int hourMinutesInDayTime,
			int minuteMinutesInDayTime, int secMinutesInDayTime) {
		// get the current time
		Calendar calendar = Calendar.getInstance();
		// Only hour, minute and second are changed, so the date stays today; at 11:00 the 6:00 and
		// 10:00 times are past, and the alarm manager fires those alarms at once before repeating
		// daily.
		calendar.setTimeInMillis(System.currentTimeMillis());
		// set the hour that you want the alarm to run
		calendar.set(Calendar.HOUR_OF_DAY, hourMinutesInDayTime);
		calendar.set(Calendar.MINUTE, minuteMinutesInDayTime);
		calendar.set(Calendar.SECOND, secMinutesInDayTime);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				intent);
	}
	public  Intent cancelAlarmIfExists(Context mContext,int requestCode, Intent intent) {
	    try {
		    // Flags 0 return a matching PendingIntent or create one; cancel removes any alarm
		    // whose intent matches, and the intent is returned as passed.
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, 0);
		    AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		    am.cancel(pendingIntent);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    return intent;
	}

}
