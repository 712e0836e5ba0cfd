/*
 * Stand-in for the InMobi ad tracker, which can't be had: it logs each event with its values.
 */
package com.inmobi.adtracker.androidsdk;

import android.content.Context;
import android.util.Log;

public class IMAdTracker
{
	private static final String TAG = "IMAdTracker";
	private static final IMAdTracker instance = new IMAdTracker();

	private String appId;

	public static IMAdTracker getInstance()
	{
		return instance;
	}

	public void init(Context context, String appId)
	{
		this.appId = appId;
		Log.i(TAG, "init(" + appId + ")");
	}

	public void reportAppDownloadGoal()
	{
		Log.i(TAG, "app download goal, app " + appId);
	}

	public void reportCustomGoal(String goalId)
	{
		Log.i(TAG, "custom goal " + goalId + ", app " + appId);
	}
}
