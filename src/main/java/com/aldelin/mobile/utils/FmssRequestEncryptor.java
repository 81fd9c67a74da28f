package com.aldelin.mobile.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Seals a request as AES-GCM under a key drawn from its WIB date, so that the server can open it
 * on its own clock. The result, nonce then sealed text in URL-safe Base64, goes as a parameter
 * name.
 */
public class FmssRequestEncryptor
{
	public static String encrypt(String request, Calendar wib) throws Exception
	{
		TimeZone jakarta = TimeZone.getTimeZone("Asia/Jakarta");
		// Before the first NTP answer the device clock stands in for WIB.
		if (wib == null)
			wib = Calendar.getInstance(jakarta);
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		day.setTimeZone(jakarta);
		byte[] key = MessageDigest.getInstance("SHA-256").digest(("FMSS" + day.format(wib.getTime())).getBytes("UTF-8"));

		byte[] nonce = new byte[12];
		new SecureRandom().nextBytes(nonce);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new GCMParameterSpec(128, nonce));
		byte[] sealed = cipher.doFinal(request.getBytes("UTF-8"));

		byte[] out = new byte[nonce.length + sealed.length];
		System.arraycopy(nonce, 0, out, 0, nonce.length);
		System.arraycopy(sealed, 0, out, nonce.length, sealed.length);
		return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
