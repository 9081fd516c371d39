/*
 * Drives the plug-in once from the game's side and prints what comes back instead of asserting. It
 * starts the game activity, registers the SMS receiver, broadcasts one verification text, then
 * schedules a notification, lowers the process to service importance and fires the alarm by hand.
 * Each broadcast is processed only when the main looper is idled.
 */
package me.nordelio.monkeypost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;

import me.nordelio.notifications.Notifier;
import me.nordelio.sms.PagaSMSReceiver;
import me.nordelio.sms.Pdu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Not a test: the game's part, run alone by mvn test -Dtest=GameExample */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void play() throws Exception {
		Activity activity = Robolectric.buildActivity(MonkeyPostNativeActivity.class).setup().get();
		PagaSMSReceiver.registerBroadcastReceiver();
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[] {Pdu.deliver("27242", "Your code is 4711")});
		activity.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
		// get(0) throws if the receiver forwarded nothing to the Unity stub.
		System.out.println("Game received " + ShadowLog.getLogsForTag("Unity").get(0).msg);

		Notifier.sendNotification("mail", "Post", "A letter is waiting", 60);
		// The player has left the game.
		activity.getSystemService(ActivityManager.class).getRunningAppProcesses().get(0).importance =
				ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
		// Robolectric never fires alarms by itself, so the scheduled PendingIntent is sent
		// directly.
		shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification posted = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(0);
		System.out.println("Posted " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ ": " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
		// Undoes the registration from the start of the run.
		PagaSMSReceiver.unregisterBroadcastReceiver();
	}
}
