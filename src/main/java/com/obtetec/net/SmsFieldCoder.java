/*
 * Puts a value (the device uuid) into the SMS login message: URL-safe Base64 without padding,
 * so the text holds no '*' (the message's field separator) and survives any SMS app.
 */
package com.obtetec.net;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class SmsFieldCoder {

	public static String Encode(String text) {
		if (text == null) return "";
		return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
