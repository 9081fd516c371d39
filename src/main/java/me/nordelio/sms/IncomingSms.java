/*
 * Reads incoming SMS broadcasts and decodes each PDU. For messages from a fixed set of senders, it
 * takes the first run of digits and passes it to Unity as a verification code, calling
 * OnVerificationCodeReceived on the GameManager object. PagaSMSReceiver registers it at runtime.
 */
package me.nordelio.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IncomingSms extends BroadcastReceiver {

	// Get the object of SmsManager
	final SmsManager sms = SmsManager.getDefault();

	@Override
	public void onReceive(Context context, Intent intent) {

		// Retrieves a map of extended data from the intent.
		final Bundle bundle = intent.getExtras();

		// Any failure here, such as a missing "pdus" extra, is caught and logged, so the broadcast
		// never crashes the app.
		try {

			if (bundle != null) {

				Log.i("SMS Received", "sms detected");

				// Each element is the raw bytes of one message part; a multi-part SMS arrives as
				// several PDUs and each is checked on its own.
				final Object[] pdusObj = (Object[]) bundle.get("pdus");

				for (int i = 0; i < pdusObj.length; i++) {

					SmsMessage currentMessage = SmsMessage
							.createFromPdu((byte[]) pdusObj[i]);
					String phoneNumber = currentMessage
							.getDisplayOriginatingAddress();

					String message = currentMessage.getDisplayMessageBody();

					Log.i("SMS Received","phoneNumber: "+phoneNumber);
					Log.i("SMS Received","message received");
					
					// Check the sender to filter messages which we require to
					// read
					
					if (phoneNumber.equals("27242")
							|| phoneNumber.contains("8000000001")
							|| phoneNumber.contains("8000000002")) {

						// Reached only when the sender equals the short code exactly or contains
						// either listed number, so prefixed forms of those numbers also match.
						Log.i("SMS Received", "phone number matched...");

						// Only the first digit run is taken: "Code 4821, valid 5 min" yields
						// "4821".
						Pattern pattern = Pattern.compile("\\d+");
						Matcher matcher = pattern.matcher(message);
						if (matcher.find()) {

							Log.i("SMS Received", "pattern matched");

							String code = matcher.group();

							// Pass the code to the Unity game

							if (UnityPlayer.currentActivity != null) {
								
								// The code is only forwarded while a Unity activity exists;
								// otherwise it is dropped.
								Log.i("SMS Received", "verification code received");
								UnityPlayer.UnitySendMessage("GameManager",
										"OnVerificationCodeReceived", code);
							}

						}
					}
				}

			}

		} catch (Exception e) {

			Log.e("SmsReceiver", "Exception smsReceiver" + e);

		}

	}

}
