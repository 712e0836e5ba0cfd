package kr.co.ixmenex.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AES-128/CBC with the key that the reward service shares: the SHA-256 of SHARED_SECRET, hashed
 * again for each of the given rounds. The result carries the cipher text as "Value" and what the
 * receiver needs besides the shared secret: "IV" and "Rounds".
 */
public class AESUtil {

    private static final String SHARED_SECRET = "ixmenex-cpe-reward";

    /**
     * base64Flags are android.util.Base64 flags for Value and IV: NO_WRAP (2) keeps a header value on
     * one line, NO_PADDING (1, the value of Cipher.ENCRYPT_MODE) drops the trailing '='.
     */
    public static JSONObject encrypt(String text, int base64Flags, int rounds) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidParameterSpecException, IllegalBlockSizeException,
            BadPaddingException, JSONException {
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        byte[] key = sha256.digest(SHARED_SECRET.getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < rounds; i++) {
            key = sha256.digest(key);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
        byte[] iv = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();
        byte[] value = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));

        JSONObject result = new JSONObject();
        result.put("Value", Base64.encodeToString(value, base64Flags));
        result.put("IV", Base64.encodeToString(iv, base64Flags));
        result.put("Rounds", rounds);
        return result;
    }
}
