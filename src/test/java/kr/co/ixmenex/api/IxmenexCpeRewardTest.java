package kr.co.ixmenex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.module.addmodules.AddModulesActivity;
import com.unity3d.player.UnityHost;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;
import standin.UnityRunner;

@RunWith(UnityRunner.class)
public class IxmenexCpeRewardTest {
    /**
     * This path lies under the server's reward context, so a context created for it is the longer
     * matching prefix and takes only the encrypt request.
     */
    static final String ENCRYPT = "/ad_mobile/ex_service/appexec_encrypt.php";

    Context context;
    List<String> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void newInstall() throws Exception {
        // AddModulesActivity starts nothing of the reward, so the install is new.
        context = UnityHost.start(AddModulesActivity.class).get().getApplicationContext();
        // The server starts once per JVM and keeps its received list across tests.
        StandInServer.received.clear();
    }

    @After
    public void serverAnswersAgain() {
        try {
            // removeContext throws IllegalArgumentException when no context has this path, as
            // after tests that never call encryptReplies.
            StandInServer.https.removeContext(ENCRYPT);
        } catch (IllegalArgumentException notReplaced) {
        }
    }

    /** A reward object as the app makes one, on each call; its results go to the results list. */
    IxmenexCpeReward reward() {
        IxmenexCpeReward reward = new IxmenexCpeReward(context);
        reward.setIxmenexCpeRewardCallback(new IxmenexCpeReward.IxmenexCpeRewardCallback() {
            @Override
            public void onResult(boolean result, Integer stepCode, String errorCode) {
                results.add(result + " " + stepCode + " " + errorCode);
            }
        });
        return reward;
    }

    /** The encrypt request gets this reply instead of the stand-in server's; null drops the connection. */
    void encryptReplies(String body) {
        // createContext fails for a path that already has a context, so the previous override goes
        // first.
        serverAnswersAgain();
        StandInServer.https.createContext(ENCRYPT, exchange -> {
            if (body == null) {
                exchange.close();
                return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body at all, whereas 0 would mean a chunked body.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    @Test
    public void startThenActionRewardsOnceAndKeepsTheStep() throws Exception {
        UnityHost.run(reward()::start);
        UnityHost.run(reward()::action);
        assertEquals(2, StandInServer.received.size());
        assertTrue(StandInServer.received.get(0).startsWith("https://kr.adlatte.com" + ENCRYPT));
        // The key is 32 hex digits because the server makes it from a UUID with its dashes
        // removed.
        assertTrue(StandInServer.received.get(1).matches(".*appexec_reward.php .*&key=[0-9a-f]{32}.*"));
        assertEquals(300, context.getSharedPreferences("adlatteData", 0).getInt("step", 0));
        UnityHost.run(reward()::start);
        UnityHost.run(reward()::action);
        // The second start fails with -20200 at step 300, and the action after it succeeds but
        // reports -20200 as its code.
        assertEquals(List.of("true 0 1", "true 300 1", "false 300 -20200", "true 300 -20200"), results);
    }

    @Test
    public void failedRepliesGiveTheirCodesAndKeepStep200() throws Exception {
        // Empty, dropped and HTML replies give -5000, and replies without RESULT_CODE give -4000.
        // A well-formed reply whose message the reward service rejects as key gives that service's
        // -110.
        String[][] cases = {
                {"", "-5000"},
                {null, "-5000"},
                {"<!DOCTYPE html><html><body>busy</body></html>", "-5000"},
                {"<RESULT><CODE>1</CODE></RESULT>", "-4000"},
                {"RESULT_CODE=1", "-4000"},
                {"<RESULT><RESULT_CODE>1</RESULT_CODE><RESULT_MESSAGE>notthekey</RESULT_MESSAGE></RESULT>", "-110"}};
        for (String[] reply : cases) {
            encryptReplies(reply[0]);
            // Each case clears results so the assertion sees only its own action, and the reply is
            // the failure message.
            results.clear();
            UnityHost.run(reward()::action);
            assertEquals(reply[0], List.of("false 200 " + reply[1]), results);
        }
    }

    @Test
    public void actionWhileAnotherRunsIsTakenToo() throws Exception {
        UnityHost.run(() -> {
            // The second action starts before the first one's threads are waited for, yet both end
            // at step 300.
            reward().action();
            reward().action();
        });
        assertEquals(List.of("true 300 1", "true 300 1"), results);
    }

    @Test
    public void phoneWithoutDeviceIdStopsAtDeviceInformation() throws Exception {
        // Without a device id, the action fails at step 200 before sending any request.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        UnityHost.run(reward()::action);
        assertEquals(List.of("false 200 CPE_DEVICE_INFOMATION_0003"), results);
        assertTrue(StandInServer.received.isEmpty());
    }

    @Test
    public void userInfoHeaderIsTheEncryptedJsonOfAppAndPhone() throws Exception {
        JSONObject header = new HeaderValueUserInfo(context).httpParam();
        assertEquals(50, header.getInt("Rounds"));

        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        byte[] key = sha256.digest("ixmenex-cpe-reward".getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 50; i++) {
            // Rounds is 50, so the key is SHA-256 of the phrase followed by 50 more SHA-256
            // passes, 51 digests in all, and its first 16 bytes make an AES-128 key.
            key = sha256.digest(key);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"),
                new IvParameterSpec(Base64.decode(header.getString("IV"), 0)));
        JSONObject fields = new JSONObject(new String(cipher.doFinal(Base64.decode(header.getString("Value"), 0)),
                StandardCharsets.UTF_8));

        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        assertEquals(PrefInfos.encodeB64(context.getPackageName()), fields.getString("AppName"));
        assertEquals(PrefInfos.encodeB64(info.versionName), fields.getString("AppVersion"));
        assertEquals(PrefInfos.encodeB64(Build.MODEL), fields.getString("ModelName"));
        // These values are the ones UnityHost.phone gives the simulated phone: Wi-Fi MAC, device
        // id and carrier name.
        assertEquals(PrefInfos.encodeB64("02:1a:11:f0:c3:5e"), fields.getString("DeviceKey1"));
        assertEquals(PrefInfos.encodeB64("356938035643809"), fields.getString("DeviceKey2"));
        // ODIN-1 of the Android ID 9774d56d682e549c.
        assertEquals(PrefInfos.encodeB64("41e29575c7361b2924f701502ca6d932b45b9e51"), fields.getString("DeviceKey3"));
        assertEquals(PrefInfos.encodeB64("StandIn Telecom"), fields.getString("CarrierInfo"));
    }
}
