/*
 * Starts MainActivity through UnityHost for each test and drives it with text commands through
 * call. Results are checked against the Android state that Robolectric shadows record. logs
 * collects the messages written under one log tag, and HubUnityControllerTest reuses it. The tests
 * cover launch and lifecycle, the detection dialog, device facts, local pushes, the shortcut
 * broadcast, int encryption, storage sizes, package data and activity results.
 */
package com.daldavel.fantasticheroes.normal.freefull.google.global.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.unity3d.player.UnityHost;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.UnityRunner;

@RunWith(UnityRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> app;

    @Before
    public void launch() throws Exception {
        // received is a static list shared by all tests, so it is cleared before start to hold
        // only this test's requests.
        StandInServer.received.clear();
        app = UnityHost.start(MainActivity.class);
    }

    Object call(String line) throws Exception {
        return UnityHost.call(app, line);
    }

    /**
     * Keeps only the message text of each ShadowLog item for the tag.
     */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void launchBuildsEveryPartAndLifecycleReachesThem() throws Exception {
        MainActivity activity = app.get();
        assertEquals("Heroes", activity.getString(R.string.app_name));
        assertEquals(R.drawable.icon, activity.getApplicationInfo().icon);
        assertNotNull(activity.getDrawable(R.drawable.icon));
        assertEquals("+821012345678", call("GetPhoneNumber"));
        // 0 is the default for a missing key, so reading 100 shows that launch wrote step.
        assertEquals(100, activity.getSharedPreferences("adlatteData", 0).getInt("step", 0));
        assertTrue(logs("IMAdTracker").contains("app download goal, app YOUR_INMOBI_APP_ID"));
        // List.contains compares whole entries, so the recorded line must equal this text,
        // trailing space included.
        assertTrue(StandInServer.received.contains("http://service.example/common/protect/check "));

        call("CallLacalPush 1 Title Message Ticker 1000");
        call("pause");
        // The 2000 ms wait passes the push's 1000 ms delay while the activity is paused.
        call("wait 2000");
        assertNotNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
        // While paused, the push shows a notification but no toast and no dialog.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        call("destroy");
        // Only the last Push log line is checked, and destroy must have written it.
        assertTrue(logs("Push").get(logs("Push").size() - 1).startsWith("destroyed"));
    }

    @Test
    public void listedAppRunningShowsDialogAndEndsTheApp() throws Exception {
        // Marks a package as running, so the next pause shows the detection dialog.
        call("running com.hack.memory.trainer");
        Instant paused = Instant.now();
        call("pause");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Memory Hack Application Detected", shadowOf(dialog).getTitle());
        // The app ends with status 0, read from UnityHost.exitStatus.
        assertEquals(Integer.valueOf(0), UnityHost.exitStatus);
        // The pause command takes at least 5000 ms to return.
        assertTrue(Duration.between(paused, Instant.now()).toMillis() >= 5000);
    }

    @Test
    public void deviceFacts() throws Exception {
        assertEquals("robolectric", call("getPhoneModel"));
        assertEquals("15", call("getOSVersion"));
        assertEquals("1.0", call("getCurVersionName"));
        // GetGameName returns the name of MainActivity's Java package.
        assertEquals(MainActivity.class.getPackage().getName(), call("GetGameName"));
    }

    @Test
    public void localPushShowsAfterItsTimeAndCancelStopsIt() throws Exception {
        NotificationManager notifications = (NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE);
        call("CallLacalPush 5 Title Message Ticker 60000");
        call("CallLacalPush 6 Other Message Ticker 60000");
        call("CancelLocalPush 6");
        // After 59000 of its 60000 ms, push 5 is not shown yet; 2000 ms more carries it past its
        // time.
        call("wait 59000");
        assertNull(shadowOf(notifications).getNotification(5));
        call("wait 2000");
        assertEquals("Title", shadowOf(shadowOf(notifications).getNotification(5)).getContentTitle());
        // Push 6 was cancelled before its time, so it never appears.
        assertNull(shadowOf(notifications).getNotification(6));
        // With no pause here, the push also shows a toast, unlike the paused case in the first
        // test.
        assertEquals("onReceivedLocalPush", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutBroadcastCarriesNameIconAndLaunchIntent() throws Exception {
        call("CreateShortCutIcon");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is taken as the shortcut, so it must be sent last.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Heroes", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon travels as a resource name and must match R.drawable.icon's full name.
        assertEquals(app.get().getResources().getResourceName(R.drawable.icon), icon.resourceName);
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void encryptedIntDecryptsBack() throws Exception {
        // The values cover a two-byte value, zero, a negative value and the largest int.
        for (int value : new int[] {258, 0, -1, Integer.MAX_VALUE}) {
            byte[] secret = (byte[]) call("encrypt " + value);
            // Each value, whatever its size, encrypts to exactly 16 bytes.
            assertEquals(16, secret.length);
            assertEquals(value, app.get().decrypt(secret));
        }
    }

    @Test
    public void storageSizesAndUnmountedExternal() throws Exception {
        assertEquals(10240000000L, call("getSdcardVolume"));
        assertEquals(10240000000L, call("getAvailableInternalMemorySize"));
        assertEquals(32768000000L, call("getTotalExternalMemorySize"));
        // Once external storage is unmounted, the external calls report false and -1, while the
        // internal total keeps its value.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(false, call("externalMemoryAvailable"));
        assertEquals(-1L, call("getAvailableExternalMemorySize"));
        assertEquals(-1L, call("getTotalExternalMemorySize"));
        assertEquals(32768000000L, call("getTotalInternalMemorySize"));
    }

    @Test
    public void packageCodeSizeAndDexTime() throws Exception {
        String sourceDir = app.get().getPackageManager().getApplicationInfo(app.get().getPackageName(), 0).sourceDir;
        call("InitPackage");
        // GetPackage returns the APK file's length in bytes, as a String.
        assertEquals(String.valueOf(new java.io.File(sourceDir).length()), call("GetPackage"));
        try (ZipFile zip = new ZipFile(sourceDir)) {
            // getDex returns the ZipEntry time of classes.dex in the APK, as a String.
            assertEquals(String.valueOf(zip.getEntry("classes.dex").getTime()), call("getDex"));
        }
    }

    @Test
    public void activityResultReachesPeppermint() throws Exception {
        // A result sent before Initialize is not logged under Peppermint; only the one sent after
        // it is.
        call("onActivityResult 6 0 null");
        call("Initialize app 1 false");
        call("onActivityResult 7 -1 null");
        assertEquals(List.of("initialize(app, 1, false)", "onActivityResult(7, -1, null)"), logs("Peppermint"));
    }
}
