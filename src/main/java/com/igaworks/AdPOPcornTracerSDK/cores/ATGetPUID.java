package com.igaworks.AdPOPcornTracerSDK.cores;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The phone's id for the tracer: its Android ID, AES-encrypted with the tracer's key and Base64.
 * The same phone always gives the same PUID.
 */
public class ATGetPUID
{
	private static final byte[] PUID_KEY = "AdPOPcornTracer!".getBytes(StandardCharsets.UTF_8);

	/**
	 * Null when the Android ID is missing or can't be encrypted; the query then sends an empty puid.
	 */
	public String getAESPuid(Context context)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PUID_KEY, "AES"));
			byte[] puid = cipher.doFinal(getAndroidId(context).getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(puid, Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static String getAndroidId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
