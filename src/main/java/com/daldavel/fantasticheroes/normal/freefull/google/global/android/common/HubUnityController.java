/*
 * Gives Unity plain int and String methods over a Peppermint SDK instance and several ad and
 * install trackers. The constructor reads the phone number, locale country and Wi-Fi MAC address
 * once into static fields, which the Get methods return. The SDK wrappers only call the SDK after
 * Initialize has returned 0. Until then they return -16. Each SDK call gets a fresh
 * HubUnityCallback, so the later outcome arrives as a Unity message to the named game object and
 * method, while the int returned is the SDK's immediate code.
 */
package com.daldavel.fantasticheroes.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.daldavel.peppermint.Peppermint;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.inmobi.adtracker.androidsdk.IMAdTracker;

import java.util.Locale;

import kr.co.ixmenex.api.IxmenexCpeReward;

import org.json.JSONException;
import org.json.JSONObject;

public class HubUnityController
{
    private Activity mainActivity			= null;
    private Peppermint peppermint			= null;
    /**
     * Static, so every instance shares the values read by the most recently constructed
     * controller; nothing refreshes them afterwards.
     */
    static String phoneNum					= "";
    static String macAddress				= "";
    static String country					= "";
    /**
     * True only while this constructor has switched Wi-Fi on itself, so the restore step below
     * turns off only a radio it enabled.
     */
    boolean isWifiOff = false;
    public HubUnityController(Activity activity)
    {
		mainActivity	= activity;
		TelephonyManager mTelMgr = (TelephonyManager) activity.getSystemService (Context.TELEPHONY_SERVICE);
	    // TelephonyManager returns null when the number is unavailable, and GetPhoneNumber then
	    // passes that null on to Unity.
	    phoneNum = mTelMgr.getLine1Number();
	    
	    Locale systemLocale = activity.getResources().getConfiguration().locale;
	    // Region code of the system locale, or an empty string when the locale sets no region.
	    country = systemLocale.getCountry();
	    
	    
	    WifiManager mngr = 
            (WifiManager)activity.getSystemService(Context.WIFI_SERVICE); 

        // Wi-Fi is switched on briefly so the MAC address can be read
        if(!mngr.isWifiEnabled())
        {
            mngr.setWifiEnabled(true); 
            isWifiOff = true;
        }
        
      // Read in the same call that enabled the radio, with no wait in between, before the radio is
      // switched back off.
      WifiInfo wifi = mngr.getConnectionInfo();
      macAddress = wifi.getMacAddress();
      if(isWifiOff)
      {
        mngr.setWifiEnabled(false);
        isWifiOff = false;
      }
    }

    public Peppermint getPeppermint()
    {
		return peppermint;
    }

    /**
     * Returns initialize's code unchanged; only 0 keeps the instance, so the SDK wrappers below
     * work only after a call that returned 0.
     */
    public int Initialize(String appId, String gameIndex, boolean useTestServer)
    {
		int result;

		// A repeat call returns 0 and keeps the existing instance. A failed initialize drops the
		// instance, so a later call tries again.
		if (peppermint != null)
		{
			result = 0;
		}
		else
		{
			peppermint	= new Peppermint(mainActivity);
			result		= peppermint.initialize(appId, gameIndex, useTestServer);
			if (result != 0)
				peppermint = null;
		}
		return result;
    }

    /**
     * Returns 0 when there is nothing to tear down, otherwise the SDK's own uninitialize code.
     */
    public int Uninitialize()
    {
		int result;

		if (peppermint == null)
		{
			result	= 0;
		}
		else
		{
			// peppermint is cleared here, so a later Initialize creates and initializes a new
			// instance.
			result	= peppermint.uninitialize();
			peppermint = null;
		}
		return result;
    }

	/**
	 * Same pattern for every SDK wrapper below: -16 with no SDK call when no initialized instance
	 * exists, otherwise the SDK's return code.
	 */
	public int Auth(String closeCallbackGameObject, String closeCallback)
    {
		int result;

		if (peppermint == null)
		{
			result	= -16;
		}
		else
		{
			result	= peppermint.auth(new HubUnityCallback(closeCallbackGameObject, closeCallback));
		}
		return result;
    }

	public int Logout(String logoutCallbackGameObject, String logoutCallback)
	{
		int result;

		if (peppermint == null)
		{
			result	= -16;
		}
		else
		{
			result	= peppermint.logout(new HubUnityCallback(logoutCallbackGameObject, logoutCallback));
		}
		return result;
	}

	public int GuestAcquireUid(String closeCallbackGameObject, String closeCallback)
	{
		int result;

		if (peppermint == null)
		{
			result	= -16;
		}
		else
		{
			result	= peppermint.guestAcquireUid(new HubUnityCallback(closeCallbackGameObject, closeCallback));
		}
		return result;
	}

	public int GuestBind(String guestUid, String candidateUid, String callbackGameObject, String callback)
	{
		int result;

		if (peppermint == null)
		{
			result	= -16;
		}
		else
		{
			result	= peppermint.guestBind(guestUid, candidateUid, new HubUnityCallback(callbackGameObject, callback));
		}
		return result;
	}

    public int ShowDialog(String relativePath, String closeCallbackGameObject, String closeCallback)
    {
		int result;

		if (peppermint == null)
		{
			result	= -16;
		}
		else
		{
			result	= peppermint.showDialog(relativePath, new HubUnityCallback(closeCallbackGameObject, closeCallback));
		}
		return result;
    }

    /**
     * params must be the text of a JSON object; null or empty text is sent as an empty object.
     */
    public int AsyncRequest(String requestName, String params, String responseCallbackGameObject, String responseCallback)
    {
		int result;
		int DALDAVEL_PLATFORM_ERROR	= 1201;

		if (peppermint == null)
		{
			result	= -16;
		}
		else
		{
			// Preset so that a JSONException from parsing returns 1201 and the request is never
			// sent. For example, params "[1,2]" is an array, not an object, so new JSONObject
			// throws and 1201 comes back.
			result	= DALDAVEL_PLATFORM_ERROR;
			try
			{
				JSONObject	json;

				if( (params == null) || params.isEmpty() )
				{
					json = new JSONObject();
				}
				else
				{
					json = new JSONObject(params);
				}
				result	= peppermint.asyncRequest(requestName, json, new HubUnityCallback(responseCallbackGameObject, responseCallback));
			}
			catch (JSONException exception)
			{
			}
		}
		return result;
    }

    /**
     * Parses params exactly as AsyncRequest does: -16 without an instance, 1201 when params is not
     * a JSON object; allowLoginUI is passed through untouched.
     */
    public int FBOpenActiveSession(boolean allowLoginUI, String params, String callbackGameObject, String callback)
    {
		int result;
		int DALDAVEL_PLATFORM_ERROR	= 1201;

		if (peppermint == null)
		{
			result	= -16;
		}
		else
		{
			result	= DALDAVEL_PLATFORM_ERROR;
			try
			{
				JSONObject	json;

				if( (params == null) || params.isEmpty() )
				{
					json = new JSONObject();
				}
				else
				{
					json = new JSONObject(params);
				}
				result	= peppermint.fBOpenActiveSession(allowLoginUI, json, new HubUnityCallback(callbackGameObject, callback));
			}
			catch (JSONException exception)
			{
			}
		}
		return result;
    }

	/**
	 * Same parsing and return codes as AsyncRequest; action is forwarded as given.
	 */
	public int FBShowDialog(String action, String params, String callbackGameObject, String callback)
    {
		int result;
		int DALDAVEL_PLATFORM_ERROR	= 1201;

		if (peppermint == null)
		{
			result	= -16;
		}
		else
		{
			result	= DALDAVEL_PLATFORM_ERROR;
			try
			{
				JSONObject	json;

				if( (params == null) || params.isEmpty() )
				{
					json = new JSONObject();
				}
				else
				{
					json = new JSONObject(params);
				}
				result	= peppermint.fBShowDialog(action, json, new HubUnityCallback(callbackGameObject, callback));
			}
			catch (JSONException exception)
			{
			}
		}
		return result;
    }

	/**
	 * Same parsing and return codes as AsyncRequest, routed to fBAsyncRequest instead of
	 * asyncRequest.
	 */
	public int FBAsyncRequest(String requestName, String params, String callbackGameObject, String callback)
    {
		int result;
		int DALDAVEL_PLATFORM_ERROR	= 1201;

		if (peppermint == null)
		{
			result	= -16;
		}
		else
		{
			result	= DALDAVEL_PLATFORM_ERROR;
			try
			{
				JSONObject	json;

				if( (params == null) || params.isEmpty() )
				{
					json = new JSONObject();
				}
				else
				{
					json = new JSONObject(params);
				}
				result	= peppermint.fBAsyncRequest(requestName, json, new HubUnityCallback(callbackGameObject, callback));
			}
			catch (JSONException exception)
			{
			}
		}
		return result;
    }
    
    
    /**
     * The three getters log under the tag "phoneinfo" and return the static value read by the
     * constructor, so they never query the device again.
     */
    public String GetPhoneNumber()
    {
    	Log.d("phoneinfo","-----------phoneNum : "+phoneNum);
    	return phoneNum;
    }

    public String GetMacAddress()
    {
    	Log.d("phoneinfo","-----------macAddress : "+macAddress);
    	return macAddress;
    }

    public String GetCountry()
    {
    	Log.d("phoneinfo","-----------country : "+country);
    	return country;
    }
    
    /**
     * Each call builds a new reward client whose callback only logs result, step and message, so
     * nothing reaches Unity. The callback is set before start so it is in place for the result.
     */
    public void CpeRewardStart() {
    	Log.d("adlat","-----------addlatte start");
    	 
    	IxmenexCpeReward ixmenexCpeReward = new IxmenexCpeReward(mainActivity.getApplicationContext());
    	ixmenexCpeReward.setIxmenexCpeRewardCallback(new IxmenexCpeReward.IxmenexCpeRewardCallback() {
    		@Override
    		public void onResult(boolean result, Integer step, String message) {
    			Log.i("adlat", "cpe 1 ===start== result boolean : " + result + "===== result message : " + message + "======result step : " + step);
    			}
    	});
    	ixmenexCpeReward.start();
    }
    
    /**
     * Same as CpeRewardStart, but calls action on its own fresh client; the two methods share no
     * instance.
     */
    public void CpeRewardAction() {
    	Log.d("adlat","-----------addlatte action");
    	 
    	IxmenexCpeReward ixmenexCpeReward = new IxmenexCpeReward(mainActivity.getApplicationContext());
    	ixmenexCpeReward.setIxmenexCpeRewardCallback(new IxmenexCpeReward.IxmenexCpeRewardCallback() {
    		@Override
    		public void onResult(boolean result, Integer step, String message) {
    			Log.i("adlat", "cpe 2 ===start== result boolean : " + result + "===== result message : " + message + "======result step : " + step);
    			}
    	});
    	ixmenexCpeReward.action();
    }
    
    public void FiksuInit() {
    	Log.d("fiksu","init ok");
    	FiksuTrackingManager.initialize(mainActivity.getApplication());
    }
    
    public void UploadRegistrationEvent(String user_name)
    {
    	Log.d("fiksu", "user_name="+user_name);
    	FiksuTrackingManager.uploadRegistrationEvent(mainActivity.getApplicationContext(), user_name);
    	
    }
    
    /**
     * val is forwarded as the amount, with the currency code fixed to "USD".
     */
    public void UploadPurchaseEventUSDolor(String user_name, double val)
    {
    	Log.d("fiksu", "user_name="+user_name+", val="+val);
    	FiksuTrackingManager.uploadPurchaseEvent(mainActivity.getApplicationContext(), user_name, val, "USD");
    }
    
    /**
     * MainActivity.onCreate already runs the same init and download-goal report, so calling these
     * from Unity repeats them.
     */
    public void InmobiInit() {
    	Log.d("inmobi","-----init ok");
    	IMAdTracker.getInstance().init(mainActivity.getApplicationContext(), "YOUR_INMOBI_APP_ID");
    }
    
    public void ReportAppDownloadGoal() {
    	Log.d("inmobi","-----ReportAppDownloadGoal ok");
    	IMAdTracker.getInstance().reportAppDownloadGoal();
    }
    
    public void ReportCustomGoal(String id) {
    	Log.d("inmobi","-----ReportCustomGoal ok");
    	IMAdTracker.getInstance().reportCustomGoal(id);
    }
}
