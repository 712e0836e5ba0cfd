/*
 * The Unity stand-in's host, the start of both apps. It starts the app's launcher activity (or
 * -Dactivity) in Robolectric on a simulated phone, then makes the calls of -Dcalls (separated by ';') the way the
 * game's scripts do: a method and its arguments on the activity, or on the objects that it keeps
 * in static fields (MainActivity's HubUnityController); "click <id>"; "pause", "resume",
 * "destroy"; "wait <ms>" lets the phone's clock run; "running <package>" starts a process.
 * It prints each return value, the log, toasts and dialogs, and lets background threads and due
 * alarms finish before the next call.
 *   mvn -q test -Dtest=UnityHost -Dapp=game -Dcalls="Initialize app 1 false; Auth Hub OnAuth"
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.UnityRunner;

@RunWith(UnityRunner.class)
public class UnityHost {
    /** What a call that returns nothing gives. */
    public static final Object VOID = new Object();
    /** The status of the app's System.exit, which ends the app but not this JVM. */
    public static volatile Integer exitStatus;

    static final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    static int toasts;
    static int dialogs;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application application = RuntimeEnvironment.getApplication();
        String launcher = System.getProperty("activity", application.getPackageManager()
                .getLaunchIntentForPackage(application.getPackageName()).getComponent().getClassName());
        ActivityController<? extends Activity> app = start(Class.forName(launcher).asSubclass(Activity.class));
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.isBlank() || exitStatus != null) {
                continue;
            }
            try {
                Object result = call(app, call.trim());
                if (result != VOID) {
                    System.out.println(call.trim() + " -> "
                            + (result instanceof byte[] ? HexFormat.of().formatHex((byte[]) result) : result));
                }
            } catch (Exception e) {
                System.out.println(call.trim() + " failed: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }

    /** Starts the activity on the simulated phone, as Android does at launch. */
    public static <T extends Activity> ActivityController<T> start(Class<T> activity) throws Exception {
        phone(RuntimeEnvironment.getApplication(), activity);
        Set<Thread> before = threads();
        ActivityController<T> controller = Robolectric.buildActivity(activity).setup();
        settle(before);
        return controller;
    }

    /** Gives the phone what the jobs read: its ids, permissions, tasks, storage and package file. */
    static void phone(Application application, Class<? extends Activity> activity) throws Exception {
        String packageName = application.getPackageName();
        PackageManager packageManager = application.getPackageManager();
        String[] permissions = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(application).grantPermissions(permissions);

        TelephonyManager telephony = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setLine1Number("+821012345678");
        shadowOf(telephony).setNetworkOperatorName("StandIn Telecom");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:1a:11:f0:c3:5e");
        shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, activity.getName());
        shadowOf(activityManager).setTasks(Arrays.asList(task));
        processes.clear();
        processes.add(new ActivityManager.RunningAppProcessInfo(packageName, 1000, new String[] {packageName}));
        shadowOf(activityManager).setProcesses(processes);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File volume : new File[] {Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            ShadowStatFs.registerStats(volume, 8000000, 3000000, 2500000);
        }

        // The installed package file, which holds a classes.dex, and its size as the code size.
        File apk = File.createTempFile("base", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write("dex\n035\0".getBytes());
        }
        PackageInfo info = shadowOf(packageManager).getInternalMutablePackageInfo(packageName);
        info.applicationInfo.sourceDir = apk.getPath();
        PackageStats stats = new PackageStats(packageName);
        stats.codeSize = apk.length();
        shadowOf(packageManager).addPackage(info, stats);

        ShadowAlarmManager.setAutoSchedule(true);
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            /** The app's exits are stopped; the JVM's own main thread (the test runner's) exits. */
            @Override
            public void checkExit(int status) {
                if (Thread.currentThread().getName().equals("main")) {
                    return;
                }
                exitStatus = status;
                System.out.println("the app ends: System.exit(" + status + ")");
                throw new SecurityException("the app ended");
            }
        });
        toasts = 0;
        dialogs = 0;
        exitStatus = null;
    }

    /** Makes one call, then lets its threads and due alarms finish and prints what it showed. */
    public static Object call(ActivityController<? extends Activity> controller, String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        Activity activity = controller.get();
        Set<Thread> before = threads();
        Object result = VOID;
        switch (words[0]) {
            case "pause":
            case "resume":
            case "destroy":
                ActivityController.class.getMethod(words[0]).invoke(controller);
                break;
            case "click":
                activity.findViewById(activity.getResources().getIdentifier(words[1], "id", activity.getPackageName()))
                        .performClick();
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                break;
            case "running":
                processes.add(new ActivityManager.RunningAppProcessInfo(words[1], 1000 + processes.size(), null));
                shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
                break;
            default:
                result = invoke(activity, words);
        }
        settle(before);
        return result;
    }

    static Object invoke(Activity activity, String[] words) throws Exception {
        List<Object> targets = new ArrayList<>(Arrays.asList(activity));
        for (Field field : activity.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType().getPackage() == activity.getClass().getPackage()) {
                field.setAccessible(true);
                targets.add(field.get(null));
            }
        }
        for (Object target : targets) {
            for (Class<?> type = target == null ? null : target.getClass(); type != null; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1) {
                        Class<?>[] types = method.getParameterTypes();
                        Object[] args = new Object[types.length];
                        for (int i = 0; i < args.length; i++) {
                            args[i] = argument(types[i], words[i + 1]);
                        }
                        method.setAccessible(true);
                        Object result = method.invoke(target, args);
                        return method.getReturnType() == void.class ? VOID : result;
                    }
                }
            }
        }
        throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
    }

    /** A word as the parameter's type: byte[] is hex, "null" is null, "" (two quotes) is empty. */
    static Object argument(Class<?> type, String word) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == double.class) {
            return Double.parseDouble(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == byte[].class) {
            return HexFormat.of().parseHex(word);
        } else if (word.equals("null")) {
            return null;
        }
        return word.equals("\"\"") ? "" : word;
    }

    /** Runs the work as a call does: then lets its threads and due alarms finish. */
    public static void run(Runnable work) throws InterruptedException {
        Set<Thread> before = threads();
        work.run();
        settle(before);
    }

    /** Runs the main looper's due work until the threads that the call started end, for 30 s at most. */
    static void settle(Set<Thread> before) throws InterruptedException {
        for (int i = 0; i < 3000 && busy(before); i++) {
            Thread.sleep(10);
        }
        List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(shownToasts.get(toasts)), "text"));
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            Dialog dialog = shown.get(dialogs);
            System.out.println("dialog: " + shadowOf(dialog).getTitle()
                    + (dialog instanceof AlertDialog ? " / " + shadowOf((AlertDialog) dialog).getMessage() : ""));
        }
    }

    /** Every thread that has been started and has not ended, as its thread group lists it. */
    static Set<Thread> threads() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        Thread[] threads = new Thread[root.activeCount() + 100];
        return new HashSet<>(Arrays.asList(threads).subList(0, root.enumerate(threads)));
    }

    /** Whether a thread that the call started still runs, other than an idle pool or looper thread. */
    static boolean busy(Set<Thread> before) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : threads()) {
            if (!before.contains(thread) && !thread.isDaemon()
                    && !Arrays.toString(thread.getStackTrace()).matches(".*(ThreadPoolExecutor.getTask|MessageQueue.next).*")) {
                return true;
            }
        }
        return false;
    }
}
