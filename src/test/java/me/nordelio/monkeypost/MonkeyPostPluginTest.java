/*
 * Checks the plug-in through the calls the game makes and the broadcasts Android sends, reading
 * results from Robolectric shadows. Each test starts a fresh game activity and keeps shadows of
 * its alarm and notification managers. Notification tests schedule through Notifier and then fire
 * the single pending alarm by hand. SMS tests broadcast built PDUs and read back the
 * UnitySendMessage calls that the stub logs under the tag Unity. The receiver is unregistered
 * after every test, so a registration never carries over to the next one.
 */
package me.nordelio.monkeypost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import me.nordelio.notifications.Notifier;
import me.nordelio.sms.PagaSMSReceiver;
import me.nordelio.sms.Pdu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** The plug-in's jobs, as the game and Android start them. */
@RunWith(RobolectricTestRunner.class)
public class MonkeyPostPluginTest {
	private Activity activity;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(MonkeyPostNativeActivity.class).setup().get();
		alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		notifications = shadowOf(activity.getSystemService(NotificationManager.class));
	}

	/**
	 * This runs even in tests that never registered, which is harmless because unregistering twice
	 * is tolerated, as the codes test shows.
	 */
	@After
	public void stopListening() {
		PagaSMSReceiver.unregisterBroadcastReceiver();
	}

	@Test
	public void launcherStartsTheGameActivity() {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		assertEquals(MonkeyPostNativeActivity.class.getName(), launch.getComponent().getClassName());
		// The stub activity stores itself in currentActivity on create, so this new instance
		// replaces the one from startGame.
		activity = Robolectric.buildActivity(MonkeyPostNativeActivity.class, launch).setup().get();
		assertSame(activity, UnityPlayer.currentActivity);
	}

	// Notifications

	private void fireAlarm() throws Exception {
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Android 5+ lists the game's own task even in the background.
	private void runGame(int importance) {
		ActivityManager manager = activity.getSystemService(ActivityManager.class);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf(manager).setTasks(List.of(task));
		manager.getRunningAppProcesses().get(0).importance = importance;
	}

	@Test
	public void alarmInBackgroundPostsTheLatestScheduledNotification() throws Exception {
		runGame(ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
		// Read before scheduling, so the 1000 ms tolerance below covers the time between this line
		// and the call.
		long now = System.currentTimeMillis();
		Notifier.sendNotification("n", "Title", "Msg", 60);
		Notifier.sendNotification("n2", "Title2", "Msg2", 120);
		// The second call replaces the first alarm instead of adding one, so only the later
		// notification is ever posted.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);
		// A delay of 120 seconds gives now + 120 × 1000 = now + 120_000 ms.
		assertEquals(now + 120_000, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);

		fireAlarm();
		Notification posted = notifications.getNotification(0);
		assertEquals("Title2", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Msg2", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Msg2", posted.tickerText.toString());
		// The id passed to sendNotification is shown as the info text.
		assertEquals("n2", posted.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
		assertEquals(R.drawable.app_icon, posted.getSmallIcon().getResId());
		assertEquals(Notification.FLAG_AUTO_CANCEL, posted.flags & Notification.FLAG_AUTO_CANCEL);
		// Tapping the notification reopens the game activity.
		assertEquals(MonkeyPostNativeActivity.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmInForegroundPostsNothing() throws Exception {
		runGame(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		Notifier.sendNotification("n", "Title", "Msg", 60);
		fireAlarm();
		assertEquals(0, notifications.size());
	}

	@Test
	public void cancelRemovesThePendingAlarm() {
		// Needs no runGame, since the alarm is cancelled before it could fire.
		Notifier.sendNotification("n", "Title", "Msg", 60);
		Notifier.cancelNotifications();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	// Verification SMS

	private List<String> deliver(String sender, String text) {
		// The receiver reads the PDUs from the "pdus" extra, here with one message.
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[] {Pdu.deliver(sender, text)});
		return deliver(sms);
	}

	// Delivers the broadcast, then tells what the game has received so far.
	private List<String> deliver(Intent sms) {
		activity.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
		// The log keeps growing within a test, so each call returns every code received so far,
		// not only the newest.
		return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void codesReachTheGameUntilUnregistered() {
		PagaSMSReceiver.registerBroadcastReceiver();
		// Only the digits are forwarded, and the trailing text is ignored.
		deliver("27242", "Your code is 4711, valid 10 min");
		List<String> received = List.of("GameManager.OnVerificationCodeReceived(4711)",
				"GameManager.OnVerificationCodeReceived(0815)");
		// A second sender is accepted too, and leading zeros survive, because the code is passed
		// on as text.
		assertEquals(received, deliver("2348000000001", "Code: 0815"));
		PagaSMSReceiver.unregisterBroadcastReceiver();
		PagaSMSReceiver.unregisterBroadcastReceiver();
		// After unregistering, the list is unchanged, so the 9999 never reached the game.
		assertEquals(received, deliver("27242", "Your code is 9999"));
	}

	@Test
	public void otherSendersTextsWithoutDigitsAndEmptyIntentsSendNothing() {
		PagaSMSReceiver.registerBroadcastReceiver();
		// A sender that is not accepted produces nothing.
		deliver("5551234", "Your code is 4711");
		deliver("27242", "No code today");
		// A broadcast with no pdus extra must not throw and must forward nothing.
		assertEquals(List.of(), deliver(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)));
	}
}
