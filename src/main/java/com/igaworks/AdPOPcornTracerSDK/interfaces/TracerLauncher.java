/*
 * Reads tracker settings from the application's manifest meta-data once, builds one shared tracer
 * from them, and sends activity events through it. init creates the tracer, reports an activity
 * named "init" and then calls sendCallForCS. activity can also be called on its own, because it
 * creates the tracer on first use. The key, market and flag fields are static state filled during
 * that first creation and reused by every later activity call.
 */
package com.igaworks.AdPOPcornTracerSDK.interfaces;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.igaworks.AdPOPcornTracerSDK.cores.ATRequestParameter;
import com.igaworks.AdPOPcornTracerSDK.cores.AdPOPcornTracer2;

public class TracerLauncher {

	/**
	 * Shared by all callers. Once it is set it is reused, and only its context is replaced.
	 */
	private static AdPOPcornTracer2 tracerInstance = null;
	private static String appkey = "";
	private static String hashkey = "";
	private static String marketInfo = "";
	private static boolean security_enable = false;
	private static boolean test_server_enable = false;

	public static void init(Context context) {
		Log.d("TracerLauncher", "init");
		createTracerInstance(context);
		activity("init", context);
		tracerInstance.sendCallForCS();
	}

	private static AdPOPcornTracer2 createTracerInstance(Context context) {
		if (tracerInstance != null) {
			tracerInstance.setContext(context);
			return tracerInstance;
		} else {
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);

				// String.valueOf turns a missing key into the text "null" instead of failing. A
				// null metaData throws here, and the catch below rethrows it as a
				// RuntimeException.
				appkey = String.valueOf(ai.metaData.get("tracer_app_key"));
				hashkey = String.valueOf(ai.metaData.get("tracer_hash_key"));
				marketInfo = String.valueOf(ai.metaData
						.get("tracer_market_info"));
				if (ai.metaData.containsKey("tracer_high_security")) {
					// The manifest value must be a Boolean. Any other type fails the cast and also
					// surfaces as the RuntimeException below.
					security_enable = (Boolean) ai.metaData
							.get("tracer_high_security");
				} else {
					security_enable = false;
				}
				
				if (ai.metaData.containsKey("use_test_server")) {
					test_server_enable = (Boolean) ai.metaData
							.get("use_test_server");
					// Test server mode forces high security off, whatever tracer_high_security
					// says.
					if (test_server_enable) {
						security_enable = false;
					}
				} else {
					test_server_enable = false;
				}
				
				
				tracerInstance = new AdPOPcornTracer2(appkey, hashkey,
						marketInfo, security_enable,test_server_enable, context);

			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return tracerInstance;
		}
	}

	public static void activity(String activityName, Context context) {

		// Either reuses the tracer or builds it from the manifest, so this method works even
		// before init has run.
		AdPOPcornTracer2 tracer = createTracerInstance(context);

		tracer.setActivityId(activityName);

		if (activityName != null && activityName.equals("cpi")) {
			Log.d("TRACER_CPI", "CPI activity is called");
		}
		
		tracer.connect("");

		tracer.initCustomIcon();

		ATRequestParameter param = new ATRequestParameter(context);
		// The app key fills both the app key and the mc field of the request.
		param.setAppKey(appkey);
		param.setMc(appkey);
		param.setActivityName(activityName);
		param.setMarketPlace(marketInfo);
		param.setSecurity_enable(security_enable);
		
		
		tracer.tracking(activityName, "default", param, context);
	}

}
