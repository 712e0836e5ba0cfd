/*
 * Unity activity that exposes plain methods for three tracking and reward libraries. Each method
 * logs and then hands its arguments to its library. onCreate stores the application context and
 * the Application in static fields, and every other method reads them, so onCreate must run first;
 * before that the methods pass null. The two CPE methods each build a fresh reward object whose
 * callback only logs the result.
 */
package com.module.addmodules;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.unity3d.player.UnityPlayerActivity;

import kr.co.ixmenex.api.IxmenexCpeReward;

public class AddModulesActivity extends UnityPlayerActivity {
	/**
	 * Static, so methods called on any instance see the values stored by the most recent onCreate.
	 */
	static Context context ;
	static Application aplication ; 
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	context = getApplicationContext();
    	aplication = getApplication();
    }

	//addlatte   
	public void CpeRewardStart() {
		// start
		Log.d("adlat", "-----------addlatte start");
		// A new reward object is created on each call. Its progress comes from StepManager through
		// the context, not from this object.
		IxmenexCpeReward ixmenexCpeReward = new IxmenexCpeReward(context);

		ixmenexCpeReward.setIxmenexCpeRewardCallback(new IxmenexCpeReward.IxmenexCpeRewardCallback() {

			@Override
			public void onResult(boolean result, Integer stepCode, String errorCode) {
				Log.i("cpe", "===start== result boolean : "+result+"===== result message : "+errorCode+"======result step : "+stepCode);
			}
		});
		// Depending on the stored step, start either moves from the first step to the second or,
		// at the action step, sends the encrypt and reward requests. At other steps it only
		// reports a code.
		ixmenexCpeReward.start(); //  이 부분이 실제 호출부
	}
	public void CpeRewardAction() {		
		//action
		Log.d("adlat", "-----------addlatte action");
		IxmenexCpeReward ixmenexCpeReward = new IxmenexCpeReward(context);

		ixmenexCpeReward.setIxmenexCpeRewardCallback(new IxmenexCpeReward.IxmenexCpeRewardCallback() {
			@Override
			public void onResult(boolean result, Integer stepCode, String errorCode) {
				Log.i("cpe", "===start== result boolean : "+result+"===== result message : "+errorCode+"======result step : "+stepCode);
			}
		});
		// action moves a fresh or started client to the action step and runs the
		// encrypt-then-reward requests.
		ixmenexCpeReward.action(); //  이 부분이 실제 호출부
	}
	
	//Fiksu
	public void FiksuInit() {
		// start
		Log.d("fiksu", "init ok");
		FiksuTrackingManager.initialize(aplication); 
	}
	
	public void UploadRegistrationEvent(String user_name) {
		Log.d("fiksu", "user_name="+user_name);
		FiksuTrackingManager.uploadRegistrationEvent(context, user_name);
	}
	
	public void UploadPurchaseEventUSDolor(String user_name, double val) {
		Log.d("fiksu", "user_name="+user_name+", val="+val);
		// The amount is always reported in US dollars.
		FiksuTrackingManager.uploadPurchaseEvent(context, user_name, val, "USD");
	}
	
	//InMobi
	public void InmobiInit(String app_id) {
		Log.d("inmobi", "-----init ok");
		IMAdTracker.getInstance().init(context, app_id);
	}
	
	public void ReportAppDownloadGoal() {
		Log.d("inmobi", "-----ReportAppDownloadGoal ok");
		IMAdTracker.getInstance().reportAppDownloadGoal();
	}
	
	public void ReportCustomGoal(String id) {
		Log.d("inmobi", "-----ReportCustomGoal ok");
		IMAdTracker.getInstance().reportCustomGoal(id);
	}
}
