package me.nordelio.monkeypost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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

	@After
	public void stopListening() {
		PagaSMSReceiver.unregisterBroadcastReceiver();
	}

	@Test
	public void launcherStartsTheGameActivity() {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		assertEquals(MonkeyPostNativeActivity.class.getName(), launch.getComponent().getClassName());
		activity = Robolectric.buildActivity(MonkeyPostNativeActivity.class, launch).setup().get();
		assertSame(activity, UnityPlayer.currentActivity);
	}
}
