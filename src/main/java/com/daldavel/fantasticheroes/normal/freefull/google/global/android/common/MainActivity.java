/*
 * Hosts the Unity player and ties the native helpers to its lifecycle. onCreate builds the shared
 * HubUnityController and a Push client, starts a CPE reward, initializes an ad tracker, reports a
 * download goal and has WrapperProtection fetch data. onPause detaches the push handler and runs
 * WrapperProtection, and onDestroy releases Push. The other public methods serve Unity with device
 * facts, local notifications, a launcher shortcut, an int encrypt and decrypt pair, and storage
 * sizes.
 */
package com.daldavel.fantasticheroes.normal.freefull.google.global.android.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.daldavel.module.push.Push;
import com.daldavel.module.push.PushCallback;
import com.igaworks.AdPOPcornTracerSDK.interfaces.TracerLauncher;
import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kr.co.ixmenex.api.IxmenexCpeReward;

public class MainActivity extends UnityPlayerActivity implements PushCallback
{
	/**
	 * Passed as the EXTRA_INTENT extra of the shortcut broadcast in CreateShortCutIcon; nothing
	 * else in this class reads it.
	 */
	private static final String EXTRA_KEY		= "com.daldavel.fantasticheroes.normal.freefull.google.global.android.common";
	/**
	 * Static and replaced on every onCreate, so onActivityResult uses the controller of the most
	 * recently created activity.
	 */
	private static HubUnityController mHubUnityController = null;
	
    /**
     * Created in onCreate; onPause and onDestroy call into it directly, so they rely on onCreate
     * having run first.
     */
    Push gcm = null;
	private WrapperProtection wrapperProtection;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
		mHubUnityController = new HubUnityController(this);
	
	    gcm = new Push(this, false, false);
		gcm.setLogged(false);
		
    	gcm.setOperationOnRunning(false);
    	
    	IxmenexCpeReward ixmenexCpeReward = new IxmenexCpeReward(getApplicationContext());
    	ixmenexCpeReward.start();
    	
    	IMAdTracker.getInstance().init(getApplicationContext(), "YOUR_INMOBI_APP_ID");
    	IMAdTracker.getInstance().reportAppDownloadGoal();
    	
		wrapperProtection = new WrapperProtection(this);
		wrapperProtection.getDataFromWeb();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // Activity results are forwarded so the SDK receives results of activities it launched, once
	    // Initialize has made it.
	    if (mHubUnityController.getPeppermint() != null)
	    	mHubUnityController.getPeppermint().onActivityResult(requestCode, resultCode, data);
	}

	public void IgawInit() {
		Log.d("IGAW","init ok 1");
		TracerLauncher.init(this);
		Log.d("IGAW","init ok 2");
	}
	public void IgawActionCPI()
	{
		Log.d("IGAW","IgawActionCPI");
		TracerLauncher.activity("cpi", this);
	}
	 
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Detaches the push callback handler on each pause, then runs the protection step on the
		// instance built in onCreate.
		gcm.unRegisterCallbackHandler();
		wrapperProtection.excute();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		gcm.destroy();
	}

	public String getPhoneModel() {
		return  Build.MODEL;
	}
	
	public String getOSVersion() {
		  return  android.os.Build.VERSION.RELEASE;
	}
		
	/**
	 * Falls back to "0" when the package lookup throws; a missing versionName is returned as null.
	 */
	public String getCurVersionName() {
		String version = "0";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);    	 
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	/**
	 * noticeId is the key CancelLocalPush uses to remove the same notification. Display style,
	 * target and receiver class are fixed here, so only the texts and delay vary.
	 */
	public void CallLacalPush(int noticeId, String title, String msg, String ticker, long afterTime) {
		gcm.registerLocalpush(noticeId, title, msg, ticker, "bar,popup", null, null, "app", afterTime, "com.daldavel.module.push.LocalPushReceiver");
	}
	
	public void CancelLocalPush(int noticeId) {
		gcm.unRegisterLocalpush(noticeId);
	}
	
	/**
	 * Broadcasts a launcher install request whose shortcut reopens this activity class in a new
	 * task, clearing anything above it, labelled with app_name and the app icon.
	 */
	public void CreateShortCutIcon() {
		//Make Shortcut Intent
		Intent shortcutIntent = new Intent (Intent.ACTION_MAIN);
		shortcutIntent.addCategory (Intent.CATEGORY_LAUNCHER);
		
		shortcutIntent.setClassName (this, this.getClass ().getName ());
		shortcutIntent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Parcelable icon = Intent.ShortcutIconResource.fromContext (this, R.drawable.icon);
		
		Intent i = new Intent ("com.android.launcher.action.INSTALL_SHORTCUT");
		i.putExtra(Intent.EXTRA_INTENT, EXTRA_KEY);
		i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		i.putExtra ("duplicate", false);

		Log.d("Unity","Shortcut name = " + getString(R.string.app_name));
		
		i.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		i.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
		sendBroadcast(i);   
	} 
	@Override 
	public void onReceivedGCMPush(int resultCode, int remainPush){
		   Toast.makeText(getApplicationContext(), "onReceivedGCMPush", Toast.LENGTH_SHORT).show();
	}
	
	@Override 
	public void onReceivedLocalPush(int resultCode, int remainPush){
		  Toast.makeText(getApplicationContext(), "onReceivedLocalPush", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Turns d into four bytes with intToByteArray and hands them to WrapperUtility.encrypt;
	 * decrypt runs the reverse path, ending in byteArrayToInt.
	 */
	public byte[] encrypt(int d)
	{
		byte[] data = intToByteArray(d);
		return WrapperUtility.encrypt("AES", "mcookie", data);
	}

	public int decrypt(byte[] data)
	{
		byte[] decData = WrapperUtility.decrypt("AES", "mcookie", data);
		return byteArrayToInt(decData);
	}

	/**
	 * A new ByteBuffer writes big-endian by default, so putInt already stores the most significant
	 * byte first; for example, 258 gives {0, 0, 1, 2}.
	 */
	private byte[] intToByteArray(int value) {
		ByteBuffer buff = ByteBuffer.allocate(4);
		buff.putInt(value);
		buff.order(ByteOrder.BIG_ENDIAN);
		return buff.array();
	}

	private int byteArrayToInt(byte[] bytes) {
		byte[] newBytes = new byte[4];

		// left-pad with zeros, or keep only the last four bytes
		for(int i=0; i<4; i++){
			// For example, with {1, 2}, i = 0 and 1 get 0, and i = 2 and 3 copy bytes[0] and
			// bytes[1], giving {0, 0, 1, 2} = 258. A six-byte input keeps only bytes[2] to
			// bytes[5].
			if( bytes.length + i < 4 )
				newBytes[i] = 0x0;
			else
				newBytes[i] = bytes[ bytes.length + i - 4 ];
		}

		ByteBuffer buff = ByteBuffer.wrap(newBytes);
		buff.order(ByteOrder.BIG_ENDIAN);
		return buff.getInt();
	}
	
	/**
	 * Available bytes are block size × available blocks, for example 4096 × 1000 = 4,096,000. The
	 * logging below calls the four size helpers, and each queries StatFs again.
	 */
	public long getSdcardVolume()
	{
	 
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long diskSpaceAvailable = blockSize*availableBlocks;
		Log.d("", "$$$$$$$$$$$$$$$$ diskSpaceAvailable :  "+diskSpaceAvailable);
		 
		Log.d("blockSize",blockSize+"");
		Log.d("availableBlocks",availableBlocks+"");
		Log.d("available",diskSpaceAvailable+"");
	   
		Log.d("getAvailableInternalMemorySize",getAvailableInternalMemorySize()+"");
		Log.d("getTotalInternalMemorySize",getTotalInternalMemorySize()+"");
		Log.d("getAvailableExternalMemorySize",getAvailableExternalMemorySize()+"");
		Log.d("getTotalExternalMemorySize",getTotalExternalMemorySize()+"");
		return diskSpaceAvailable;
	}
	
	
	public boolean externalMemoryAvailable() {
	    return android.os.Environment.getExternalStorageState().equals(
	    android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Internal sizes use the data directory and are read with no mounted check, unlike the
	 * external ones.
	 */
	public long getAvailableInternalMemorySize() {
	    File path = Environment.getDataDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long availableBlocks = stat.getAvailableBlocks();
	    return availableBlocks * blockSize;
	}

	public long getTotalInternalMemorySize() {
	    File path = Environment.getDataDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long totalBlocks = stat.getBlockCount();
	    return totalBlocks * blockSize;
	}

	
	/**
	 * Returns -1 when external storage is not mounted, so callers must tell -1 apart from a real
	 * size of 0.
	 */
	public long getAvailableExternalMemorySize() {
	    if (externalMemoryAvailable()) {
	        File path = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long availableBlocks = stat.getAvailableBlocks();   
	        return availableBlocks * blockSize;
	    } else {
	        return -1;
	    }
	}
	public long getTotalExternalMemorySize() {
	    if (externalMemoryAvailable()) {
	        File path = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long totalBlocks = stat.getBlockCount();
	        return totalBlocks * blockSize;
	    } else {
	        return -1;
	    }
	}

	public String GetGameName() {
		
		 ActivityManager _activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		 
	    // Asks for the single top task and returns the package of its top activity; get(0) throws
	    // if the list comes back empty.
	    List<ActivityManager.RunningTaskInfo> taskList = _activityManager.getRunningTasks(1);
	    ActivityManager.RunningTaskInfo refForegroundTask = taskList.get(0);
	        ComponentName baseActivity = refForegroundTask.topActivity;    // component name which contains package and activity name
	        return baseActivity.getPackageName();
	}
	/**
	 * Holds "0" until the observer in InitPackage reports. It is set from that callback, not by
	 * InitPackage itself, so GetPackage may still return "0" or an older value right after
	 * InitPackage.
	 */
	static String codeSize = "0";
	
	public void InitPackage()
	{
		try
		{
			 
			PackageManager pm = getPackageManager();
			// getPackageSizeInfo is a hidden PackageManager method, so it is looked up by
			// reflection; any failure is caught and printed, leaving codeSize unchanged.
			Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			getPackageSizeInfo.invoke(pm, "com.daldavel.fantasticheroes.normal.freefull.google.global.android.common", new IPackageStatsObserver.Stub() { 
			    @Override
			    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException { 
			        codeSize = pStats.codeSize+"";
			    }
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public String GetPackage()
	{	 

		return codeSize;
	}
	static String dexSize = "0";
	
	public String getDex(){
	    ZipFile zip;
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo("com.daldavel.fantasticheroes.normal.freefull.google.global.android.common", 0);
			zip = new ZipFile(appInfo.sourceDir);
			ZipEntry dex = zip.getEntry("classes.dex");
			zip.close();

			// Stores the time of the APK's classes.dex entry as a string. Any exception, including
			// a null entry when classes.dex is missing, is swallowed, and the previous dexSize
			// ("0" at first) is returned.
			dexSize = dex.getTime()+"";
		} catch (Exception e) {
			
		}

	    return dexSize;
	}
}
