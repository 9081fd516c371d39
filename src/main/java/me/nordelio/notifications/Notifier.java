/*
 * Schedules a local notification through AlarmManager and, when the alarm fires, posts it only if
 * this app's process is not in the foreground. sendNotification packs name, title and message into
 * an intent aimed at this receiver and sets a wake-up alarm. onReceive checks the foreground state
 * and calls ShowNotification, which builds a notification that opens MonkeyPostNativeActivity when
 * tapped. cancelNotifications builds an intent that matches the scheduled one, so the pending
 * alarm is dropped. The static entry points read UnityPlayer.currentActivity, so they need a live
 * Unity activity.
 */
package me.nordelio.notifications;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

import me.nordelio.monkeypost.MonkeyPostNativeActivity;
import me.nordelio.monkeypost.R;

public class Notifier extends BroadcastReceiver {
	boolean printLog = true;
	
	/**
	 * Send notification for a scheduled time.
	 * 
	 * @param secondsFromNow
	 *            the seconds from now for the scheduled time
	 */
	public static void sendNotification(String name,String title,String message, int secondsFromNow) {

		Log.i("From Native", "Send Notification Received");

		// The trigger time is now plus secondsFromNow, for example 60 gives now plus 60000 ms;
		// zero or a negative value gives a time already past, which AlarmManager fires at once.
		Calendar calendar = Calendar.getInstance();
		//Number of seconds from now
		calendar.add(Calendar.SECOND, secondsFromNow);
		
		Activity act = UnityPlayer.currentActivity;
		AlarmManager am = (AlarmManager) act.getSystemService(Activity.ALARM_SERVICE);
		
		Intent intent = new Intent(act, Notifier.class);
		intent.putExtra("name", name);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		
		// The request code is always 0 and the target is always this class, so every call maps to
		// the same PendingIntent; FLAG_UPDATE_CURRENT swaps in the new extras and set() replaces
		// the earlier alarm, so only the latest schedule survives.
		PendingIntent sender = PendingIntent.getBroadcast(act, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

	}
	
	public static void cancelNotifications() {

		Log.i("From Native", "Cancel Notifications Received");

		Activity act = UnityPlayer.currentActivity;
		AlarmManager alarmManager =
				(AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		Intent cancelNotificationsIntent = new Intent(act,Notifier.class);
		// Intent matching ignores extras, so this bare intent with request code 0 still finds the
		// alarm set by sendNotification.
		PendingIntent cancelNotificationsPendingIntent = PendingIntent.getBroadcast(act, 0,cancelNotificationsIntent,0);
		alarmManager.cancel(cancelNotificationsPendingIntent);
	}
	
	void ShowNotification(Context context,Intent intent){
			Log.i("From Native", "Show Notifications Called from Alarm");
		Intent gameIntent = new Intent(context, MonkeyPostNativeActivity.class);
		
		// Tapping the notification launches the game activity through this intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				gameIntent, 0);

		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(context);
			// Auto-cancel clears the notification once tapped; any extra missing from the intent
			// leaves its field empty.
			mBuilder.setAutoCancel(true) 
			        .setDefaults(Notification.DEFAULT_ALL)
			        .setSmallIcon(R.drawable.app_icon)
			        .setTicker(intent.getStringExtra("message"))
			        .setContentTitle(intent.getStringExtra("title"))
			        .setContentText(intent.getStringExtra("message"))
			        .setContentIntent(contentIntent)
			        .setGroup("Monkey Post")
			        .setContentInfo(intent.getStringExtra("name"));

			NotificationManager notificationManager =
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 0 makes each new notification replace the one already shown instead of
			// stacking.
			notificationManager.notify(0, mBuilder.build());
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("From Native", "Local notifications on receive called");

	    // check if app is in foreground
	    if (!isAppInForeground(context.getApplicationContext()))
	    {
	    	Log.e("MonkeyPost", "App is in background");
	    	// app is used at background, so he must be notified
	    	ShowNotification(context, intent);
	    }
	    else
	    {
	    	Log.e("MonkeyPost", "App is in foreground");
	        // App is showing to the user, so don't bother notifying
	    }
	}
	
	/**
	 * Searches the running processes for this process's pid and reports true only when its
	 * importance is IMPORTANCE_FOREGROUND; if the pid is not listed the result is false.
	 */
	public static boolean isAppInForeground(Context context) {
	    ActivityManager activityManager = (ActivityManager) context
	            .getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningAppProcessInfo process : activityManager
	            .getRunningAppProcesses())
	        if (process.pid == android.os.Process.myPid())
	            return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		return false;
	}
}
