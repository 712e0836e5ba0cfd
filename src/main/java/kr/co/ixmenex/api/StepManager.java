/*
 * Keeps one integer progress step under the key "step" in the private "adlatteData" preferences.
 * getStep reads it and setStep writes it, so both must keep the same file name and key.
 */
package kr.co.ixmenex.api;

import android.content.Context;
import android.content.SharedPreferences;

//현재 단계 저장 목적
public class StepManager {
	
	/**
	 * Negative values mark stop outcomes, kept apart from the non-negative stages.
	 */
	public static final int STEP_M100_NOT_ADLATTE_USER	= -100;
	public static final int STEP_M110_NOT_REWARD_TARGET	= -110;
	public static final int STEP_M200_NO_AD_AVAILABLE		= -200;
	
	/**
	 * Stages rise by 100 in flow order.
	 */
	public static final int S000_CLIENT_BEFORE_START		= 0;
	public static final int S100_CLIENT_AFTER_START		= 100;
	public static final int S200_CLIENT_BEFORE_ACTION	= 200;
	public static final int S300_CLIENT_REWARD_COMPLETED = 300;
	
	static int getStep(Context context){
		try{
			SharedPreferences pref = context.getSharedPreferences("adlatteData", Context.MODE_PRIVATE);
			// A missing key or any failure reads as S000_CLIENT_BEFORE_START.
			return pref.getInt("step", S000_CLIENT_BEFORE_START);
		}catch(Exception e){
			return S000_CLIENT_BEFORE_START;
		}
	}
	static void setStep(Context context, int step){
		SharedPreferences pref = context.getSharedPreferences("adlatteData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("step", step);
		// commit() writes synchronously and its boolean result is ignored; unlike getStep,
		// failures here are not caught.
		editor.commit();
	}

	
}
