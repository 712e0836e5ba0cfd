/*
 * Encrypts or decrypts bytes with a Cipher named by the caller; both directions go through run,
 * which differs only in the mode it passes. Any GeneralSecurityException, such as an unknown
 * algorithm name or input of the wrong length, comes back as an IllegalArgumentException.
 */
package com.daldavel.fantasticheroes.normal.freefull.google.global.android.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WrapperUtility {

	/** The key text is cut or zero-padded to the 16 bytes of an AES-128 key. */
	private static final int KEY_SIZE = 16;

	public static byte[] encrypt(String algorithm, String key, byte[] data) {
		return run(Cipher.ENCRYPT_MODE, algorithm, key, data);
	}

	public static byte[] decrypt(String algorithm, String key, byte[] data) {
		return run(Cipher.DECRYPT_MODE, algorithm, key, data);
	}

	private static byte[] run(int mode, String algorithm, String key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			// The key text's UTF-8 bytes are cut or zero-padded to KEY_SIZE: a 20-byte text keeps
			// its first 16 bytes, and a 5-byte text gets 11 zero bytes added.
			byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), KEY_SIZE);
			cipher.init(mode, new SecretKeySpec(keyBytes, algorithm));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
