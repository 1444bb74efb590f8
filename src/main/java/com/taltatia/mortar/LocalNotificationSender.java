/*
 * Schedules and cancels one-shot local notifications through AlarmManager, each delivered as a
 * broadcast to LocalNotification. The requestCode identifies the alarm. Cancelling rebuilds a
 * PendingIntent with the same code and target, which matches the scheduled one whatever its
 * extras, so AlarmManager removes it.
 */
package com.taltatia.mortar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

class LocalNotificationSender 
{
	public static void ScheduleLocalNotification(int requestCode, String payload, String purchaseToken, int delay)
	{
		Calendar cal = Calendar.getInstance();
		// The delay is in seconds from now, so 60 fires one minute later; RTC_WAKEUP wakes the
		// device at that wall-clock time.
		cal.add(Calendar.SECOND, delay);
		
		Log.d("Creating", "" + delay);
		
		Intent intent = new Intent(MortarApplication.getContext(), LocalNotification.class);
		
		intent.putExtra("payload", payload);
		intent.putExtra("o", purchaseToken);
		
		// With FLAG_UPDATE_CURRENT, scheduling again with the same requestCode reuses the
		// PendingIntent with the new extras, and set replaces the earlier alarm for it.
		PendingIntent activity = PendingIntent.getBroadcast(MortarApplication.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager am = (AlarmManager)MortarApplication.getContext().getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), activity);
	}
	
	public static void CancelNotification(int requestCode)
	{
		Intent intent = new Intent(MortarApplication.getContext(), LocalNotification.class);
		
		PendingIntent activity = PendingIntent.getBroadcast(MortarApplication.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager am = (AlarmManager)MortarApplication.getContext().getSystemService(Context.ALARM_SERVICE);
		am.cancel(activity);
	}
}
