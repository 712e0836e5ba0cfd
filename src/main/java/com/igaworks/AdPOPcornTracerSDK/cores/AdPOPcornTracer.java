package com.igaworks.AdPOPcornTracerSDK.cores;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

/**
 * Connects the current activity to the tracer's server and shows what it answers: the result goes
 * to the context's ConnectResult(boolean, String, int) where it has one, and a CPE popup to a
 * dialog.
 */
public class AdPOPcornTracer
{
	private final String CONNECT_REQUEST_URL = "http://tracking-api.example/media/2/api/media/mediaservice.svc/Connect?q=";
	private final String CONNECT_REQUEST_URL_FOR_HTTPS = "https://tracking-api.example/media/2/api/media/mediaservice.svc/Connect?q=";
	private final String CS_REQUEST_URL = "http://tracking-api.example/media/2/api/media/mediaservice.svc/CallForCS?q=";
	private final String CS_REQUEST_URL_FOR_HTTPS = "https://tracking-api.example/media/2/api/media/mediaservice.svc/CallForCS?q=";

	protected Context context;
	protected ATLogger logger = new ATLogger();

	private String appkey;
	private String vendor;
	private boolean security_enable;
	private String activityId;
	private int customIcon;

	public AdPOPcornTracer(String appkey, String hashkey, String vendor, boolean security_enable, boolean test_server_enable, Context context)
	{
		this.appkey = appkey;
		this.vendor = vendor;
		this.security_enable = security_enable;
		this.context = context;
	}

	public void setActivityId(String activityId)
	{
		this.activityId = activityId;
	}

	/*
	 * Connect 커넥션: the current activity's request; extraParameter is added to its query
	 */
	public void connect(String extraParameter)
	{
		request(security_enable ? CONNECT_REQUEST_URL_FOR_HTTPS : CONNECT_REQUEST_URL, extraParameter);
	}

	/*
	 * Asks for the current step of the app's CPE campaign; the answer takes connect's path
	 */
	public void sendCallForCS()
	{
		request(security_enable ? CS_REQUEST_URL_FOR_HTTPS : CS_REQUEST_URL, "");
	}

	/**
	 * The popup's icon: the "adpopcorn" drawable where the app holds one, else the app's icon.
	 */
	public void initCustomIcon()
	{
		customIcon = context.getResources().getIdentifier("adpopcorn", "drawable", context.getPackageName());
		if (customIcon == 0)
		{
			customIcon = context.getApplicationInfo().icon;
		}
	}

	private void request(String url, String extraParameter)
	{
		ATRequestParameter param = new ATRequestParameter(context);
		param.setAppKey(appkey);
		param.setMc(appkey);
		param.setActivityName(activityId);
		param.setMarketPlace(vendor);
		final String query = param.getTrackingParameter() + extraParameter;
		final Context target = context;
		logger.Logging("[TRACER]", "request " + url + " query = " + query, 2);
		new HttpThread("", url + ATBase64.encodeString(query), 3) {
			@Override
			protected void onResponse(String response)
			{
				showResult(target, response);
			}
		}.start();
	}

	private void showResult(final Context target, String response)
	{
		final ATParserModel parser = new ATParserModel(response);
		final int code;
		try
		{
			code = parser.AnalyzeActivateResponse();
		}
		catch (JSONException e)
		{
			logger.Logging("[TRACER]", "unreadable reply: " + response, 0);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					target.getClass().getMethod("ConnectResult", boolean.class, String.class, int.class)
							.invoke(target, parser.GetActivateResponseResult(), parser.GetActivateResponseMessage(), code);
				}
				catch (NoSuchMethodException e)
				{
					// This context takes no result.
				}
				catch (Exception e)
				{
					logger.Logging("[TRACER]", "ConnectResult failed: " + e, 0);
				}
				if (parser.getIsCPE() && parser.getIsPopup())
				{
					new AlertDialog.Builder(target)
							.setIcon(customIcon)
							.setTitle(parser.getPopup_title())
							.setMessage(parser.getPopup_message())
							.setPositiveButton(android.R.string.ok, null)
							.show();
				}
			}
		});
	}
}
