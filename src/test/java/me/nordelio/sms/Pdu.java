/*
 * Packs a sender number and a text into one SMS-DELIVER PDU byte array for the receiver tests,
 * with the text encoded as UTF-16BE.
 */
package me.nordelio.sms;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** A GSM SMS-DELIVER PDU, as SMS_RECEIVED carries it. */
public class Pdu {
	public static byte[] deliver(String sender, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.writeBytes(new byte[] {0, 4, (byte) sender.length(), (byte) 0x81});
		String digits = sender + "F";
		// Each pair of digits is written with its two digits swapped, and an odd count is padded
		// with F. For example, 27242 becomes 27242F and is written as 72 42 F2.
		for (int i = 0; i + 1 < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.writeBytes(new byte[] {0, 8, 0x62, 0x21, 0x61, 0, 0, 0, 0, (byte) body.length});
		pdu.writeBytes(body);
		return pdu.toByteArray();
	}
}
