/*
 * Sends tracking events. tracking builds the query from the parameter object, appends the category
 * and track code, and Base64-encodes the whole query onto an HTTPS or HTTP endpoint chosen by the
 * object's security flag. It then starts a matching request thread and logs the request. The
 * device data comes from obj's own context, not from the context argument.
 */
package com.igaworks.AdPOPcornTracerSDK.cores;

import android.content.Context;

public class AdPOPcornTracer2 extends AdPOPcornTracer
{
	/**
	 * The encoded query is appended directly after "q=".
	 */
	private final String TRACKING_REQUEST_URL = "http://tracking-api.example/media/2/api/media/mediaservice.svc/Tracking?q=";
	private final String TRACKING_REQUEST_URL_FOR_HTTPS = "https://tracking-api.example/media/2/api/media/mediaservice.svc/Tracking?q=";


	public AdPOPcornTracer2(String appkey, String hashkey, String vendor, boolean security_enable, boolean test_server_enable, Context context)
	{
		super(appkey, hashkey, vendor, security_enable, test_server_enable, context);
	}


	/*
	 * Tracking 커넥션
	 */
	public void tracking(String category, String track_code, ATRequestParameter obj, Context context)
	{
		String url = null;
		if(obj.isSecurity_enable()) {
			url = TRACKING_REQUEST_URL_FOR_HTTPS;
		} else {
			url = TRACKING_REQUEST_URL;
		}

		String query = obj.getTrackingParameter();

		// The category and track code are added unencoded, before the whole query is
		// Base64-encoded.
		query = query + "&category=" + category;
		query = query + "&track_code=" + track_code;

		String log = "category=" + category + " track_code=" + track_code;
		url = url + ATBase64.encodeString(query);

		Thread thread = null;
		if(obj.isSecurity_enable()) {
			thread = new HttpsThread("", url, 3);
		} else {
			thread = new HttpThread("", url, 3);
		}
		// The thread is started before the log lines are written, so the request may already be
		// running when they appear.
		thread.start();

		logger.Logging("[TRACER]", "  ", 2);
		logger.Logging("[TRACER]", "TRACKING START!!", 2);
		logger.Logging("[TRACER]", "tracking check, log = " + log, 2);
		logger.Logging("[TRACER]", "tracking url = " + url, 2);
		logger.Logging("[TRACER]", "tracking param = " + query, 2);
	}


	/**
	 * This replaces the inherited context field. tracking does not use that field to build the
	 * query.
	 */
	public void setContext(Context context)
	{
		this.context = context;
	}
}
