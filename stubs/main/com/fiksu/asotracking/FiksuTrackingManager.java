/*
 * Stand-in for the Fiksu ad tracker, which can't be had: it logs each event with its values.
 */
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class FiksuTrackingManager
{
	private static final String TAG = "FiksuTrackingManager";

	public static void initialize(Application application)
	{
		Log.i(TAG, "initialize(" + application.getPackageName() + ")");
	}

	public static void uploadRegistrationEvent(Context context, String username)
	{
		Log.i(TAG, "registration event: " + username);
	}

	public static void uploadPurchaseEvent(Context context, String username, double price, String currency)
	{
		Log.i(TAG, "purchase event: " + username + " " + price + " " + currency);
	}
}
