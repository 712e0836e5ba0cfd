/*
 * Checks whether any running process, recent task or running service belongs to a package on a
 * blocklist downloaded from a web service, and if one does, shows a non-cancelable dialog and ends
 * the process. getDataFromWeb fills the shared static list on a background thread. excute does
 * nothing until that list has arrived, so it only has an effect once the download has succeeded.
 * Each of the three checks runs only when its bit is set in the mask mType[0], which the
 * constructor sets to 0x0F so that all three run. A name matches when it contains any listed
 * package name as a substring.
 */
package com.daldavel.fantasticheroes.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WrapperProtection {
	
	private Activity mActivity = null;
	private AlertDialog mResultDialog = null;
	private int[] mType = new int[1];
	/**
	 * Static and volatile so that the list written by the download thread is visible to excute on
	 * other threads and shared by all instances; it stays null until one download parses
	 * successfully.
	 */
	private static volatile String[] mHackAppList = null;
	
	/**
	 * Bit flags tested against mType[0]; for example 0x0F & 0x04 is nonzero, so the service check
	 * runs.
	 */
	private static final int MemoryHackCheckType_Process = 0x01;
	private static final int MemoryHackCheckType_Task = 0x02;
	private static final int MemoryHackCheckType_Service = 0x04;
	
	public WrapperProtection(Activity activity) {
		this.mActivity = activity;
		mType[0] = 0x0F;
	}
	
	/**
	 * Returns true only when a match was found and the exit dialog was scheduled; the checks
	 * short-circuit in the order process, task, service, so later ones are skipped after the first
	 * hit.
	 */
	public boolean excute() {
		if(mHackAppList != null) {
			ActivityManager manager = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
			if( checkRunningProcess(manager) ||
				checkTask(manager, 50) ||
				checkRunningService(manager, 50) ) {
				showDialogAndExit();
				return true;
			}
		}
		return false;
	}
	
	// Loads the list of blocked package names in the background
	public void getDataFromWeb() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				String url = "http://service.example/common/protect/check";
				HttpClient client = new DefaultHttpClient();
				try {
					HttpPost post = new HttpPost(url);
					HttpParams params = post.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 30000);
					HttpConnectionParams.setSoTimeout(params, 30000);
					HttpResponse response = client.execute(post);
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);

					JSONObject jObj = new JSONObject(result); 
					// The response body must be a JSON object whose "packagename" array holds
					// strings; any network or parse error is caught below and leaves the previous
					// list unchanged.
					JSONArray jArray = jObj.getJSONArray("packagename");

					String[] packageNames = new String[jArray.length()];
					for(int k = 0; k < jArray.length(); k++) {
						packageNames[k] = jArray.getString(k);
					}
					// Assigned only after the array is fully filled, so readers never see a partly
					// built list.
					mHackAppList = packageNames;
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on both success and failure, so the connection manager is released
					// either way.
					client.getConnectionManager().shutdown();
				}
			}
		});
		t.start();
	}

	private boolean checkRunningProcess(ActivityManager manager) {
		if (0 != (mType[0] & MemoryHackCheckType_Process)) {
			List<ActivityManager.RunningAppProcessInfo> process = manager.getRunningAppProcesses();
			for (int i = 0; i < process.size(); i++) {
				for (int j = 0; j < mHackAppList.length; j++) {
					// subSequence over the full length yields the whole entry, so this is a plain
					// substring test against the process name.
					if (process.get(i).processName.contains(mHackAppList[j].subSequence(0, mHackAppList[j].length()))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	private boolean checkRunningService(ActivityManager manager, int getTaskCount) {
		if (0 != (mType[0] & MemoryHackCheckType_Service)) {
			// getTaskCount caps how many entries the system returns; excute passes 50 here and to
			// checkTask.
			List<ActivityManager.RunningServiceInfo> rs = manager.getRunningServices(getTaskCount);
			for (int i = 0; i < rs.size(); i++) {
				for (int j = 0; j < mHackAppList.length; j++) {
					if (rs.get(i).service.getPackageName().contains(mHackAppList[j].subSequence(0, mHackAppList[j].length()))) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@SuppressWarnings("deprecation")
	private boolean checkTask(ActivityManager manager, int getTaskCount) {
		if (0 != (mType[0] & MemoryHackCheckType_Task)) {
			List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(getTaskCount);
			for (int i = 0; i < task.size(); i++) {
				for (int j = 0; j < mHackAppList.length; j++) {
					if (task.get(i).topActivity.getPackageName().contains(mHackAppList[j].subSequence(0, mHackAppList[j].length()))) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public void showDialogAndExit() {
		// Once a dialog has been created, later detections skip scheduling another one.
		if (mResultDialog == null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// getIdentifier returns 0 when the app has no drawable of that name.
					int resId = mActivity.getResources().getIdentifier("alert_dialog_icon", "drawable",
							mActivity.getPackageName());
					AlertDialog.Builder dlg = new AlertDialog.Builder(mActivity);
					dlg.setTitle("Memory Hack Application Detected");
					dlg.setIcon(resId);
					dlg.setMessage(mActivity.getPackageName());
					dlg.setCancelable(false);
					mResultDialog = dlg.create();
					mResultDialog.show();
					// Closes the app a few seconds after the dialog is shown
					Thread t = new Thread(new Runnable() {
						public void run() {
							try {
								// The sleep runs on its own thread, so the UI thread stays free to
								// draw the dialog during the 5000 ms before System.exit(0).
								Thread.sleep(5000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mResultDialog.dismiss();
							System.exit(0);
						}
					});
					t.start();
				}
			});
		}
	}
}
